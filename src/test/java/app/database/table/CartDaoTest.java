/*
 * Checks CartDao's set of restaurant ids. Adding an id twice keeps one copy, changing a cart's
 * order leaves the ids alone, and removing an id or clearing the cart shrinks the set.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.database.FreshDatabase;

@RunWith(RobolectricTestRunner.class)
public class CartDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	@Test
	public void cartHoldsEachRestaurantOnce() {
		CartDao dao = db.container().getCartDao();
		dao.add(4);
		dao.add(4);
		dao.add(9);
		dao.updateCartOrder(9, "OD");
		// The ids are compared as sets, so their order does not matter.
		assertEquals(new HashSet<Integer>(Arrays.asList(4, 9)), dao.getIds());
		dao.removeById(9);
		assertEquals(new HashSet<Integer>(Arrays.asList(4)), dao.getIds());
		dao.clear();
		assertTrue(dao.getIds().isEmpty());
	}
}
