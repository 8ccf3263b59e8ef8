/*
 * Keeps the ids of restaurants whose Wi-Fi is offered as a set under the preference key
 * "wifiRestaurants". Every read goes through wifiRestaurants, which substitutes all known
 * restaurants when nothing is saved or the Wi-Fi switch is on. discover compares the last scan
 * results with the saved SSID and, on a match, posts a notification that opens MenuListActivity
 * with the device's network id for it.
 */
package com.elvania.and.resto.and.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.HashSet;
import java.util.List;

import app.account.AppSettings;
import app.account.PrefsHolder;
import app.account.RestaurantSettingsService;
import app.model.PaymentSettings;
import app.util.AppUtil;

/**
 * The restaurant Wi-Fi offer: the restaurants whose Wi-Fi the user wants offered (the More
 * menu's Wi-Fi switch), looking for the restaurant's network (saved SSID) when Wi-Fi comes on,
 * and the notification (1004) that opens the menu asking to join it.
 */
public class RestaurantWifiHandler {

    private final Context context;

    public RestaurantWifiHandler(Context context) {
        this.context = context;
    }

    /**
     * Offers the restaurant's Wi-Fi from now on.
     */
    public void addWifiItem(PaymentSettings restaurant) {
        // A read-modify-write over the effective set, so while the switch is on the saved set
        // becomes every restaurant plus this one. Adding an id that is already present changes
        // nothing.
        HashSet<Integer> ids = wifiRestaurants();
        ids.add(restaurant.getRestaurantId());
        PrefsHolder.getInstance(context).setCollection("wifiRestaurants", ids);
    }

    /**
     * Offers no restaurant's Wi-Fi any more.
     */
    public void removeWifiItem() {
        // Saves an empty set instead of removing the key, so wifiRestaurants sees a non-null set
        // and does not fall back to all restaurants, unless the switch is on.
        PrefsHolder.getInstance(context).setCollection("wifiRestaurants", new HashSet<Integer>());
    }

    /**
     * Looks for the Wi-Fi of the restaurant, when its Wi-Fi is offered.
     */
    public void startDiscovery(PaymentSettings restaurant) {
        // A null restaurant is ignored.
        if (restaurant != null && wifiRestaurants().contains(restaurant.getRestaurantId())) {
            discover(restaurant.getRestaurantName());
        }
    }

    /**
     * Looks for the Wi-Fi of the selected restaurant, when its Wi-Fi is offered.
     */
    public void startDefaultDiscovery() {
        // The id comes from getPrefs and the name from getInstance; both describe the currently
        // selected restaurant.
        if (wifiRestaurants().contains(AppSettings.getPrefs(context).getRestaurantId())) {
            discover(AppSettings.getInstance(context).getRestaurantName());
        }
    }

    /**
     * The device is on the restaurant's network: the menu is offered with it.
     */
    public void onNetworkConnected(int networkId) {
        notifyWifi(networkId, AppSettings.getInstance(context).getRestaurantName());
    }

    private void discover(String restaurantName) {
        // A single saved SSID is looked for whatever the restaurant; restaurantName only labels
        // the notification.
        String ssid = AppSettings.getPrefs(context).getWifiSsid();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With a blank SSID or no WifiManager, nothing is posted.
        if (AppUtil.isBlank(ssid) || wifiManager == null) {
            return;
        }
        // Reads the results of the last scan without starting a new one. The comparison ignores
        // case, and the first match posts once and stops.
        for (ScanResult result : wifiManager.getScanResults()) {
            if (ssid.equalsIgnoreCase(result.SSID)) {
                notifyWifi(savedNetworkId(wifiManager, ssid), restaurantName);
                return;
            }
        }
    }

    /**
     * The id under which the device saved the network, -1 when it has not.
     */
    private static int savedNetworkId(WifiManager wifiManager, String ssid) {
        // Configured networks usually store the SSID in double quotes, so both forms are accepted:
        // SSID Cafe matches "\"Cafe\"" and "Cafe". A null list gives -1.
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        for (int i = 0; networks != null && i < networks.size(); i++) {
            if (("\"" + ssid + "\"").equalsIgnoreCase(networks.get(i).SSID) || ssid.equalsIgnoreCase(networks.get(i).SSID)) {
                return networks.get(i).networkId;
            }
        }
        return -1;
    }

    private void notifyWifi(int networkId, String restaurantName) {
        Intent intent = new Intent(context, MenuListActivity.class);
        intent.putExtra("isWifiAvailable", true);
        intent.putExtra("networkId", networkId);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP reuses a
        // MenuListActivity that is already on the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fixed request code with FLAG_UPDATE_CURRENT means a later notification updates the
        // extras of the existing pending intent instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1004, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AppUtil.showNotification(context, pendingIntent, "The restaurant's Wi-Fi is available. Tap to connect.", true, 1004, false,
                null, restaurantName, "Restaurant Wi-Fi");
    }

    /**
     * While the More switch is on (as it reads until first flipped), every restaurant's Wi-Fi is
     * offered, a restaurant chosen after it was turned on too.
     */
    private HashSet<Integer> wifiRestaurants() {
        HashSet<Integer> ids = PrefsHolder.getInstance(context).getCollection("wifiRestaurants",
                new com.google.gson.reflect.TypeToken<HashSet<Integer>>() { }.getType());
        // When nothing is saved or the switch is on, the set is rebuilt from all payment settings
        // and the saved set is ignored but not overwritten. For example, saved {3} with the switch
        // on and settings for 3 and 5 gives {3, 5}.
        if (ids == null || new AppSettings(context).isWifiEnabled()) {
            ids = new HashSet<Integer>();
            for (PaymentSettings restaurant : new RestaurantSettingsService(context).getAllPaymentSettings()) {
                ids.add(restaurant.getRestaurantId());
            }
        }
        return ids;
    }
}
