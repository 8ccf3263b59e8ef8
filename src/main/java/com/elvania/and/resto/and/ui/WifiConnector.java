/*
 * Starts a connection to a network the device already knows by its id. If that cannot be done, it
 * opens the system Wi-Fi settings so the user can connect manually.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Joins the restaurant's Wi-Fi network.
 */
public class WifiConnector {

    private final Activity activity;

    public WifiConnector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Joins the saved network; a network the device has not saved (-1), or one it cannot join,
     * is left to the user in the Wi-Fi settings.
     */
    public void connect(int networkId) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A negative id skips the call entirely. enableNetwork with true also disables the other
        // saved networks for this attempt.
        if (networkId < 0 || wifiManager == null || !wifiManager.enableNetwork(networkId, true)) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
