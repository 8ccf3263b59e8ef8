/*
 * Shows the restaurant menu screen: a fragment container driven by a bottom navigation bar with
 * menu, profile, offers, an optional cart tab and a more tab. onCreate reads the category settings
 * from the launching intent, shows the menu fragment, builds the bar and then acts on flags in
 * that intent, such as launches from a notification. The inherited field confirmActionType records
 * which question a confirmation dialog asked, and onConfirmResult branches on it when the answer
 * arrives. While the screen is resumed, a local broadcast receiver reloads the menu list or
 * applies pending property changes, and background loaders fetch coupon data for the offers badge
 * and a coupon popup.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.model.Coupon;
import app.model.PriceLabelInfo;
import app.account.ChangeFlags;
import app.account.CouponService;
import app.account.MenuRepo;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.account.PriceLabelRepo;
import app.account.RestaurantOrders;
import app.account.AppSettings;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.DateUtils;
import app.core.text.format.StringUtils;

public class MenuListActivity extends BaseToolbarActivity implements ActionCallback, MainActivityCallback {
	/**
	 * Set from the intent in handleIncomingIntent and read only when the user confirms the connect
	 * dialog (confirmActionType 1).
	 */
	int networkId= -1;

	String categoryType = "N";
	/**
	 * The same -11 is the id that loadMenuList gives to the entry it inserts at the head of the
	 * label list.
	 */
	int categoryId = -11;
	/**
	 * Passed to the next menu fragment built by showDefaultMenuFragment and then cleared, so at
	 * most one fragment receives a given value.
	 */
	String couponApplied;
	String restoRating;
	String cuisines;

	// Declare our Views, so we can access them later
	AHBottomNavigation bottomNavigation;
	/**
	 * Tab index last passed to switchFragment, used only to pick the animation direction. For the
	 * more screen it is 3 even when that tab sits at bar position 4.
	 */
	int currentTabIndex = 0;
	/**
	 * Bar position that onResume re-selects. The cart tab stores 0 here instead of its own
	 * position.
	 */
	int selectedTabIndex = 0;
	private Fragment currentFragment;

	@Override
	protected void onResume() {
		super.onResume();

		// The bar has 5 items only while an order is active, because the cart tab is added then.
		// If the order state changed while the screen was away, the count no longer fits and the
		// bar is rebuilt. For example, order id 12 with 4 items means a rebuild that adds the cart
		// tab.
		boolean shouldResetBottomNav = false;
		if (AppSettings.getInstance(this).getOrderId() > 0 && bottomNavigation.getItemsCount() < 5) {
			shouldResetBottomNav = true;
		} else if (AppSettings.getInstance(this).getOrderId() <= 0 && bottomNavigation.getItemsCount() == 5) {
			shouldResetBottomNav = true;
		}
		
		if(shouldResetBottomNav) {
			bottomNavigation.removeAllItems();
			setupBottomNavigation();
		}else {
			// The bar already matches the order state, so only the selection and the badge counts
			// are refreshed.
			bottomNavigation.setCurrentItem(selectedTabIndex);
			updateBadges();
		}

		// Registered here and unregistered in onPause, so the receiver only runs while the screen
		// is in the foreground. The two calls must stay paired.
		IntentFilter iff = new IntentFilter();
        iff.addAction("RefreshList");
        iff.addAction("OnTechPropChange");
        LocalBroadcastManager.getInstance(this).registerReceiver(configChangeReceiver, iff);
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(configChangeReceiver);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialized before showFacebookLikePopup can configure a LikeView from the same SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());

		setContentView(R.layout.activity_menulist_layout);

		setupToolbar();

        // A missing or blank extra falls back to "N".
        categoryType = (AppUtil.isBlank(getIntent().getStringExtra("categoryType")) ? "N" : getIntent().getStringExtra("categoryType"));
        // After a rotation or process restore the saved type, which may have changed, is used.
        if (savedInstanceState != null) categoryType = savedInstanceState.getString("categoryType", categoryType);
        categoryId = getIntent().getIntExtra("categoryId", -11);
		restoRating = getIntent().getStringExtra("restoRating");
		cuisines = getIntent().getStringExtra("cuisines");

		// showDefaultMenuFragment reads menuListScrollPos from the intent before the next
		// statement overwrites it with -1. Only the first menu fragment gets the incoming scroll
		// position, and later rebuilds start at -1.
		// A fragment the fragment manager restored is replaced, not covered by a second one.
		currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		showDefaultMenuFragment();

        getIntent().putExtra("menuListScrollPos", -1);

		// The bar must exist before handleIncomingIntent, which can call
		// bottomNavigation.setCurrentItem.
		setupBottomNavigation();

		handleIncomingIntent();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The home action is hidden on this screen.
		menu.findItem(R.id.action_home).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved because onConfirmResult can change categoryType to "C", and that value would be
		// lost if the intent were read again on restore.
		outState.putString("categoryType", categoryType);
		super.onSaveInstanceState(outState);
	}

	private void handleIncomingIntent() {
        // Each flag is checked on its own, so one intent can trigger more than one of these
        // actions.
        if (getIntent().getBooleanExtra("isWifiAvailable", false)) {
            networkId = getIntent().getIntExtra("networkId", -1);

            (((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1004);

			// Tells onConfirmResult that a Yes answer means connecting to networkId.
			confirmActionType = 1;
            DialogHelper dialogHelper=new DialogHelper(this);
            dialogHelper.show(this, this.getResources().getString(R.string.msgConnectWifi), "Yes", "No");
        }
        if (getIntent().getBooleanExtra("isFromNotification", false)) {
            (((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1003);
			// Position 2 is the Offers tab in the order built by setupBottomNavigation.
			bottomNavigation.setCurrentItem(2);
        }
        if (getIntent().getBooleanExtra("isFBLikeCouponNotification", false)) {
            (((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1005);

            // The single-restaurant app shows the message from the intent directly. The master app
            // first loads the coupon text in FbLikeCouponTask, and that task then shows the same
            // popup.
            if (!isMasterApp) {
                showFacebookLikePopup(getIntent().getStringExtra("msg"));
            } else {
                new FbLikeCouponTask(this, true).execute();
            }
        }
        // Pending property changes take precedence, so the upgrade dialog is offered only when
        // there are none.
        if(new ChangeFlags(this).hasPendingChanges("hasChangesForTechProp")) {
			applyTechPropChange();
        } else if(!isMasterApp && new AppSettings(this).hasPendingUpdate()) {
            showUpgradeDialog();
        }
    }

    /**
     * Can run again after removeAllItems; the view is looked up only on the first call. Item order
     * is menu 0, profile 1, offers 2, then cart 3 when an order is active, and more last (3 or 4).
     * The switch in the tab listener depends on this order.
     */
    private void setupBottomNavigation() {
        if(bottomNavigation==null) {
            bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.VISIBLE);
        }

        AHBottomNavigationItem menuItem = new AHBottomNavigationItem(getString(R.string.lblMenu), R.drawable.menu_bottom);
        AHBottomNavigationItem profileItem = new AHBottomNavigationItem(getString(R.string.lblProfile), R.drawable.ic_bottom_profile);
        AHBottomNavigationItem offersItem = new AHBottomNavigationItem(getString(R.string.lblOffers), R.drawable.ic_bottom_offers);
        AHBottomNavigationItem moreItem = new AHBottomNavigationItem(getString(R.string.lblMore), R.drawable.ic_bottom_more);
		AHBottomNavigationItem showCartItem = new AHBottomNavigationItem(getString(R.string.lblCart), R.drawable.ic_bottom_cart);

        bottomNavigation.addItem(menuItem);
        bottomNavigation.addItem(profileItem);
        bottomNavigation.addItem(offersItem);
		if(AppSettings.getInstance(this).getOrderId() > 0) {
			bottomNavigation.addItem(showCartItem);
		}
        bottomNavigation.addItem(moreItem);

        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bottomNavigationBG));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.bottomNavigationAccent));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.bottomNavigationInActive));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setBehaviorTranslationEnabled(true);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setColored(false);
        // Passing false here skips the tab listener, so the menu fragment that onCreate already
        // showed is not rebuilt.
        bottomNavigation.setCurrentItem(0, false);  //preselect item

        updateBadges();
        bottomNavigation.restoreBottomNavigation();
        // Returning true accepts the selection. Tapping a tab whose fragment is already current
        // does nothing.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                switch (position){
                    case 0:
                        if(!(currentFragment instanceof MenuItemsFragment)) {
                        	selectedTabIndex = position;
                            showDefaultMenuFragment();
                        }
                        break;
                    case 1:
                        if(!(currentFragment instanceof UserProfileFragment)) {
                        	selectedTabIndex = position;
                            showMyProfile();
                        }
                        break;
					case 2:
						if(!(currentFragment instanceof OffersFragment)) {
							selectedTabIndex = position;
							showOffers();
						}
						break;
                    case 3:
						// Position 3 is the cart when an order is active, otherwise more. The cart
						// stores 0 in selectedTabIndex, so onResume selects the menu tab and not
						// the cart.
						if(AppSettings.getInstance(MenuListActivity.this).getOrderId() > 0){
							selectedTabIndex = 0;
							showCart();
						}else {
							if (!(currentFragment instanceof MoreMenuFragment)) {
								selectedTabIndex = position;
								showMoreOptions();
							}
						}
                        break;
					// Position 4 exists only when the cart tab is present, so it is always the
					// more tab.
					case 4:
						selectedTabIndex = position;
						showMoreOptions();
						break;
                }
                return true;
            }
        });

		// Loads the coupons for the offers badge
		new OffersBadgeTask(this).execute();
    }

	/**
	 * The offer count goes to the Offers tab at position 2. With an active order, 2 items and
	 * 3 offers, the bar shows "3" at position 2 and "2" on the cart at position 3. An empty string
	 * clears a badge.
	 */
	private void updateBadges() {
		// Counts the banners for the current restaurant as of the current date.
		int offersCount = new RestaurantOrders(getApplicationContext()).countBanners(AppSettings.getInstance(getApplicationContext()).getRestaurantId(), DateUtils.getCurrentDate(this).getTime());
		if(AppSettings.getInstance(this).getOrderId() > 0) {
			int count = new OrderItemService(getApplicationContext()).getItemCount(AppSettings.getInstance(getApplicationContext()).getOrderId());
			bottomNavigation.setNotification(String.valueOf(count), 3);
			if(offersCount > 0) {
				bottomNavigation.setNotification(String.valueOf(offersCount), 2);
			}else{
				bottomNavigation.setNotification("", 2);
			}
		}else {
			if(offersCount > 0) {
				bottomNavigation.setNotification(String.valueOf(offersCount), 2);
			}else{
				bottomNavigation.setNotification("", 2);
			}
		}
	}

	/**
	 * A count of zero or less clears the offers badge.
	 */
	private void setOffersBadge(int count){
		if(count > 0) {
			bottomNavigation.setNotification(String.valueOf(count), 2);
		}else{
			bottomNavigation.setNotification("", 2);
		}
	}

    private void applyToolbarBackground() {
		toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
    }

	/**
	 * With showDownArrow false, the title loses its compound drawables and gets a null listener,
	 * so it does not react to taps.
	 */
	private void setHeaderTitle(String title, boolean showDownArrow) {
		TextView txtViewHeaderTitle = findViewById(R.id.customToolbarTitle);	
		txtViewHeaderTitle.setText(title);
		txtViewHeaderTitle.setTextColor(CustomizationUtil.getColor(MenuListActivity.this, "APP_CUST_HEADER_TEXT_COLOR"));
		
		View.OnClickListener titleClickListener = null;
		if(showDownArrow) {
			titleClickListener= new View.OnClickListener() { 
				public void onClick(View v) {
					// With an active order, the user is asked first. Confirmation type 3 makes
					// onConfirmResult delete the order and then open restaurant selection.
					if(AppSettings.getInstance(MenuListActivity.this).getOrderId() > 0) {
						MenuListActivity.this.confirmActionType = 3;
						AppUtil.showOrderDialog(MenuListActivity.this, "", "There is currently active order.This will clear current order.Do you want to continue?",
								getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO), R.drawable.ic_clear_order);
					}else {
						openRestaurantSelection();
					}
				}
			};
		}else {
			txtViewHeaderTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		}
		txtViewHeaderTitle.setOnClickListener(titleClickListener);
	}

    public void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbarMenuList);
		toolbar.setTitle("");
		toolbar.setSubtitle("");
		setSupportActionBar(toolbar);

		// Theme colors from the customization settings apply only when AppUtil.isAlwaysEnabled()
		// is false. In the other case the popups use white header text.
		if (!AppUtil.isAlwaysEnabled()) {
			toolbar.setBackgroundColor(CustomizationUtil.getColor(MenuListActivity.this, "APP_CUST_THEME_COLOR"));
			toolbar.setTitleTextColor(CustomizationUtil.getColor(MenuListActivity.this, "APP_CUST_HEADER_TEXT_COLOR"));
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The labels are reloaded before the fragment arguments are built from the current fields.
     * couponApplied is cleared afterwards, so it reaches only this fragment.
     */
    public void showDefaultMenuFragment() {
        setHeaderTitle("", false);
        applyToolbarBackground();
        loadMenuList();

		MenuItemsFragment fragment = new MenuItemsFragment();
		Bundle data = new Bundle();
		data.putInt("categoryId", categoryId);
		data.putString("categoryType", categoryType);
		data.putInt("menuListScrollPos", getIntent().getIntExtra("menuListScrollPos", -1));
		data.putString("isCouponApplied", couponApplied);
		data.putString("restoRating", restoRating);
		data.putString("cuisines", cuisines);
		fragment.setArguments(data);
		switchFragment(fragment, 0);
		couponApplied = null;
    }

	public void showOffers() {
		setHeaderTitle("Offers", false);
		switchFragment(new OffersFragment(), 2);
		setOffersBadge(0);
	}

    public void showMoreOptions() {
		setHeaderTitle("More Options", false);
		switchFragment(new MoreMenuFragment(), 3);
	}
	
	public void showMyProfile() {
		setHeaderTitle("My Profile", false);

		UserProfileFragment fragment = new UserProfileFragment();
		Bundle data = new Bundle();
		data.putBoolean("isFromMasterSearch", false);
		fragment.setArguments(data);
		switchFragment(fragment, 1);
	}

	public void loadMenuList(){
		// Labels for the current categoryType. A non-empty list gets an extra entry with id -11 at
		// the front, so [A, B] becomes [-11, A, B]. A null or empty list is passed on unchanged.
		// The MenuListDisplayer instance is not kept.
		ArrayList<PriceLabelInfo> arr = new PriceLabelRepo(getApplicationContext()).getByType(categoryType);
		if(arr!=null && arr.size()>0) {
			PriceLabelInfo priceLabelInfo = new PriceLabelInfo();
			priceLabelInfo.setId(-11);
			arr.add(0, priceLabelInfo);
		}

		new MenuListDisplayer(arr, this, null);
	}

    public void switchFragment(Fragment newFragment, int newTabIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        int tabTransitionAnim1 = -1;
        int tabTransitionAnim2 = -1;
        // Moving to a higher tab index slides in from the right, moving lower slides in from the
        // left, and the same index gets no animation. For example, 0 to 2 enters from the right
        // and 3 to 1 enters from the left.
        if(currentTabIndex < newTabIndex) {
        	tabTransitionAnim1 = R.anim.fragment_enter_from_right;
        	tabTransitionAnim2 = R.anim.fragment_exit_from_left;
        	transaction.setCustomAnimations(tabTransitionAnim1, tabTransitionAnim2);
        }else if (currentTabIndex != newTabIndex){
        	//Tab Change : Different animation	
        	tabTransitionAnim1 = R.anim.fragment_enter_from_left;
        	tabTransitionAnim2 = R.anim.fragment_exit_from_right;
        	transaction.setCustomAnimations(tabTransitionAnim1, tabTransitionAnim2);
        }
        
        // The container is empty on the first call, so the fragment is added. After that, or
        // when onCreate found a restored one, it is replaced.
        if (currentFragment != null) {
			transaction.replace(R.id.fragmentContainer, newFragment);
        } else {
			transaction.add(R.id.fragmentContainer, newFragment);
        }

        transaction.commit();
        // Updated after the commit so the next call compares against this fragment and this tab.
        currentFragment = newFragment;
        currentTabIndex = newTabIndex;
    }

	private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "OnTechPropChange" applies changes only in the single-restaurant app and only when
            // flags are pending. Any other action, including "RefreshList", reloads the menu only
            // when the objectType extra is "MCT" in any case.
            if ("OnTechPropChange".equals(intent.getAction())) {
                if (!isMasterApp && new ChangeFlags(getApplicationContext()).hasPendingChanges("hasChangesForTechProp")) {
					applyTechPropChange();
                }
            } else if("MCT".equalsIgnoreCase(intent.getStringExtra("objectType"))) {
            	loadMenuList();
            }
        }
    };

    @Override
    public void onBackPressed(){
		// Back steps out in order: leave item search, then return to the first tab, then in the
		// master app leave the restaurant, asking first if an order is active. Otherwise the
		// default back action runs.
		if(currentFragment instanceof MenuItemsFragment && ((MenuItemsFragment)currentFragment).searchVisibility == View.VISIBLE) {
			((MenuItemsFragment) currentFragment).setSearchVisibility(View.GONE); //Exit Item Search mode
		} else if(bottomNavigation.getCurrentItem() > 0) {
		    bottomNavigation.setCurrentItem(0);
        } else if(isMasterApp) {
		    if(AppSettings.getInstance(this).getOrderId() > 0) {
				// Type 2 means that on Yes the order is deleted, restaurant selection opens and
				// this screen finishes.
				confirmActionType = 2;
				DialogHelper dialogHelper=new DialogHelper(this);
				dialogHelper.show(this, "There is currently active order.This will clear current order.Do you want to continue?",
                        this.getResources().getString(R.string.lblYesNo_Yes), this.getResources().getString(R.string.lblYesNo_NO));
            }else {
				openRestaurantSelection();
				// Finishing keeps this screen from staying under the selection screen.
				finish();
			}
        } else {
            super.onBackPressed();
        }
    }

	@Override
	public void onRefreshMenu() {
		loadMenuList();
	}

	@Override
	public void onShareSuccess() {
		Toast.makeText(this, "SampleDiner Link shared successfully ", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The callbacks left empty here are part of the implemented interfaces and need no action on
	 * this screen.
	 */
	@Override
	public void onSelectionChanged(int selectedRowIndex, int selectedCatId, int refresh) {
		//Do Nothing
	}
	
	@Override
	public void onActionDone() {
	}

	@Override
	public void onReturnToMenu() {
		bottomNavigation.setCurrentItem(0);
	}

	@Override
	public void onMessage(String action, String value) {
	}

	@Override
	public void onConfirmResult(boolean res) {
		if (res) {
			// Each handled case resets confirmActionType to 0 before acting, so a later dialog's
			// answer is not read as this one. Cases 4 and 5 both open the menu URL, show an
			// invalid-URL message if openUrl returns false, and then check the normal-menu radio
			// button in the current layout.
			switch (confirmActionType){
				case 0:
					//Do Nothing
					break;

				case 1:
					confirmActionType = 0;
					(new WifiConnector(this)).connect(networkId);
					break;

				case 2:
					confirmActionType = 0;
					new OrderManager(getApplicationContext()).deleteOrder(0, AppSettings.getInstance(getApplicationContext()).getOrderId());
					openRestaurantSelection();
					finish();
					break;

				case 3:
					confirmActionType = 0;
					new OrderManager(getApplicationContext()).deleteOrder(0, AppSettings.getInstance(getApplicationContext()).getOrderId());
					openRestaurantSelection();
					break;

				case 4:
					confirmActionType = 0;
					if(!openUrl(AppSettings.getInstance(getApplicationContext()).getMenuUrl())) {
						DialogHelper dialogHelper=new DialogHelper(this);
						dialogHelper.show(this, this.getResources().getString(R.string.msgInvalidURL), this.getResources().getString(R.string.lblOk), null);
					}

					RadioButton radioBtn = (RadioButton) findViewById(R.id.radioBtnNormalMenu);
					radioBtn.setChecked(true);

					break;

				case 5:
					confirmActionType = 0;
					if(!openUrl(AppSettings.getInstance(getApplicationContext()).getMenuUrl())) {
						DialogHelper dialogHelper=new DialogHelper(this);
						dialogHelper.show(this, this.getResources().getString(R.string.msgInvalidURL), this.getResources().getString(R.string.lblOk), null);
					}

					RadioButton normalMenuRadioBtn = (RadioButton) findViewById(R.id.radioBtnNormalMenu);
					normalMenuRadioBtn.setChecked(true);

					break;
			}
		}else {
			// On No, type 5 in an app of type "BT" switches to category "C" and rebuilds the menu,
			// and type 4 re-checks the normal-menu radio button. Any other type returns before the
			// reset, so confirmActionType keeps its value: a declined type 1 stays 1.
			if(confirmActionType==5 && "BT".equalsIgnoreCase(AppSettings.getInstance(getApplicationContext()).getAppType())) {
				categoryType = "C";
				showDefaultMenuFragment();
			}else if(confirmActionType == 4) {
				RadioButton radioBtn = (RadioButton) findViewById(R.id.radioBtnNormalMenu);
				radioBtn.setChecked(true);
			}else {
				return;
			}

			confirmActionType = 0;
		}
	}

	//CHECKSTYLE:OFF
	public class FbLikeCouponTask extends AsyncLoader {
		/**
		 * Both fields are set in doInBackground and read in onPostExecute.
		 */
		String couponText = null;
		String errorText = null;
		
		public FbLikeCouponTask(Activity activity, boolean showProgressDialog) {
			super(activity, showProgressDialog);
		}

		@Override
		protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        // The error toast and the popup are independent. After an AppException, couponText
	        // stays null and no popup is shown.
	        if(!AppUtil.isBlank(errorText)) {
				Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
			}

	        if(!AppUtil.isBlank(couponText)) {
				showFacebookLikePopup(couponText);
	        }
	    }	
		

		@Override
		protected Void doInBackground(Void... arg0){
			try {	
				// The coupon description is placed after a fixed heading line.
				couponText = "Like us on Facebook to get following coupon-\n" + new CouponService(appContext).getFbLikeCoupon(false).getDescription();
			} catch (AppException pe) {
				errorText=pe.getMessage();
			} 
			return null;
		}
	}

	//CHECKSTYLE:OFF
	public class OffersBadgeTask extends AsyncLoader {
		/**
		 * Filled from the coupon service in doInBackground. onPostExecute prepends the locally
		 * stored coupons to it.
		 */
		ArrayList<Coupon> coupons = null;

		public OffersBadgeTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (MenuListActivity.this == null) {
				return;
			}

			ArrayList<Coupon> localCoupons = new MenuRepo(appContext).getLocalCoupons();
			// The badge changes only when local coupons exist. Then it counts local plus fetched
			// coupons: 2 local and 3 fetched show 5. If the fetch failed, coupons is null and only
			// the local ones are counted.
			if(localCoupons != null && localCoupons.size() > 0) {
				if (coupons == null) {
					coupons = new ArrayList<Coupon>();
				}
				coupons.addAll(0, localCoupons);
				setOffersBadge(coupons.size());
			}
		}

		@Override
		protected Void doInBackground(Void... arg0){
			try {
				coupons = new CouponService(appContext).getCoupons(null, "N", "Y");
			} catch (AppException pe) {
				pe.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	//CHECKSTYLE:ON

	public void showFacebookLikePopup(String couponText) {
	    // The header shows the restaurant name, or the app name when that is blank. The
	    // background, header and body colors come from the customization settings.
	    LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_fblikeshare_layout, null);
		view.setBackgroundColor(CustomizationUtil.getColor(this.getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));

		View titleLayout = (View) view.findViewById(R.id.layoutHeader);
		titleLayout.setBackgroundColor(CustomizationUtil.getColor(this.getApplicationContext(), "APP_CUST_THEME_COLOR"));

		final AlertDialog dialog = new AlertDialog.Builder(this).create();			
		dialog.setView(view, 0, 0, 0, 0);

    	TextView txtTitle = (TextView) view.findViewById(R.id.txtViewHeaderTitle);
    	String txt  =AppSettings.getInstance(this).getRestaurantName();
    	if(AppUtil.isBlank(txt)) {
    		txt =this.getResources().getString(R.string.app_name);
    	}		    	
		txtTitle.setText(txt);
		txtTitle.setTextColor(AppUtil.isAlwaysEnabled() ? Color.WHITE : CustomizationUtil.getColor(this.getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR"));
    	
		int bodyTextColor = CustomizationUtil.getColor(this.getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR");
    	TextView txtViewMsg = (TextView) view.findViewById(R.id.txtViewMsg);
		txtViewMsg.setTextColor(bodyTextColor);
		txtViewMsg.setText(couponText);


    	String url = null;
		// The master app always uses a fixed page address. Otherwise the page comes from the app
		// settings.
		if(!isMasterApp) {
			url = AppSettings.getInstance(this).getFacebookPageUrl();
		}else {
			url = "https://www.facebook.com/sample-page-1000000000000000";
		}
        // A blank page address hides the LikeView instead of configuring it.
        if (!AppUtil.isBlank(url)) {
            com.facebook.share.widget.LikeView likeView = (com.facebook.share.widget.LikeView) view.findViewById(R.id.likeView);
            likeView.setLikeViewStyle(LikeView.Style.BUTTON);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.TOP);
            likeView.setObjectIdAndType(url, LikeView.ObjectType.PAGE);
			likeView.setVisibility(View.VISIBLE);
        } else {
			view.findViewById(R.id.likeView).setVisibility(View.GONE);
        }

		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkboxDoNotAsk);
		checkbox.setTextColor(bodyTextColor);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The preference is stored on every toggle, not when the dialog closes.
					new AppSettings(MenuListActivity.this.getApplicationContext()).setUserFbLikePref(isChecked);
			}
		});

		View.OnClickListener quitClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		View quitBtn = view.findViewById(R.id.btnQuitPopup);
		quitBtn.setVisibility(View.VISIBLE);
		quitBtn.setOnClickListener(quitClickListener);

		// The share button is hidden, so the only way to close the popup is the quit button.
		view.findViewById(R.id.btnShareFacebookButton).setVisibility(View.GONE);
		// Skips showing a dialog for an activity that is already finishing.
		if(!isFinishing()){
			dialog.show();
		}

    }	

    /**
     * The upgrade dialog has no quit button. Yes opens the upgrade URL and then dismisses the
     * dialog, and No only dismisses it. The header colors follow the same rule as the coupon
     * popup.
     */
    public void showUpgradeDialog() {
    	LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_upgrade_dialog_layout, null);
		view.setBackgroundColor(CustomizationUtil.getColor(this.getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));

		int themeColor = CustomizationUtil.getColor(MenuListActivity.this, "APP_CUST_THEME_COLOR");
		int headerTextColor = CustomizationUtil.getColor(MenuListActivity.this, "APP_CUST_HEADER_TEXT_COLOR");

		View titleLayout = (View) view.findViewById(R.id.layoutHeader);
		titleLayout.setBackgroundColor(themeColor);

		final AlertDialog dialog = new AlertDialog.Builder(this).create();			
		dialog.setView(view, 0, 0, 0, 0);
    	
    	TextView txtTitle = (TextView) view.findViewById(R.id.txtViewHeaderTitle);
		txtTitle.setTextColor(AppUtil.isAlwaysEnabled() ? Color.WHITE : CustomizationUtil.getColor(this.getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR"));
    	String txt  =AppSettings.getInstance(this).getRestaurantName();
    	if(AppUtil.isBlank(txt)) {
    		txt =this.getResources().getString(R.string.app_name);
    	}		    	
		txtTitle.setText(txt);
		
		
		view.findViewById(R.id.btnQuitPopup).setVisibility(View.GONE);
		
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkboxDoNotAsk);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					// Checking the box saves true with the pending version parsed as an int.
					// Unchecking saves false with 0.
					int size = StringUtils.toInt(AppSettings.getInstance(getApplicationContext()).getPendingVersion()) ;
					new AppSettings(MenuListActivity.this).saveUpdatePrefs(true, size);
				} else{
					new AppSettings(MenuListActivity.this).saveUpdatePrefs(false, 0);
				}
			}
		});

		View.OnClickListener okClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				openUrl(AppSettings.getInstance(getApplicationContext()).getUpgradeUrl());
				dialog.dismiss();
			}
		};

		View.OnClickListener noClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		
		Button okBtn = (Button) view.findViewById(R.id.btnYes);
		okBtn.setBackgroundColor(themeColor);
		okBtn.setTextColor(headerTextColor);
		okBtn.setOnClickListener(okClickListener);
		Button noBtn = (Button) view.findViewById(R.id.btnNo);
		noBtn.setTextColor(headerTextColor);
		noBtn.setBackgroundColor(themeColor);
		noBtn.findViewById(R.id.btnNo).setOnClickListener(noClickListener);

		if(!isFinishing()){
			dialog.show();
		}
    }	
	
}
