/*
 * Runs the screen where a user picks a restaurant, shown as tabs for nearby, favourites, offers
 * and profile, plus a map. A bottom navigation swaps these fragments in one container, a left
 * drawer lists account actions, and a right drawer holds order-type and sort filters. onCreate
 * binds the views, configures image loading, starts a full restaurant sync or a change check, may
 * start a location lookup, opens the nearby tab and checks for a Play in-app update. Background
 * AsyncLoader subclasses do network and database work and report through local "OnMarkFavRest" and
 * "ListFilter" broadcasts. switchFragment owns currentFragment and currentTabId; selectedFilters
 * is shared by the filter views and their click listener; handler, timeoutRunnable and
 * locationFound tie requestLocation to the location callback and onDestroy.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.imenu4u.us.masterapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import app.account.AppSettings;
import app.account.ChangeFlags;
import app.account.CouponService;
import app.account.CreditService;
import app.account.LoyaltyCalculator;
import app.account.MenuRepo;
import app.account.MenuSyncManager;
import app.account.OrderManager;
import app.account.ServerConfig;
import app.account.UserAccountService;
import app.core.text.format.StringUtils;
import app.database.DatabaseProvider;
import app.exception.AppException;
import app.model.Coupon;
import app.model.DrawerItem;
import app.model.MenuItem2;
import app.model.Order;
import app.account.SettingsNavigator;
import app.async.AsyncLoader;
import app.task.LocationTask;
import app.util.AppUtil;
import app.util.LocationProgressDialog;
import app.util.NetworkUtils;

/**
 * Receives the location dialog, restaurant list, map and account callbacks through the interfaces
 * it implements, and dispatches all of them on the main thread.
 */
public class RestaurantSelectionActivity extends BaseActivity implements ActivityCallbacks, LocationDialogFragment.Callback , SelectionCallback, MapFragment.Listener {

    /**
     * Stays null until checkAppUpdate runs from onCreate, which is why every use below checks it
     * first.
     */
    private AppUpdateManager updateManager;

    @Override
    public void onServiceUnavailable(boolean unavailable) {
        // The dialog appears only when currentTabId equals 3; switchFragment sets currentTabId to
        // whatever id it was given, which is 1 at startup or a bottom navigation item id
        // afterwards.
        if (currentTabId == 3) {
            new DialogHelper(RestaurantSelectionActivity.this).show(RestaurantSelectionActivity.this, "We do not provide service in this area.", "ok", null);
        }
    }

    /**
     * Registered in checkAppUpdate before the update info is requested, so a flexible download
     * reports here. DOWNLOADED offers the restart snackbar. INSTALLED unregisters the listener,
     * and onDestroy also unregisters it in case installation never finishes.
     */
    InstallStateUpdatedListener updateListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (updateManager != null) {
                updateManager.unregisterListener(this.updateListener);
            }
        }
    };

    /**
     * The snackbar is indefinite, so the restart offer stays on screen until it is tapped or
     * replaced. completeUpdate asks Play to install the downloaded flexible update, which restarts
     * the app.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.coordinatorLayout),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Restart", view -> {
            if (updateManager != null) {
                updateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Matched in onActivityResult to log a failed or declined update flow; it differs from
     * searchRequestCode (212), so the two results never mix.
     */
    private int updateRequestCode = 300;

    /**
     * Builds a new update manager on each call and asks Play for update info asynchronously. The
     * branches are tried in order. For an available update at least 3 days stale that allows
     * IMMEDIATE, the blocking flow starts. For example, 5 stale days with IMMEDIATE allowed gives
     * the blocking flow, while 1 day or an unknown staleness falls to the flexible flow if
     * FLEXIBLE is allowed. If no update is available but an earlier flexible download already
     * finished, only the restart snackbar is shown.
     */
    public void checkAppUpdate() {
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager.registerListener(updateListener);

        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= 3
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    return;
                }
                try {
                    // The flow's outcome comes back through onActivityResult with
                    // updateRequestCode; a SendIntentException is only printed, and no other flow
                    // is tried.
                    updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar();
            }
        });
    }

    /**
     * Counts offers for the bottom navigation badge. It fetches master-search coupons from the
     * server in the background, then merges them with locally stored coupons on the main thread.
     * It runs without a progress dialog.
     */
    public class OffersBadgeTask extends AsyncLoader {
        ArrayList<Coupon> offers = null;

        public OffersBadgeTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // On an AppException the message is dropped and offers stays null, which onPostExecute
            // treats as zero remote offers.
            try {
                offers = new CouponService(activity).getMasterSearchCoupons();
            } catch (AppException ae) {
                String msg = ae.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);
            // Locally stored coupons are placed ahead of the server list. The badge counts both.
            // For example, 2 local and 3 remote gives a badge of 5. If the server call failed,
            // offers is null and only the local count is shown.
            ArrayList<Coupon> coupons = new MenuRepo(activity).getLocalCoupons();
            // The badge changes only inside this branch, so with no local coupons the current
            // badge is left as it is, whatever the server returned.
            if (coupons != null && coupons.size() > 0) {
                if (offers == null) {
                    offers = new ArrayList<>();
                }
                offers.addAll(0, coupons);
                setOffersBadge(offers.size());
            }

        }
    }

    /**
     * Started from onResume once resumeRefresh is set. It asks MenuSyncManager.refreshData for
     * fresh restaurant data and broadcasts a location-type change only when that call reports a
     * refresh, so fragments reload only when something changed.
     */
    public class RestaurantStatusTask extends AsyncLoader {
        boolean refreshed = false;

        public RestaurantStatusTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An AppException leaves refreshed false, so a failed refresh sends no broadcast.
                refreshed = new MenuSyncManager(activity).refreshData();
            } catch (AppException ae) {
                String msg = ae.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);

            if (refreshed) {
                broadcastFavouriteChange(true);
            }
        }
    }

    /**
     * Used by onCreate when restaurants are already cached. It runs checkForChanges in place of a
     * full sync and broadcasts only when changes were applied; onCreate passes false, so no
     * progress dialog is shown.
     */
    public class RestaurantChangesTask extends AsyncLoader {
        boolean refreshed = false;

        public RestaurantChangesTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                refreshed = new MenuSyncManager(activity).checkForChanges();
            } catch (AppException ae) {
                String msg = ae.getMessage();

                // A failed check clears the stored change flags.
                new ChangeFlags(RestaurantSelectionActivity.this.getApplicationContext()).clearAllFlags();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);

            if (refreshed) {
                broadcastFavouriteChange(true);
            }
        }
    }

    /**
     * Performs the full restaurant download when nothing is cached (from onCreate) or when onRetry
     * is called, both with a progress dialog. onPostExecute broadcasts and rebuilds the drawer
     * even if the fetch threw, because the exception is swallowed in doInBackground.
     */
    public class SyncRestaurantsTask extends AsyncLoader {
        public SyncRestaurantsTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Built on the application context rather than the activity, unlike the other
                // tasks here.
                MenuSyncManager menuSyncMgr = new MenuSyncManager(getApplicationContext());
                // The null and 0 arguments request the unfiltered fetch from
                // MenuSyncManager.fetchItemsFromServer.
                menuSyncMgr.fetchItemsFromServer(null, 0);
            } catch (AppException ae) {
                String msg = ae.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);
            broadcastFavouriteChange(true);
            refreshDrawer();
        }
    }

    /**
     * Looks up the server status of the user's active order and decides whether the active-order
     * card stays visible. A blank status, including one left blank by an error, produces a toast.
     * Any status other than "OD" or "OCL" shows the card, but only when the restaurant is in the
     * local cache.
     */
    public class ActiveOrderTask extends AsyncLoader {
        String orderStatus = "";
        String errorMsg = null;
        int orderType;
        int orderId;
        /**
         * loadActiveOrder passes the order's server id as orderId and its restaurant id as
         * orderType, so orderType is used below as a cached restaurant id.
         */
        public ActiveOrderTask(Activity activity, boolean showProgress, int orderId, int orderType) {
            super(activity, showProgress);
            this.orderId = orderId;
            this.orderType = orderType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                OrderManager omgr = new OrderManager(activity);
                // orderStatus starts as "" and is replaced only on success; errorMsg is set only
                // on failure.
                orderStatus = omgr.getOrderStatus(orderId);
            } catch (AppException ae) {
                errorMsg = ae.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);
            // Example: status "OD" hides the card. A status such as "P" with the restaurant cached
            // shows the card and returns early. The same status with no cached restaurant hides
            // the card. An empty status produces the toast instead.
            if (!AppUtil.isBlank(orderStatus)) {
                if(!"OD".equalsIgnoreCase(orderStatus) && !"OCL".equalsIgnoreCase(orderStatus)) {
                    activeOrderLayout.setVisibility(View.VISIBLE);
                    MenuSyncManager menuMgr = new MenuSyncManager(
                            activity);
                    MenuItem2 menuItem = menuMgr
                            .getCachedItemById(orderType);

                    if (menuItem != null) {
                        String logoUrl = AppUtil.getLogoUrl(menuItem.getId());
                        // A failed load or an empty URL shows img_not_available, from imageOptions
                        // built in onCreate. setClipToOutline makes the logo follow the view's
                        // outline shape.
                        imageLoader.displayImage(logoUrl, restoLogo, imageOptions, null);
                        restoLogo.setClipToOutline(true);
                        restoName.setText(menuItem.getName());
                        receiptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tracking link is the configured base URL plus the order id
                                // encoded by StringUtils.encodeId with "C"; orderId is captured
                                // from the task when the listener is created.
                                String url = new ServerConfig(RestaurantSelectionActivity.this)
                                        .getBaseUrl() + "tracko?trackorderId="
                                        + StringUtils.encodeId(orderId, "C");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));

                                // Resolving first avoids the ActivityNotFoundException that
                                // startActivity throws when no app can handle ACTION_VIEW for the
                                // link.
                                ResolveInfo info = getApplicationContext().getPackageManager()
                                        .resolveActivity(intent, 0);

                                if (info != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(
                                            RestaurantSelectionActivity.this,
                                            "Could not open the URL. Browser app not found.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // Returning here is the only way the card stays visible; every other
                        // non-blank status reaches the GONE line below.
                        return;
                    }
                }
                activeOrderLayout.setVisibility(View.GONE);
            } else {
                String msg;
                // Prefers the AppException message; a blank status with no error message falls
                // back to the generic text.
                if(!AppUtil.isBlank(errorMsg))
                    msg = errorMsg;
                else
                    msg = "Something went wrong.";
                Toast.makeText(RestaurantSelectionActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    TextView searchText;
    ImageView navigationIcon;
    ImageView locationButton;
    /**
     * Request code for SearchRestaurantActivity, started from onOptionsItemSelected and checked in
     * onActivityResult.
     */
    private int searchRequestCode = 212;
    /**
     * Created in onCreate after bindViews has installed the click listener that shows it; that
     * works because the listener reads the field only when tapped.
     */
    LocationDialogFragment locationDialog;
    LocationCallback locationCallback;
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Only the latest fix from the location callback, which is then handed to LocationTask.
     */
    Location currentLocation;
    /**
     * Created lazily by requestLocation, reused across requests, shown while updates run and
     * passed to LocationTask; the timeout dismisses it and nulls it so the next request builds a
     * fresh one.
     */
    ProgressDialog progressDialog;
    /**
     * Set by onStop and by onRestaurantSelected; onResume reads it to start RestaurantStatusTask.
     */
    boolean resumeRefresh = false;
    /**
     * Posts the location timeout. onCreate creates it; a fix, a timeout or onDestroy nulls it, and
     * requestLocation recreates it when needed.
     */
    Handler handler;
    Runnable timeoutRunnable;
    /**
     * Reset to false by each requestLocation and set true by the location callback; the timeout
     * checks it to choose between giving up and doing nothing.
     */
    boolean locationFound = false;

    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    LinearLayout activeOrderLayout;
    ImageView restoLogo;
    TextView restoName;
    TextView receiptView;

    /**
     * Starts at 0 so the first switchFragment call with id 1 counts as moving right and slides the
     * nearby tab in from the right.
     */
    int currentTabId = 0;
    Fragment currentFragment;

    FilterAdapter filterAdapter;
    /**
     * Holds order-type keys "C", "T" and "H" as tagged on the radio buttons; the click listener
     * keeps at most one key in it.
     */
    Set<String> selectedFilters;
    boolean rightDrawerOpen;
    boolean shareClicked;
    Toolbar toolbar;
    MenuItem filterMenuItem;
    DrawerLayout drawerLayout;
    BottomNavigationView bottomNavigation;
    /**
     * Replaced by a new manager each time the share popup is built; onActivityResult forwards
     * results to whichever instance is current.
     */
    CallbackManager facebookCallbackManager = null;

    /**
     * Called from onCreate right after setContentView, so every findViewById here resolves against
     * the selection layout. The toolbar gets a white background unless AppUtil.isAlwaysEnabled
     * holds.
     */
    protected void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        searchText = findViewById(R.id.txtViewSearch);
        navigationIcon = findViewById(R.id.imgViewNavigation);
        locationButton = findViewById(R.id.btnLocation);
        TextView txtViewTitle = findViewById(R.id.txtViewTitle);

        if (!AppUtil.isAlwaysEnabled())
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogFragment.show on a fragment that is already added throws
                // IllegalStateException, so a second tap while the dialog is open is ignored.
                if (locationDialog.isAdded()) {
                    return;
                }
                locationDialog.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Attached in onCreate and detached only around programmatic clears in onRestaurantSelected.
     * Any other text change, including setSearchVisibility's reset to "", reapplies the search to
     * the current list.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Lowercases the whole text before passing it on; the list receives it untrimmed, for
            // example "Pizza " becomes "pizza ".
            String searchLiteral = searchText.getText().toString().toLowerCase();
            filterSearchResults(searchLiteral);
        }
    };

    /**
     * Only the nearby and favourites fragments expose a searchable list; on the offers, profile
     * and map tabs the search text is ignored. The String parameter hides the searchText view
     * field inside this method.
     */
    public void filterSearchResults(String searchText) {
        SearchableList searchableList = null;

        if (currentFragment instanceof NearByFragment) {
            NearByFragment nearByFragment = (NearByFragment) currentFragment;
            searchableList = nearByFragment.searchableList;
        } else if (currentFragment instanceof FavouriteFragment) {
            FavouriteFragment favouriteFragment = (FavouriteFragment) currentFragment;
            searchableList = favouriteFragment.searchableList;
        } else {
            return;
        }
        applySearchText(searchableList, searchText);

    }

    public void applySearchText(SearchableList list, String searchText) {
        if (list != null) {
            list.setSearchText(searchText);
        }
    }

    /**
     * Rebuilds the filter views each time the right drawer is opened, so the radio states match
     * selectedFilters and the saved order type.
     */
    public void onClickOfFilter(View view) {
        drawerLayout.openDrawer(findViewById(R.id.right_drawer));
        setupFilterViews();
    }

    /**
     * Closes the drawer first and posts the reset 400 ms later. The reset clears the saved filters
     * and sort option, tells the lists through both broadcasts, and empties selectedFilters.
     * Because selectedFilters is then empty, setupFilterViews reads the order type back from
     * settings, which were just cleared.
     */
    public void onClickOfClearFilterButton(View v) {
        drawerLayout.closeDrawer(Gravity.END);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AppSettings(getApplicationContext()).saveFilters(null, null);
                new AppSettings(getApplicationContext()).setSortOption(null);
                broadcastFavouriteChange(false);
                broadcastListFilter();

                selectedFilters.clear();
                // The cuisine watcher is detached around setText("") so clearing the field does
                // not filter the adapter that setupFilterViews replaces right after.
                cuisineSearchEdit.removeTextChangedListener(cuisineWatcher);
                cuisineSearchEdit.setText("");
                cuisineSearchEdit.addTextChangedListener(cuisineWatcher);
                setupFilterViews();
            }
        }, 400);

    }

    /**
     * Persists the drawer state 500 ms after closing it. The adapter supplies the sort keys and
     * values, and selectedFilters supplies the order type. invalidateOptionsMenu reruns
     * onCreateOptionsMenu, which switches the filter icon according to AppSettings.hasFilters.
     */
    public void onClickOfApplyFilterButton(View v) {
        drawerLayout.closeDrawer(Gravity.END);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.hideKeyboardForActivity(RestaurantSelectionActivity.this);
                ListView sortedListView = findViewById(R.id.listviewFilters);
                // The adapter is read back from the list view rather than the filterAdapter field,
                // which in practice is the same instance that setupFilterViews installed.
                FilterAdapter fadapter = (FilterAdapter) sortedListView.getAdapter();
                SortedSet<String> selectedKey = fadapter.getSelectedKeys();

                new AppSettings(getApplicationContext()).saveFilters(selectedFilters, selectedKey);
                new AppSettings(getApplicationContext()).setSortOption(fadapter.getSelectedValues());
                broadcastFavouriteChange(false);
                broadcastListFilter();

                invalidateOptionsMenu();
            }
        }, 500);
    }

    /**
     * Filters the cuisine list as each character changes, using trimmed lowercase text, so "  Thai
     * " matches as "thai".
     */
    TextWatcher cuisineWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String filterLiteral = cuisineSearchEdit.getText().toString().toLowerCase();
            filterAdapter.filterItems(filterLiteral.trim());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    EditText cuisineSearchEdit;

    /**
     * Builds a new adapter from the current login state each time; onResume and the end of
     * SyncRestaurantsTask call it, so signing in or out changes the drawer when the screen
     * returns.
     */
    public void refreshDrawer() {
        DrawerAdapter drawerAdapter = new DrawerAdapter(buildDrawerItems(), this);
        ListView drawerListView = findViewById(R.id.left_drawer);
        drawerListView.setAdapter(drawerAdapter);
    }

    private ArrayList<DrawerItem> buildDrawerItems() {
        ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();

        // User state 1 decides between showing the sign-in entry and showing the My Orders, My
        // Credits and Logout entries. The list order here is the drawer's display order.
        if (AppUtil.getUserState(getApplicationContext()) != 1) {
            items.add(createDrawerItem(MoreMenuItemType.LOGIN, R.drawable.user, getResources().getString(R.string.lblSignInSignUp)));
        }

        // The referral entry appears only when NetworkUtils.isReferralAvailable reports it for
        // this context.
        if (NetworkUtils.isReferralAvailable(this))
            items.add(createDrawerItem(
                    MoreMenuItemType.REFER_A_FRIEND, R.drawable.ic_referral_leftdr,
                    getResources().getString(R.string.lblReferFriend)));

        items.add(createDrawerItem(MoreMenuItemType.BUY_VOUCHER, R.drawable.doller_1,
                getResources().getString(R.string.lblBuyVoucher)));

        items.add(createDrawerItem(MoreMenuItemType.GIFT_CARD, R.drawable.im_wallet,
                getResources().getString(R.string.lblGiftCard)));

        items.add(createDrawerItem(MoreMenuItemType.COUPONS, R.drawable.im_coupon,
                getResources().getString(R.string.lblCoupons)));

        // Both branches add the same LOYALTY_POINT entry; the delivery-mode flag picks only the
        // label.
        if (!AppUtil.isDeliveryMode(this)) {
            items.add(createDrawerItem(MoreMenuItemType.LOYALTY_POINT, R.drawable.im_loyalty,
                    getResources().getString(R.string.lblGuestUserLoyaltiPoint)));
        } else {
            items.add(createDrawerItem(MoreMenuItemType.LOYALTY_POINT, R.drawable.im_loyalty,
                    getResources().getString(R.string.lblLoyaltiPoint)));
        }

        items.add(createDrawerItem(MoreMenuItemType.FACEBOOK_LIKESHARE, R.drawable.rate,
                getResources().getString(R.string.msgShareFB)));

        if (AppUtil.getUserState(this) == 1) {
            items.add(createDrawerItem(MoreMenuItemType.MYORDER, R.drawable.ic_myorder_gray,
                    getResources().getString(R.string.lblMyOrder)));
            items.add(createDrawerItem(MoreMenuItemType.CREDIT, R.drawable.im_wallet,
                    getResources().getString(R.string.screens_credits_title)));
        }

        items.add(createDrawerItem(MoreMenuItemType.PRIVACY_POLICY, R.drawable.ic_privacy_policy_gray,
                getResources().getString(R.string.lblPrivacyPolicy)));

        items.add(createDrawerItem(MoreMenuItemType.MAP, R.drawable.ic_bottom_nav_map,
                getResources().getString(R.string.lblMap)));

        if (AppUtil.getUserState(this) == 1) {
            items.add(createDrawerItem(MoreMenuItemType.LOGOUT, R.drawable.ic_logout_leftdr,
                    getResources().getString(R.string.lblLogout)));
        }

        return items;
    }

    private DrawerItem createDrawerItem(MoreMenuItemType type, int iconRes, String title) {
        DrawerItem item = new DrawerItem();
        item.setType(type);
        item.setTitle(title);
        item.setIcon(iconRes);
        return item;
    }

    /**
     * Maps a drawer entry type to its action. The account-wide entries first store the shared
     * organization values and restaurant id 0. LOGOUT only asks for confirmation, and the answer
     * arrives in onLoginResult. MAP swaps in the map fragment directly without changing the bottom
     * navigation selection. Unlisted types do nothing.
     */
    public void handleDrawerItem(MoreMenuItemType type) {
        switch (type) {
            case LOGIN:
                // Account-wide screens are opened with the stored restaurant id reset to 0. The
                // same saveOrganizationFacility values are written here as in the Offers tab and
                // onLoginResult.
                new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(getApplicationContext()).saveRestaurantId(0);
                new UserAccountService(this).openLoginScreen(true);
                break;
            case COUPONS:
                new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(getApplicationContext()).saveRestaurantId(0);
                new CouponService(this).showOtherRestaurantOffers(false);
                break;
            case LOYALTY_POINT:
                new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(getApplicationContext()).saveRestaurantId(0);
                new LoyaltyCalculator(this).showPopup(false);
                break;
            case CREDIT:
                new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(getApplicationContext()).saveRestaurantId(0);
                new CreditService(this).showCredits(false);
                break;
            case GIFT_CARD:
                new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(getApplicationContext()).saveRestaurantId(0);
                showGiftCards(true);
                break;
            case BUY_VOUCHER:
                new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(getApplicationContext()).saveRestaurantId(0);
                showBuyVoucher(true);
                break;
            case LOGOUT:
                // Marks the pending yes/no dialog as a logout, so onLoginResult runs the logout
                // task when it is confirmed.
                drawerActivityRequestCode = 1;
                new DialogHelper(this).show(this, "Do you want to logout?",
                        getResources().getString(R.string.lblYesNo_Yes),
                        getResources().getString(R.string.lblYesNo_NO));
                break;
            case FACEBOOK_LIKESHARE:
                showFacebookShareDialog();
                break;
            case PRIVACY_POLICY:
                AppUtil.openUrl(this, "https://www.sampledinerapp.example/PrivacyPolicyAndTermOfService.html");
                break;
            case MAP:
                // The map id given to switchFragment becomes currentTabId and sets the slide
                // direction; the filter group is hidden because the map has no filterable list.
                currentFragment = new MapFragment();
                setSearchVisibility(View.VISIBLE);
                findViewById(R.id.layout_filter_group).setVisibility(View.GONE);
                switchFragment(currentFragment, R.id.bottomNavigationMap);
                break;
            case MYORDER:
                showMyOrders(true);
                break;
            case REFER_A_FRIEND:
                SettingsNavigator.openReferral(this, true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the share popup. The like view is configured but hidden, and the share
     * button carries a link and a quote. The link comes from the saved share URL unless
     * useDefaultShareLink is set, and a blank result falls back to the page URL. A blank share
     * message becomes an empty quote.
     */
    public void showFacebookShareDialog() {
        View view = getLayoutInflater().inflate(R.layout.popup_fblikeshare_layout, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout's own
        // background is visible around the popup.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setView(view, 0, 0, 0, 0);
        LikeView likeView = view.findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.TOP);
        LikeView.ObjectType objectType = LikeView.ObjectType.PAGE;
        String pageUrl = "https://www.facebook.com/SampleDinerApp";
        likeView.setObjectIdAndType("https://www.facebook.com/SampleDinerApp", objectType);
        likeView.setVisibility(View.GONE);
        view.findViewById(R.id.btnShareFacebookButton).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.txtViewMsg)).setText(getResources().getString(R.string.msgShareFB));
        ShareButton shareButton = view.findViewById(R.id.btnShareFacebookButton);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClicked = true;
            }
        });
        String shareUrl;
        if (!useDefaultShareLink) {
            shareUrl = AppSettings.getInstance(getApplicationContext()).getShareUrl();
        } else {
            shareUrl = "https://www.facebook.com/SampleDinerApp";
        }
        String shareText = AppSettings.getInstance(getApplicationContext()).getShareMessage();
        ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
        contentBuilder.setQuote(AppUtil.isBlank(shareText) ? "" : shareText);
        contentBuilder.setContentUrl(Uri.parse(!AppUtil.isBlank(shareUrl) ? shareUrl : pageUrl));
        shareButton.setShareContent(contentBuilder.build());
        // The new CallbackManager is stored in the field as it is registered, so onActivityResult
        // can forward the share dialog's result and trigger the success or error toast.
        shareButton.registerCallback(facebookCallbackManager = CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(RestaurantSelectionActivity.this, "SampleDiner Link shared successfully ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(RestaurantSelectionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
        View cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can fail with a window token error, so it is
        // skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onRetry() {
        // Runs the full sync again with a progress dialog, the same path onCreate takes when
        // nothing is cached.
        new SyncRestaurantsTask(this, true).execute();
    }

    @Override
    public void onLoginResult(boolean confirmed) {
        // drawerActivityRequestCode: 1. Logout, 2. Login, 3. GPS
        if (confirmed) {
            // Confirmed answers act on the pending code and reset it to 0: 1 starts the logout
            // task, 3 opens the system location settings. Any other code is ignored.
            switch (drawerActivityRequestCode) {
                case 1:
                    drawerActivityRequestCode = 0;
                    new BaseToolbarActivity.LogoutTask(this, true).execute();
                    break;
                case 3:
                    drawerActivityRequestCode = 0;
                    startActivity(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    // The permission check and location request run straight after the settings
                    // screen is launched, not when the user comes back from it.
                    checkLocationPermission();
            }
        } else {
            // A declined dialog with code 2 still opens the login screen, after the same
            // organization and restaurant reset the drawer LOGIN entry uses.
            if (drawerActivityRequestCode == 2) {
                new AppSettings(RestaurantSelectionActivity.this.getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                new AppSettings(RestaurantSelectionActivity.this.getApplicationContext()).saveRestaurantId(0);
                new UserAccountService(this).openLoginScreen(true);
                drawerActivityRequestCode = 0;
            }
        }

    }

    @Override
    public void onRestaurantSelected(MenuItem2 restaurant) {
        // The watcher is detached while the field is cleared, so the empty text does not re-filter
        // a list the user is leaving.
        searchText.removeTextChangedListener(searchWatcher);
        searchText.setText("");
        searchText.addTextChangedListener(searchWatcher);
        // Clears stored order times with flag "N" before the new restaurant's order flow begins,
        // so times from a previous restaurant are not reused.
        new OrderManager(getApplicationContext()).saveOrderTimes(0L, 0L,
                "N", true);
        // The container takes the restaurant id already stored in AppSettings, not the id of the
        // restaurant argument.
        DatabaseProvider.getInstance(RestaurantSelectionActivity.this.getApplicationContext()).getAppContainer().setRestaurantId(AppSettings.getInstance(this).getRestaurantId(), 0);

        new OrderManager(getApplicationContext()).enableNavigation();
        new OrderManager(getApplicationContext()).setOnlyFirstTime(true);

        // Null when the launching intent has no "isSelectedCoupon" extra; OrderLoadTask then
        // starts without a preselected coupon, as in the search path.
        Coupon coupon = getIntent().getParcelableExtra("isSelectedCoupon");

        OrderLoadTask orderLoadTask = new OrderLoadTask(RestaurantSelectionActivity.this,
                true, restaurant, true, coupon);
        orderLoadTask.execute();
        // Makes the next onResume refresh restaurant status after the order screen returns.
        resumeRefresh = true;
        new AppSettings(RestaurantSelectionActivity.this).setRestOpenCloseStatus(false);
    }

    @Override
    public void onFilterChanged(int first, int second, int third) {

    }

    @Override
    public void onDataSaved(String first, String second) {

    }

    /**
     * Forwards every result to the share callback manager when one exists, then handles the search
     * and update results. A search result loads the order flow for the returned "deploymentId"
     * (default 0) only when that id matches a cached restaurant. A non-OK update result is only
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == searchRequestCode) {
            int deploymentId = data.getIntExtra("deploymentId", 0);
            new OrderManager(getApplicationContext()).enableNavigation();
            MenuSyncManager menuMgr = new MenuSyncManager(this);
            MenuItem2 restaurant = menuMgr.getItemById(deploymentId);

            if (restaurant != null) {
                new OrderManager(getApplicationContext()).saveOrderTimes(0L, 0L,
                        "N", true);
                new OrderManager(getApplicationContext()).setOnlyFirstTime(true);
                OrderLoadTask orderLoadTask = new OrderLoadTask(this, true,
                        restaurant, true, null);
                orderLoadTask.execute();
            }
        }
        if (requestCode == updateRequestCode) {
            if (resultCode != RESULT_OK) {
                Log.e("MyAppTag", "onActivityResult: app download failed");
            }
        }
    }

    /**
     * Swaps the container fragment and records it as current. The slide direction compares ids:
     * moving from 0 to 1 enters from the right, a lower id enters from the left, and the same id
     * gets no animation. Opening offers clears the badge, since the offers are then on screen. Any
     * other tab recounts offers in the background.
     */
    public void switchFragment(Fragment fragment, int id){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //calculating sliding direction
        if (currentTabId < id) {
            ft.setCustomAnimations(R.anim.fragment_enter_from_right,
                    R.anim.fragment_exit_from_left);
        } else if (currentTabId != id){
            ft.setCustomAnimations(R.anim.fragment_enter_from_left,
                    R.anim.fragment_exit_from_right);
        }
        if(fragment instanceof OffersFragment) {
            setOffersBadge(0);
        } else {
            OffersBadgeTask offersBadgeTask = new OffersBadgeTask(this);
            offersBadgeTask.execute();
        }
        // replace removes the previous fragment, so each tab switch builds its fragment anew
        // rather than keeping the old one.
        ft.replace(R.id.container, fragment);
        ft.commit();
        currentFragment = fragment;
        currentTabId = id;
    }

    /**
     * Inflates the bottom menu and installs the tab listener; inflateMenu adds items, so this is
     * called once, from onCreate. Nearby and favourites show the toolbar, search box and filter
     * group. Offers and profile hide them and show the custom title bar. An initial badge count
     * starts at the end.
     */
    private void setupBottomNavigation() {
        LinearLayout filterLayout = findViewById(R.id.layout_filter_group);
        if(bottomNavigation == null) {
            bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.VISIBLE);
        }
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_menu);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId()){
                    case R.id.bottomNavigationNearBy:
                        currentFragment = new NearByFragment();
                        setSearchVisibility(View.VISIBLE);
                        filterLayout.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        findViewById(R.id.customTitle).setVisibility(View.GONE);
                        switchFragment(currentFragment, item.getItemId());
                        return true;
                    case R.id.bottomNavigationFavourite:
                        currentFragment = new FavouriteFragment();
                        setSearchVisibility(View.VISIBLE);
                        filterLayout.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        findViewById(R.id.customTitle).setVisibility(View.GONE);
                        switchFragment(currentFragment, item.getItemId());
                        return true;
                    case R.id.bottomNavigationOffers:
                        // Offers here are listed across restaurants, so the same organization and
                        // restaurant id 0 reset used by the drawer is stored first.
                        new AppSettings(getApplicationContext()).saveOrganizationFacility(2, 37, "sampledinerapp.example");
                        new AppSettings(getApplicationContext()).saveRestaurantId(0);
                        currentFragment = new OffersFragment();

                        Bundle args = new Bundle();
                        // Tells the offers fragment it was opened from this screen.
                        args.putBoolean("isFromMasterSearch", true);
                        currentFragment.setArguments(args);

                        toolbar.setVisibility(View.GONE);
                        setToolbarTitle(getResources().getString(R.string.lblOffers));
                        setSearchVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        switchFragment(currentFragment, item.getItemId());
                        return true;
                    case R.id.bottomNavigationMyProfile:
                        currentFragment = new UserProfileFragment();
                        Bundle args2 = new Bundle();
                        args2.putBoolean("isFromMasterSearch", true);
                        currentFragment.setArguments(args2);
                        toolbar.setVisibility(View.GONE);
                        setToolbarTitle(getResources().getString(R.string.lblProfile));
                        setSearchVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        switchFragment(currentFragment, item.getItemId());
                        return true;

                    // Any other item id re-commits the current fragment under that id, which only
                    // updates currentTabId and the animation direction.
                    default:
                        switchFragment(currentFragment, item.getItemId());
                        return true;
                }
            }
        });

        OffersBadgeTask offersBadgeTask = new OffersBadgeTask(this);
        offersBadgeTask.execute();
    }

    /**
     * filterMenuItem exists only after onCreateOptionsMenu has run, so this is called from there.
     */
    private void setFilterMenuVisible(boolean isVisible){
        filterMenuItem.setVisible(isVisible);
    }

    /**
     * Clearing the text while searchWatcher is attached also resets the current list's search to
     * "".
     */
    public void setSearchVisibility(int visible){
        searchText.setVisibility(visible);
        searchText.setText("");
    }

    /**
     * customTitle is a second toolbar used as the header on the offers and profile tabs while the
     * main toolbar is hidden.
     */
    public void setToolbarTitle(String title){
        Toolbar customTitle = findViewById(R.id.customTitle);
        customTitle.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.customToolbarTitle);
        textView.setText(title);
    }

    /**
     * A positive count shows or updates the number on the offers item; 0 or less removes the badge
     * entirely, for example when the offers tab opens.
     */
    private void setOffersBadge(int count) {
        if(count > 0) {
            bottomNavigation.getOrCreateBadge(R.id.bottomNavigationOffers).setNumber(count);
        } else {
            bottomNavigation.removeBadge(R.id.bottomNavigationOffers);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before any view is inflated, so the share and like
        // widgets built later find it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_restaurant_selection_layout);
        bindViews();
        // Uses the default loader configuration. The display options stretch images exactly to the
        // view, cache them in memory and on disk, and decode to RGB_565. That takes 2 bytes per
        // pixel instead of 4 for ARGB_8888, so a 200×200 logo takes 80,000 bytes rather than
        // 160,000.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
        optBuilder.showImageOnFail(R.drawable.img_not_available);
        optBuilder.showImageForEmptyUri(R.drawable.img_not_available);
        optBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        optBuilder.cacheInMemory(true);
        optBuilder.cacheOnDisk(true);
        optBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = optBuilder.build();

        // The local shadows the field for the rest of onCreate; the listeners below capture this
        // local, which refers to the same view.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        this.drawerLayout = drawerLayout;
        setupFilters();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppSettings appSettings = new AppSettings(this);
        appSettings.setRestOpenCloseStatus(false);


        locationDialog = new LocationDialogFragment();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Handles the first location fix. It stores the fix, cancels the pending timeout and marks
        // the location found. It then runs LocationTask with the shared progress dialog and stops
        // updates, so later fixes at the 1 s interval are not processed.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A null result is ignored, leaving the timeout in place to end the request.
                if (locationResult == null) {
                    return;
                }
                currentLocation = locationResult.getLastLocation();
                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }
                handler = null;
                timeoutRunnable = null;
                locationFound = true;
                LocationTask locationTask = new LocationTask(
                        RestaurantSelectionActivity.this, null, null, true,
                        currentLocation, RestaurantSelectionActivity.this, null, progressDialog, false);
                locationTask.execute();
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        };

        searchText.addTextChangedListener(searchWatcher);

        // The first requestLocation reuses this handler; later requests create one only after a
        // fix or timeout has nulled it.
        handler = new Handler();

        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the left drawer and refreshes the options menu either way. The keyboard
                // is hidden when the drawer opens so it does not cover the list.
                if (!RestaurantSelectionActivity.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    RestaurantSelectionActivity.this.drawerLayout.openDrawer(Gravity.START);
                    AppUtil.hideKeyboardForActivity(RestaurantSelectionActivity.this);
                    rightDrawerOpen = drawerLayout.getId() == R.id.right_drawer;
                    if (rightDrawerOpen) {
                        setupFilterViews();
                    }
                } else
                    drawerLayout.closeDrawers();
                RestaurantSelectionActivity.this.invalidateOptionsMenu();
            }
        });
        ListView drawerListView = findViewById(R.id.left_drawer);

        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Drawers are closed before the entry's action runs, so a screen or dialog it
                // opens is not drawn over an open drawer.
                drawerLayout.closeDrawers();
                DrawerItem item = (DrawerItem) adapterView.getItemAtPosition(position);
                RestaurantSelectionActivity.this.handleDrawerItem(item.getType());
            }
        });

        MenuSyncManager menuMgr = new MenuSyncManager(getApplicationContext());
        // A first run with no cached restaurants does a full sync with progress shown. Otherwise
        // only changes to the cached restaurants are checked, in the background.
        if (!menuMgr.hasCachedData()) {
            SyncRestaurantsTask syncTask = new SyncRestaurantsTask(this, true);
            syncTask.execute();
        } else {
            RestaurantChangesTask changesTask = new RestaurantChangesTask(this, false);
            changesTask.execute();
        }

        // Location handling runs only when the app launch passes "fromLaunch". In GPS mode with
        // both GPS and network location off, the user is asked to enable them under code 3, which
        // onLoginResult handles. In GPS mode otherwise, permission is checked. In manual mode
        // without a saved location, a dialog that cannot be cancelled asks for one.
        boolean isFromAppLaunch = getIntent().getBooleanExtra("fromLaunch", false);
        if (isFromAppLaunch) {
            if (new AppSettings(this).isGpsLocation()) {
                if (!AppUtil.isGpsEnabled(RestaurantSelectionActivity.this) && !AppUtil.isNetworkLocationEnabled(this)) {
                    drawerActivityRequestCode = 3;
                    new DialogHelper(RestaurantSelectionActivity.this).show(RestaurantSelectionActivity.this, "Location services are not enabled.Do you want to enable location services?", "Yes", "No");

                } else {
                    checkLocationPermission();
                }
            } else {
                if (!new AppSettings(getApplicationContext()).hasSavedLocation()) {
                    locationDialog.setCancelable(false);
                    locationDialog.show(getSupportFragmentManager(), "Set Location");
                }
            }
        }

        // A separate prompt driven by a stored newer-version flag, independent of the Play update
        // check at the end.
        if(new AppSettings(this).hasNewerVersion())showUpdatePrompt();

        Fragment newFragment = new NearByFragment();
        // Opens nearby as tab 1 before the bottom menu exists; with currentTabId at 0 it slides in
        // from the right.
        switchFragment(newFragment, 1);
        setupBottomNavigation();
        // Opened to list the offers of every restaurant (CouponService.showOtherRestaurantOffers).
        if (getIntent().getBooleanExtra("showOffers", false)) {
            // setSelectedItemId goes through the listener installed by setupBottomNavigation, so
            // it has to come after that call to actually open the offers tab.
            bottomNavigation.setSelectedItemId(R.id.bottomNavigationOffers);
        }
        checkAppUpdate();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void setupFilters() {
        setupFilterViews();
    }

    /**
     * Permission is requested only when neither fine nor coarse location is granted, using code
     * 1010, which onRequestPermissionsResult checks. If either one is already granted, the
     * location request starts at once.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1010);
        } else {
            requestLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1010: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    Toast.makeText(this,
                            "Grant location permisssion to see nearby restaurant.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, including one caused by opening another screen, makes the next resume refresh
        // restaurant status.
        resumeRefresh = true;
    }

    /**
     * Armed by the first back press outside the drawers and cleared 2000 ms later; a second press
     * while it is set exits.
     */
    boolean backPressedOnce;

    @Override
    public void onBackPressed() {
        if (bottomNavigation != null) {
            bottomNavigation.setVisibility(View.VISIBLE);
        }
        // Open drawers take precedence: a back press closes the left one, or else the right one,
        // without arming the exit.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return;
        }
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        // Example: a press at 0 s shows the toast; another at 1.5 s exits; a press at 2.5 s
        // instead shows the toast again and restarts the 2 s window.
        searchText.clearFocus();
        bottomNavigation.requestFocus();
        bottomNavigation.setVisibility(View.VISIBLE);
        backPressedOnce = true;
        Toast.makeText(this, "Press again to close SampleDiner", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * The "OnMarkFavRest" action carries locChange: true after data refreshes and location
     * changes, false after filter changes, so receivers can choose how much to reload.
     */
    private void broadcastFavouriteChange(boolean locChange) {
        Intent intent = new Intent("OnMarkFavRest");
        intent.putExtra("locChange", locChange);
        // Broadcast it
        LocalBroadcastManager.getInstance(
                RestaurantSelectionActivity.this).sendBroadcast(intent);
    }

    /**
     * Carries no extras; receivers re-read the filters that were just saved in AppSettings.
     */
    private void broadcastListFilter() {
        Intent intent = new Intent("ListFilter");
        // Broadcast it
        LocalBroadcastManager.getInstance(
                RestaurantSelectionActivity.this).sendBroadcast(intent);
    }

    /**
     * Starts a one-shot location lookup with a 10 s limit and a progress dialog, and resets
     * locationFound first. Updates are requested every 1 s on the main looper, but the callback
     * stops them after the first fix. If neither permission is held it returns with the timeout
     * still posted, so after 10 s the manual-location toast appears.
     */
    private void requestLocation() {

        if (progressDialog == null) {
            progressDialog = new LocationProgressDialog(this);
            progressDialog.setMessage("Please wait.Getting nearby location.");
        }
        // The timeout runs 10 s after the request is posted. If no location result has arrived by
        // then, it stops the updates, dismisses the dialog and asks for a manual location. Either
        // way it drops the handler and runnable references so onDestroy and the location callback
        // have no timeout left to cancel.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // When a fix arrived first, the callback already removed this runnable and nulled
                // the handler; the found check also covers a run that slips through, so only a
                // real timeout stops updates and shows the toast.
                if (!locationFound) {
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(RestaurantSelectionActivity.this, "We could not locate your location.Please set your location manually.", Toast.LENGTH_LONG).show();
                }
                if (handler != null)
                    handler.removeCallbacks(timeoutRunnable);
                handler = null;
                timeoutRunnable = null;
            }
        };
        // A fix or a timeout of an earlier request dropped the handler; this request starts unfound.
        if (handler == null)
            handler = new Handler();
        locationFound = false;
        handler.postDelayed(timeoutRunnable, 10000);
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1 * 1000);
        mLocationRequest.setFastestInterval(1 * 1000);

        // requestLocationUpdates needs one of the location permissions at call time, so this
        // method can also be reached safely from paths that skipped checkLocationPermission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationCallback != null) {
            fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
            progressDialog.show();
        }
    }

    /**
     * Called on every resume, so the card reflects the latest order. The card views are looked up
     * each time, because ActiveOrderTask uses them. The local active order supplies its server id
     * and restaurant id to the task; with none, the card is hidden at once.
     */
    public void loadActiveOrder() {
        OrderManager orderMgr = new OrderManager(this);
        Order activeOrder = orderMgr.findActiveOrder();
        activeOrderLayout = findViewById(R.id.layoutActiveOrder);
        restoLogo = findViewById(R.id.imgRestoLogo);
        restoName = findViewById(R.id.tvRestName);
        receiptView = findViewById(R.id.txtViewShowReceipt);
        if (activeOrder != null) {
            ActiveOrderTask activeOrderTask = new ActiveOrderTask(this, false,
                    activeOrder.getServerOrderId(), activeOrder.getRestaurantId());
            activeOrderTask.execute();
        } else {
            activeOrderLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLocationChanged() {
        // Treated like a data refresh: lists reload as for a location change.
        broadcastFavouriteChange(true);
    }

    public void setupFilterViews() {
        // Keeps the in-memory order type when it is non-empty; otherwise reloads it from settings,
        // which may return null. In that case the radio states are left untouched.
        selectedFilters = selectedFilters != null && selectedFilters.size() > 0 ? selectedFilters : new AppSettings(getApplication()).getOrderTypeFilter();


        RadioGroup orderTypes = (RadioGroup) findViewById(R.id.rgDelTypeFilters);
        RadioButton cateringButton = findViewById(R.id.rbCateringType);
        RadioButton carryOutButton = findViewById(R.id.rbCarryOutType);
        RadioButton deliveryButton = findViewById(R.id.rbDeliveryType);
        noActionRadio = findViewById(R.id.rbNoAction);
        // The tags are the keys stored in selectedFilters and compared by filterClickListener, so
        // each button's tag has to match the stored values.
        cateringButton.setTag("C");
        carryOutButton.setTag("T");
        deliveryButton.setTag("H");
        if (selectedFilters != null) {
            cateringButton.setChecked(selectedFilters.contains("C"));
            carryOutButton.setChecked(selectedFilters.contains("T"));
            deliveryButton.setChecked(selectedFilters.contains("H"));
        }
        cateringButton.setOnClickListener(filterClickListener);
        carryOutButton.setOnClickListener(filterClickListener);
        deliveryButton.setOnClickListener(filterClickListener);

        cuisineSearchEdit = (EditText) findViewById(R.id.editTextSearchCusine);
        cuisineSearchEdit.addTextChangedListener(cuisineWatcher);
        findViewById(R.id.progressList).setVisibility(View.VISIBLE);

        // A new adapter is built on each call, so its sort selections come from its own
        // construction rather than from the previous adapter.
        filterAdapter = new FilterAdapter(this);

        ListView sortedListView = (ListView) this.findViewById(R.id.listviewFilters);
        sortedListView.setAdapter(filterAdapter);
        findViewById(R.id.progressList).setVisibility(View.GONE);
    }


    /**
     * Checked in place of the tapped order-type button when its filter is cleared.
     */
    RadioButton noActionRadio;
    /**
     * Makes the order-type buttons behave as a single choice that can be toggled off. First every
     * key except the tapped one is removed. Example: with {"T"} selected, tapping "H" removes "T",
     * then addFilter gives {"H"}. Tapping "H" again removes nothing, finds "H" present and clears
     * it instead.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioButton button = (RadioButton) view;
            Set<String> removeSet = new HashSet<String>();
            for (String key : selectedFilters) {
                if (!key.equalsIgnoreCase(button.getTag().toString())) {
                    removeSet.add(key);
                }
            }
            if (removeSet.size() > 0) {
                for (String key : removeSet) {
                    selectedFilters.remove(key);
                }
            }
            // A RadioButton click never unchecks the button, so in practice it is already checked
            // and the contains test below decides between clearing and adding.
            if (!button.isChecked()) {
                button.setChecked(true);
            } else {
                if (selectedFilters.contains(button.getTag().toString())) {
                    noActionRadio.setChecked(true);
                    RestaurantSelectionActivity.this.clearFilter(button.getTag().toString());
                    return;
                }
            }
            RestaurantSelectionActivity.this.addFilter(button.getTag().toString());
        }
    };

    /**
     * Applies the same reset as the clear button, but immediately and without closing the drawer.
     * Saved filters and the sort option are wiped and both broadcasts sent, then the key is
     * dropped and the filter views rebuilt from settings.
     */
    public void clearFilter(String filterKey) {
        new AppSettings(getApplicationContext()).saveFilters(null, null);
        new AppSettings(getApplicationContext()).setSortOption(null);
        broadcastFavouriteChange(false);
        broadcastListFilter();

        selectedFilters.remove(filterKey);
        cuisineSearchEdit.removeTextChangedListener(cuisineWatcher);
        cuisineSearchEdit.setText("");
        cuisineSearchEdit.addTextChangedListener(cuisineWatcher);
        setupFilterViews();
    }

    /**
     * The key is recorded at once, while saving waits 500 ms. The saved filters, sort option and
     * broadcasts then match those of the apply button.
     */
    public void addFilter(String filterKey) {
        selectedFilters.add(filterKey);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.hideKeyboardForActivity(RestaurantSelectionActivity.this);
                ListView sortedListView = findViewById(R.id.listviewFilters);
                FilterAdapter fadapter = (FilterAdapter) sortedListView.getAdapter();
                SortedSet<String> selectedKey = fadapter.getSelectedKeys();

                new AppSettings(getApplicationContext()).saveFilters(selectedFilters, selectedKey);
                new AppSettings(getApplicationContext()).setSortOption(fadapter.getSelectedValues());
                broadcastFavouriteChange(false);
                broadcastListFilter();

                invalidateOptionsMenu();
            }
        }, 500);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call, so the filter icon follows
        // AppSettings.hasFilters. Both the filter and search actions are kept hidden.
        getMenuInflater().inflate(R.menu.application_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_rest);
        filterMenuItem = menu.findItem(R.id.action_filter);
        if(new AppSettings(getApplicationContext()).hasFilters()) {
            filterMenuItem.setIcon(R.drawable.fill_filter);
        } else {
            filterMenuItem.setIcon(R.drawable.newfilter);
        }
        setFilterMenuVisible(false);
        searchMenuItem.setVisible(false);
        searchMenuItem.setVisible(false);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home action is hidden on every menu preparation.
        MenuItem item = menu.findItem(R.id.action_home);
        item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The drawer is rebuilt first so entries that depend on login state are current when the
        // screen returns.
        refreshDrawer();
        // resumeRefresh is set in onStop and after a restaurant is selected, and nothing here
        // resets it. The restaurant status refresh therefore runs on every resume after the first stop.
        if (resumeRefresh) {
            RestaurantStatusTask statusTask = new RestaurantStatusTask(this);
            statusTask.execute();
        }
        // Shows the restart prompt if an update was downloaded in the meantime.
        if (updateManager != null)
            updateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    showUpdateSnackbar();
                                }
                            });
        // Runs on every resume, so the active-order card is re-evaluated each time the screen
        // comes back.
        loadActiveOrder();
    }

    @Override
    protected void onDestroy() {
        // Pending location timeouts and updates, and the install listener, are removed so none
        // can show a toast, touch dialogs or hold this activity after destroy.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        handler = null;
        timeoutRunnable = null;
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (updateManager != null) {
            updateManager.unregisterListener(updateListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // While the right drawer is open, any menu item only closes it. Otherwise the filter
        // action opens the right drawer after closing the left one, and search opens
        // SearchRestaurantActivity for a result under code 212.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        } else {
            int id = item.getItemId();
            if (id == R.id.action_filter) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                    drawerLayout.openDrawer(Gravity.END);
                }
                return true;
            } else if (id == R.id.action_search_rest) {
                Intent intent = new Intent(this, SearchRestaurantActivity.class);
                startActivityForResult(intent, searchRequestCode);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
