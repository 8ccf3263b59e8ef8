/*
 * Reacts to Wi-Fi state changes, network connection changes and replacement of the app package.
 * When Wi-Fi turns on and a restaurant id is saved, it starts restaurant discovery through
 * RestaurantWifiHandler. That discovery uses the restaurant's payment settings when the app's
 * Wi-Fi option is on, and a default discovery otherwise. When a Wi-Fi network connects, it passes
 * the network id to the handler. After an app update, a user in state 1 has the stored token and
 * timestamp reset and a repeating sync scheduled.
 */
package com.elvania.and.resto.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elvania.and.resto.and.ui.RestaurantWifiHandler;

import app.account.AppSettings;
import app.account.AlarmScheduler;
import app.account.RestaurantSettingsService;
import app.util.AppUtil;
import app.util.NetworkUtils;

public class WifiBroadcastreceiver extends BroadcastReceiver
{
    //********************************************************************************
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
        {
            // A missing state extra reads as UNKNOWN, so only an explicit ENABLED state goes on to
            // discovery.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED)
            { //User has enabled WIFI

                // A value above 0 means a restaurant has been chosen. Without one, enabling Wi-Fi
                // starts nothing.
                int restaurantId = AppSettings.getPrefs(context).getRestaurantId();
                //If a restaurant is set and wifi is on
                if (restaurantId > 0 && NetworkUtils.isWifiOn(context)) {

                    if (new AppSettings(context).isWifiEnabled()) {
                        RestaurantWifiHandler handle = new RestaurantWifiHandler(context);
                        handle.startDiscovery(new RestaurantSettingsService(context).getPaymentSettings(restaurantId));
                    }else{
                        new RestaurantWifiHandler(context).startDefaultDiscovery();
                    }

                }

            }
        }

        else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {

            // Both network checks require Wi-Fi to be on and the app's Wi-Fi option to be set.
            if (NetworkUtils.isWifiOn(context))
            {
                if(new AppSettings(context).isWifiEnabled()) {
                    // Acts only once a Wi-Fi network is actually connected and its SSID (which
                    // Android gives in double quotes) matches the saved one, ignoring case.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                            if (wifiInfo != null) {
                                if (wifiInfo.getSSID().replace("\"", "").equalsIgnoreCase(AppSettings.getPrefs(context).getWifiSsid())) {
                                    new RestaurantWifiHandler(context).onNetworkConnected(wifiInfo.getNetworkId());
                                }
                            }
                        }
                    }
                }
            }

            } else if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)){
                // Runs after the app package is replaced, and acts only for user state 1.
                int userState = AppUtil.getUserState(context);
                if(userState == 1) {
                    // An empty token and a zero timestamp clear the stored registration state
                    // before the repeating sync is scheduled.
                    new AppSettings(context).saveGcmRegId("");
                    new AppSettings(context).saveTimestamp(0);
                    //Start sync repeating timer
                    new AlarmScheduler(context).scheduleRepeatingSync();
                }

        }
    }
}
