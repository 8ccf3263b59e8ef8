/*
 * Login screen that offers a one-time code sent to a mobile number, continue with the profile
 * linked to that number, Google sign-in and a forgotten-password link. onCreate fetches the
 * messaging token into fcmToken2 and builds the Google client with both the sign-in and the
 * credentials APIs. onAttach keeps the context used by later calls. A phone-number hint result
 * fills the input through fillMobileNumber. Every successful login goes through onLoginComplete,
 * which opens the menu list or restaurant selection and then finishes the activity.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.imenu4u.us.masterapp.R;

import java.util.Locale;
import java.util.regex.Pattern;

import app.exception.AppException;
import app.exception.AuthException;
import app.util.AppUtil;
import app.account.AppSettings;
import app.account.SettingsNavigator;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.core.text.format.StringUtils;

public class LoginFragment extends SocialLoginFragment implements ActionCallback {
	/**
	 * Read from the launching intent in onCreate and passed on when opening the forgotten-password
	 * screen.
	 */
	boolean fromRestaurantSelection = false;
	EditText mobileInput;
	/**
	 * Filled asynchronously once the token request succeeds, so it may still be null early on.
	 */
	String fcmToken2;
	private Context context;

	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mobileInput = getView().findViewById(R.id.etMobNo);
		// Formats typed digits with US conventions as the user types.
		mobileInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
		final TextView tvContinue = getView().findViewById(R.id.tvContinueAsGuest);

		getView().findViewById(R.id.btnGetOtp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.hideKeyboardForActivity(getActivity());
				String mobileNo = mobileInput.getText().toString().trim();
				// Any of these punctuation characters makes the number invalid.
				Pattern pattern = Pattern.compile("[$&,:;=\\\\?@#|/'<>.^*%!]");
				// Checks run in order: empty input gives a field error, fewer than 10 characters
				// or a listed symbol gives a dialog, and anything else requests a code for the
				// normalized number. The length includes characters inserted by the formatter.
				if (StringUtils.isEmpty(mobileNo))
					mobileInput.setError(getString(R.string.enter_mobile_no));
				else if (mobileNo.length() < 10)
					new DialogHelper().showMessage(getActivity(), getString(R.string.msgEnterCorrectMobNo));
				else if (pattern.matcher(mobileNo).find()) {
					new DialogHelper().showMessage(getActivity(), getString(R.string.msgEnterCorrectMobNo));
				} else
					new GetOtpTask(getActivity(), AppUtil.normalizePhoneNumber(mobileNo)).execute();
			}
		});
		tvContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Logs in with the typed number; either exception type is shown in a dialog
					// and leaves the user on this screen.
					new UserAccountService(context).loginWithProfile(mobileInput.getText().toString().trim());
					onLoginComplete();
				} catch (AppException ae) {
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.showMessage(getActivity(), ae.getMessage());
				} catch (AuthException ex) {
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.showMessage(getActivity(), ex.getMessage());
				}
			}
		});
		setupLoginButtons();
		// The forgotten-password link is handled by this fragment's onClick.
		getView().findViewById(R.id.txtViewForgotPwd).setOnClickListener(this);
		// The privacy text is set only when the host is a BaseToolbarActivity.
		if (getActivity() instanceof BaseToolbarActivity) {
			TextView tvPrivacyPolicy = getView().findViewById(R.id.tvLblPrivacyPolicy);
			BaseToolbarActivity.setPrivacyPolicyText(tvPrivacyPolicy, R.string.msgPrivacyPolicy4Contiune);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1015 carries the phone-number hint; its credential id is formatted and then
		// trimmed by fillMobileNumber.
		if (requestCode == 1015) {
			if (resultCode == Activity.RESULT_OK) {
				Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
				if (credential != null && StringUtils.isNotEmpty(credential.getId())) {
					fillMobileNumber(PhoneNumberUtils.formatNumber(credential.getId()));
				}
			} else {
				// Hint could not be retrieved, so let the user enter the phone number
				// manually.
				AppUtil.showKeyboard(getContext(), mobileInput);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.txtViewForgotPwd) {
			SettingsNavigator.openForgotPassword(getActivity(), fromRestaurantSelection);
		} else if (arg0.getId() == R.id.sign_in_button1 && AppUtil.checkInternetConnection(context)) {
			startGoogleSignIn();
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
					@Override
					public void onComplete(com.google.android.gms.tasks.Task<String> task) {
						if (task.getException() == null) {
							fcmToken2 = task.getResult();
						}
					}
				});
		// Keeps the default false when the intent has no such extra.
		fromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().build();
		com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient
				.Builder(getActivity());
		builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
		builder.addApi(Auth.CREDENTIALS_API);
		googleApiClient = builder.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onLoginComplete() {
		// A pending order id takes priority: the menu list opens regardless of the intent flag.
		if (AppSettings.getInstance(context).getOrderId() > 0) {
			new OrderManager(context).showMenuList();
		} else if (getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
			if (getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
				// The launch flag from the intent is forwarded to restaurant selection.
				SettingsNavigator.openRestaurantSelection((Activity) context, getActivity().getIntent().
						getBooleanExtra("fromLaunch",false));
			}
		} else {
			new OrderManager(context).showMenuList();
		}
		// Runs after every branch, so the login screen never stays on the back stack.
		getActivity().finish();
	}

	/**
	 * A leading '+' prefix is removed. With spaces, the first token is dropped and the rest are
	 * joined without spaces, so "+1 650 555 1234" becomes "6505551234". Without spaces, the '+'
	 * and a one-digit country code are dropped, so "+16505551234" becomes "6505551234".
	 */
	private void fillMobileNumber(String s) {
		if (s.startsWith("+")) {
			if (s.contains(" ")) {
				String[] arr = s.split(" ");
				// Blanking the first token drops the country code, and concat joins the rest with
				// no separator.
				arr[0] = "";
				s = TextUtils.concat(arr).toString();
			} else {
				s = s.substring(2);
			}
		}
		// Normalized the same way as a typed number before it is sent for a code.
		mobileInput.setText(AppUtil.normalizePhoneNumber(s));
	}

	@Override
	public void setProgressVisible(boolean visible) {
	}

	@Override
	public void onSelectionChanged(String username, String password) {

	}

	@Override
	public void onAddressAction(int type, int actionId, int addressId) {

	}
}
