/*
 * Collects an optional email, a name, a referral code and a month/day of birth after registration
 * succeeds, validates them, and moves on to the address step, sending them to the server first
 * when there is data. onCreate reads two flags and connects to the install referrer service, whose
 * callback may prefill the referral code field. DobTextWatcher keeps the birth date field in MM/DD
 * shape while the user types. submitDetails validates the input, turns the date into epoch millis
 * and starts RegisterUserTask, whose result either advances to RegisterAddressFragment or shows an
 * error through showMessage.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imenu4u.us.masterapp.R;

import java.util.Calendar;
import java.util.Date;

import app.account.AppSettings;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;
import app.util.DateUtils;
import app.core.text.format.StringUtils;

public class RegisterUserPersonalDetailsFragment extends Fragment {

	boolean fromRestaurantSelection = false;
	/**
	 * Read from the fragment arguments in onCreate; it picks which host activity is cast to when
	 * advancing. True means the OTP login activity, false means the sign-up activity.
	 */
	boolean fromOtpValidation = false;
	InstallReferrerClient referrerClient ;
	/**
	 * Raw install referrer string. It stays empty until the referrer callback succeeds.
	 */
	String referrer = "";

	public RegisterUserPersonalDetailsFragment() {}

	/**
	 * The empty Bundle makes sure getArguments() in onCreate returns a bundle. isFromOtpValidation
	 * is not in it, so it reads false unless a caller adds it.
	 */
	public static RegisterUserPersonalDetailsFragment newInstance() {
		RegisterUserPersonalDetailsFragment frag = new RegisterUserPersonalDetailsFragment();
		Bundle bundle = new Bundle();
		frag.setArguments(bundle);
		return frag;
	}

	//***************************************************************************************
	private void showMessage(String msg) {
		// Needs the inflated view. It makes the message area visible and writes the text in red,
		// for both validation failures and server errors.
		getView().findViewById(R.id.layoutShowMsg).setVisibility(View.VISIBLE);
		TextView txtViewLine2Step1 = (TextView)getView().findViewById(R.id.txtViewLine2);
		txtViewLine2Step1.setTextColor(Color.RED);
		txtViewLine2Step1.setText(msg);
	}

	//***************************************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // onActivityCreated runs after onCreateView, so getView() already returns the inflated
        // layout here.
        TextView txtViewLine1Step1 = (TextView)getView().findViewById(R.id.txtViewLine1Step2);
		txtViewLine1Step1.setText("Registration Successful !!!");
        txtViewLine1Step1.setTypeface(AppUtil.getTypeface(getContext(),"poppins-semibold.ttf"));
		TextView txtViewLine2Step1 = (TextView)getView().findViewById(R.id.txtViewLine2Step2);
		txtViewLine2Step1.setText("Your login id is "+AppSettings.getInstance(getActivity()).getMemberLoginId() + " Please enter further details ");
		txtViewLine2Step1.setTextColor(Color.BLACK);
        txtViewLine2Step1.setTypeface(AppUtil.getTypeface(getContext(),"poppins-semibold.ttf"));

		EditText editTxtDOB = (EditText) getView().findViewById(R.id.editTxtDOB);
		editTxtDOB.addTextChangedListener(new DobTextWatcher());

		View btnSaveDetails = getView().findViewById(R.id.btnSaveDetails);
		btnSaveDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitDetails();
			}
		});
    }	
    
	//***************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        fromRestaurantSelection = intent.getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);
        fromOtpValidation = getArguments().getBoolean("isFromOtpValidation", false);

		// The listener below looks up the referral field through getView(). The view must
		// therefore exist by the time the referrer service answers, which is after this onCreate
		// returns.
		referrerClient = InstallReferrerClient.newBuilder(getActivity()).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {

			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					// Only the OK response is handled; every other response code leaves the
					// referral field unchanged.
					case InstallReferrerClient.InstallReferrerResponse.OK:

						ReferrerDetails response = null;
						try {
							response = referrerClient.getInstallReferrer();
							referrer = response.getInstallReferrer();

							// A referrer that starts with IM or RS is used as the code itself,
							// e.g. "RS123" fills the field with RS123. Any other value is parsed
							// as a URI, and only its referrer query parameter, when present, is
							// copied.
							if((!AppUtil.isBlank(referrer) && referrer.startsWith("IM"))||referrer.startsWith("RS")){
								EditText editTxtRefCode = (EditText) getView().findViewById(R.id.editTxtRefCode);
								editTxtRefCode.setText(referrer);
							}else{
								Uri uri = Uri.parse(referrer);
								if(!AppUtil.isBlank(referrer)&&!AppUtil.isBlank(uri.getQueryParameter("referrer"))) {
									EditText editTxtRefCode = (EditText) getView().findViewById(R.id.editTxtRefCode);
									editTxtRefCode.setText((uri.getQueryParameter("referrer")));
								}
							}
						} catch (RemoteException e) {
							// A failed referrer read is recorded in Crashlytics, and the field
							// keeps whatever the user typed.
							FirebaseCrashlytics.getInstance().recordException(e);
						}

						break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {

			}
		});
    }

	//***************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registeruser_personal_details, container, false);
        return rootView;
    }

	//***************************************************************************************
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the referrer connection that onCreate opened.
		if(referrerClient!=null){
			referrerClient.endConnection();
		}
	}

	//***************************************************************************************
	public void submitDetails(){
	     String email = ((EditText)getView().findViewById(R.id.editTxtEmail)).getText().toString().trim();
	     String name = ((EditText)getView().findViewById(R.id.editTxtName)).getText().toString().trim();
		String refCode = ((EditText)getView().findViewById(R.id.editTxtRefCode)).getText().toString().trim();
		String dob = ((EditText)getView().findViewById(R.id.editTxtDOB)).getText().toString().trim();

		String msg = null;

	     // Checks run in order and only the first failure is shown. Email is checked only when it
	     // is filled in; name is required and must pass isValidName.
	     if(!AppUtil.isBlank(email) && !AppUtil.isValidEmail(email)){
	    	 msg = "Please enter valid Email address";
	     }else if(AppUtil.isBlank(name)){
	    	 msg = "Please enter name";
	     }else if (!AppUtil.isValidName(name)) {
	    	 msg = "Please enter valid Name";
	     }

	     if(msg!=null && msg.length()>0){
	    	 showMessage(msg);
	     	return;
	     }

		// Stays 0 when the birth date field is blank.
		long dobMillis = 0;

		if(!AppUtil.isBlank(dob)) {

			// The field holds MM/DD, so index 0 is the month and index 1 the day. For example
			// "07/15" gives month 7 and day 15.
			String dobSplit[] = dob.split("/");
			int month   = StringUtils.toInt(AppUtil.getStringAt(dobSplit,0));
			int day  = StringUtils.toInt(AppUtil.getStringAt(dobSplit,1));

			// Only the 1–31 and 1–12 ranges are checked here. Impossible days for a month are
			// clamped earlier by DobTextWatcher as the user types.
			if(day<=0||month<=0||day>31||month>12){
				msg = "Please enter the valid birth date.";
				showMessage(msg);
				return;
			}

			// Starts from today and replaces only the day and month, so the year and time of day
			// stay current. For example, 07/15 becomes July 15 of this year at the present clock
			// time.
			Date currentDate = new Date();
			Calendar cal = DateUtils.getCalendar(getActivity(), currentDate);
			cal.set(Calendar.DATE, day);
			cal.set(Calendar.MONTH, month - 1);
			currentDate = cal.getTime();
			dobMillis = currentDate.getTime();
		}


	     if (AppUtil.isBlank(email) && AppUtil.isBlank(name) && AppUtil.isBlank(refCode) && dobMillis <= 0) {
	         if(fromOtpValidation) {
		         ((MasterAppUserLoginActivityNew) getActivity()).showCompleteProfileFragment(RegisterAddressFragment.newInstance());
	         }else{
				 ((SignUpActivity) getActivity()).showFragment(RegisterAddressFragment.newInstance());
			 }
	    	 return;
	     }
	     
	     // The true flag shows a progress indicator while the background submit runs.
	     new RegisterUserTask(getActivity(), true,name,email,refCode, dobMillis).execute();
	}

	//***************************************************************************************
	public class RegisterUserTask extends AsyncLoader {

		/**
		 * Set only by doInBackground. onPostExecute reads it after the background work finishes.
		 */
		boolean success = false;
		String name = null;
	    String email = null;
		String refCode = "";
		String errorMessage = null;
		long  dob = 0;

		//***************************************************************************************
		public RegisterUserTask(Activity activity, boolean showProgress,
				 String name,String email,String refCode, long  dob) {
			super(activity, showProgress);
			this.name = name;
	        this.email = email;
			this.refCode = refCode;
			this.dob = dob;
		}

		//***************************************************************************************
		@Override
		protected void onPostExecute(Void result) {
			// On success it advances with the same activity choice as the blank-input path in
			// submitDetails. On failure it shows the server's message, or a generic one when none
			// was captured.
			super.onPostExecute(result);
			if(success){
				if(fromOtpValidation) {
					((MasterAppUserLoginActivityNew) RegisterUserPersonalDetailsFragment.this.getActivity()).showCompleteProfileFragment(RegisterAddressFragment.newInstance());
				}else{
					((SignUpActivity) RegisterUserPersonalDetailsFragment.this.getActivity()).showFragment(RegisterAddressFragment.newInstance());
				}
			}else{
				showMessage(AppUtil.isBlank(errorMessage)?"Error occured.Please try again.":errorMessage);
			}
		}

		//***************************************************************************************
		@Override
		protected Void doInBackground(Void... arg0) {
			// An AppException keeps its message for display. Any other exception is only printed,
			// which leaves success false and errorMessage null, so the generic error text appears.
			try{
				UserAccountService userAccountService = new UserAccountService(fromActivity);
				success = userAccountService.submitReferralDetails(name,email, refCode,dob);
			}catch(AppException e){
				errorMessage = e.getMessage();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	//***************************************************************************************
	class DobTextWatcher implements TextWatcher {
		/**
		 * The last text this watcher wrote back. Comparing against it stops the re-entrant
		 * afterTextChanged call that setText causes.
		 */
		private String previousText = "";
		/**
		 * Supplies placeholder letters for missing digits, e.g. two digits "12" are padded to
		 * "12DD".
		 */
		private String mask = "MMDD";
		/**
		 * Fixed at construction to the current date. It is used only to find how many days a month
		 * has in the current year.
		 */
		private Calendar calendar = null;
		DobTextWatcher(){
			calendar = DateUtils.getCalendar(getContext(), new Date());
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			String input = editable.toString();

			// "MM/DD" with no digits means the user erased every digit, so the field is emptied.
			// The recursive call with "" then returns at the next check.
			if (input.equals("MM/DD")) {
				((EditText) getView().findViewById(R.id.editTxtDOB)).setText("");
				return;
			}

			if (input.equals(""))
				return;

			if (!editable.toString().equals(previousText)) {

				// Keeps only the digits (and dots) so the slash and placeholder letters do not
				// count as input.
				String clean = editable.toString().replaceAll("[^\\d.]", "");
				String previousClean = previousText.replaceAll("[^\\d.]", "");

				int cl = clean.length();
				// The cursor goes after the typed digits plus one per separator passed. For
				// example, 3 digits give 4 ("12/3|"); 4 digits give 6, which is clamped to the
				// text length when it is set below.
				int sel = cl;

				for (int i = 2; i <= cl && i < 6; i += 2) {
					sel++;
				}

				// An unchanged digit count means the user deleted a separator or placeholder, so
				// the cursor steps back one place.
				if (clean.equals(previousClean)) {
					sel--;
				}

				String formattedClean = "";

				// With fewer than 4 digits the text is padded from the mask, e.g. "1" becomes
				// "1MDD" and shows as "1M/DD".
				if (clean.length() < 4) {

					clean = clean + mask.substring(clean.length());
					formattedClean = clean;

				} else {

					// Only the first four digits are used. The month is capped at 12 and the day
					// at that month's length in the current year. For example, "1399" becomes
					// 12/31, and "0231" becomes 02/28, or 02/29 in a leap year.
					int month = Integer.parseInt(clean.substring(0, 2));
					int day = Integer.parseInt(clean.substring(2, 4));

					if (month > 12) month = 12;
					calendar.set(calendar.get(Calendar.YEAR), month - 1, 1);
					day = (day > calendar.getActualMaximum(Calendar.DATE)) ? calendar.getActualMaximum(Calendar.DATE) : day;

					formattedClean = String.format("%02d%02d", month, day);

				}

				// Writes the formatted "MM/DD" back and places the cursor, clamping it to the text
				// length and turning -1 into 0.
				previousText = String.format("%s/%s", formattedClean.substring(0, 2),
						formattedClean.substring(2, 4));
				((EditText) getView().findViewById(R.id.editTxtDOB)).setText(previousText);
				((EditText) getView().findViewById(R.id.editTxtDOB)).setSelection(sel < previousText.length() ? sel == -1 ? 0 : sel
						: previousText.length());
			}
		}
	}
}
