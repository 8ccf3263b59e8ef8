/*
 * Tests the My Orders list. An order placed on this device shows at once, and the orders the
 * server keeps join the list after a background refresh. AsyncTask work goes to a
 * PausedExecutorService, so nothing queued runs until background.runAll(). Checking the list
 * before and after that call separates local rows from server rows. Idling the main looper
 * afterwards delivers the tasks' results to the list.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.account.AppSettings;
import app.account.OrderManager;
import app.account.RestaurantSettingsService;
import app.database.DatabaseProvider;
import app.model.Order;
import app.model.OrderDetail;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queued AsyncTask work waits here until runAll. runTasksOnDemand installs it before each
     * test.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void runTasksOnDemand() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private String rowText(ListView orders, int position, int id) {
        return ((TextView) orders.getAdapter().getView(position, null, orders).findViewById(id)).getText().toString();
    }

    /**
     * A logged-in customer sees the order just placed and the orders the server keeps for them,
     * each by the order number the restaurant uses, with its status in words.
     */
    @Test
    public void ordersShowTheirDisplayNumberAndStatus() {
        server.signIn();
        // A saved restaurant and a request for its payment settings come before an order is placed
        // for it.
        new AppSettings(app).saveRestaurantId(1);
        new RestaurantSettingsService(app).getPaymentSettingsList(0);
        Order order = new Order();
        order.setRestaurantId(1);
        order.setOrderType("T");
        order.setTotalAmount(12.96f);
        // The id returned by addOrder becomes the order's id, and the detail line below refers to
        // it.
        order.setId(DatabaseProvider.getContainer(app).getFacilityDao().addOrder(order));
        OrderDetail line = new OrderDetail();
        line.setOrderId(order.getId());
        line.setMenuId(501);
        line.setQuantity(1);
        line.setPrice(12f);
        DatabaseProvider.getContainer(app).getOrderDetailDao().addOrderDetail(line);
        // The test expects "Y" as the first element when placing goes through.
        assertEquals("Y", new OrderManager(app).placeOrder(order, false)[0]);

        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        ListView orders = activity.findViewById(R.id.listViewOrders);
        // Before runAll only the placed order is listed, with display number 1002 and status
        // Placed.
        assertEquals(1, orders.getCount());
        assertTrue(rowText(orders, 0, android.R.id.text1), rowText(orders, 0, android.R.id.text1).startsWith("Order Id 1002"));
        assertTrue(rowText(orders, 0, android.R.id.text2), rowText(orders, 0, android.R.id.text2).startsWith("Placed"));

        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // After the refresh the server's order 1001 is listed first with status Cancelled, making
        // two rows.
        assertEquals(2, orders.getCount());
        assertTrue(rowText(orders, 0, android.R.id.text1), rowText(orders, 0, android.R.id.text1).startsWith("Order Id 1001"));
        assertTrue(rowText(orders, 0, android.R.id.text2), rowText(orders, 0, android.R.id.text2).startsWith("Cancelled"));

        // The server's later status of a stored order shows when My Orders opens again.
        server.server.backend().table("orders").get(0).put("orderStatus", "OCF");
        orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get().findViewById(R.id.listViewOrders);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowText(orders, 0, android.R.id.text2), rowText(orders, 0, android.R.id.text2).startsWith("Confirmed"));
    }
}
