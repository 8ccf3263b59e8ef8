/*
 * Checks CouponDao against the database that the FreshDatabase rule supplies for each test.
 * Schedule slots are read back for one restaurant and day, with the earlier start hour first, and
 * are then deleted for one restaurant only. A coupon's in-use flag is cleared by releaseCoupon.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.AppDatabase;
import app.database.FreshDatabase;
import app.model.ScheduleSlot;

@RunWith(RobolectricTestRunner.class)
public class CouponDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/**
	 * Builds a slot from only the four columns that the queries below filter and sort on.
	 */
	private ScheduleSlot slot(int slotId, int restaurantId, int dayId, int startHour) {
		ScheduleSlot slot = new ScheduleSlot();
		slot.setSlotId(slotId);
		slot.setRestaurantId(restaurantId);
		slot.setDayId(dayId);
		slot.setStartHour(startHour);
		return slot;
	}

	@Test
	public void slotsAreKeptPerRestaurantAndDay() {
		CouponDao dao = db.container().getCouponDao();
		dao.insert(slot(1, 9, 2, 17));
		dao.insert(slot(2, 9, 2, 11));
		dao.insert(slot(3, 9, 3, 11));
		dao.insert(slot(4, 8, 2, 11));
		// Slots 1 and 2 are both restaurant 9 on day 2, and slot 2 starts at 11 against slot 1's
		// 17, so it comes first; slot 3 (day 3) and slot 4 (restaurant 8) are left out.
		assertEquals(2, dao.getSlots(9, 2).get(0).getSlotId());
		assertEquals(2, dao.getSlots(9, 2).size());
		dao.deleteByRestaurant(9);
		assertEquals(0, dao.getSlots(9, 2).size());
		assertEquals(1, dao.getSlots(8, 2).size());

		// The coupon row is written with raw SQL so that only releaseCoupon's effect is under
		// test, and it is read back the same way.
		AppDatabase.getDatabase().execSQL("INSERT INTO COUPON_MASTER (COUPON_ID, IN_USE) VALUES (21, 'Y')");
		dao.releaseCoupon(21);
		Cursor cursor = AppDatabase.getDatabase().rawQuery("SELECT IN_USE FROM COUPON_MASTER WHERE COUPON_ID=21", null);
		// A fresh cursor sits before the first row, so getString would fail without this move.
		cursor.moveToFirst();
		assertEquals("N", cursor.getString(0));
		cursor.close();
	}
}
