/*
 * Builds the More screen list from feature flags and app settings, and handles row taps. A tap can
 * open an activity or link, a Facebook share dialog, a call, directions, opening hours or a wifi
 * toggle. Actions that need a login or a selected restaurant show a DialogHelper prompt and record
 * pendingAction. The prompt's answer comes back through onLoginResult, which opens sign-in or
 * restaurant selection, or toggles wifi. Share results return through onActivityResult and the
 * Facebook CallbackManager, and SocialShareTask reports a completed share to the server, then
 * tells the host activity on success.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.NetworkUtils;
import app.async.AsyncLoader;
import app.account.AppSettings;
import app.account.SettingsNavigator;
import app.account.ChangeFlags;
import app.account.CouponService;
import app.account.OrderManager;
import app.account.RestaurantSettingsService;
import app.account.UserAccountService;
import app.account.WeekdayMatcher;
import app.model.MoreMenuItem;
import app.model.PaymentSettings;

public class MoreMenuFragment extends Fragment implements MoreMenuAdapter.MoreMenuListener, ActivityCallbacks{
	View view;
	MainActivityCallback activityCallback;
	ListView listView;
	/**
	 * Set in loadMenuItems from AppUtil.isDeliveryMode. requireLogin and both share paths read it
	 * as the logged-in state.
	 */
	private boolean loggedIn;
	/**
	 * Records which dialog is open so onLoginResult knows what to do: 5 = login prompt, 6 =
	 * restaurant prompt, 9 = wifi confirmation, 0 = none.
	 */
	int pendingAction = 0;
    /**
     * Created each time the share dialog opens. onActivityResult forwards results to it only once
     * it exists.
     */
    CallbackManager shareManager = null;
    /**
     * Set when the share button is tapped, so the next onActivityResult does not send its own
     * report. onActivityResult clears it on every call.
     */
    boolean shareClicked = false;

	/**
	 * Returns true at once when logged in. Otherwise it shows the login prompt with pendingAction
	 * 5 and returns false, so the caller stops.
	 */
	private boolean requireLogin() {
        boolean proceed = false;
        if (loggedIn){
            proceed = true;
        } else {
            pendingAction = 5;
            new DialogHelper(this).show(getActivity(), getResources().getString(R.string.msgLoginUser)
                    , getResources().getString(R.string.lblOk), "Login");
        }
        return proceed;
    }
	
	private void startGiftMeal(){
		// Evaluation stops early here: without a login, the restaurant check and its prompt are
		// skipped, so only one dialog opens.
		if (requireLogin() && hasRestaurant()){			
			ChangeFlags changeFlags = new ChangeFlags(FacebookSdk.getApplicationContext());
			// While menu item changes are pending, the gift flow is refused with a toast instead
			// of reloading a menu that is still updating.
			if (changeFlags.hasPendingChanges("hasChangesForMenuItem")){
				Toast.makeText(getActivity(), "Please wait.Restaurant data update is in progress.", Toast.LENGTH_LONG).show();
			} else {
				OrderManager orderMgr = new OrderManager(FacebookSdk.getApplicationContext());
				// Marks the order as a gift with Y, then asks the activity to reload the menu.
				orderMgr.setGiftAMeal("Y");
				activityCallback.onRefreshMenu();
			}
		}
	}
	
	private void toggleWifi(){
		AppSettings wifiSettings = new AppSettings(FacebookSdk.getApplicationContext());
		// The stored setting is flipped first, then the wifi items are updated to match. Turning
		// wifi off removes the item; turning it on adds one item for each restaurant's payment
		// settings.
		boolean newWifiValue = !wifiSettings.isWifiEnabled(); 
		wifiSettings.setWifiEnabled(newWifiValue);
		if (newWifiValue == false){
			RestaurantWifiHandler wifiHandler = new RestaurantWifiHandler(getActivity());
			wifiHandler.removeWifiItem();
		} else {
			RestaurantSettingsService settingsService = new RestaurantSettingsService(FacebookSdk.getApplicationContext());
			ArrayList<PaymentSettings> paymentSettings = settingsService.getAllPaymentSettings();
			RestaurantWifiHandler wifiHandler = new RestaurantWifiHandler(getActivity());
			for (PaymentSettings ps : paymentSettings){
				wifiHandler.addWifiItem(ps);
			}
		}
	}
	
	private void openDirections(){
		if (hasRestaurant()){
			RestaurantSettingsService settingsService = new RestaurantSettingsService(FacebookSdk.getApplicationContext());
			AppSettings as = AppSettings.getInstance(FacebookSdk.getApplicationContext());
			PaymentSettings ps = settingsService.getPaymentSettings(as.getRestaurantId());
			String address = ps.getCity() + ps.getAddress();
			// The check passes if either the city or the address has text.
			if (!AppUtil.isBlank(address)){
			// The query is address, a space, city, then a comma and the zip only when a zip
			// exists, for example 12 Main St Springfield,12345.
			String geoString = ps.getAddress() + " " + ps.getCity()
					+ ((!AppUtil.isBlank(ps.getZipCode())) ? ("," + ps.getZipCode()) : "");
			// A geo:0,0 URI with a q parameter asks a maps app to search for the address instead
			// of showing a fixed coordinate.
			Uri geoLocation = Uri.parse("geo:0,0?q=" + geoString);
			Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
			// resolveActivity guards startActivity, which throws when no app can handle the geo
			// URI. pendingAction 0 makes the info dialog's answer do nothing.
			if (getActivity().getPackageManager().resolveActivity(intent, 0) != null){
				startActivity(intent);
			} else {
				pendingAction = 0;
				new DialogHelper(this).show(getActivity(), getResources().getString(R.string.msgInstallGMap)
						, getResources().getString(R.string.lblOk), null);
			}
			} else{
				pendingAction = 0;
				new DialogHelper(this).show(getActivity(), getResources().getString(R.string.msgRestoAddressNotAvailabel)
						, getResources().getString(R.string.lblOk), null);
			}
		}
	}

	/**
	 * True only when a restaurant id above zero is stored. Otherwise it prompts the user to select
	 * a restaurant, with pendingAction 6.
	 */
	private boolean hasRestaurant(){
		boolean returnVal = false;
		AppSettings as = AppSettings.getInstance(getActivity());
		if (as.getRestaurantId() > 0){
			returnVal = true;
		} else {
			pendingAction = 6;
			new DialogHelper(this).show(getActivity(), getResources().getString(R.string.msgSelectRestaurant)
					, getResources().getString(R.string.lblOk), "Select Restaurant");
		}
		return returnVal;
	}

	@Override
	public void onMenuItemSelected(MoreMenuItemType moreMenuItemType) {
        Intent i;
		// Each case either acts at once or first goes through requireLogin or hasRestaurant, which
		// prompt the user and return false when the condition is not met.
		switch (moreMenuItemType) {
		
		case CONTACT_US:
			AppUtil.openUrl(getActivity(), "https://www.restaurant-portal.example/contact-us.php");
			break;
		case FACEBOOK_LIKESHARE:
			showFacebookShareDialog();
			break;
		case FEEDBACK:
            i = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(i);
            break;

		case GIFT_MEAL:
			startGiftMeal();
			break;
			
		case DIRECTIONS:
			// openDirections calls hasRestaurant again. Once a restaurant is set, that second
			// check passes without a prompt.
			if (hasRestaurant()){
				openDirections();
			}
			break;
					
		case WIFI:
			AppSettings wifiSettings = new AppSettings(FacebookSdk.getApplicationContext());
			// The prompt matches the current state, asking to disable wifi when it is on and to
			// enable it when it is off.
			String msg = getResources().getString(wifiSettings.isWifiEnabled() ? R.string.msgWifiDisable : R.string.msgWifiEnable);
			// Set before the dialog is shown so that a Yes answer reaches toggleWifi through
			// onLoginResult.
			pendingAction = 9;
			new DialogHelper(this).show(getActivity(), msg, "Yes", "No");
			break;
		case CALL:
			if (hasRestaurant()){
				RestaurantSettingsService settingsService = new RestaurantSettingsService(getActivity());
				settingsService.callRestaurant(getActivity());
			}
			break;
		case NOTIFICATION:
            i = new Intent(getActivity(), NewNotificationActivity.class);
            startActivity(i);

            break;
		
		case GIFT_CARD:
            Intent intent = new Intent(getActivity(), GiftCardActivity.class);
            intent.putExtra("isFromRestaurantSelection", false);
            // CLEAR_TOP removes any activities above an existing GiftCardActivity instead of
            // stacking another one on top.
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
			break;
		case RESTAURANT_HOURS:
			if (hasRestaurant()){
				WeekdayMatcher weekdayMatcher = new WeekdayMatcher(getActivity());
				weekdayMatcher.showHours(0, 0, 0, false, null);
			}
			break;
		case REFER_A_FRIEND:
			SettingsNavigator.openReferral(getActivity(), false);
			break;
		case BUY_VOUCHER:
            i = new Intent(getActivity(), VoucherActivity.class);
            startActivity(i);
			break;
		default:
			break; 
		}
			 
	}

	@Override
	public void onLoginResult(boolean success) {
		// A false result (the prompt's "Login" or "Select Restaurant") opens sign-in for 5 and the
		// restaurant selection for 6; a true one (Yes) toggles wifi for 9. pendingAction is reset
		// for 9 so a repeated callback cannot toggle twice.
		if (!success){
			if (pendingAction == 5) {
                showSignIn();
            } else if (pendingAction == 6) {
				SettingsNavigator.openRestaurantSelection(getActivity(), false);
			}
		} else if (pendingAction == 9){
			pendingAction = 0;
			toggleWifi();
		}
	}

	@Override
	public void onFilterChanged(int pos, int minDays, int minSpend) {}

	@Override
	public void onCredentials(String userName, String password) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
		// A successful result sends a share report tagged SM only for a logged-in user, and only
		// when the share button was not the source. The button's own success is reported as SS by
		// its callback.
		if (resultCode == Activity.RESULT_OK && loggedIn && !shareClicked){
			new SocialShareTask(getActivity(), true, "SM").execute();
		}
        shareClicked = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the error is only logged and activityCallback stays null.
			activityCallback = (MainActivityCallback) activity;
		} catch (ClassCastException e) {
			 Log.i("Error", "class CastExecption");
		}
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the cart action on this screen; setHasOptionsMenu in onCreateView makes this
		// callback run.
		MenuItem cartMenuItem = menu.findItem(R.id.action_review_order);
		cartMenuItem.setVisible(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
		view = inflater.inflate(R.layout.fragment_new_more_layout, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		 
		AssetManager assets = getActivity().getAssets();
        Typeface typeface = Typeface.createFromAsset(assets,"font.otf");
		// The list is built here, after listView has been found in the inflated layout.
		loadMenuItems();
		setHasOptionsMenu(true);
		return view;
	}

    public class SocialShareTask extends AsyncLoader {

        String errorMessage = null;
        boolean success;
        String source;

        public SocialShareTask(Activity activity, boolean isMainThread, String source) {
            // isMainThread is passed through to AsyncLoader. source tags the kind of share, SM or
            // SS, for submitShare.
            super(activity, isMainThread);
            this.source = source;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the activity is told through onShareSuccess. A failure shows a toast only
            // when there is a message.
            if(success ){
                activityCallback.onShareSuccess();
            } else {
                if (!AppUtil.isBlank(errorMessage)){
                    Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                CouponService cs = new CouponService(appContext);
                success = cs.submitShare(source);
            } catch (AppException ex){
                errorMessage = ex.getMessage();
            }
            return null;
        }
    }
	
	/**
	 * viewType 1 is a section header and 2 a clickable row. dividerVisibility is a View
	 * visibility: 0 shows the divider, 8 hides it.
	 */
	public static MoreMenuItem createMenuItem(MoreMenuItemType type, String title, int iconRes, int viewType, int dividerVisibility){
		MoreMenuItem item = new MoreMenuItem();
		item.setType(type);
		item.setTitle(title);
		item.setIconRes(iconRes);
		item.setViewType(viewType);
		item.setDividerVisibility(dividerVisibility);
		return item;
		
	}

    public void showSignIn() {
        UserAccountService userAccountService = new UserAccountService(getActivity());
        userAccountService.openLoginScreen(false);
    }

	public void loadMenuItems(){
		loggedIn = AppUtil.isDeliveryMode(getActivity());
		ArrayList<MoreMenuItem> list = new ArrayList<MoreMenuItem>();

		// Headers hide their divider (8) and clickable rows show it (0). Only the last row,
		// Contact Us, also hides its divider.
		list.add(createMenuItem(null, "NOTIFICATION", 0, 1, 8));
		list.add(createMenuItem(MoreMenuItemType.NOTIFICATION, "Notifications", R.drawable.im_notification, 2, 0));

        // Promotions section
        boolean giftCardFlag = NetworkUtils.isGiftCardEnabled(getActivity());
        boolean giftMealFlag = NetworkUtils.isGiftMealEnabled(getActivity());
        boolean referralFlag = NetworkUtils.isReferralEnabled(getActivity());
        boolean buyvoucherflag = NetworkUtils.isVoucherEnabled(getActivity());
        boolean referralExtraFlag = NetworkUtils.isReferralAvailable(getActivity());
        // The PROMOTIONS header appears only if at least one of these four flags is on.
        // referralExtraFlag can add the referral row, but on its own it does not add the header or
        // the row.
        if (giftCardFlag || giftMealFlag || referralFlag || buyvoucherflag) {
            list.add(createMenuItem(null, "PROMOTIONS", 0, 1, 8));
            if (giftCardFlag) {
                list.add(createMenuItem(MoreMenuItemType.GIFT_CARD, "Gift Card/Credit", R.drawable.ic_gift_card, 2, 0));
            }
            if (buyvoucherflag) {
                list.add(createMenuItem(MoreMenuItemType.BUY_VOUCHER, "Buy Voucher", R.drawable.ic_buy_voucher, 2, 0));
            }
            if (giftMealFlag) {
                list.add(createMenuItem(MoreMenuItemType.GIFT_MEAL, "Gift A Meal", R.drawable.ic_gift_meal, 2, 0));
            }
            if (referralFlag || referralExtraFlag) {
                list.add(createMenuItem(MoreMenuItemType.REFER_A_FRIEND, "Refer A Friend", R.drawable.ic_referral_profile, 2, 0));
            }
        }

		list.add(createMenuItem(null, "RESTAURANT INFO", 0, 1, 8));
        list.add(createMenuItem(MoreMenuItemType.CALL, "Call", R.drawable.ic_contact_us, 2, 0));
		list.add(createMenuItem(MoreMenuItemType.DIRECTIONS, "Direction", R.drawable.ic_direction, 2, 0));

		list.add(createMenuItem(MoreMenuItemType.RESTAURANT_HOURS, "Restaurant Hours", R.drawable.ic_resto_hours, 2, 0));

		//Like
        AppSettings appSettings = AppSettings.getInstance(getActivity());
		// The Facebook row depends on the stored Y flag and the feedback row on a network flag.
		// The header names whichever are on: both gives LIKE AND FEEDBACK, only Facebook gives
		// LIKE AND SHARE, and only feedback gives FEEDBACK.
		boolean facebookFlag = "Y".equals(appSettings.getFbLikeFlag());
        boolean fbbFeedbackFlag = NetworkUtils.isFeedbackEnabled(getActivity());
        String headerTitle = "FEEDBACK";
        if (facebookFlag && fbbFeedbackFlag) {
            headerTitle = "LIKE AND FEEDBACK";
        } else if (facebookFlag) {
            headerTitle = "LIKE AND SHARE";
        }

		if (facebookFlag || fbbFeedbackFlag){
			list.add(createMenuItem(null, headerTitle, 0, 1, 8));

            if (facebookFlag) {
                list.add(createMenuItem(MoreMenuItemType.FACEBOOK_LIKESHARE, "Share about us on Facebook", R.drawable.ic_share_facebook, 2, 0));
            }
            if (fbbFeedbackFlag) {
                list.add(createMenuItem(MoreMenuItemType.FEEDBACK, "Feedback", R.drawable.ic_feedback, 2, 0));
            }
		}

		boolean wifiFlag = NetworkUtils.isWifiMenuEnabled(getActivity());
		if (wifiFlag){
			AppSettings wifiSettings = new AppSettings(FacebookSdk.getApplicationContext());
			// The title shows the wifi state at build time and changes only when loadMenuItems
			// runs again.
			String wifiStatus = (wifiSettings.isWifiEnabled()) ? "WIFI(ON)" : "WIFI(OFF)";
			list.add(createMenuItem(MoreMenuItemType.WIFI, wifiStatus, R.drawable.ic_wifi, 2, 0));
		}

        list.add(createMenuItem(MoreMenuItemType.CONTACT_US, "Contat Us", R.drawable.ic_contact_us, 2, 8));

		MoreMenuAdapter adapter = new MoreMenuAdapter(getActivity(), list, this);
		listView.setAdapter(adapter);
		 
	}

	public void showFacebookShareDialog(){
		LayoutInflater layoutInflater =  getActivity().getLayoutInflater();
		final View fbDialogView = layoutInflater.inflate(R.layout.popup_fblikeshare_layout, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setView(fbDialogView, 0, 0,0,0) ;
		
		
		// With a transparent window background, only the inflated layout is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setView(fbDialogView, 0, 0, 0, 0);

		LikeView likeDialog = (LikeView)fbDialogView.findViewById(R.id.likeView);
		// The like view is hidden; only the share button and Cancel are offered.
		likeDialog.setVisibility(View.GONE);
		
		TextView msgText = (TextView)fbDialogView.findViewById(R.id.txtViewMsg);
		msgText.setText(getResources().getString(R.string.msgShareFB));
		
		ShareButton shareButton = (ShareButton)fbDialogView.findViewById(R.id.btnShareFacebookButton);
		shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the next onActivityResult that this button started it, so that path skips
                // its own report.
                shareClicked = true;
            }
        });

		ShareLinkContent shareContent = null;
		String siteUrl = "https://www.facebook.com/ExampleRestaurantPage"; 
        AppSettings appSettings = AppSettings.getInstance(FacebookSdk.getApplicationContext());
        String msg = appSettings.getShareMessage();
		// A blank share message becomes an empty title rather than null.
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentTitle(AppUtil.isBlank(msg) ? "" : msg);
		
		Uri uri = null;
		if (AppUtil.isBlank(siteUrl)){
			uri = Uri.parse(siteUrl);
		} else {
			uri = Uri.parse(siteUrl);
		}
		builder.setContentUrl(uri);
		
		shareContent = builder.build();
		shareButton.setShareContent(shareContent);

        // A new CallbackManager is made for each dialog. onActivityResult forwards results to it,
        // which is how this callback fires.
        shareManager = CallbackManager.Factory.create();
        shareButton.registerCallback(shareManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Only logged-in users have their shares reported, tagged SS.
                if (loggedIn) {
                    new SocialShareTask(getActivity(), true, "SS").execute();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });


		View cancelButton = fbDialogView.findViewById(R.id.btnCancel);
		cancelButton.setVisibility(View.VISIBLE);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Showing a dialog over a finishing activity can fail, so the dialog is not shown in that
		// case.
		if (!getActivity().isFinishing()) {
			dialog.show();
		}
	}
}
