/*
 * Steps replace each other in R.id.loginContainer through showStep, while the code step opens as a
 * dialog on top. The public methods move the flow on: showOtpFragment opens the code dialog,
 * showCompleteProfileFragment replaces the current step, and finishLogin leaves for the restaurant
 * list.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

/**
 * The login screen of the master app. UserAccountService.startLoginActivity opens it with the
 * extras "isFromRestaurantSelection" and "fromLaunch". It hosts the log-in and registration steps.
 */
public class MasterAppUserLoginActivityNew extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_app_login);
		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.start_login_title));
		// After recreation the fragment manager restores the current step itself, so the first
		// step is added only on a fresh start.
		if (savedInstanceState == null) {
			showStep(LoginFragment.newInstance());
		}
	}

	private void showStep(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.loginContainer, fragment).commit();
	}

	/**
	 * The registration steps after a verified phone number: the hosted fragment is told so.
	 */
	public void showCompleteProfileFragment(Fragment fragment) {
		// Existing arguments are kept and the flag added to them, so values the caller set
		// survive.
		Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
		args.putBoolean("isFromOtpValidation", true);
		fragment.setArguments(args);
		showStep(fragment);
	}

	/**
	 * The one-time-code step of the phone log-in, over the login step, with the code and creation
	 * time the server sent.
	 */
	public void showOtpFragment(String mobileNumber, String[] otpInfo) {
		OtpFragment.newInstance(mobileNumber, otpInfo).show(getSupportFragmentManager(), "otp");
	}

	/**
	 * Registration is complete: the restaurant list opens and the login screen closes.
	 */
	public void finishLogin() {
		openRestaurantSelection();
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
