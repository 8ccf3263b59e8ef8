/*
 * Base fragment for login screens that offer Google, Facebook and phone sign-in; subclasses supply
 * onLoginComplete. Google and Facebook sign-in both end in submitSocialLogin, which builds a
 * UserProfile with the provider's id and runs SocialSignInTask to register or log in the user,
 * sending the Firebase messaging token fetched in onCreate. setupLoginButtons wires the buttons
 * and creates the Facebook callback manager; it must run once the view exists and before any
 * activity result arrives. GetOtpTask requests a one-time code for a phone number and opens the
 * code entry screen on the host login activity.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.imenu4u.us.masterapp.R;

import java.util.Arrays;

import app.core.text.format.StringUtils;
import app.exception.AppException;
import app.util.AppUtil;
import app.util.LoadingDialog;
import app.async.AsyncLoader;
import app.model.UserProfile;
import app.account.SettingsNavigator;
import app.account.MenuSyncManager;
import app.account.UserAccountService;
import app.account.AppSettings;

import org.json.JSONObject;

public abstract class SocialLoginFragment extends BaseAppFragment implements GoogleApiClient.OnConnectionFailedListener, ActionCallback, View.OnClickListener {

	/**
	 * Request code that identifies the Google sign-in result in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 0; 
	protected GoogleApiClient googleApiClient;
	protected LoadingDialog progressDialog;
	CallbackManager callbackManager;
	/**
	 * Stays null until the token task completes without an exception, so a login started before
	 * then sends null.
	 */
	String fcmToken;

	protected Button googleSignInButton;
	protected Button facebookLoginButton;
	private String[] restaurantIds = null;


	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
            // Every result goes to the Facebook callback manager first, so callbackManager must
            // already be set by setupLoginButtons. Only RC_SIGN_IN results are read as Google
            // sign-in.
            callbackManager.onActivityResult(requestCode, resultCode, data);
	        if (requestCode == RC_SIGN_IN) {
	            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
	            if(result.isSuccess()) {
	                GoogleSignInAccount acct = result.getSignInAccount();
	                // The Google account gives only a display name, so last and first name are
	                // passed empty and the display name is used whole, with provider code "GP".
	                submitSocialLogin(getActivity(), acct.getId(), "GP", "", "", acct.getEmail(), acct.getDisplayName());
	            } else{
	             	Toast.makeText(getContext(), "Login failed.Please try again.", Toast.LENGTH_LONG).show();
	            }
	        }
	    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	  // Shows the client's own error message when it has one, otherwise a generic login failure.
	  String errorMsg = null;
	  if(!AppUtil.isBlank(connectionResult.getErrorMessage())){
	  	errorMsg = connectionResult.getErrorMessage();
	    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
	  }else{
	    Toast.makeText(getContext(), "Login failed.Please try again.", Toast.LENGTH_LONG).show();
	  }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialized here, so its login manager is ready when
        // setupLoginButtons runs.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        FirebaseApp.initializeApp(getContext());
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.getException() == null) {
                            fcmToken = task.getResult();
                        }
                    }
                });
    }

    @Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
	  super.onStop();
	  // Auto-management is stopped and the client disconnected only when a client exists and is
	  // connected.
	  if (googleApiClient != null && googleApiClient.isConnected()) {
		googleApiClient.stopAutoManage(getActivity());
		googleApiClient.disconnect();
	  }
	}
	
	/**
	 * True when the activity is destroyed, or when this fragment has no view, is being removed, is
	 * detached or is not added. SocialSignInTask checks it before touching the UI.
	 */
	protected boolean isUnavailable() {
	  return AppUtil.isActivityDestroyed(getActivity()) || getView() == null || isRemoving() || isDetached() || !isAdded();
	}
	
	public void submitSocialLogin(Activity activity, String socialId, String provider, String lastName, String firstName, String email, String fullname) {
	       UserProfile profile = new UserProfile();
	       // A blank full name falls back to last name, a space and first name. For example, last
	       // name Doe and first name Jane give "Doe Jane".
	       profile.setName(AppUtil.isBlank(fullname) ? (lastName+" "+firstName) : fullname);
	       profile.setPhone("");
	       profile.setPassword("");
	       profile.setEmail(email);
	       profile.setDeviceToken("null");
	       profile.setUserType("SUB");
	       profile.setDeviceId("");
	       profile.setSocialKey(socialId);
	       profile.setSocialSource(provider);
	       // Always runs with a progress dialog and with registerUser set to true.
	       new SocialSignInTask(activity, true, profile, true ).execute();
	 }
    
    public class SocialSignInTask extends AsyncLoader{
        String errorMessage = null;
        boolean loggedIn = false;
        UserProfile profile;
        boolean registerUser;
        public SocialSignInTask(Activity activity, boolean showProgressDialog,
                UserProfile profile, boolean registerUser) {
            super(activity, showProgressDialog);
            this.profile = profile;
            this.registerUser = registerUser;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Saves the profile and registers or logs in on the server, passing fcmToken as it
                // stands at this moment. When the server reports success and
                // AppUtil.isAlwaysEnabled holds, the menu sync time is set to -1.
                loggedIn = new UserAccountService(activity).saveAndRegisterUser(profile, false, true, fcmToken, registerUser);
                if(AppUtil.isAlwaysEnabled() && loggedIn ){
					new MenuSyncManager(this.context).setLastSyncTime(-1);
                }
            }catch(AppException ex){
                errorMessage = ex.getMessage();
                ex.printStackTrace();
            }catch(Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if(isUnavailable()){
                return;
            }
            // An error message or a false loggedIn shows a toast and leaves the user on this
            // screen.
            if (errorMessage!=null || !loggedIn){
                Toast.makeText(getActivity(), errorMessage!=null ? errorMessage : "Login failed.Please try again.", Toast.LENGTH_LONG).show();
            }
            else{
            	String isNewUser = new AppSettings(getContext()).getNewUserFlag();
            	// A new-user flag of "Y", in any case, sends the user to the personal details step
            	// instead of finishing login. This requires MasterAppUserLoginActivityNew as the
            	// host.
            	if(!AppUtil.isBlank(isNewUser) && "Y".equalsIgnoreCase(isNewUser)){
            		((MasterAppUserLoginActivityNew)getActivity()).showCompleteProfileFragment(RegisterUserPersonalDetailsFragment.newInstance());
            	}else{
            		onLoginComplete();
            		Toast.makeText(getContext(), getResources().getString(R.string.msgLogInSuccess), Toast.LENGTH_LONG).show();
            	}
            }
        }
    }




    protected abstract void onLoginComplete();

	protected void startGoogleSignIn() {
		// googleApiClient must be set before this call. The result comes back through
		// onActivityResult with RC_SIGN_IN.
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}


	public void setupLoginButtons(){
		googleSignInButton = (Button)getView().findViewById(R.id.sign_in_button1);
		googleSignInButton.setOnClickListener(this);

		facebookLoginButton = (Button)getView().findViewById(R.id.btnFbLogin1);
		final LoginManager manager = LoginManager.getInstance();
		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks Facebook only for public profile and email read permissions. The result
				// reaches callbackManager through onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(SocialLoginFragment.this, Arrays.asList("public_profile", "email"));
			}
		});

		callbackManager = CallbackManager.Factory.create();
		manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// A successful Facebook login is followed by a Graph "me" request for the id,
				// email and names, which feeds submitSocialLogin with provider "FB".
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// The loading dialog shown here is closed before submitSocialLogin
								// runs, and SocialSignInTask then shows its own.
								progressDialog = new LoadingDialog(getContext());
								progressDialog.show();
								try {
									if(progressDialog!=null && progressDialog.isShowing()){
										progressDialog.close();
									}
									// Missing JSON keys give empty strings through optString, and
									// the null full name makes submitSocialLogin build the name
									// from last and first name. The Facebook session is logged out
									// right after the sign-in task is started.
									submitSocialLogin(getActivity(), object.optString("id"), "FB", object.optString("last_name"), object.optString("first_name"), object.optString("email"), null );
									LoginManager.getInstance().logOut();
								} catch (Exception e) {
									e.printStackTrace();
									if(progressDialog!=null && progressDialog.isShowing()){
										progressDialog.close();
									}
								}
							}
						});

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,email,first_name,last_name,name");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onError(FacebookException error) {
				// Shows Facebook's localized message when present, otherwise a generic one.
				String errorMsg = "Error Occured";
				if(!AppUtil.isBlank(error.getLocalizedMessage())){
					errorMsg = error.getLocalizedMessage();
				}
				Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
			}

			// A cancelled Facebook login does nothing.
			@Override
			public void onCancel() {

			}
		});

		getView().findViewById(R.id.btnSignUpWithPhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes on the intent's isFromRestaurantSelection and fromLaunch flags, each
				// false when absent.
				SettingsNavigator.openPhoneSignUp(getActivity(), getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false), getActivity().getIntent().getBooleanExtra("fromLaunch", false));
			}
		});
	}
	
	public class GetOtpTask extends AsyncLoader{
		String errorMessage = null;
		String mobileNumber;

		public GetOtpTask(Activity activity, String mobileNumber) {
			super(activity, true);
			this.mobileNumber = mobileNumber;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService userAccountService = new UserAccountService(this.context);
				// restaurantIds is a fragment field. When this call throws, the value from any
				// earlier run is cleared, so the error is shown.
				restaurantIds = userAccountService.requestOtp(this.mobileNumber);
			} catch (AppException ex) {
				restaurantIds = null;
				errorMessage = ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Results are dropped when the activity is gone or finishing.
			if(activity!=null && !activity.isFinishing()){
				// Non-null ids open the code entry fragment with the number and the ids. Otherwise
				// the error message, or a generic processing error, is shown in a dialog.
				if (restaurantIds !=null) {
					((MasterAppUserLoginActivityNew)getActivity()).showOtpFragment(mobileNumber, restaurantIds);
				}else{
					DialogHelper dialogHelper = new DialogHelper();
					String msg = !StringUtils.isEmpty(errorMessage)?errorMessage:AppUtil.getStringRes(activity, R.string.errorProcessingRequest);
					dialogHelper.showMessage(activity, msg);
				}
			}
		}
	}
}
