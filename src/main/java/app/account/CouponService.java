/*
 * Turns the server's coupon rows into Coupon objects, stores each fetched coupon through
 * CouponDao, and uses them on the cart's order. A typical path is getCoupons or fetchCouponByCode
 * to fetch and store, then validateCoupon to check against the order, then applyCoupon.
 * applyCoupon holds the coupon in the database, writes the discount through calculateDiscount and
 * OrderManager, and recalculates the total. The applied coupon id is shared state kept in
 * preferences under "appliedCouponId", set by applyCoupon and reset by clearCoupon. The
 * show*Notification methods build an intent through notificationIntent and pass it to notify,
 * which posts it and also stores it in the restaurant's notification list.
 */
package app.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.CouponDao;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.Coupon;
import app.model.Order;
import app.model.ResponseRecord;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * The restaurant's coupons: listed and looked up by code on the server (a1060), kept locally
 * (COUPON_MASTER) once fetched, checked against an order, applied to it, and announced by push
 * notifications.
 *
 * Server row layout (s2601, s2602, s2603): 0 coupon id, 1 restaurant id (0: every restaurant),
 * 2 code, 3 type ("FD" free delivery, "C" cashback, else a discount), 4 title, 5 description,
 * 6 discount type ("P" percent, "A" amount), 7 discount value, 8 max discount (0: no cap), 9 user
 * type ("C" registered users only), 10 expiry time, 11 remaining usage, 12 restaurant name, 13 all
 * restaurants flag, 14 country code.
 */
public class CouponService extends BaseService {

    public CouponService(Context context) {
        super(context);
    }

    /**
     * The stored coupon with the id, or null.
     */
    public Coupon findCoupon(int couponId) {
        // Reads only the local table and fetches nothing, so a coupon not yet stored by a fetch or
        // prepareCoupon is not found.
        return DatabaseProvider.getContainer(context).getCouponDao().getCoupon(couponId);
    }

    /**
     * The stored coupon with the code, or null (also for a blank code).
     */
    public Coupon findCoupon(String couponCode) {
        // The blank check short-circuits, so the DAO is never asked for a null or empty code.
        return AppUtil.isBlank(couponCode) ? null : DatabaseProvider.getContainer(context).getCouponDao().findCoupon(couponCode);
    }

    /**
     * Keeps the coupon locally, so the order's coupon id can be looked up later.
     */
    public void prepareCoupon(Coupon coupon) {
        // getCoupons and fetchCouponByCode call this for every parsed coupon; applyCoupon saves
        // through the DAO directly.
        DatabaseProvider.getContainer(context).getCouponDao().saveCoupon(coupon);
    }

    /**
     * Why the coupon cannot be used on the order, or "" when it can. Coupons for registered users
     * pass here; the screens ask a guest to log in for them.
     */
    public String getIneligibleReason(Coupon coupon, Order order) {
        // The order's own restaurant wins. A null order, or one whose restaurant id is not above
        // 0, falls back to the selected restaurant in AppSettings, so a coupon can be checked
        // before an order exists. The coupon itself must not be null.
        int restaurantId = order != null && order.getRestaurantId() > 0 ? order.getRestaurantId() : AppSettings.getInstance(context).getRestaurantId();
        // Checks run in this order and only the first failure is returned. An expiry time of 0 or
        // less means the coupon never expires; otherwise it is compared with getTime of DateUtils'
        // current date.
        if (coupon.getExpiryTime() > 0 && coupon.getExpiryTime() < DateUtils.getCurrentDate(context).getTime()) {
            return "This coupon has expired.";
        }
        // Zero and negative counts both count as used up.
        if (coupon.getRemainingUsage() <= 0) {
            return "This coupon has been used up.";
        }
        // A restaurant id of 0 or an all-restaurants flag of 1 lets the coupon pass anywhere.
        // Example: a coupon for restaurant 12 with flag 0 fails on an order at restaurant 7; the
        // same coupon with flag 1 passes.
        if (coupon.getRestaurantId() > 0 && coupon.getAllRestaurantsFlag() != 1 && coupon.getRestaurantId() != restaurantId) {
            return "This coupon is not valid at this restaurant.";
        }
        // Only free delivery coupons are checked against the order type, and only when there is an
        // order; any type other than "H" is refused.
        if ("FD".equalsIgnoreCase(coupon.getType()) && order != null && !"H".equalsIgnoreCase(order.getOrderType())) {
            return "This coupon is valid on delivery orders only.";
        }
        // Here the empty string, not null, means eligible; validateCoupon turns it into null.
        return "";
    }

    /**
     * null when the coupon can be applied to the order, else the reason it cannot.
     */
    public String validateCoupon(Coupon coupon, Order order) {
        // The registered-user check comes before eligibility, so a guest sees the login prompt
        // even for a coupon that has also expired.
        if ("C".equalsIgnoreCase(coupon.getUserType()) && !AppUtil.isDeliveryMode(context)) {
            return "Please login to use this coupon.";
        }
        // isBlank maps the "" of an eligible coupon to null, which is this method's success value.
        String reason = getIneligibleReason(coupon, order);
        return AppUtil.isBlank(reason) ? null : reason;
    }

    /**
     * The coupon's discount on the order, which is also stored on the order row. No coupon gives
     * 0. A cashback coupon takes nothing off the order (the server credits it afterwards), a free
     * delivery coupon takes off the delivery charges, and a discount never exceeds the subtotal.
     */
    public float calculateDiscount(Coupon coupon, Order order) {
        // The order must not be null even when the coupon is, because its id is always used below
        // to store the result.
        float discount = 0;
        // A free delivery discount is exactly the delivery charges, with no subtotal cap: charges
        // of 4.50 give 4.50.
        if (coupon != null && "FD".equalsIgnoreCase(coupon.getType())) {
            discount = order.getDeliveryCharges();
        } else if (coupon != null && !"C".equalsIgnoreCase(coupon.getType())) {
            // Cashback ("C") skips both branches and stays 0. For other types, the amount from
            // AppUtil.getDiscountAmount is capped by the subtotal: a computed 15.00 on a 12.00
            // subtotal gives 12.00.
            discount = Math.min(AppUtil.getDiscountAmount(coupon, order), order.getSubtotal());
        }
        // Written even when the discount is 0, so a cashback coupon or no coupon clears any
        // discount left on the order row. The row gets the formatted value, while the caller gets
        // the raw float.
        new OrderManager(context).setOrderDiscount(order.getId(), AppUtil.formatFloat(discount));
        return discount;
    }

    /**
     * Puts the coupon and its discount on the order (row and object) and recalculates it; null
     * takes the order's coupon off and frees it. The coupon becomes the one applied to the cart.
     */
    public void applyCoupon(Coupon coupon, Order order) {
        OrderManager orderManager = new OrderManager(context);
        // The in-memory order is reset only after the row work, so getCouponId still returns the
        // old coupon id when it is handed to cancelOrder. clearCoupon is called without release.
        if (coupon == null) {
            orderManager.cancelOrder(order.getId(), order.getCouponId());
            clearCoupon(null, false);
            order.setCouponId(0);
            order.setCouponCode(null);
            order.setDiscountAmount(0);
        } else {
            CouponDao dao = DatabaseProvider.getContainer(context).getCouponDao();
            // A different coupon already on the order is released before the new one is held.
            // Re-applying the same coupon skips the release, so its hold is not dropped.
            if (order.getCouponId() > 0 && order.getCouponId() != coupon.getCouponId()) {
                dao.releaseCoupon(order.getCouponId());
            }
            // Saved before the hold so the coupon has a local row even when it came from a path
            // that does not store it, such as getFbLikeCoupon.
            dao.saveCoupon(coupon);
            dao.holdCoupon(coupon.getCouponId());
            // calculateDiscount also writes the discount onto the order row. The same formatted
            // value and the coupon id then go to the facility DAO's clearCharges for this order.
            float discount = calculateDiscount(coupon, order);
            DatabaseProvider.getContainer(context).getFacilityDao().clearCharges(order.getId(), AppUtil.formatFloat(discount), coupon.getCouponId());
            // The preference is set only after the database work, so an exception above leaves the
            // previously applied id in place.
            PrefsHolder.getInstance(context).setInt("appliedCouponId", coupon.getCouponId());
            order.setCouponId(coupon.getCouponId());
            order.setCouponCode(coupon.getCouponCode());
            order.setDiscountAmount(discount);
        }
        // Runs on both branches and last, so the total is recomputed from the discount and coupon
        // already stored.
        orderManager.calculateOrderTotal(order.getId(), null, true);
    }

    /**
     * The cart no longer has an applied coupon. With releaseCoupon the coupon (the given one, or
     * else the applied one) is freed for other orders too.
     */
    public void clearCoupon(Coupon coupon, boolean releaseCoupon) {
        // Without releaseCoupon, only the preference is reset and the coupon stays held. With a
        // null coupon, the id comes from getAppliedCouponId, which is read before the preference
        // is zeroed below; reversing the two steps would release id 0.
        if (releaseCoupon) {
            DatabaseProvider.getContainer(context).getCouponDao().releaseCoupon(coupon != null ? coupon.getCouponId() : getAppliedCouponId());
        }
        PrefsHolder.getInstance(context).setInt("appliedCouponId", 0);
    }

    /**
     * The coupon applied to the cart, 0 when none.
     */
    public int getAppliedCouponId() {
        // Holds only the id; findCoupon(int) gives the coupon itself.
        return PrefsHolder.getInstance(context).getInt("appliedCouponId");
    }

    /**
     * Lists the coupons of the current restaurant (or of every restaurant from the master
     * search), only those with the given ids when couponIds ("~"-separated) is given, only the
     * usable ones when activeOnly is "Y". They are stored locally. The order is the server's; null
     * when there are none.
     */
    public ArrayList<Coupon> getCoupons(String couponIds, String fromMasterSearch, String activeOnly) throws AppException {
        // The restaurant and customer ids come from the current settings, so the list follows the
        // selected restaurant and user.
        Map<String, String> params = addCommonParams(null);
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        // couponIds, fromMasterSearch and activeOnly are passed on as given, null included.
        params.put("couponIds", couponIds);
        params.put("isFromMasterSearch", fromMasterSearch);
        params.put("activeOnly", activeOnly);
        // All coupons come back in the first record, one value per coupon, each a "~"-separated
        // row in the column layout of the class comment.
        ApiRecordList records = request(params, "a1060", "s2601").getRecords();
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        if (!records.isEmpty()) {
            for (String row : records.getRecord(0).values()) {
                // The limit -1 keeps trailing empty columns, so a row ending in empty fields still
                // has its later positions, such as the country code at 14.
                Coupon coupon = parseCoupon(row.split("~", -1));
                // Stored one by one, so the local table holds every coupon the returned list does.
                prepareCoupon(coupon);
                coupons.add(coupon);
            }
        }
        // An empty result is null rather than an empty list, so callers must check for null.
        return coupons.isEmpty() ? null : coupons;
    }

    /**
     * The usable coupons of every restaurant.
     */
    public ArrayList<Coupon> getMasterSearchCoupons() throws AppException {
        // Passes no ids, so every usable coupon is asked for; fromMasterSearch "Y" widens the
        // search beyond the current restaurant.
        return getCoupons(null, "Y", "Y");
    }

    /**
     * Refreshes the stored coupons in the background; a failure leaves them as they were.
     */
    public void fetchCoupons(final String couponIds, final boolean fromMasterSearch) {
        // A plain thread with no callback: its only effect is the local store that getCoupons
        // fills, and nothing tells the caller when it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // activeOnly is always "Y" here, so only usable coupons are refreshed; the
                    // returned list is dropped.
                    getCoupons(couponIds, fromMasterSearch ? "Y" : "N", "Y");
                } catch (AppException ignored) {
                }
            }
        }).start();
    }

    /**
     * The coupon with the code, checked by the server for this user (loyaltyId is the user's
     * master-app id, if any). A code it rejects comes back as an AppException with its reason.
     */
    public Coupon fetchCouponByCode(String couponCode, String loyaltyId) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("couponCode", couponCode);
        params.put("loyaltyId", loyaltyId);
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        // statusRecord throws when the first record is missing or its status is not "Y", so only
        // an accepted code reaches parseCoupon. The coupon is the record's "couponData" value, in
        // the same column layout.
        Coupon coupon = parseCoupon(statusRecord(request(params, "a1060", "s2602").getRecords()).get("couponData").split("~", -1));
        // Stored so applyCoupon and findCoupon can find it later by id or code.
        prepareCoupon(coupon);
        return coupon;
    }

    /**
     * The restaurant's coupon for liking it on Facebook. With claim the server also gives it to
     * the logged-in user.
     */
    public Coupon getFbLikeCoupon(boolean claim) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        params.put("claim", claim ? "Y" : "N");
        // Unlike fetchCouponByCode, the result is not stored locally.
        return parseCoupon(statusRecord(request(params, "a1060", "s2603").getRecords()).get("couponData").split("~", -1));
    }

    /**
     * Reports a share of the restaurant on social media ("SM" from the menu, "SS" from the share
     * button). True when the server recorded it.
     */
    public boolean submitShare(String source) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("source", source);
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        ApiRecordList records = request(params, "a1060", "s2604").getRecords();
        // No statusRecord here: an empty response or any status other than "Y" gives false instead
        // of an exception.
        return !records.isEmpty() && "Y".equalsIgnoreCase(records.getRecord(0).get("status"));
    }

    /**
     * Opens the offers of every restaurant: the offers tab of the restaurant selection. With
     * clearTop the screens above an open restaurant selection are closed.
     */
    public void showOtherRestaurantOffers(boolean clearTop) {
        Intent intent = new Intent(context, RestaurantSelectionActivity.class);
        intent.putExtra("showOffers", true);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Push s1177: the restaurant offers a coupon for a Facebook like. Opens the menu's like popup
     * (notification 1005) with the message.
     */
    public void showLikeNotification(Context context, int restId, String restName, String title, String message) {
        // A blank message falls back to the fixed text, which is both shown and passed to the
        // popup as "msg".
        String text = AppUtil.isBlank(message) ? "Like us on Facebook and get a coupon." : message;
        Intent intent = notificationIntent(context, restId, 1005);
        intent.putExtra("isFBLikeCouponNotification", true);
        intent.putExtra("msg", text);
        notify(context, intent, 1005, restId, restName, title, text);
    }

    /**
     * Push s1048 for a guest: coupons are waiting for users who log in. Opens the notifications
     * (1007 without a coupon link).
     */
    public void showGuestCouponNotification(Context context, int restId, String restName, String title, String message) {
        // isCouponLink false marks this route as not tied to a coupon; showSchedulerNotification
        // uses the same route with hasCoupon.
        String text = AppUtil.isBlank(message) ? "Login to get the new coupons of " + restName + "." : message;
        Intent intent = notificationIntent(context, restId, 1007);
        intent.putExtra("isCouponLink", false);
        notify(context, intent, 1007, restId, restName, title, text);
    }

    /**
     * Push s1048: new coupons (couponIds, "~"-separated) for the user, or a coupon earned by a
     * referral. Opens the menu's offers (1003).
     */
    public void showCouponNotification(Context context, String couponIds, int restId, boolean isReferral, String title, String message) {
        // An explicit message wins; otherwise isReferral picks the text.
        String text = !AppUtil.isBlank(message) ? message
                : isReferral ? "Your referral earned you a coupon." : "You have new coupons.";
        Intent intent = notificationIntent(context, restId, 1003);
        intent.putExtra("couponIds", couponIds);
        // Unlike the other notifications, no restaurant name is passed to notify.
        notify(context, intent, 1003, restId, null, title, text);
    }

    /**
     * Push s2315: a message the restaurant scheduled, which names a coupon when hasCoupon. Opens
     * the menu when it names a coupon, else the notifications (1007). Each scheduled notification
     * keeps its own id.
     */
    public void showSchedulerNotification(Context context, int restId, String schedulerMsg, String restName, boolean hasCoupon, int notificationId, String title, String message) {
        // The server's message wins over schedulerMsg.
        String text = AppUtil.isBlank(message) ? schedulerMsg : message;
        Intent intent = notificationIntent(context, restId, 1007);
        intent.putExtra("isCouponLink", hasCoupon);
        // The route is always 1007; only the shown notification id varies, falling back to 1007
        // when none above 0 is given.
        notify(context, intent, notificationId > 0 ? notificationId : 1007, restId, restName, title, text);
    }

    /**
     * As for the other notifications: with an order in progress the menu opens directly, else the
     * splash screen opens the restaurant and routes by the notification id.
     */
    private Intent notificationIntent(Context context, int restId, int routeId) {
        Intent intent;
        // The menu opens directly when AppUtil.isAlwaysEnabled is false or an order is in
        // progress. Only otherwise does the splash screen carry the route and restaurant ids.
        // Example: route 1003 with an order in progress gives MenuListActivity with
        // isFromNotification true, and route 1007 gives false.
        if (!AppUtil.isAlwaysEnabled() || AppSettings.getRestaurantSettings(context).getCurrentOrderId() > 0) {
            intent = new Intent(context, MenuListActivity.class);
            intent.putExtra("isFromNotification", routeId == 1003);
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("launch4Notification", true);
            intent.putExtra("notificationId", routeId);
            intent.putExtra("restaurantId", restId);
        }
        // setFlags replaces any earlier flags. NEW_TASK with CLEAR_TASK makes the target the root
        // of a fresh task, as a launch from a notification needs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * notificationId is also the PendingIntent request code, so notifications with the same id
     * share one pending intent, and FLAG_UPDATE_CURRENT overwrites its extras with the newest
     * ones. FLAG_IMMUTABLE keeps the intent from being changed by its receiver. The notification
     * is posted through AppUtil and stored against the restaurant with type "NC", titled "Offers"
     * when no title is given.
     */
    private void notify(Context context, Intent intent, int notificationId, int restId, String restName, String title, String text) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AppUtil.showNotification(context, pendingIntent, text, true, notificationId, true, null, restName, title);
        new RestaurantOrders(context).storeNotification(restId, AppUtil.isBlank(title) ? "Offers" : title, text, "NC");
    }

    /**
     * The first record when its status is "Y"; otherwise the server's reason as an AppException.
     */
    private ResponseRecord statusRecord(ApiRecordList records) {
        // Only the first record is looked at.
        ResponseRecord record = records.isEmpty() ? null : records.getRecord(0);
        if (record == null || !"Y".equalsIgnoreCase(record.get("status"))) {
            // The server's validationMsg is passed on when present; a missing record or a blank
            // message gets the fixed text.
            throw new AppException(record == null || AppUtil.isBlank(record.get("validationMsg")) ? "This coupon is not available." : record.get("validationMsg"));
        }
        return record;
    }

    /**
     * Fills every field from its fixed column in the class comment's layout. Numbers go through
     * AppUtil's parse helpers and text through getStringAt, never by indexing the array directly.
     */
    private static Coupon parseCoupon(String[] cols) {
        Coupon coupon = new Coupon();
        coupon.setCouponId(AppUtil.parseInt(AppUtil.getStringAt(cols, 0)));
        coupon.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(cols, 1)));
        coupon.setCouponCode(AppUtil.getStringAt(cols, 2));
        coupon.setType(AppUtil.getStringAt(cols, 3));
        coupon.setTitle(AppUtil.getStringAt(cols, 4));
        coupon.setDescription(AppUtil.getStringAt(cols, 5));
        coupon.setDiscountType(AppUtil.getStringAt(cols, 6));
        coupon.setDiscountValue(AppUtil.parseFloat(AppUtil.getStringAt(cols, 7)));
        coupon.setMaxDiscount(AppUtil.parseFloat(AppUtil.getStringAt(cols, 8)));
        coupon.setUserType(AppUtil.getStringAt(cols, 9));
        coupon.setExpiryTime(AppUtil.parseLong(AppUtil.getStringAt(cols, 10)));
        coupon.setRemainingUsage(AppUtil.parseInt(AppUtil.getStringAt(cols, 11)));
        coupon.setRestaurantName(AppUtil.getStringAt(cols, 12));
        coupon.setAllRestaurantsFlag(AppUtil.parseInt(AppUtil.getStringAt(cols, 13)));
        coupon.setCountryCode(AppUtil.getStringAt(cols, 14));
        return coupon;
    }
}
