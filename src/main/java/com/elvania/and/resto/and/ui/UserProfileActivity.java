/*
 * Shows the signed-in user's profile (name, phone, email and a month/day birthday) in editable
 * fields, validates edits, saves them in a background task, and offers account deletion behind a
 * confirmation dialog. loadProfile fills the fields from UserAccountService and turns on edit
 * mode. The main button either enables editing or validates the fields and starts
 * UpdateProfileTask. The pendingAction field is shared state that tells onDialogConfirmed which
 * dialog was answered: 1 for the delete prompt, 2 for the notice shown after deletion, which leads
 * to the login screen. DateTextWatcher keeps the birthday field in an MM/DD mask.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.DateUtils;
import app.model.UserProfile;
import app.account.UserAccountService;
import app.account.AppSettings;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;

public class UserProfileActivity extends BaseActivity implements ActivityCallbacks {

	/**
	 * Null until loadProfile finds a current user; the save and delete paths dereference it.
	 */
	UserProfile profile = null;
	/**
	 * Set only in loadProfile when a profile exists; setEditMode and DateTextWatcher use it.
	 */
	EditText dobEditText;
	/**
	 * False means the next button tap only enables editing; true means the tap validates and
	 * saves.
	 */
	boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userprofile);
		setupToolbar();

		findViewById(R.id.parentLayout).setBackgroundColor(CustomizationUtil.getColor(UserProfileActivity.this, "APP_CUST_BACKGROUND_COLOR"));
		Button btnCreateProfile = (Button) findViewById(R.id.btnCreateProfile);

		loadProfile();

		findViewById(R.id.imgViewDOBInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(UserProfileActivity.this, "We are requesting only month and date and special deals will be given on birthday week.", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void navigateBack(){
		// When no restaurant is stored and the intent says this screen was reached from restaurant
		// selection, that screen is opened before this activity finishes; otherwise the activity
		// just finishes.
		if(AppSettings.getSettings(getApplicationContext()).getRestaurantId() <=0 && getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
			if(getIntent().getBooleanExtra("isFromRestaurantSelection", false)==false){
				return;
			}
			openRestaurantSelection();
		}
		finish();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rewrites the birthday field on each edit: it strips the text to digits, pads partial input
	 * with mask letters, clamps a full month and day to a real date, inserts the slash, and
	 * restores the cursor.
	 */
	class DateTextWatcher implements TextWatcher {
		/**
		 * Last text this watcher wrote; setText calls afterTextChanged again, and matching this
		 * value makes that second call do nothing.
		 */
		private String lastText = "";
		private String dateMask = "MMDD";
		private Calendar calendar = DateUtils.getCalendar(UserProfileActivity.this, new Date());

		@Override
		public void afterTextChanged(Editable s) {
			String inputText = s.toString();
			// A mask with no digits is cleared. For example, deleting every digit gives "MM/DD",
			// which the next callback turns into an empty field.
			if (inputText.equals("MM/DD")) {
				dobEditText.setText("");
			} else if (inputText.equals("")) {

			} else {
				if (!s.toString().equals(lastText)) {
					inputText = inputText.replaceAll("[^\\d]", "");
					String lastValue = lastText.replaceAll("[^\\d]", "");
					// cursor position: digit count plus the separators before it
					int index = inputText.length();
					// Adds one position for each separator the cursor passes. Digits "1" give 1,
					// "12" give 3, "123" give 4, and "1234" give 6, which is later clamped to the
					// text length.
					for (int i = 2; i <= inputText.length() && i < 6; i += 2) {
						index++;
					}
					// Same digits as before means only a slash was removed, so the cursor steps
					// back one place.
					if (inputText.equals(lastValue)) {
						index--;
					}
					// With fewer than four digits the rest of the mask fills the gap; for example,
					// "1" becomes "1MDD" and then "1M/DD".
					if (inputText.length() < 4) { // user typing
						inputText += dateMask.substring(inputText.length());

					} else {
						// Digits beyond the fourth are dropped. Month is clamped to 1–12 and day
						// to 1 through that month's length in the current year, so "0231" becomes
						// "02/28" or "02/29".
						int month = Integer.parseInt(inputText.substring(0, 2));
						int day = Integer.parseInt(inputText.substring(2, 4));

						if (month > 12) {
							month = 12;
						}
						if (month <= 0) {
							month = 1;
						}
						// Setting day 1 before reading the month's maximum day keeps the calendar
						// from rolling into the next month.
						calendar.set(calendar.get(Calendar.YEAR), month - 1, 1);
						if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
							day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						}
						if (day <= 0) {
							day = 1;
						}
						inputText = String.format("%02d%02d", month, day);
					}

					inputText = String.format("%s/%s", inputText.substring(0, 2),
							inputText.substring(2, 4));

					// lastText is updated before setText so the callback that setText triggers
					// matches it and returns.
					lastText = inputText;
					dobEditText.setText(inputText);
					// A cursor of -1 (no digits, unchanged) becomes 0, and any index past the text
					// moves to its end.
					if (index < lastText.length()) {
						if (index == -1)
							index = 0;
					}else
						index = lastText.length();

					dobEditText.setSelection(index);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	/**
	 * Enables or disables the input fields together, relabels the button, and shows the underlined
	 * delete-account link only while editing.
	 */
	private void setEditMode(boolean editMode){
		findViewById(R.id.editTxtName).setEnabled(editMode);

		findViewById(R.id.editTxtPersonContactNo).setEnabled(editMode);
		findViewById(R.id.editTxtPersonEmail).setEnabled(editMode);
		dobEditText.setEnabled(editMode);
		((Button) findViewById(R.id.btnCreateProfile)).setText(editMode?"Save Profile":getResources().getString(R.string.lblEditProfile));

		TextView txtViewDeleteAcc = (TextView) findViewById(R.id.txtViewDeleteAcc);
		if(editMode){
			txtViewDeleteAcc.setVisibility(View.VISIBLE);
			txtViewDeleteAcc.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtViewDeleteAcc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Marks the yes/no answer as a delete request for onDialogConfirmed.
					pendingAction = 1;
					DialogHelper dialogHelper = new DialogHelper(UserProfileActivity.this);
					dialogHelper.show(UserProfileActivity.this, "Do you want to delete account?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
				}
			});
		}else
			txtViewDeleteAcc.setVisibility(View.GONE);

		// Read by onClickOfCreateProfileButton to choose between enabling editing and saving.
		this.editMode = editMode;
	}

	public void loadProfile() {

		setToolbarTitle(getResources().getString(R.string.lblMyProfile));

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		UserAccountService uas = new UserAccountService(this);
		profile = uas.getCurrentUser();

		EditText editTxtName = (EditText) findViewById(R.id.editTxtName);
		EditText editTxtPersonContactNo = (EditText) findViewById(R.id.editTxtPersonContactNo);
		EditText editTxtPersonEmail = (EditText) findViewById(R.id.editTxtPersonEmail);

		//button
		Button buttonView = (Button) findViewById(R.id.btnCreateProfile);
		buttonView.setText(getResources().getString(R.string.lblEditProfile));

		// Without a current user the fields stay empty, dobEditText stays null and edit mode is
		// not turned on.
		if (profile != null) {
			editTxtName.setText(profile.getName());
			editTxtPersonContactNo.setText(profile.getPhone());

			// Formats the phone number in the field's Editable in place, in North American style.
			PhoneNumberUtils.formatNanpNumber(editTxtPersonContactNo.getEditableText());

			EditText editTxtDOB = (EditText) findViewById(R.id.editTxtDOB);
			dobEditText = editTxtDOB;
			// The watcher is attached before the stored birthday is set, so that text also passes
			// through the mask; "03/07" comes out unchanged.
			editTxtDOB.addTextChangedListener(new DateTextWatcher());

			// A dob of 0 or less means no birthday is stored.
			if(profile.getDob()>0) {
				SimpleDateFormat mdformat = DateUtils.getDateFormat(this, "MM/dd");
				String strDob = mdformat.format(new Date(profile.getDob()));
				editTxtDOB.setText(strDob);
			}
			editTxtPersonEmail.setText(profile.getEmail());
			// An existing email makes the label show email as compulsory, which matches the save
			// check that refuses to clear a stored email.
			if(StringUtils.isNotEmpty(profile.getEmail())){
				TextView txtViewLblEmailId = (TextView) findViewById(R.id.txtViewLblEmailId);
				txtViewLblEmailId.setText(getResources().getString(R.string.lblEmailIdCompulsory));
			}

			// Any loaded profile opens already in edit mode.
			setEditMode(true);
		}

	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

	}

	@Override
	public void onDialogConfirmed(boolean confirmed) {
		if(confirmed){
			// pendingAction is reset before the follow-up starts, so another confirmation cannot
			// repeat the same action.
			switch(pendingAction){
				case 1:
					pendingAction = 0;
					new DeleteAccountTask(UserProfileActivity.this, true, profile.getPhone(), profile.getEmail(), profile.getName()).execute();
					break;
				case 2:
					// After the deletion notice is confirmed, the login screen opens.
					pendingAction = 0;
					(new UserAccountService(UserProfileActivity.this)).openLoginScreen(false);
					break;
			}
		}
	}

	@Override
	public void onValuesSelected(String firstValue, String secondValue) {
		
	}

	public void onClickOfCreateProfileButton(View view) {

		// Not editing yet: this tap only enables the fields.
		if(editMode==false){
			setEditMode(true);
			return;
		}

		EditText editTxtName = (EditText) findViewById(R.id.editTxtName);
		EditText editTxtPersonContactNo = (EditText) findViewById(R.id.editTxtPersonContactNo);

		String firstName = editTxtName.getText().toString().trim();
		String mobileNo = editTxtPersonContactNo.getText().toString().trim();
		String email = ((EditText) findViewById(R.id.editTxtPersonEmail)).getText().toString().trim();

		// A field may be left blank only if the stored value was also blank. Name and format
		// checks run in order, and the first failure shows a toast and stops the save.
		if(AppUtil.isBlank(firstName) && AppUtil.isBlank(profile.getName())==false) {
			Toast.makeText(this, "Please enter your name", Toast.LENGTH_LONG).show();
			return;
		}else if(AppUtil.isValidName(firstName)==false){
			Toast.makeText(this, "Please enter valid name", Toast.LENGTH_LONG).show();
			return;
		}else if(AppUtil.isBlank(profile.getEmail())==false && AppUtil.isBlank(email)){
			Toast.makeText(this, "Please enter Email Id", Toast.LENGTH_LONG).show();
			return;
		}else if(AppUtil.isBlank(email)==false && AppUtil.isValidEmail(email) == false){
			Toast.makeText(this, "Please enter valid Email address", Toast.LENGTH_LONG).show();
			return;
		}else if(AppUtil.isBlank(mobileNo) && AppUtil.isBlank(profile.getPhone())==false){
			Toast.makeText(this, "Please enter Mobile Number", Toast.LENGTH_LONG).show();
			return;
		}else{
			// validateMobile returns a non-blank message when the number is rejected; it also runs
			// when a blank number is allowed.
			String validationMsg = AppUtil.validateMobile(mobileNo);
			if(AppUtil.isBlank(validationMsg) == false) {
				Toast.makeText(this, validationMsg, Toast.LENGTH_LONG).show();
				return;
			}
		}

		String strDOB = ((EditText) findViewById(R.id.editTxtDOB)).getText().toString().trim();
		long dob = 0;
		// The MM/DD text is split on "/". Day and month are checked only against 1–31 and 1–12,
		// because the watcher has already fitted the day to the month.
		if(AppUtil.isBlank(strDOB)==false) {
			String[] arrDOB = strDOB.split("/");
			int month = StringUtils.toInt(AppUtil.getStringAt(arrDOB, 0));
			int day = StringUtils.toInt(AppUtil.getStringAt(arrDOB, 1));
			if (day <= 0 || month <= 0 || day > 31 || month > 12) {
				Toast.makeText(this, "Please enter the valid birth date.", Toast.LENGTH_LONG).show();
				return;
			}
			// Year and time of day come from now, so "02/14" is stored as the millisecond time of
			// 14 February this year.
			Calendar calendar = DateUtils.getCalendar(this, new Date());
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.MONTH, month-1);
			dob = calendar.getTime().getTime();
		}else{
			// A birthday that was saved before cannot be cleared.
			if(profile.getDob() >0 ) {
				Toast.makeText(this, "Please enter birth date", Toast.LENGTH_LONG).show();
				return;
			}
		}

		profile.setName(firstName);
		profile.setPhone(AppUtil.normalizePhoneNumber(mobileNo));
		profile.setEmail(email);
		// Every save sends the literal string "null" as the referral code and "SUB" as the user
		// type.
		profile.setReferralCode("null");
		profile.setUserType("SUB");
		profile.setDob(dob);

		// The profile object is changed before the task runs, so the in-memory profile holds the
		// new values even if saving fails.
		new UpdateProfileTask(this, true, profile).execute();

	}


	/**
	 * Saves the profile off the UI thread and reports the result on it; success stays false on any
	 * exception, and only an AppException supplies the message shown.
	 */
	public class UpdateProfileTask extends AsyncLoader {
		UserProfile profile = null;
		boolean success = false;
		String errorMessage = null;

		public UpdateProfileTask(Activity context, boolean showprogress,
								 UserProfile profile) {
			super(context, showprogress);
			this.profile = profile;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if (success) {
				Toast.makeText(context, "Profile updated successfully", Toast.LENGTH_LONG).show();
				// A successful save closes the screen.
				finish();
			} else{
				String message = (AppUtil.isBlank(errorMessage)) ? "Error  occured while updating profile" : errorMessage;
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}


		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService uas = new UserAccountService(context);
				 // Sends the GCM key from settings along with the profile.
				 success = uas.saveUserWithOptions(profile, true, true, AppSettings.getInstance(activity).getGcmKey());
				return null;
			} catch (AppException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}


	/**
	 * Asks the account service to delete the account for the phone, email and name captured when
	 * the task was created, then shows either a notice or an error dialog.
	 */
	public class DeleteAccountTask extends AsyncLoader {
		boolean success;
		String phone;
		String email;
		String name;
		String errorMessage = null;

		public DeleteAccountTask(Activity context, boolean showprogress, String phone, String email, String name) {
			super(context, showprogress);
			this.phone = phone;
			this.email = email;
			this.name = name;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(success){
				// pendingAction 2 makes confirming this notice open the login screen.
				pendingAction = 2;
				DialogHelper dialogHelper = new DialogHelper(UserProfileActivity.this);
				dialogHelper.show(UserProfileActivity.this, getResources().getString(R.string.lblMsgDeleteAccount), getResources().getString(R.string.lblOk), null);
			}else {
				DialogHelper dialogHelper = new DialogHelper(UserProfileActivity.this);
				// The failure dialog leaves pendingAction at 0, so confirming it does nothing
				// further.
				dialogHelper.show(UserProfileActivity.this, !AppUtil.isBlank(errorMessage) ? errorMessage : getResources().getString(R.string.lblMsgError), getResources().getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService uas = new UserAccountService(activity);
				// Only AppException is caught; success keeps its default false on that path.
				success =  uas.deleteAccount(phone, email, name);
			} catch (AppException e) {
				success = false;
				errorMessage = e.getMessage();
			}
			return null;
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Home and review-order actions are hidden on this screen.
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When AppUtil.isAlwaysEnabled is true every item is consumed here and only the toolbar
		// home button does anything (it navigates back); otherwise the superclass handles the
		// item.
		if(AppUtil.isAlwaysEnabled()) {
			switch (item.getItemId()) {


				case android.R.id.home:
					navigateBack();
					break;
			}

			return true;
		}else
			return super.onOptionsItemSelected(item);
	}
	
}
