/*
 * Checks RestaurantDao's list of restaurants and the per-user figures kept beside it. Items are
 * found by id, by text in the name ignoring case, and by cuisines that must match a listed cuisine
 * exactly. deleteRecords clears the user's figures, such as review counts, and keeps the list,
 * which only deleteItems empties.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.database.FreshDatabase;
import app.model.MenuItem2;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/**
	 * Each restaurant lists its cuisines as one comma-separated string, and all are in the same
	 * city.
	 */
	private MenuItem2 restaurant(int id, String name, String cuisines) {
		MenuItem2 item = new MenuItem2();
		item.setId(id);
		item.setName(name);
		item.setCuisines(cuisines);
		item.setCity("Springfield");
		return item;
	}

	@Test
	public void restaurantListIsSearchedByTextAndCuisine() {
		RestaurantDao dao = db.container().getRestaurantDao();
		// insertItem returns the id it stored the restaurant under.
		assertEquals(4, dao.insertItem(restaurant(4, "Thai Garden", "Thai, South Indian")));
		dao.insertItem(restaurant(5, "Pasta Corner", "Italian"));

		// A non-zero first argument looks the restaurant up by id alone.
		assertEquals("Pasta Corner", dao.queryItems(5, null, null, null, null).get(0).getName());
		// Lower-case "garden" still matches Thai Garden.
		assertEquals(1, dao.queryItems(0, "garden", null, null, null).size());
		// a filter cuisine must be one of the listed cuisines, not part of one
		assertEquals(4, dao.queryItems(0, null, null, new HashSet<String>(Arrays.asList("South Indian")), null).get(0).getId());
		// "Indian" is only part of "South Indian", so nothing matches.
		assertEquals(0, dao.queryItems(0, null, null, new HashSet<String>(Arrays.asList("Indian")), null).size());
		// findByName also ignores case.
		assertEquals(1, dao.findByName("pasta corner").size());
		assertEquals("Thai Garden", dao.getIdNameMap().get(4));

		dao.updateReviewCount(4, 1000L, 12);
		// The count of 12 given to updateReviewCount is the one read back.
		assertEquals(12, dao.getCount(4));
		// logging out forgets the user's figures but keeps the list
		dao.deleteRecords();
		assertEquals(0, dao.getCount(4));
		// The restaurant list is still there after deleteRecords.
		assertTrue(dao.hasData());
		dao.deleteItems();
		assertFalse(dao.hasData());
	}
}
