/*
 * Checks FeedbackDao's sync helpers. An update reports how many rows it changed, so 0 tells the
 * caller to insert instead. The newest modification time is kept per restaurant and is 0 when
 * there is none.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.FreshDatabase;
import app.model.Feedback;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/**
	 * Only the id, restaurant and modification time matter to the calls tested here.
	 */
	private Feedback feedback(int id, int restaurantId, long modified) {
		Feedback feedback = new Feedback();
		feedback.setFeedbackId(id);
		feedback.setRestaurantId(restaurantId);
		feedback.setLastModifiedTime(modified);
		return feedback;
	}

	/** Sync updates a known review and inserts only when nothing was updated. */
	@Test
	public void reviewsAreUpsertedByIdAndSyncStartsFromTheNewest() {
		FeedbackDao dao = db.container().getFeedbackDao();
		// With no reviews stored, the sync start time is 0.
		assertEquals(0L, dao.getLastModifiedTime(9));
		// Review 1 is not stored yet, so no row is updated and 0 comes back; this is the case that
		// leads to an insert.
		assertEquals(0, dao.updateFeedback(feedback(1, 9, 100)));
		dao.insertFeedback(feedback(1, 9, 100));
		// Restaurant 8's later time, 900, must not leak into restaurant 9's result.
		dao.insertFeedback(feedback(2, 8, 900));
		assertEquals(1, dao.updateFeedback(feedback(1, 9, 300)));
		// After the update, restaurant 9's newest time is 300, not the 100 it was inserted with.
		assertEquals(300L, dao.getLastModifiedTime(9));
	}
}
