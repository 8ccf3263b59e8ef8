/*
 * Checks order placement end to end against the rule's server. The order is sent, its server id is
 * stored on the local Order, and a history sync brings back server orders the device did not have.
 * Referral, slot limits, closures and checkout credit all change the outcome. The setup signs in
 * person 101 at restaurant 1 and downloads the payment settings first, because the settings test
 * shows they hold the close text and the slot count that these tests expect placeOrder to apply.
 * placeOrder returns a string array: "Y" or "N" first, then the refusal message.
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

import java.util.List;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.Order;
import app.model.OrderDetail;
import app.service.StubServerRule;
import app.session.AppPrefs;
import base.common.app.data.service.DiscountHelper;
import lib.shared.core.app.service.GiftCardHistoryService;

/**
 * Credit put on an order at checkout is paid from the user's store credit, or from the gift card
 * chosen for it, when the order is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveLogin(101, "ada@example.com", "secret1", "N");
        new AppSettings(context).saveRestaurantId(1);
        new RestaurantSettingsService(context).getPaymentSettingsList(0);
    }

    /**
     * Each call adds a new local order for restaurant 1 with one line of menu 501 at 12.00. The
     * total of 12.96 is 12 plus the 8 percent tax in restaurant 1's settings.
     */
    private Order pizzaOrder() {
        Order order = new Order();
        order.setRestaurantId(1);
        order.setOrderType("T");
        order.setTotalAmount(12.96f);
        // The local id must be set before the line is built, because the line stores it as its
        // order id.
        order.setId(DatabaseProvider.getContainer(context).getFacilityDao().addOrder(order));
        OrderDetail line = new OrderDetail();
        line.setOrderId(order.getId());
        line.setMenuId(501);
        line.setQuantity(1);
        line.setPrice(12f);
        DatabaseProvider.getContainer(context).getOrderDetailDao().addOrderDetail(line);
        return order;
    }

    @Test
    public void aPlacedOrderIsStoredOnTheServerAndComesBackInTheHistory() {
        OrderManager manager = new OrderManager(context);
        Order order = pizzaOrder();

        assertEquals("Y", manager.placeOrder(order, false)[0]);

        List<Map<String, String>> orders = rule.server.backend().table("orders");
        // placeOrder writes the server's id back onto the order. The last server row must carry
        // that id and the single menu id "501", and the status read for it must be "OP".
        assertEquals(String.valueOf(order.getServerOrderId()), orders.get(orders.size() - 1).get("serverOrderId"));
        assertEquals("501", orders.get(orders.size() - 1).get("menuIds"));
        assertEquals("OP", manager.getOrderStatus(order.getServerOrderId()));
        // The history brings the order placed earlier (9001), which this device did not have.
        assertTrue(manager.fetchOrderHistory(false));
        Order past = new Order();
        past.setServerOrderId(9001);
        // countOrder matches on the server order id here, so 1 means exactly one local row for
        // order 9001.
        assertEquals(1, DatabaseProvider.getContainer(context).getFacilityDao().countOrder(past));

        // Ben, whom Ada referred, is told of a referral credit on his first order, and has it; Ada earns hers.
        new AppSettings(context).saveLogin(102, "ben@example.com", "secret2", "N");
        Order first = pizzaOrder();
        manager.placeOrder(first, false);
        assertEquals(5, first.getReferralCreditAmount());
        assertEquals(5f, new CreditService(context).getCredits().get(-1).get(0).getAmount(), 0.001f);
        List<Map<String, String>> credits = rule.server.backend().table("credits");
        assertEquals("101", credits.get(credits.size() - 1).get("personId"));
    }

    @Test
    public void aClosedRestaurantOrAFullSlotRefusesTheOrder() {
        // Restaurant 2's settings hold a close text, so an order there returns "N" with that text
        // as the message.
        new AppSettings(context).saveRestaurantId(2);
        String[] result = new OrderManager(context).placeOrder(pizzaOrder(), false);

        assertEquals("N", result[0]);
        assertEquals("Closed for renovation until next week.", result[1]);

        // Luigi's takes 3 orders a slot.
        new AppSettings(context).saveRestaurantId(1);
        // Four orders are placed for the same delivery time against a limit of 3 per slot. The
        // first three fit and the fourth is refused, and result keeps only the last answer.
        for (int i = 0; i < 4; i++) {
            Order order = pizzaOrder();
            order.setExpDelivery(4102444800000L);
            result = new OrderManager(context).placeOrder(order, false);
        }
        assertEquals("This time is fully booked. Please choose another time.", result[1]);
    }

    @Test
    public void creditOnTheOrderIsTakenFromTheUsersCreditOrTheGiftCard() {
        OrderManager manager = new OrderManager(context);
        Order order = pizzaOrder();
        // A credit of 5 is put on the order. With an empty gift card code it is paid from the
        // user's credit at restaurant 1, so key 1 of getCredits() goes from 7.50 - 5 to 2.50.
        new DiscountHelper(context).applyDiscount(order, 5f);
        manager.setGiftCardCode("");
        assertEquals("Y", manager.placeOrder(order, false)[0]);
        // 7.50 was left of the restaurant's credit.
        assertEquals(2.5f, new CreditService(context).getCredits().get(1).get(0).getAvailableBalance(), 0.001f);

        Order second = pizzaOrder();
        new DiscountHelper(context).applyDiscount(second, 10f);
        // The gift card code stays set on the manager for later orders. That is why the third
        // order sets it back to "" to draw from the user's credit again.
        manager.setGiftCardCode("GC1001");
        assertEquals("Y", manager.placeOrder(second, false)[0]);
        // After 10 is paid from card GC1001, its history total is expected to be 28.
        assertEquals(28f, new GiftCardHistoryService(context).fetchHistory("GC1001").getTotalAmount(), 0.001f);

        // More credit than is left is refused.
        Order third = pizzaOrder();
        // This order asks for 10 while only 2.50 of the user's credit remains, so placeOrder
        // refuses it with the credit message.
        new DiscountHelper(context).applyDiscount(third, 10f);
        manager.setGiftCardCode("");
        assertEquals("Your credit is not enough for this order.", manager.placeOrder(third, false)[1]);
    }
}
