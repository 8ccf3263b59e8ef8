/*
 * Tests how settings fetched from the stub server change what the app shows: checkout amounts, the
 * More menu's rows and the update prompt. Each test pulls payment settings or restaurant data from
 * the server into the fresh database, saves a restaurant id and builds local orders or menu items.
 * It then opens the checkout, a More menu fragment or the selection screen and reads the result
 * from views or the latest alert dialog. Only the main looper is idled, because this class has no
 * Background rule.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.account.MenuRepo;
import app.account.MenuSyncManager;
import app.account.OrderItemService;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.MoreMenuItem;
import app.model.Order;
import app.model.OrderDetail;
import app.service.StubServerRule;
import app.session.AppPrefs;
import com.imenu4u.us.masterapp.R;

/**
 * The restaurant's settings as the server sends them: its currency, its feature switches and the
 * app's newest version.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantSettingsTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstStart() {
        // Prepares AppPrefs before any settings are read or saved.
        AppPrefs.initialize(app);
    }

    @Test
    public void amountsReadTheRestaurantsCurrencyAndTheCheckoutSummaryOpens() {
        // Payment settings, which carry the restaurant's currency, are fetched before the order
        // exists.
        new RestaurantSettingsService(app).getPaymentSettingsList(0);
        new AppSettings(app).saveRestaurantId(1);
        Order order = new Order();
        order.setRestaurantId(1);
        order.setOrderType("T");
        order.setOrderStatus("OIP");
        order.setTotalAmount(12f);
        // The order's id comes from addOrder, so the detail line below can point to it.
        order.setId(DatabaseProvider.getContainer(app).getFacilityDao().addOrder(order));
        OrderDetail line = new OrderDetail();
        line.setOrderId(order.getId());
        line.setMenuId(501);
        line.setQuantity(1);
        line.setPrice(12f);
        DatabaseProvider.getContainer(app).getOrderDetailDao().addOrderDetail(line);

        FinalizeOrderActivity checkout = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
        // showSummary is called directly and the main looper is idled so the totals are drawn.
        checkout.showSummary();
        shadowOf(Looper.getMainLooper()).idle();

        TextView total = checkout.findViewById(R.id.txtViewTotalBillAmount);
        // The order total of 12 is shown in the fetched currency as $12.00.
        assertEquals("$12.00", total.getText().toString());
    }

    @Test
    public void saffronHousesTipPlanAndServiceChargeReachItsCheckout() {
        new RestaurantSettingsService(app).getPaymentSettingsList(0);
        new AppSettings(app).saveRestaurantId(2);
        // Restaurant 2's data and menu are refreshed and loaded, then menu item 601 is added with
        // order type T and quantity 1, which gives the checkout its tip plan, tax and service
        // charge.
        new RestaurantSync(app).refreshRestaurantData(2, true);
        new MenuRepo(app).loadMenu(0);
        new OrderItemService(app).addItem(new MenuRepo(app).getMenu(601, System.currentTimeMillis()), "T", 1);

        FinalizeOrderActivity checkout = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
        // A time slot one day ahead, 24 * 3600000 ms, is chosen before the tip choice is read.
        checkout.onTimeSlotChosen(System.currentTimeMillis() + 24 * 3600_000L);
        shadowOf(Looper.getMainLooper()).idle();
        // The default 15% tip is above the 10% plan, so it is the one chosen.
        assertTrue(checkout.findViewById(R.id.radioBtn15).isSelected());
        // Continue accepts the selected tip before the summary is built.
        checkout.findViewById(R.id.btnContinueOnTip).performClick();
        checkout.showSummary();
        // Tax is 6.5% of 15.00 = 0.975, shown as 0.97; the tip is 15% of 15.00 = 2.25; 10% of
        // 15.00 = 1.50, so the 2.00 minimum applies.
        shadowOf(Looper.getMainLooper()).idle();
        // 10% of the order is below the $2.00 minimum charge.
        assertEquals("$2.00", ((TextView) checkout.findViewById(R.id.txtViewCustServiceCharges)).getText().toString());
        // 15.00 + 0.97 tax (6.5%) + 2.25 tip + 2.00 service charge
        assertEquals("$20.22", ((TextView) checkout.findViewById(R.id.txtViewTotalBillAmount)).getText().toString());
    }

    @Test
    public void moreShowsTheRowsRestaurantOneSwitchesOnAndHidesThemForRestaurantTwo() {
        // The More menu titles that restaurant 1's feature switches turn on.
        List<String> switched = Arrays.asList("Gift Card/Credit", "Buy Voucher", "Gift A Meal", "Refer A Friend",
                "Share about us on Facebook", "Feedback", "WIFI(ON)");
        // All seven rows appear for restaurant 1, and its Wi-Fi name is saved to the preferences.
        assertTrue(moreRows(1).containsAll(switched));
        assertEquals("Luigis-Guest", AppSettings.getPrefs(app).getWifiSsid());

        List<String> rows = moreRows(2);
        // retainAll keeps only the switched titles restaurant 2 still shows, so an empty result
        // means it hides every one of them.
        rows.retainAll(switched);
        assertEquals(new ArrayList<String>(), rows);
    }

    /**
     * Saves and refreshes the given restaurant, then hosts a new MoreMenuFragment in a bare
     * FragmentActivity. The fragment is committed with commitNow so its list is built before it is
     * read, and the row titles are returned in adapter order.
     */
    private List<String> moreRows(int restaurantId) {
        new AppSettings(app).saveRestaurantId(restaurantId);
        new RestaurantSync(app).refreshRestaurantData(restaurantId, true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreMenuFragment()).commitNow();
        ListView list = host.findViewById(R.id.listview);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MoreMenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void theUpdatePromptShowsOnlyWhenTheServersVersionIsAboveTheApps() {
        // With the version data as first fetched, opening the screen leaves no alert dialog.
        new MenuSyncManager(app).fetchItemsFromServer(null, 0);
        Robolectric.buildActivity(RestaurantSelectionActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising forceUpgradeVersionCode to 2 on every restaurant and fetching again makes a
        // second screen show the update prompt with the lead_update_message text.
        for (Map<String, String> restaurant : server.server.backend().table("restaurants")) {
            restaurant.put("forceUpgradeVersionCode", "2");
        }
        new MenuSyncManager(app).fetchItemsFromServer(null, 0);
        Robolectric.buildActivity(RestaurantSelectionActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.lead_update_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
