/*
 * Runs a multi-step new-user sign-up screen by swapping layouts on one activity. Step one takes a
 * phone number and password and sends them through RegisterTask, and step two reports success.
 * Step three can send a name and email through UpdateProfileTask. Step four can send a referral
 * code and birth date through ApplyReferralTask, and then navigateAfterRegistration leaves the
 * screen. Each background task records success or an error message off the UI thread, then in
 * onPostExecute either moves to the next step or calls showError. State carried across steps lives
 * in fields: registrationRequest, the theme colours, registrationDone and the asynchronously
 * fetched fcmToken.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.imenu4u.us.masterapp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.async.AsyncLoader;
import app.account.AppSettings;
import app.account.SettingsNavigator;
import app.model.UserProfile;
import app.account.MenuSyncManager;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.core.text.format.StringUtils;

public class RegisterUserActivity extends BaseActivity implements ActivityCallbacks {

	/**
	 * Read once in onCreate and reused when the profile step styles its Skip button.
	 */
	int themeColor, headerTextColor;
	/**
	 * Built by onClickOfRegisterButton; showSuccessStep reads its login id, so the success step is
	 * only valid after a register call.
	 */
	UserProfile registrationRequest;
	View rootView;
	EditText phoneInput, dobInput;
	/**
	 * registrationDone becomes true only after RegisterTask succeeds; from then on, back and up
	 * handling exit through navigateAfterRegistration instead of a plain back.
	 */
	boolean fromRestaurantSelection,registrationDone=false;
	/**
	 * Stays null until the messaging token request completes without error; RegisterTask passes
	 * whatever value is present when it runs, including null.
	 */
	String fcmToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registeruser);

		FirebaseApp.initializeApp(this);
		// The token arrives asynchronously, so a quick registration can start before this callback
		// has stored it.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (task.getException() == null) {
					fcmToken = task.getResult();
				}
			}
		});

		// Read later only when opening the forgot-password screen; navigateAfterRegistration reads
		// the intent extra itself.
		fromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);
		rootView = findViewById(R.id.root);
		ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			// The reveal animation needs the root view measured, so it waits for the first layout
			// pass and then removes the listener so it runs once.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					AppUtil.revealView(rootView,2,0,0,500L);
					// Older platforms only offer the deprecated removal method; newer ones use its
					// renamed replacement.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}

		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.lblRegNewUser));

		themeColor = CustomizationUtil.getColor(getApplicationContext(),"APP_CUST_THEME_COLOR");
		headerTextColor = CustomizationUtil.getColor(getApplicationContext(),"APP_CUST_HEADER_TEXT_COLOR");

		findViewById(R.id.imgShowPassword).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView imgShowPassword = (ImageView) v;
				EditText editTxPassword = (EditText) findViewById(R.id.editTxPassword);
				// A null transformation shows the password as plain text; passwordVisible still
				// holds the old state here, so false means switch to visible.
				editTxPassword.setTransformationMethod(!passwordVisible ? null: new PasswordTransformationMethod());
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					imgShowPassword.setImageResource(R.drawable.showpass);
					imgShowPassword.setColorFilter(getApplicationContext().getResources().getColor(R.color.gray));
				} else
					imgShowPassword.setImageResource(R.drawable.hidepass);
			}
		});

		phoneInput = (EditText) findViewById(R.id.editTxtPhoneNo);
		phoneInput.requestFocus();
		// Touching the phone or password field hides a shown error and the forgot-password button,
		// while touching the root hides the keyboard.
		phoneInput.setOnTouchListener(hideMessageListener);
		phoneInput.setSelection(phoneInput.getText().length());
		findViewById(R.id.editTxPassword).setOnTouchListener(hideMessageListener);
		findViewById(R.id.root).setOnTouchListener(hideKeyboardListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With no stored restaurant (id zero or less) and an intent marked as coming from restaurant
	 * selection, it returns to restaurant selection; otherwise it opens the menu list. Either way
	 * the activity finishes afterwards.
	 */
	private void navigateAfterRegistration(){
		AppSettings appSettings = AppSettings.getInstance(getApplicationContext());
		if(appSettings.getRestaurantId()<=0 && getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
			if(getIntent().getBooleanExtra("isFromRestaurantSelection", false))
				openRestaurantSelection();
		}else{
			new OrderManager(RegisterUserActivity.this).showMenuList();
		}
		finish();
	}

	/**
	 * Replacing the content view discards the step one views, so the toolbar is set up again and
	 * later findViewById calls see only this layout's ids.
	 */
	private void showSuccessStep() {
		setContentView(R.layout.activity_registeruser_step2);
		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.lblRegNewUser));
		TextView line1 = (TextView) findViewById(R.id.txtViewLine1Step2);
		line1.setText("Registration Successful !!!");
		TextView line2 = (TextView) findViewById(R.id.txtViewLine2Step2);
		line2.setText("Your login id is " + registrationRequest.getLoginId() + " and Password is " + AppSettings.getUserSettings(this).getPassword());
		line2.setTextColor(Color.BLACK);
		line1 = (TextView) findViewById(R.id.txtViewLine3Step2);
		line1.setText("Click Continue to complete your Profile (Optionally Name, Email, Referral Code, Birth Date) OR Click Skip to Proceed with Online Order.");
	}

	public void onClickOfContinue2UpdateEmailName(View view) {
		showProfileStep();
	}

	/**
	 * Shows the optional name and email form; Skip is tinted with the theme colours read in
	 * onCreate.
	 */
	private void showProfileStep() {
		setToolbarTitle("Complete Profile");
		setContentView(R.layout.activity_registeruser_step3);
		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.lblRegNewUser));
		Button btnContinue = (Button) findViewById(R.id.btnContinue4Step3);
		Button btnSkip = (Button) findViewById(R.id.btnSkipStep3);
		btnSkip.setTextColor(headerTextColor);
		btnSkip.setBackgroundColor(themeColor);
		findViewById(R.id.root).setOnTouchListener(hideKeyboardListener);
	}

	/**
	 * Three outcomes: an email that is present but fails AppUtil.isValidEmail shows an error; both
	 * fields blank skip the server call and go straight to the details step; otherwise both values
	 * are sent.
	 */
	public void onClickOfContinue2UpdateRefCodeDOB(View view) {
		final String email = ((EditText) findViewById(R.id.editTxtEmail)).getText().toString().trim();
		final String name = ((EditText) findViewById(R.id.editTxtName)).getText().toString().trim();
		if (!AppUtil.isBlank(email) && !AppUtil.isValidEmail(email)){
			showError("Please enter valid Email address");
		}else if(AppUtil.isBlank(email) && AppUtil.isBlank(name)){
			showDetailsStep();
		}else{
			UpdateProfileTask task = new UpdateProfileTask(this, true,name,email);
			task.execute();
		}
	}

	/**
	 * Runs updateNameAndEmail off the UI thread; an AppException supplies the message shown, while
	 * any other exception leaves errorMessage null so the generic text appears.
	 */
	public class UpdateProfileTask extends AsyncLoader {

		boolean success = false;
		String errorMessage = null;
		String name,email;
		public UpdateProfileTask(Activity activity, boolean showProgress,String name,String email) {
			super(activity, showProgress);
			this.name = name;
			this.email = email;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService userAccService = new UserAccountService(context);
				success = userAccService.updateNameAndEmail(name,email);
			} catch (AppException ex) {
				errorMessage = ex.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success) {
				showDetailsStep();
			} else {
				showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
			}
		}
	}

	/**
	 * Final optional step for birth date and referral code; the referral label and field are
	 * hidden when NetworkUtils reports referrals unavailable, leaving the code blank.
	 */
	private void showDetailsStep() {
		setContentView(R.layout.activity_registeruser_step4);
		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.lblRegNewUser));

		dobInput = (EditText) findViewById(R.id.editTxtDOB);
		dobInput.addTextChangedListener(new DobTextWatcher());
		findViewById(R.id.root).setOnTouchListener(hideKeyboardListener);
		if(!NetworkUtils.isReferralAvailable(getApplicationContext())){
			findViewById(R.id.txtLblRefCode).setVisibility(View.GONE);
			findViewById(R.id.editTxtRefCode).setVisibility(View.GONE);
		}
	}

	// Masks the birth date input as MM/DD and clamps month and day to valid values
	class DobTextWatcher implements TextWatcher{
		/**
		 * Holds the last text this watcher wrote itself, so the afterTextChanged call triggered by
		 * its own setText sees no change and returns instead of recursing.
		 */
		private String previousText="";
		/**
		 * Placeholder letters appended for the digits not yet typed.
		 */
		private String mask = "MMDD";
		/**
		 * Carries the current year; its month is reset for each clamp so getActualMaximum gives
		 * that month's length.
		 */
		private Calendar calendar;

		public DobTextWatcher(){
			calendar = DateUtils.getCalendar(RegisterUserActivity.this, new Date());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editableText) {
			// When every digit is erased the watcher writes "MM/DD"; that call lands here and
			// empties the field.
			if(editableText.toString().equals("MM/DD")) {
				dobInput.setText("");
				return;
			}
			if(editableText.toString().equals(""))
				return;

			// Trace for typing "1" into an empty field: str is "1", sel stays 1 because the loop
			// needs two digits, mmdd becomes "1MDD", and the field shows "1M/DD" with the cursor
			// after the 1.
			if(!editableText.toString().equals(previousText)){
				// Keeps digits and dots, dropping the slash and mask letters; oldStr is the same
				// view of the last text written.
				String str = editableText.toString().replaceAll("[^\\d.]", "");
				String oldStr = previousText.replaceAll("[^\\d.]", "");

				// Starts from the digit count and adds one for each full pair among the first four
				// digits, then is clamped to the text length below.
				int sel = str.length();
				for (int i = 2; i <= str.length() && i < 6; i += 2) {
					sel++;
				}
				// Equal digit strings mean only a slash or mask letter was removed, so the cursor
				// moves back one.
				if (str.equals(oldStr))sel--;

				String mmdd = str;
				if(str.length()<4){
					mmdd = str+mask.substring(str.length());
				}else {
					int mm = Integer.parseInt(str.substring(0, 2));
					int dd = Integer.parseInt(str.substring(2, 4));
					mm = mm > 12 ? 12 : mm;
					// Setting day one keeps the month from rolling over when today's day exceeds
					// the target month's length.
					calendar.set(calendar.get(Calendar.YEAR), mm - 1, 1);
					dd = (dd > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : dd;

					mmdd = String.format("%02d%02d", mm, dd);
				}
				previousText = String.format("%s/%s",
						mmdd.substring(0, 2),
						mmdd.substring(2, 4));

				dobInput.setText(previousText);
				// For four digits sel is 6, clamped to the 5-character text, so the cursor ends up
				// at the end.
				dobInput.setSelection(sel>=previousText.length() ? previousText.length():sel);
			}
		}
	}

	/**
	 * A blank birth date leaves dob at 0, which together with a blank referral code means nothing
	 * is sent. Month and day come from the MM/DD text and are checked only against 1 to 12 and 1
	 * to 31.
	 */
	public void onClickOfDoneButton(View view) {
		
		final String refCode = ((EditText) findViewById(R.id.editTxtRefCode)).getText().toString().trim();
		final String dobStr = ((EditText) findViewById(R.id.editTxtDOB)).getText().toString().trim();
		
		long dob=0;
		if(!AppUtil.isBlank(dobStr)){
			String[] dobParts = dobStr.split("/");
			int month = StringUtils.toInt(AppUtil.getStringAt(dobParts, 0));
			int day = StringUtils.toInt(AppUtil.getStringAt(dobParts, 1));
			if(day<=0 || month<=0 || day>31 || month>12){
				showError("Please enter the valid birth date.");
				return;
			}
			Calendar now = DateUtils.getCalendar(this, new Date());
			// Starts from a calendar holding today's date and time, so the timestamp keeps the
			// current year and time of day with only the day and month replaced.
			now.set(Calendar.DATE, day);
			now.set(Calendar.MONTH, month-1);
			dob = now.getTime().getTime();
		}
		
		if (AppUtil.isBlank(refCode) && dob<=0) {
			navigateAfterRegistration();
		} else {
			ApplyReferralTask task = new ApplyReferralTask(this, true, refCode, dob);
			task.execute();
		}
	}

	/**
	 * Sends the referral code and birth date in one call; success moves on through
	 * navigateAfterRegistration, and errors are reported as in UpdateProfileTask.
	 */
	public class ApplyReferralTask extends AsyncLoader {

		boolean success = false;
		String errorMessage = null;
		String refCode;
		long dobMillis;

		public ApplyReferralTask(Activity activity, boolean showProgress, String refCode,long dobMillis) {
			super(activity, showProgress);
			this.refCode = refCode;
			this.dobMillis = dobMillis;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				success = new UserAccountService(context).applyReferralCode(refCode, dobMillis);
			} catch (AppException ex) {
				errorMessage = ex.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success) {
				navigateAfterRegistration();
			} else {
				showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
			}
		}
	}

	
	/**
	 * Looks up views in whichever step layout is current, so any layout this is called from must
	 * contain layoutShowMsg and txtViewLine2.
	 */
	private void showError(String errorText){
		findViewById(R.id.layoutShowMsg).setVisibility(View.VISIBLE);
		TextView txtViewLine2 = (TextView) findViewById(R.id.txtViewLine2);
		txtViewLine2.setTextColor(Color.RED);
		txtViewLine2.setText(errorText);
	}
	
	/**
	 * When the reorder flag is "Y" in any case, the menu list opens directly and the flag is
	 * cleared; otherwise the usual post-registration navigation runs.
	 */
	public void onClickOfSkipButton(View view) {
		OrderManager orderEngine = new OrderManager(getApplicationContext());
		if(orderEngine.getReorderFlag().equalsIgnoreCase("Y")){
			new OrderManager(RegisterUserActivity.this).showMenuList();
			new OrderManager(getApplicationContext()).setReorderFlag("");
		}else{
			navigateAfterRegistration();
		}
	}

	/**
	 * Click listen of Forgot password button
	 * 
	 * @param view
	 */
	public void onClickOfForgotPwdButton(View view) {
		SettingsNavigator.openForgotPassword(this,fromRestaurantSelection);
	}

	/**
	 * True while the password is shown as plain text; it starts hidden.
	 */
	boolean passwordVisible = false;

	/**
	 * Click listen of Submit button
	 * 
	 * @param view
	 */
	public void onClickOfRegisterButton(View view) {
		// Checks stop at the first failure and focus the failing field, in this order: blank
		// phone; a phone shorter than 10 characters or holding anything but digits and hyphens;
		// blank password; blank confirmation; mismatch; then any character outside A-Z, a-z and
		// 0-9. Example: "555-123-4567" passes the phone check, and the password "abc_12" fails the
		// last check because of the underscore.
		EditText editPhoneNo = (EditText) findViewById(R.id.editTxtPhoneNo);
		EditText editTxPassword = (EditText) findViewById(R.id.editTxPassword);
		EditText editConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
		String phoneNo = editPhoneNo.getText().toString();
		phoneNo = phoneNo.trim();
		String password = editTxPassword.getText().toString();
		password = password.trim();
		String confirmPwd = editConfirmPwd.getText().toString();
		confirmPwd = confirmPwd.trim();

		String pattern= "[^A-Za-z0-9]";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(password);
		if(AppUtil.isBlank(phoneNo)){
			editPhoneNo.requestFocus();
			editPhoneNo.setError("Please enter mobile number");
			return;
		} else if (phoneNo.length() < 10 || !phoneNo.matches("[0-9-]+")) {
			editPhoneNo.requestFocus();
			editPhoneNo.setError("Please enter valid mobile number");
			return;
		} else if (AppUtil.isBlank(password)) {
			editTxPassword.requestFocus();
			editTxPassword.setError("Please enter new password");
			return;
			
		}else if (AppUtil.isBlank(confirmPwd)) {
			editConfirmPwd.requestFocus();
			editConfirmPwd.setError("Please confirm your password");
			return;
		}else if(!password.equals(confirmPwd)){
			editConfirmPwd.requestFocus();
			editConfirmPwd.setError("Confirm password didn't match. Please try again.");
			return;
		}else if (m.find()) {
			editTxPassword.requestFocus();
			editTxPassword.setError(getResources().getString(R.string.lblPasswordOnlyAlphaNumeric));
			return;
		}

		registrationRequest = new UserProfile();
		// The normalized phone number serves as both the login id and the phone.
		registrationRequest.setLoginId(AppUtil.normalizePhoneNumber(phoneNo));
		registrationRequest.setPhone(AppUtil.normalizePhoneNumber(phoneNo));
		registrationRequest.setPassword(password);
		registrationRequest.setUserType("SUB");
		RegisterTask task = new RegisterTask(this, true, registrationRequest);
		task.execute();
		AppUtil.hideKeyboardForActivity(this);
	}

	/**
	 * On success it marks registration done, hides the up arrow and shows step two. On failure it
	 * stores the login id as the forgot-password email and shows the forgot-password button beside
	 * the error.
	 */
	public class RegisterTask extends AsyncLoader {

		boolean success = false;
		String errorMessage = null;
		UserProfile request;

		public RegisterTask(Activity activity, boolean showProgress, UserProfile request) {
			super(activity, showProgress);
			this.request = request;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				success = new UserAccountService(context).saveUserWithOptions(request, false, true, fcmToken);
				// The sync time is reset to -1 only after a successful save and when
				// AppUtil.isAlwaysEnabled() is true.
				if(AppUtil.isAlwaysEnabled() && success){
					MenuSyncManager syncService = new MenuSyncManager(activity);
					syncService.setLastSyncTime(-1L);
				}
			} catch (AppException ex) {
				// An AppException also clears part of the stored user session before its message
				// is kept for display.
				UserAccountService accountService = new UserAccountService(activity);
				accountService.clearUserSession(false, false, true, false);
				errorMessage = ex.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success) {
				registrationDone = true;
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				showSuccessStep();
				UserAccountService accountService = new UserAccountService(activity);
				accountService.saveForgotPwdEmail(null);
			} else {
				UserAccountService accountService = new UserAccountService(activity);
				accountService.saveForgotPwdEmail(request.getLoginId());
				findViewById(R.id.btnForgotPassword).setVisibility(View.VISIBLE);
				showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
			}
		}
	}

	/**
	 * Returns false so the touch still reaches the field and focuses it as usual.
	 */
	private View.OnTouchListener hideMessageListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			findViewById(R.id.layoutShowMsg).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnForgotPassword).setVisibility(View.GONE);
			return false;
		}
	};

	private View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AppUtil.hideKeyboardForActivity(RegisterUserActivity.this);
			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The up arrow acts at once, while the back key only starts the hide animation and leaves
		// the outcome to onConfirmResult; both set request code 101 first.
		if (itemId == android.R.id.home) {
			// 101 marks a pending confirmation for leaving this screen
			confirmRequestCode = 101;
			if(registrationDone)
				navigateAfterRegistration();
			else
				super.onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfirmResult(boolean confirmation) {
		// Only a confirmed result for request 101 acts, and the code is reset to 0 afterwards
		// whatever the outcome.
		if(confirmation && confirmRequestCode==101)
		{
			if(registrationDone)
				navigateAfterRegistration();
			else
				super.onBackPressed();
		}
		
		confirmRequestCode = 0;
	}

	@Override
	public void onBackPressed() {
		confirmRequestCode = 101;
		AppUtil.hideWithReveal(RegisterUserActivity.this, rootView);
	}
	
	/**
	 * Required by ActivityCallbacks; no action codes or value changes are handled here.
	 */
	@Override
	public void onActivityAction(int actionCode, int id, int extraCode) {
	}

	@Override
	public void onValueChanged(String tag, String newValue) {
	}

}
