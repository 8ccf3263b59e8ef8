/*
 * Two tables share this class. Schedule slots are written one by one with insert, cleared per
 * restaurant, and read back by restaurant, optionally for one day id. Coupons are stored whole as
 * Gson JSON and rebuilt from that JSON by id or by code. holdCoupon and releaseCoupon flip their
 * IN_USE flag between 'Y' and 'N' without touching the stored data.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.Coupon;
import app.model.ScheduleSlot;

/**
 * Owns TIME_SLOT_MASTER, the schedule slots of each restaurant by day id, and COUPON_MASTER, the
 * restaurant's coupons (each stored whole in COUPON_DATA) with the flag telling whether an order
 * holds one.
 */
public class CouponDao extends BaseDao {

	public CouponDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// TIME_SLOT_MASTER has no key, so inserting the same slot twice keeps two rows; calling
		// deleteByRestaurant before inserting a restaurant's slots again keeps one copy of each.
		db.execSQL("CREATE TABLE TIME_SLOT_MASTER ("
				+ "SLOT_ID \t\t\t\t\tINTEGER,"
				+ "DAY_ID \t\t\t\t\tINTEGER,"
				+ "START_HOUR \t\t\t\tINTEGER,"
				+ "END_HOUR \t\t\t\t\tINTEGER,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "UPDATED_AT \t\t\t\tLONG)");
		// IN_USE gets its value only from this default and from the two flag methods; saveCoupon
		// never writes it.
		db.execSQL("CREATE TABLE COUPON_MASTER ("
				+ "COUPON_ID \t\t\t\tINTEGER PRIMARY KEY,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "COUPON_CODE \t\t\t\tTEXT,"
				+ "IN_USE \t\t\t\t\tTEXT DEFAULT 'N',"
				+ "COUPON_DATA \t\t\t\tTEXT)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The restaurant's slots for the day id, earliest start first; empty when there are none.
	 */
	public ArrayList<ScheduleSlot> getSlots(int restaurantId, int dayId) {
		Cursor cursor = null;
		ArrayList<ScheduleSlot> slots = new ArrayList<ScheduleSlot>();
		try {
			// Slots with the same START_HOUR come back in no set order, since only that column
			// sorts them.
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM TIME_SLOT_MASTER WHERE RESTAURANT_ID=? AND DAY_ID=? ORDER BY START_HOUR",
					new String[] { String.valueOf(restaurantId), String.valueOf(dayId) });
			while (cursor.moveToNext()) {
				ScheduleSlot slot = new ScheduleSlot();
				// Columns are looked up by name, so a different column order in createTable would
				// not break these reads.
				slot.setSlotId(cursor.getInt(cursor.getColumnIndex("SLOT_ID")));
				slot.setDayId(cursor.getInt(cursor.getColumnIndex("DAY_ID")));
				slot.setStartHour(cursor.getInt(cursor.getColumnIndex("START_HOUR")));
				slot.setEndHour(cursor.getInt(cursor.getColumnIndex("END_HOUR")));
				slot.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
				slot.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("UPDATED_AT")));
				slots.add(slot);
			}
		} finally {
			closeCursor(cursor);
		}
		return slots;
	}

	/**
	 * All slots of the restaurant, whatever their day id, earliest start first.
	 */
	public ArrayList<ScheduleSlot> getRestaurantSlots(int restaurantId) {
		Cursor cursor = null;
		ArrayList<ScheduleSlot> slots = new ArrayList<ScheduleSlot>();
		try {
			// This is the same read as getSlots without the day filter: slots of every day id come
			// back in one list, sorted by START_HOUR alone, so the days mix.
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM TIME_SLOT_MASTER WHERE RESTAURANT_ID=? ORDER BY START_HOUR",
					new String[] { String.valueOf(restaurantId) });
			while (cursor.moveToNext()) {
				ScheduleSlot slot = new ScheduleSlot();
				slot.setSlotId(cursor.getInt(cursor.getColumnIndex("SLOT_ID")));
				slot.setDayId(cursor.getInt(cursor.getColumnIndex("DAY_ID")));
				slot.setStartHour(cursor.getInt(cursor.getColumnIndex("START_HOUR")));
				slot.setEndHour(cursor.getInt(cursor.getColumnIndex("END_HOUR")));
				slot.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
				slot.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("UPDATED_AT")));
				slots.add(slot);
			}
		} finally {
			closeCursor(cursor);
		}
		return slots;
	}

	public void insert(ScheduleSlot slot) {
		ContentValues cv = new ContentValues();
		cv.put("SLOT_ID", slot.getSlotId());
		cv.put("DAY_ID", slot.getDayId());
		cv.put("START_HOUR", slot.getStartHour());
		cv.put("END_HOUR", slot.getEndHour());
		cv.put("RESTAURANT_ID", slot.getRestaurantId());
		cv.put("UPDATED_AT", slot.getUpdatedAt());
		// This goes through BaseDao.insert, so a failed insert is not reported to the caller.
		insert("TIME_SLOT_MASTER", cv);
	}

	public void deleteByRestaurant(int restaurantId) {
		// Every slot of the restaurant is removed, for all day ids; other restaurants keep theirs.
		AppDatabase.getDatabase().delete("TIME_SLOT_MASTER", "RESTAURANT_ID=?",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * Frees the coupon an order held, so it can be applied again.
	 */
	public void releaseCoupon(int couponId) {
		ContentValues cv = new ContentValues();
		cv.put("IN_USE", "N");
		AppDatabase.getDatabase().update("COUPON_MASTER", cv, "COUPON_ID=?",
				new String[] { String.valueOf(couponId) });
	}

	/**
	 * Stores the coupon, or replaces the stored one with the same id. Whether an order holds it is
	 * kept.
	 */
	public void saveCoupon(Coupon coupon) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_ID", coupon.getRestaurantId());
		cv.put("COUPON_CODE", coupon.getCouponCode());
		cv.put("COUPON_DATA", new Gson().toJson(coupon));
		// The update runs first. If a row with the id exists, it is rewritten and keeps its
		// IN_USE, so saving coupon 5 while it is held keeps 'Y'. If no row changes, the id is
		// added and a new row is inserted, which gets IN_USE 'N' from the column default.
		if (AppDatabase.getDatabase().update("COUPON_MASTER", cv, "COUPON_ID=?",
				new String[] { String.valueOf(coupon.getCouponId()) }) == 0) {
			cv.put("COUPON_ID", coupon.getCouponId());
			insert("COUPON_MASTER", cv);
		}
	}

	/**
	 * The stored coupon with the id, or null.
	 */
	public Coupon getCoupon(int couponId) {
		return readCoupon("SELECT COUPON_DATA FROM COUPON_MASTER WHERE COUPON_ID=?", String.valueOf(couponId));
	}

	/**
	 * The stored coupon with the code, compared without case, or null.
	 */
	public Coupon findCoupon(String couponCode) {
		// SQLite's UPPER folds only ASCII letters, so "save10" matches "SAVE10", but letters
		// outside ASCII must match exactly.
		return readCoupon("SELECT COUPON_DATA FROM COUPON_MASTER WHERE UPPER(COUPON_CODE)=UPPER(?)", couponCode);
	}

	private Coupon readCoupon(String sql, String arg) {
		Cursor cursor = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(sql, new String[] { arg });
			// No match makes moveToFirst false and a NULL COUPON_DATA also gives null. When
			// several rows match, such as two codes that are equal without case, the first row
			// returned is used.
			return cursor.moveToFirst() && !cursor.isNull(0) ? new Gson().fromJson(cursor.getString(0), Coupon.class) : null;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Marks the coupon as held by an order; releaseCoupon frees it.
	 */
	public void holdCoupon(int couponId) {
		ContentValues cv = new ContentValues();
		cv.put("IN_USE", "Y");
		// An id with no row changes nothing and raises no error.
		AppDatabase.getDatabase().update("COUPON_MASTER", cv, "COUPON_ID=?",
				new String[] { String.valueOf(couponId) });
	}
}
