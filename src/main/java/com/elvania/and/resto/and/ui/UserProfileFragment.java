/*
 * Profile screen that shows the user's name, a login-or-profile link, the app version and a menu
 * list. The menu's items depend on login state, whether the screen was opened from master search,
 * and device and network checks. Picking Log Out sets a pending flag and shows a yes/no dialog. On
 * confirmation, users whose social source is "GP" first go through Google sign-out and access
 * revocation on a GoogleApiClient; everyone else goes straight to LogoutTask. LogoutTask
 * deactivates the account in the background, clears the session, and then either rebuilds this
 * screen or leaves it for login or restaurant selection.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.LoadingDialog;
import app.util.NetworkUtils;
import app.model.MoreMenuItem;
import app.account.DeliveryAddressService;
import app.account.LoyaltyCalculator;
import app.account.MenuSyncManager;
import app.account.UserAccountService;
import app.account.AppSettings;
import app.account.SettingsNavigator;
import app.async.AsyncLoader;
import static com.elvania.and.resto.and.ui.MoreMenuFragment.createMenuItem;

public class UserProfileFragment extends BaseAppFragment implements  GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Built in onActivityCreated and connected only when a Google logout is confirmed; onDestroy
	 * disconnects it if it is still connected.
	 */
	private GoogleApiClient apiClient;
	private LoadingDialog progressDialog;
	TextView loginText;
	boolean fromMasterSearch;
	ListView profileList;
	/**
	 * Set to 1 when Log Out is chosen and reset to 0 once confirmed, so a confirmation acts only
	 * after a logout request.
	 */
	int pendingLogout;
	View rootView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView is already set here, because onCreateView runs before onActivityCreated.
		apiClient = buildApiClient(); 
		profileList = (ListView) rootView.findViewById(R.id.listView_userProfile);
		loginText=(TextView) rootView.findViewById(R.id.txtViewLoginReg);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is checked at click time, so the same listener switches between the
				// profile and login screens after a logout.
				if(isLoggedIn){
					openUserProfile();
				}else {
					openLoginScreen();
				}
			}
		};
		rootView.findViewById(R.id.imageViewProfilePic).setOnClickListener(clickListener);
		loginText.setOnClickListener(clickListener);
		rootView.findViewById(R.id.imgViewNav2Profile).setOnClickListener(clickListener);
		
		loadMenuItems();
		View addFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer_appversion,null);
		profileList.addFooterView(addFooterView);
		
		// Index 0 and index 1 are shown joined by a slash under the "App Version" label.
		String appVersionInfo[] = AppUtil.getAppVersionInfo(getActivity());
		((TextView)rootView.findViewById(R.id.txtViewAppVer)).setText("App Version\n"+appVersionInfo[0]+"/"+appVersionInfo[1]);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs non-null arguments. A missing flag counts as not coming from master search.
		fromMasterSearch = this.getArguments().getBoolean("isFromMasterSearch", false);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.action_review_order).setVisible(false);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fragment_profile, container, false);
    	// Required for onCreateOptionsMenu to run, which hides the review-order action on this
    	// screen.
    	setHasOptionsMenu(true);
		return rootView;
	}
    
	@Override
	public void onDestroy() {
		if(apiClient.isConnected()) {
        	apiClient.disconnect();        	
    	} 
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so returning from login or profile editing shows the current
		// name.
		updateUserName();
	}
	
	private GoogleApiClient buildApiClient(){
		GoogleApiClient.Builder apiClientBuilder = new  GoogleApiClient.Builder(getActivity());    		
		apiClientBuilder.addConnectionCallbacks(this);
		apiClientBuilder.addOnConnectionFailedListener(this);
		// The Sign-In API with default options is what signOut and revokeAccess act on later.
		apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
		apiClientBuilder.addScope(new Scope(Scopes.PROFILE));
		return apiClientBuilder.build();
	}

	private void updateUserName(){
		if(isLoggedIn){
			loginText.setText("Edit Profile");
			((TextView)rootView.findViewById(R.id.textViewUserName)).setText( new UserAccountService(getActivity()).getCurrentUser().getName());
		} else {
			loginText.setText("Click to Login/Register");
			((TextView)rootView.findViewById(R.id.textViewUserName)).setText("Guest User");
		}
	}

    
	@Override
	public void onMenuItemSelected(MoreMenuItemType type) {
		switch(type){
			case LOGOUT:
				pendingLogout = 1;
				DialogHelper dialogHelper = new DialogHelper(UserProfileFragment.this);
				dialogHelper.show(getActivity(), "Do you want to logout?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
				break;

			case DELIVERY_ADDRESS:
				if(isLoggedIn){
					new DeliveryAddressService(getActivity()).openAddressScreen(getActivity(), false, 0, 0, 0.0f, 0.0f,0.0);
				} else {
					openLoginScreen();
					Toast.makeText(getActivity(), getString(R.string.msgLoginUser), Toast.LENGTH_LONG).show();
				}
				break;

			case REFER_A_FRIEND:
				SettingsNavigator.openReferral(getActivity(), fromMasterSearch);
				break;

			case MYORDER:
				SettingsNavigator.openMyOrders(getActivity(), fromMasterSearch);
				break;

			case REVIEWS:
				SettingsNavigator.openReviews(getActivity(), false, fromMasterSearch);
				break;

			// From master search, both login states save the organization facility, reset the
			// restaurant ID to 0 and show the calculator popup with false. Otherwise, logged-in
			// users get LoyaltyPointPopup and guests get the calculator popup with true.
			case LOYALTY_POINT:
				if(isLoggedIn){
					if(fromMasterSearch){
						new AppSettings(getContext()).saveOrganizationFacility(2,37,"orderhub.example");
						new AppSettings(getContext()).saveRestaurantId(0);
						new LoyaltyCalculator(getContext()).showPopup(false);
					}else {
						new LoyaltyPointPopup(getActivity()).show(true);
					}
				} else {
					if(fromMasterSearch){
						new AppSettings(getContext()).saveOrganizationFacility(2,37,"orderhub.example");
						new AppSettings(getContext()).saveRestaurantId(0);
						new LoyaltyCalculator(getActivity()).showPopup(false);
					}else {
						new LoyaltyCalculator(getActivity()).showPopup(true);
					}
				}
				break;

			case CHANGE_PASSWORD:
				getActivity().startActivity(new Intent(getContext(), ChangePasswordActivity.class));
				break;
			case FEEDBACK:
				SettingsNavigator.openFeedback(getActivity(), false);
				break;
			default:
				break;
		}

	}
    
	
	@Override
	public void onSelectionChanged(int groupId, int opType, int modId) {
		
		
	}

	@Override
	public void onDataSaved(String fromActionMode, String updatedData) {

	}

	@Override
	public void handleLogoutConfirm(boolean ok) {
		if(ok){
			if(pendingLogout == 1){
				pendingLogout = 0;
				String loginType = new UserAccountService(getActivity()).getCurrentUser().getSocialSource();
				// Only "GP" logins need the Google client; the loading dialog covers the wait for
				// its connection.
				if("GP".equals(loginType)){
					progressDialog = new LoadingDialog(getActivity());
					progressDialog.show();
					// A client left connected by an earlier try reports no new connection, so it
					// signs out at once.
					if(apiClient.isConnected()) {
						signOut();
					} else {
						// A successful connection reaches onConnected, which signs out. A failed
						// one reaches onConnectionFailed.
						apiClient.connect();
					}
				} else {
					new LogoutTask(getActivity(), true).execute();
				}
			} 
		}
	}
	
	protected void openUserProfile() {
		startActivity(new Intent(getActivity(), UserProfileActivity.class));
	}
	
	@Override
	public void onConnected(@Nullable Bundle arg0) {
	    signOut();
	}

	/**
	 * Signs out and then revokes access; LogoutTask starts only in the revoke callback and runs
	 * whatever Status comes back.
	 */
	private void signOut() {
		Auth.GoogleSignInApi.signOut(apiClient);
	    Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(new ResultCallback<Status>() {
	    	@Override
	    	public void onResult(Status arg0) {
	    		if(progressDialog!=null){
	    			if(progressDialog.isShowing()){
		    			progressDialog.close();
		    		}
	    		}
	    		new LogoutTask(getActivity(), true).execute();
	    	}
	    });
	}

	/**
	 * Rebuilds the whole list and replaces the adapter, so calling it again after logout drops the
	 * logged-in entries. Entries appear in the order they are added, starting with the "Actions"
	 * header, which has no type.
	 */
	public void loadMenuItems() {
		ArrayList<MoreMenuItem> menuList = new ArrayList<>();

		menuList.add(createMenuItem(null,"Actions", 0, 1, 8));

		if(isLoggedIn){
			menuList.add(createMenuItem(MoreMenuItemType.MYORDER,"My Orders", R.drawable.ic_my_orders_new, 2, 0));
		}
		// Refer-a-friend shows when delivery is available, or when GPS is on and the screen was
		// not opened from master search.
		if((!fromMasterSearch && AppUtil.isGpsEnabled(getContext())) || (NetworkUtils.isDeliveryAvailable(getActivity()))) {
			menuList.add(createMenuItem(MoreMenuItemType.REFER_A_FRIEND,getResources().getString(R.string.lblReferFriend), R.drawable.ic_referral_profile, 2, 0));
		}
		if(fromMasterSearch || NetworkUtils.isLoyaltyEnabled(getContext())){
			menuList.add(createMenuItem(MoreMenuItemType.LOYALTY_POINT,"Your Loyalty Points", R.drawable.ic_loyalty_points_new, 2, 0));
		}
		
		if(!fromMasterSearch)
			menuList.add(createMenuItem(MoreMenuItemType.DELIVERY_ADDRESS,"Delivery Address", R.drawable.ic_delivery_addr_new, 2, 0));
		
		// Reviews need recent orders and a non-master-search entry. Change Password and Log Out
		// show for any logged-in user.
		if(isLoggedIn){
			if(NetworkUtils.hasRecentOrders(getActivity()) && !fromMasterSearch)
				menuList.add(createMenuItem(MoreMenuItemType.REVIEWS,"My Reviews", R.drawable.ic_my_reviews_new, 2, 0));
			menuList.add(createMenuItem(MoreMenuItemType.CHANGE_PASSWORD, "Change Password", R.drawable.ic_change_pass_new, 2, 0));
			menuList.add(createMenuItem(MoreMenuItemType.LOGOUT,"Log Out", R.drawable.ic_logout_new, 2, 8));
		}

		MoreMenuAdapter menuAdapter = new MoreMenuAdapter(getActivity(), menuList, this);
		profileList.setAdapter(menuAdapter);
	}
	
	public void openLoginScreen(){
		UserAccountService userAccountService;
		// The login screen gets true only when hosted by RestaurantSelectionActivity.
		if(getActivity() instanceof RestaurantSelectionActivity) {
			userAccountService = new UserAccountService(getActivity());
			userAccountService.openLoginScreen(true);
		} else {
			userAccountService = new UserAccountService(getActivity());
			userAccountService.openLoginScreen(false);
		}
	}
	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult arg0) {
		if(progressDialog!=null){
			if(progressDialog.isShowing()){
				progressDialog.close();
			}
		}

		// Without an internet connection, the dialog closes and no server logout is attempted.
		if(AppUtil.checkInternetConnection(getActivity())) {
			new LogoutTask(getActivity(), true).execute();
		}
		
	}
	
	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects after a suspension; the next onConnected signs out again.
		apiClient.connect();
	}

    public class LogoutTask extends AsyncLoader {
		String errorMessage = null;
		boolean loggedOut = false;
		
		public LogoutTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService userAccountService = new UserAccountService(context);
				// Deactivates the account using the stored login ID and password. Local state is
				// cleared only when this returns true.
				loggedOut = userAccountService.deactivateAccount(AppSettings.getInstance(context).getMemberLoginId(), AppSettings.getInstance(context).getPassword());
				if(loggedOut) {
					new UserAccountService(context).clearUserSession(true, false, true, false);
					new AppSettings(context).setActive(false);
					if(AppUtil.isAlwaysEnabled()){
						new MenuSyncManager(context).clearRecords();
					}
				}
			} catch (AppException e) {
				// An AppException leaves loggedOut false, and its message replaces the generic
				// failure text.
				errorMessage = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!loggedOut){
				String mesg = errorMessage;
				if(mesg == null){
					mesg = getResources().getString(R.string.msgLogoutFail);
				}
				Toast.makeText(activity, mesg, Toast.LENGTH_LONG).show();
			}else{
				String mesg = getResources().getString(R.string.msgLogoutSuccess);
				// Clears every notification posted by the app once logout succeeds.
				NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				Toast.makeText(activity, mesg, Toast.LENGTH_LONG).show();
				isLoggedIn = false;

				// Without isAlwaysEnabled, the screen stays open and is rebuilt as a guest view.
				// With it, the user is sent to login or restaurant selection and this activity
				// finishes.
				if(!AppUtil.isAlwaysEnabled()){
					new UserAccountService(activity).openLoginScreen(false);
					loadMenuItems();
					updateUserName();
				}else {
					if(fromMasterSearch){
						if(getActivity() instanceof RestaurantSelectionActivity){
							new UserAccountService(activity).openLoginScreen(true);
						}else {
							new UserAccountService(activity).openLoginScreen(false);
						}
					}else {
						BaseActivity baseActivity = (BaseActivity) getActivity();
						baseActivity.openRestaurantSelection();
					}
					getActivity().finish();
				}
			}
		}
	}
}
