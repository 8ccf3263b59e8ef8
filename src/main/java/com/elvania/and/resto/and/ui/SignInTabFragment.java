/*
 * Signs the user in from the tab's two fields. signIn checks that both fields are non-empty and
 * that there is a connection, then starts SignInTask. The task calls UserAccountService.login off
 * the main thread and keeps either its result string or the exception message. On completion, the
 * result "Y" shows a toast and calls navigateBack on the host, so the host must be a
 * SignUpActivity; any other outcome shows the error.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;

/**
 * The sign-in tab of SignUpActivity: login id (the mobile number or the email) and password. A successful
 * login leaves the screen the way the host leaves after sign-up.
 */
public class SignInTabFragment extends Fragment {

	EditText loginIdInput;
	EditText passwordInput;

	public static SignInTabFragment newInstance() {
		return new SignInTabFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sign_in_tab, container, false);
		loginIdInput = (EditText) rootView.findViewById(R.id.editTxtLoginId);
		passwordInput = (EditText) rootView.findViewById(R.id.editTxPassword);
		rootView.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		return rootView;
	}

	void signIn() {
		String loginId = loginIdInput.getText().toString().trim();
		// The password is trimmed too, so surrounding spaces are never sent.
		String password = passwordInput.getText().toString().trim();
		if (loginId.length() == 0) {
			loginIdInput.setError(getString(R.string.screens_enter_login_id));
			return;
		}
		if (password.length() == 0) {
			passwordInput.setError(getString(R.string.screens_enter_password));
			return;
		}
		// With no connection, nothing more happens here.
		if (!AppUtil.checkInternetConnection(getActivity())) {
			return;
		}
		AppUtil.hideKeyboardForActivity(getActivity());
		// An id containing "@" is sent exactly as typed; any other id is passed through
		// normalizePhoneNumber first.
		new SignInTask(getActivity(), loginId.contains("@") ? loginId : AppUtil.normalizePhoneNumber(loginId), password).execute();
	}

	public class SignInTask extends AsyncLoader {

		String loginId;
		String password;
		String result;
		String errorMessage;

		public SignInTask(Activity activity, String loginId, String password) {
			super(activity, true);
			this.loginId = loginId;
			this.password = password;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				result = new UserAccountService(appContext).login(loginId, password, null);
			} catch (AppException e) {
				// On failure result stays null, so onPostExecute takes the error branch.
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// The fragment may have been detached while the request ran; without an activity there
			// is nowhere to show a toast.
			if (getActivity() == null) {
				return;
			}
			// Only the exact string "Y" counts as success, and a null result does not.
			if ("Y".equals(result)) {
				Toast.makeText(getActivity(), getString(R.string.screens_signed_in), Toast.LENGTH_LONG).show();
				((SignUpActivity) getActivity()).navigateBack();
			} else {
				// The service's own message is preferred; a blank or missing one falls back to the
				// generic failure text.
				Toast.makeText(getActivity(), AppUtil.isBlank(errorMessage) ? getString(R.string.screens_sign_in_failed) : errorMessage,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
