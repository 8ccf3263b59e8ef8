/*
 * Sends a login id to the account service in the background and shows the server's validation
 * message, or a generic failure text, in a text view. The field starts with the email that the
 * account service keeps for this flow. A blank id is stopped with a field error before any request
 * is made.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.ApiResponse;
import app.model.ResponseRecord;

/**
 * Forgot password: the account's email or mobile number, prefilled with the login id of a failed
 * registration, is sent to the server, which sends the login details; its answer is shown.
 */
public class ForgotPasswordActivity extends BaseActivity {

	EditText loginIdInput;
	TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setupToolbar();
		setToolbarTitle(getString(R.string.account_forgot_password));
		loginIdInput = (EditText) findViewById(R.id.editTxtLoginId);
		messageView = (TextView) findViewById(R.id.txtViewMessage);
		loginIdInput.setText(new UserAccountService(this).getForgotPwdEmail());
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginId = loginIdInput.getText().toString().trim();
				if (loginId.length() == 0) {
					loginIdInput.setError(getString(R.string.screens_enter_login_id));
				} else {
					// Each valid tap starts a new task with the trimmed id.
					new FetchAccountTask(ForgotPasswordActivity.this, loginId).execute();
				}
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	public class FetchAccountTask extends AsyncLoader {

		String loginId;
		String message;

		public FetchAccountTask(Activity activity, String loginId) {
			super(activity, true);
			this.loginId = loginId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ApiResponse response = new UserAccountService(appContext).fetchAccountByEmail(loginId);
				// Only the first record is read. An empty record list gives a null message, which
				// is then shown as the generic failure text.
				ResponseRecord record = response.getRecords().isEmpty() ? null : response.getRecords().getRecord(0);
				message = record == null ? null : record.get("validationMsg");
			} catch (AppException e) {
				// On an AppException its message is shown in place of the server's. If that
				// message is null, the failure text is used.
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			messageView.setText(message != null ? message : getString(R.string.screens_request_failed));
		}
	}
}
