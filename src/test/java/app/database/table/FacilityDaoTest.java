/*
 * Exercises FacilityDao together with the order line and line-option DAOs on one shared database.
 * The first test stores a cart, a line and an option, and reads them back through the joins that
 * add the menu item and option names. The second test gives a local order a server id and then
 * updates, finds, counts and removes it by either id. It also shows a repeated delay notice being
 * reported only once.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.database.FreshDatabase;
import app.model.OptionItem;
import app.model.Order;
import app.model.OrderDetail;

@RunWith(RobolectricTestRunner.class)
public class FacilityDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/** A cart stored with a line and an option reads back with the menu names the joins add. */
	@Test
	public void cartWithLinesAndOptionsRoundTrips() {
		AppDatabase container = db.container();
		SQLiteDatabase sql = AppDatabase.getDatabase();
		// Menu rows are seeded with raw SQL because the name columns checked below come only from
		// joins against these tables.
		sql.execSQL("INSERT INTO MENUITEM_MASTER (MENU_ID, CATEGORY_ID, SHORT_DESC) VALUES (12, 3, 'Pad Thai')");
		sql.execSQL("INSERT INTO MENUITEM_OPTION_MASTER (MENU_OPTION_ID, OPTION_DESC, OPTION_NAME1) VALUES (5, 'Spice', 'Hot')");

		Order cart = new Order();
		// The status OIP set here is what getOrder searches on below.
		cart.setOrderStatus("OIP");
		cart.setRestaurantId(9);
		cart.setOrderType("T");
		cart.setExpDelivery(5000L);
		cart.setDelDistance(2.5);
		// addOrder returns the local id, which the line takes as its order id.
		int orderId = container.getOrderDao().addOrder(cart);
		OrderDetail line = new OrderDetail();
		line.setOrderId(orderId);
		line.setMenuId(12);
		line.setQuantity(2);
		line.setPrice(8.5f);
		// The returned line id links the option to this line.
		int lineId = container.getOrderDetailDao().addOrderDetail(line);
		OptionItem option = new OptionItem();
		option.setOrderDetailId(lineId);
		option.setGroupId(5);
		option.setName("Hot");
		option.setPrice(1.5f);
		option.setLabel("Spice");
		container.getOrderDetailOptionDao().addOption(option);

		// The open cart is located from status OIP and restaurant 9, with -1 and false passed for
		// the other arguments.
		Order open = container.getFacilityDao().getOrder(-1, "OIP", -1, false, 9);
		assertEquals(orderId, open.getId());
		assertEquals("T", open.getOrderType());
		assertEquals(5000L, open.getExpDelivery());
		// Distance is a double, so it is compared with a small tolerance.
		assertEquals(2.5, open.getDelDistance(), 0.001);
		// SHORT_DESC reaches the line through the join with MENUITEM_MASTER seeded above.
		ArrayList<OrderDetail> lines = container.getOrderDetailDao().getOrderDetailsWithNames(orderId);
		assertEquals("Pad Thai", lines.get(0).getShortDesc());
		assertEquals(2f, lines.get(0).getQuantity(), 0f);
		ArrayList<OptionItem> options = container.getOrderDetailOptionDao().getOptions(lines.get(0).getId(), true);
		assertEquals("Hot", options.get(0).getName());
		assertEquals("Spice", options.get(0).getLabel());
	}

	@Test
	public void placedOrderIsTrackedByItsServerId() {
		FacilityDao dao = db.container().getFacilityDao();
		Order order = new Order();
		order.setOrderStatus("OIP");
		order.setRestaurantId(9);
		int localId = dao.addOrder(order);
		// Gives local order localId the server id 501; later calls can then name it either way.
		dao.updateOrderIds(501, localId, 77, 1000L);
		// Here the order is addressed by local id, with 0 for the server id.
		dao.updateStatus(localId, 0, "OP");
		// a push names the order by its server id only
		dao.updateStatus(0, 501, "OPR");
		// The status set through the server id is visible when the order is found by that id.
		assertEquals("OPR", dao.findOrder(0, null, 501, false, 0).getOrderStatus());
		assertEquals(1, dao.getOrders(9, true, false, false).size());
		assertEquals(0, dao.getOrders(9, false, false, true).size());
		assertEquals(1, dao.countOrder(dao.findOrder(localId, null, 0, false, 0)));

		// the same delay notified twice is reported once
		assertEquals(1, dao.getDelayCount(501, 15));
		// The same order and delay value a second time gives -1 instead of 1.
		assertEquals(-1, dao.getDelayCount(501, 15));
		// OrderDao reads the same table as FacilityDao, so it sees this one order for restaurant
		// 9.
		assertEquals(1, db.container().getOrderDao().getOrders(9).size());

		dao.removeOrder(0, localId);
		// Once removed, the lookup by local id gives null rather than an empty order.
		assertNull(dao.findOrder(localId, null, 0, false, 0));
	}
}
