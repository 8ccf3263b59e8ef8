/*
 * Checks that the lines of a past server order are copied into a new local order with their menu
 * names and chosen options. The setup saves restaurant 1 and loads its menu so that copied lines
 * such as menu 501 carry names. The second half changes the past order on the server and copies it
 * again into another local order.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.OptionItem;
import app.model.Order;
import app.model.OrderDetail;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class OrderItemServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void atLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
        new MenuRepo(context).loadMenu(0);
    }

    @Test
    public void aPastOrdersLinesAreCopiedIntoANewOrder() {
        Order order = new Order();
        order.setRestaurantId(1);
        // addOrder returns the new local id, and that order is the target of the copy.
        int newOrderId = DatabaseProvider.getContainer(context).getFacilityDao().addOrder(order);
        OrderItemService service = new OrderItemService(context);

        // Copies server order 9001 into the new local order. The call must report true.
        assertTrue(service.loadOrderItemsFromServer(9001, newOrderId, 1));

        ArrayList<OrderDetail> lines = service.getOrderItemList(newOrderId);
        assertEquals(2, lines.size());
        // The call does not fix the order of the lines, so the line for menu 501 is taken from
        // whichever position holds it.
        OrderDetail pizza = lines.get(0).getMenuId() == 501 ? lines.get(0) : lines.get(1);
        assertEquals("Margherita Pizza", pizza.getMenuName());
        // Options are looked up by the local id of the copied line, so the copy must also create
        // option rows tied to that new line.
        ArrayList<OptionItem> options = DatabaseProvider.getContainer(context).getOrderDetailOptionDao().getOptions(pizza.getId(), false);
        assertEquals("Extra Cheese", options.get(0).getName());
        assertEquals("Toppings", options.get(0).getLabel());

        // Lines without price labels or actual values are copied too.
        Map<String, String> past = rule.server.backend().table("orders").get(0);
        // The first row of the backend's orders table is edited in place before the second copy.
        // Its price labels become "~" and its actual values become empty.
        past.put("priceLabels", "~");
        past.put("actualValues", "");
        // Adding the same Order again gives a separate local id, so the second copy goes into an
        // empty order.
        int againId = DatabaseProvider.getContainer(context).getFacilityDao().addOrder(order);
        assertTrue(service.loadOrderItemsFromServer(9001, againId, 1));
        assertEquals(2, service.getOrderItemList(againId).size());
    }
}
