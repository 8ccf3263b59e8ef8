/*
 * Runs the restaurant switch as one background sequence: save the chosen restaurant, settle its
 * payment settings, then refresh prices, menu, options, weekdays, schedules, restaurant data,
 * banners and addresses, and finally prepare any coupon. The first AppException stops the sequence
 * at that step and is kept as errorMessage. onPostExecute then shows the message instead of
 * opening the menu, so only a run with no error calls OrderManager.openMenuList.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;

import app.account.AppSettings;
import app.account.CouponService;
import app.account.DeliveryAddressService;
import app.account.MenuOptionRepo;
import app.account.MenuRepo;
import app.account.MenuSyncManager;
import app.account.OpeningHours;
import app.account.OrderManager;
import app.account.PriceLabelRepo;
import app.account.RestaurantOrders;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.account.WeekdayMatcher;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.Coupon;
import app.model.MenuItem2;
import app.model.PaymentSettings;
import app.util.DateUtils;

/**
 * Opens a restaurant chosen in the restaurant selection: it becomes the selected restaurant, its
 * settings, menu, hours, configuration and banners are downloaded, a coupon picked in the offers
 * is kept for the order, and then its menu opens.
 */
public class OrderLoadTask extends AsyncLoader {

    private final MenuItem2 restaurant;
    private final boolean isFromRestaurantSelection;
    private final Coupon coupon;
    /**
     * Null after a full run; otherwise it holds the message of the AppException that stopped it.
     */
    private String errorMessage;

    public OrderLoadTask(Activity activity, boolean showProgress, MenuItem2 restaurant, boolean isFromRestaurantSelection, Coupon coupon) {
        super(activity, showProgress);
        this.restaurant = restaurant;
        this.isFromRestaurantSelection = isFromRestaurantSelection;
        this.coupon = coupon;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            int restaurantId = restaurant.getId();
            // Saved before any check below, so it stays saved even when the task later fails.
            new AppSettings(appContext).saveOrganizationFacility(restaurantId, restaurant.getOrgId(), restaurant.getName());
            new MenuSyncManager(appContext).updateReviewCount(restaurantId, DateUtils.getCurrentDate(appContext).getTime(),
                    AppSettings.getUserSettings(appContext).getPersonId());
            PaymentSettings settings = new RestaurantSettingsService(appContext).getPaymentSettings(restaurantId);
            // With no settings for this id, the first entry of the settings list is used. An empty
            // list stops the load with a message naming the restaurant.
            if (settings == null) {
                ArrayList<PaymentSettings> list = new RestaurantSettingsService(appContext).getPaymentSettingsList(restaurantId);
                if (list.isEmpty()) {
                    throw new AppException(restaurant.getName() + " is not available right now.");
                }
                settings = list.get(0);
            }
            // The saved id and name are taken from the payment settings, not from the tapped item.
            new AppSettings(appContext).saveRestaurantId(settings.getRestaurantId());
            new AppSettings(appContext).saveRestaurantName(settings.getRestaurantName());
            // The restaurant's options string, which lists its order-type codes, becomes the saved
            // order type.
            new AppSettings(appContext).saveOrderType(restaurant.getOptions());
            // The same downloads, in the same order, as the splash screen's sync.
            new PriceLabelRepo(appContext).refresh();
            new MenuRepo(appContext).loadMenu(0);
            new MenuOptionRepo(appContext).loadOptions(0);
            new WeekdayMatcher(appContext).syncWeekdays(restaurantId, "", false);
            new OpeningHours(appContext).syncSchedules();
            new RestaurantSync(appContext).refreshRestaurantData(restaurantId, true);
            new RestaurantOrders(appContext).syncBanners();
            new DeliveryAddressService(appContext).loadLocationAddresses();
            // The coupon is prepared only after every download has succeeded, because any earlier
            // failure jumps past this step.
            if (coupon != null) {
                new CouponService(appContext).prepareCoupon(coupon);
            }
        } catch (AppException e) {
            errorMessage = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // On failure a long toast is shown and the current screen stays open.
        if (errorMessage != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // The search text is empty; the selection flag and the restaurant's cuisines are passed on
        // to openMenuList.
        new OrderManager(activity).openMenuList(isFromRestaurantSelection, "", restaurant.getCuisines());
    }
}
