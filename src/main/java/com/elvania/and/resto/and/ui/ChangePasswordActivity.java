/*
 * Screen that validates three password fields and runs ChangePasswordTask in the background. The
 * task verifies the current password and, only if it matches, sets the new one. onPostExecute
 * turns the outcome into a toast, a field error or closing the screen.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;

/**
 * Changes the logged-in user's password: the current password is checked with the server first,
 * then the new one is set.
 */
public class ChangePasswordActivity extends BaseActivity {

	EditText currentPasswordInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_change_password_title));
		currentPasswordInput = (EditText) findViewById(R.id.editTxtCurrentPassword);
		newPasswordInput = (EditText) findViewById(R.id.editTxtNewPassword);
		confirmPasswordInput = (EditText) findViewById(R.id.editTxtConfirmPassword);
		findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure. With both fields empty, only the
	 * current-password field shows an error. The new password is not compared with the current
	 * one.
	 */
	void changePassword() {
		String current = currentPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		if (current.length() == 0) {
			currentPasswordInput.setError(getString(R.string.screens_enter_password));
			return;
		}
		if (newPassword.length() == 0) {
			newPasswordInput.setError(getString(R.string.screens_enter_password));
			return;
		}
		// The comparison is exact, so an empty confirmation field fails whenever a new password
		// was entered.
		if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
			confirmPasswordInput.setError(getString(R.string.screens_password_mismatch));
			return;
		}
		// Without a connection, no task is started and the fields keep their text.
		if (!AppUtil.checkInternetConnection(this)) {
			Toast.makeText(this, getString(R.string.screens_no_internet), Toast.LENGTH_LONG).show();
			return;
		}
		new ChangePasswordTask(this, current, newPassword).execute();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Changing a password offers neither home nor cart.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	public class ChangePasswordTask extends AsyncLoader {

		String currentPassword;
		String newPassword;
		boolean verified;
		boolean changed;
		String errorMessage;

		public ChangePasswordTask(Activity activity, String currentPassword, String newPassword) {
			super(activity, true);
			this.currentPassword = currentPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService service = new UserAccountService(appContext);
				verified = service.verifyPassword(currentPassword);
				// changePassword is skipped when verification fails, so changed stays false. An
				// exception from either call also leaves changed false.
				if (verified) {
					changed = service.changePassword(newPassword);
				}
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the activity is closing, no toast or field error is shown.
			if (isFinishing()) {
				return;
			}
			// Outcomes are checked in priority order. An exception message wins over "wrong
			// password" even though verified is then false. Verified but not changed with no
			// message gives the generic failure toast.
			if (changed) {
				Toast.makeText(ChangePasswordActivity.this, getString(R.string.screens_password_changed), Toast.LENGTH_LONG).show();
				finish();
			} else if (!AppUtil.isBlank(errorMessage)) {
				Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			} else if (!verified) {
				currentPasswordInput.setError(getString(R.string.screens_wrong_password));
			} else {
				Toast.makeText(ChangePasswordActivity.this, getString(R.string.screens_request_failed), Toast.LENGTH_LONG).show();
			}
		}
	}
}
