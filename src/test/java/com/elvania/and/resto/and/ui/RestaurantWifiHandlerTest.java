/*
 * Checks that connecting to the restaurant's network posts notification 1004, and that tapping it
 * opens the menu list with the Wi-Fi flag set and the network id passed through. The database rule
 * resets storage for each test.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.FreshDatabase;
import app.session.AppPrefs;

/**
 * The restaurant Wi-Fi offer: the restaurant's network opens the menu asking to connect to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantWifiHandlerTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theRestaurantNetworkOpensTheMenuWithItsId() {
        // Preferences are initialized before the handler is built, so the handler and the
        // notification it posts start from set-up preferences.
        AppPrefs.initialize(context);
        RestaurantWifiHandler handler = new RestaurantWifiHandler(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler.onNetworkConnected(7);
        // The notification's content intent is a PendingIntent, and Robolectric's shadow returns
        // the Intent it was made from, so its component and extras can be read back.
        Intent intent = shadowOf(shadowOf(manager).getNotification(1004).contentIntent).getSavedIntent();
        assertEquals(MenuListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isWifiAvailable", false));
        // The default of -1 makes a missing extra fail this check instead of matching some other
        // id.
        assertEquals(7, intent.getIntExtra("networkId", -1));
    }
}
