/*
 * Answers two kinds of questions. Connection state comes from ConnectivityManager and WifiManager.
 * Per-restaurant feature switches come through CustomizationUtil.getConfigValue, and a switch is
 * on only when its value equals "Y" ignoring case, so a blank or any other value means off.
 * Nothing is cached, and every call queries the system service or the config store again. Two
 * checks differ: one looks at locally stored orders, and one reads the master referral flag from
 * the cached settings instead of the restaurant's config.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.account.OrderManager;
import app.session.AppPrefs;

/**
 * Connection state, and the restaurant's feature switches. A feature is on when the restaurant's
 * config (stored by RestaurantSync) holds "Y" under its key.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why every caller
        // checks for null first.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network counts as not roaming.
        return info != null && info.isRoaming();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The network must be both connected and of Wi-Fi type, so a Wi-Fi network that is still
        // connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Whether the Wi-Fi radio is switched on, connected or not.
     */
    public static boolean isWifiOn(Context context) {
        // Looked up from the application context rather than the passed one.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * True when orders of this device are stored locally.
     */
    public static boolean hasRecentOrders(Context context) {
        // Any order returned by this query makes the result true; an empty list gives false.
        return !new OrderManager(context).getOrders(0, false, false, false).isEmpty();
    }

    private static boolean isFeatureOn(Context context, String key) {
        // The constant is on the left, so a null value gives false instead of throwing; "y" counts
        // as on, "Yes" does not.
        return "Y".equalsIgnoreCase(CustomizationUtil.getConfigValue(context, key));
    }

    public static boolean isOrderNotesEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_ORDER_NOTES");
    }

    public static boolean isFeedbackEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_FEEDBACK");
    }

    public static boolean isGiftCardEnabled(Context context) {
        return isFeatureOn(context, "MASTER_BUY_GIFTCARD_FEATURE");
    }

    public static boolean isGiftMealEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_GIFT_MEAL");
    }

    public static boolean isVoucherEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_BUY_VOUCHER");
    }

    /**
     * The restaurant's own refer-a-friend offer.
     */
    public static boolean isReferralEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_REFERRAL");
    }

    /**
     * The app-wide referral programme, which also takes a friend's code at sign-up: the master
     * flag that the restaurant list sync and the registration reply store in the settings row.
     */
    public static boolean isReferralAvailable(Context context) {
        // Reads the cached app settings, not the current restaurant's config rows, so switching
        // restaurant does not change the answer.
        return "Y".equalsIgnoreCase(AppPrefs.cachedSettings(context).getMasterReferralFeature());
    }

    public static boolean isWifiMenuEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_WIFI");
    }

    public static boolean isOnlinePaymentEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_PAYMENT_GATEWAY");
    }

    public static boolean isLoyaltyEnabled(Context context) {
        return isFeatureOn(context, "FEATURE_LOYALTIPOINT");
    }

    public static boolean isDeliveryAvailable(Context context) {
        return isFeatureOn(context, "FEATURE_DELIVERY");
    }
}
