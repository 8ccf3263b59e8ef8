/*
 * Robolectric tests of the menu screen when it is reached the way the restaurant selection reaches
 * it. In open(), OrderLoadTask runs on a plain host activity, and MenuListActivity is then built
 * from the intent that the task started. The tests drive the More list by the text of each row's
 * title and answer dialogs with their positive button. They then check notifications, stub-server
 * tables, toasts and banner text. The teardown turns completed shares off and sets the test flag
 * back to "N", so the next test starts without either.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.share.widget.ShareButton;
import com.imenu4u.us.masterapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.account.RestaurantOrders;
import app.async.Background;
import app.database.FreshDatabase;
import app.model.MenuItem2;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * The menu of a restaurant chosen in the restaurant selection: its banners and its More tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuListActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void sharesCancelAndTestModeEnds() {
        ShareButton.setCompleteShares(false);
        new AppSettings(app).setTestFlag("N");
    }

    /**
     * Runs before each test, so AppPrefs is initialized with the application before open() builds
     * any activity.
     */
    @Before
    public void prefsReady() {
        AppPrefs.initialize(app);
    }

    /** Chooses Luigi's Trattoria as the restaurant selection does, and opens the menu it loads. */
    private MenuListActivity openLuigis() {
        return open(1, "Luigi's Trattoria");
    }

    /** Chooses the restaurant as the restaurant selection does, and opens the menu it loads. */
    private MenuListActivity open(int id, String name) {
        // The task needs a host activity, and its shadow records the activity the task starts.
        Activity selection = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem2 restaurant = new MenuItem2();
        restaurant.setId(id);
        restaurant.setOrgId(2);
        restaurant.setName(name);
        // No coupon is passed here; OrderLoadTaskTest covers the case with one.
        new OrderLoadTask(selection, false, restaurant, true, null).execute();
        // The task's work has to finish first, because getNextStartedActivity returns null until
        // something has been started.
        background.settle();
        Intent next = shadowOf(selection).getNextStartedActivity();
        // Building the menu from that exact intent keeps every extra the task put in it. The
        // second settle lets the menu's own loading finish.
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class, next).setup().get();
        background.settle();
        return menu;
    }

    /**
     * Each row is a fresh view built by the adapter, and the match is on the exact title text.
     * After the click, idling the main looper runs posted work, such as showing a dialog, so
     * answerYes can find that dialog. Throws if no row shows the title.
     */
    private static void clickMoreRow(MenuListActivity menu, String title) {
        ListView rows = menu.findViewById(R.id.listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.txtMoreMenuTitle)).getText().toString().equals(title)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no More row " + title);
    }

    /**
     * Presses Yes on the most recently shown dialog, so it has to come after the click that opened
     * it. The cast fails if that dialog is not an androidx AlertDialog.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(LinearLayout strip, int index) {
        return ((TextView) strip.getChildAt(index)).getText().toString();
    }

    /** J05: Wi-Fi coming on offers the restaurant's Wi-Fi on a fresh install, not once More has it off; with it on, joining the restaurant's network prompts to connect to it, and a restaurant chosen later is offered too. */
    @Test
    public void theRestaurantWifiPromptsToConnectWhileMoreHasItOn() {
        MenuListActivity menu = openLuigis();
        // Two broadcasts are prepared. connected is a network-state change carrying a connected
        // Wi-Fi NetworkInfo and a WifiInfo with the SSID and the id returned by addNetwork. wifiOn
        // is a Wi-Fi state change to WIFI_STATE_ENABLED.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration keeps the SSID in double quotes, while WifiInfo and ScanResult below
        // use it without quotes.
        saved.SSID = "\"Luigis-Guest\"";
        int networkId = wifi.addNetwork(saved);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("Luigis-Guest");
        shadowOf(joined).setNetworkId(networkId);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, joined);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ScanResult inRange = new ScanResult();
        inRange.SSID = "Luigis-Guest";
        shadowOf(wifi).setScanResults(List.of(inRange));
        Intent wifiOn = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        app.sendBroadcast(wifiOn);
        background.settle();
        // On a fresh install the switch has never been turned off, so Wi-Fi coming on with the
        // network in range posts notification 1004.
        assertNotNull(shadowOf(notifications).getNotification(1004));
        // Clearing all notifications means later checks see only what the later broadcasts post.
        notifications.cancelAll();
        menu.showMoreOptions();
        background.settle();

        // First toggle, confirmed with Yes, turns the option off. After that, neither the
        // connected broadcast nor wifiOn posts 1004.
        clickMoreRow(menu, "WIFI(ON)");
        answerYes();
        app.sendBroadcast(connected);
        app.sendBroadcast(wifiOn);
        background.settle();
        assertNull(shadowOf(notifications).getNotification(1004));

        // Second toggle turns the option back on, and now the connected broadcast alone posts
        // 1004.
        clickMoreRow(menu, "WIFI(ON)");
        answerYes();
        app.sendBroadcast(connected);
        background.settle();
        // The notification's PendingIntent holds the intent it would launch. Building
        // MenuListActivity from that intent shows the connect question, and Yes enables the saved
        // network.
        Intent prompt = shadowOf(shadowOf(notifications).getNotification(1004).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MenuListActivity.class, prompt).setup();
        assertEquals("Connect to the restaurant's Wi-Fi?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answerYes();
        // The Pair's first value is the network id that was passed when the network was enabled.
        assertEquals(networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // Saffron House, chosen only after the switch was turned back on, is offered too.
        notifications.cancelAll();
        // The stub server's config for "2" turns the Wi-Fi feature on with another SSID, and the
        // scan result is renamed to match it. The offer therefore follows the restaurant opened
        // last.
        server.server.backend().config("2").put("FEATURE_WIFI", "Y");
        server.server.backend().config("2").put("WIFI_SSID", "Saffron-Guest");
        open(2, "Saffron House");
        inRange.SSID = "Saffron-Guest";
        app.sendBroadcast(wifiOn);
        background.settle();
        assertNotNull(shadowOf(notifications).getNotification(1004));
    }

    /** J63: More's share row shares the restaurant on Facebook, and the share is reported. */
    @Test
    public void aShareFromMoreReachesTheServer() {
        // Signing in gives the share a customer, which the server row records as "101".
        server.signIn();
        MenuListActivity menu = openLuigis();
        menu.showMoreOptions();
        background.settle();
        // Set only after the menu is open, so the share completes rather than being cancelled. The
        // @After hook turns it back off.
        ShareButton.setCompleteShares(true);

        clickMoreRow(menu, "Share about us on Facebook");
        // The row opens a dialog that holds the share button. Settling after the click lets the
        // report reach the stub server before its table is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareFacebookButton).performClick();
        background.settle();

        List<Map<String, String>> shares = server.server.backend().table("shares");
        assertEquals(1, shares.size());
        assertEquals("101", shares.get(0).get("customerId"));
        assertEquals("SS", shares.get(0).get("source"));
        // The expected toast ends with a space and is matched exactly.
        assertEquals("SampleDiner Link shared successfully ", ShadowToast.getTextOfLatestToast());
    }

    /** J64: the test-mode notice and the server's banners show above the menu; a sync refreshes them. */
    @Test
    public void bannersShowAboveTheMenuAndASyncRefreshesThem() {
        // Test flag "Y" puts the test-mode notice first, ahead of the server's one banner, which
        // makes two children.
        new AppSettings(app).setTestFlag("Y");
        MenuListActivity menu = openLuigis();
        LinearLayout banners = menu.findViewById(R.id.layoutBanners);
        assertEquals(2, banners.getChildCount());
        assertEquals("Coming Soon !!!\nApp is running in test mode and not ready to take real orders.", text(banners, 0));
        assertEquals("Pizza Tuesday\nTwo pizzas for the price of one every Tuesday.", text(banners, 1));
        // The offers' count is on the Offers tab, not on More.
        LinearLayout bar = (LinearLayout) ((ViewGroup) menu.findViewById(R.id.bottom_navigation)).getChildAt(0);
        assertEquals("Offers (1)", text(bar, 2));
        assertEquals("More", text(bar, 3));

        // After the stub banner row is edited and syncBanners runs, the same layout that was read
        // before the sync shows the new title at index 1 with an unchanged description.
        server.server.backend().table("banners").get(0).put("title", "Pasta Wednesday");
        new RestaurantOrders(app).syncBanners();
        background.settle();
        assertEquals("Pasta Wednesday\nTwo pizzas for the price of one every Tuesday.", text(banners, 1));
    }
}
