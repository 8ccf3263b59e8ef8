/*
 * A dialog that starts the SMS Retriever and listens for the local "gtOtp" broadcast from onCreate
 * until onDestroy. Each broadcast either fills the code field or reports that the SMS was not
 * read. verify checks the code against otpInfo[0] and its age against otpInfo[1], in that order.
 * On success it builds a profile carrying the phone number and runs the sign-in task of the
 * SocialLoginFragment held in loginContainer.
 */
package com.elvania.and.resto.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.imenu4u.us.masterapp.R;

import app.core.text.format.StringUtils;
import app.model.UserProfile;
import app.util.DateUtils;

/**
 * The one-time-code step of the phone log-in, over the login screen. The code typed, or read from
 * the SMS ("gtOtp" from SmsRetriverAlarmReceiver), must be the one the server sent and younger than
 * the SMS Retriever's wait; the phone is then registered as verified by the login screen's sign-in
 * task, which routes a new user to the complete-profile step.
 */
public class OtpFragment extends DialogFragment {

	/** The SMS Retriever waits five minutes for the SMS; an older code is refused. */
	static final long OTP_VALIDITY_MILLIS = 5 * 60 * 1000L;

	EditText otpInput;
	TextView messageView;

	/**
	 * Writes to otpInput and messageView, which are assigned only in onCreateView.
	 */
	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A timeout leaves the field untouched; otherwise the "otp" extra replaces whatever
			// was typed.
			if (intent.getBooleanExtra("timeout", false)) {
				messageView.setText(R.string.account_otp_not_read);
			} else {
				otpInput.setText(intent.getStringExtra("otp"));
			}
		}
	};

	/**
	 * otpInfo is what UserAccountService.requestOtp answers: the code and its creation time.
	 */
	public static OtpFragment newInstance(String mobileNumber, String[] otpInfo) {
		OtpFragment fragment = new OtpFragment();
		Bundle args = new Bundle();
		args.putString("mobileNumber", mobileNumber);
		// Element 0 is the code and element 1 its creation time in milliseconds as a string, both
		// read in verify.
		args.putStringArray("otpInfo", otpInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SmsRetriever.getClient(getActivity()).startSmsRetriever();
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
		// fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(smsReceiver, new IntentFilter("gtOtp"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_otp, container, false);
		((TextView) rootView.findViewById(R.id.txtOtpSentTo)).setText(getString(R.string.account_otp_sent_to, getArguments().getString("mobileNumber")));
		otpInput = (EditText) rootView.findViewById(R.id.etOtp);
		messageView = (TextView) rootView.findViewById(R.id.txtOtpMessage);
		rootView.findViewById(R.id.btnVerifyOtp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsReceiver);
	}

	void verify() {
		// Trimmed so that spaces around a pasted code do not fail the comparison.
		String code = otpInput.getText().toString().trim();
		String[] otpInfo = getArguments().getStringArray("otpInfo");
		if (code.length() == 0) {
			otpInput.setError(getString(R.string.account_enter_otp));
		} else if (!code.equals(otpInfo[0])) {
			messageView.setText(R.string.account_wrong_otp);
		} else if (DateUtils.getCurrentDate(getActivity()).getTime() - StringUtils.parseLong(otpInfo[1]) > OTP_VALIDITY_MILLIS) {
			messageView.setText(R.string.account_otp_expired);
		} else {
			UserProfile profile = new UserProfile();
			profile.setPhone(getArguments().getString("mobileNumber"));
			profile.setUserType("SUB");
			// The cast requires loginContainer in the parent fragment manager to hold a
			// SocialLoginFragment; the task is an inner class of that fragment, so it needs this
			// instance.
			SocialLoginFragment login = (SocialLoginFragment) getParentFragmentManager().findFragmentById(R.id.loginContainer);
			login.new SocialSignInTask(getActivity(), true, profile, true).execute();
			// The task runs on the login fragment, so this dialog can close as soon as the task is
			// started.
			dismiss();
		}
	}
}
