/*
 * Checks OrderStore's handling of banners and notifications for restaurant 9. Banners keep the ids
 * they are given and are shown only while the query time lies between their start and end, with
 * the lower priority number first. A notification inserted with id 0 is given a new id above every
 * id already stored. Rows can be updated in place, tested for and removed by id.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.FreshDatabase;
import app.model.OrderItem;

@RunWith(RobolectricTestRunner.class)
public class OrderStoreTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/**
	 * All items belong to restaurant 9; the title t<id> lets the ordering assertions name the row
	 * they see.
	 */
	private OrderItem item(int id, String type, int priority, long start, long end) {
		OrderItem item = new OrderItem();
		item.setId(id);
		item.setType(type);
		item.setRestaurantId(9);
		item.setPriority(priority);
		item.setStartTime(start);
		item.setEndTime(end);
		item.setTitle("t" + id);
		return item;
	}

	@Test
	public void bannersShowWithinTheirWindowAndNotificationsGetNewIds() {
		OrderStore store = db.container().getOrderStore();
		// A banner keeps the id it was given, and insert returns it.
		assertEquals(31, store.insert(item(31, "NB", 2, 100, 200)));
		store.insert(item(32, "NB", 1, 100, 300));
		store.insert(item(33, "NB", 1, 250, 300));
		// The NO item comes in with id 0 and is given an id beyond the banners' 31–33.
		int notificationId = store.insert(item(0, "NO", 0, 0, 0));
		assertTrue(notificationId > 33);

		// At time 150, banners 31 (100–200) and 32 (100–300) are showing, while 33 only starts at
		// 250.
		assertEquals(2, store.count(9, 150));
		// Banner 32, with priority 1, comes before banner 31, with priority 2.
		assertEquals("t32", store.getBanners(9, 150).get(0).getTitle());
		OrderItem changed = item(31, "NB", 2, 100, 200);
		changed.setTitle("new");
		store.update(changed);
		// The title changes on banner 31 in place, and the row keeps its second position.
		assertEquals("new", store.getBanners(9, 150).get(1).getTitle());
		assertTrue(store.exists(31));
		// remove takes the id as a string.
		store.remove("31");
		assertFalse(store.exists(31));
	}
}
