/*
 * Stores one schedule detail per slot in SCHEDULE_DETAIL_MASTER and rebuilds a ScheduleDetail from
 * it. saveDetail flattens the model into columns, turning dates into epoch milliseconds. getDetail
 * reverses that mapping column by column, so a column added to createTable needs a matching put in
 * saveDetail and a matching set in getDetail.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import app.database.AppDatabase;
import app.model.ScheduleDetail;

/**
 * SCHEDULE_DETAIL_MASTER describes each schedule slot: opening and closing time (epoch
 * milliseconds), the weekdays it runs on and the order types it serves ("Y"/"N" each).
 */
public class DetailStore extends BaseDao {

	public DetailStore(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE SCHEDULE_DETAIL_MASTER ("
				+ "SLOT_ID \t\t\t\t\tINTEGER PRIMARY KEY,"
				+ "NAME \t\t\t\t\t\tTEXT,"
				+ "OPEN_TIME \t\t\t\tLONG,"
				+ "CLOSE_TIME \t\t\t\tLONG,"
				+ "MONDAY \t\t\t\t\tTEXT,"
				+ "TUESDAY \t\t\t\t\tTEXT,"
				+ "WEDNESDAY \t\t\t\tTEXT,"
				+ "THURSDAY \t\t\t\t\tTEXT,"
				+ "FRIDAY \t\t\t\t\tTEXT,"
				+ "SATURDAY \t\t\t\t\tTEXT,"
				+ "SUNDAY \t\t\t\t\tTEXT,"
				+ "DINE_IN_FLAG \t\t\t\tTEXT,"
				+ "TAKEAWAY_FLAG \t\t\tTEXT,"
				+ "DELIVERY_FLAG \t\t\tTEXT,"
				+ "LEAD_MINUTES \t\t\t\tINTEGER)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the slot's detail, replacing the one it had.
	 */
	public void saveDetail(int slotId, ScheduleDetail detail) {
		ContentValues cv = new ContentValues();
		cv.put("SLOT_ID", slotId);
		// The name is resolved with the DAO's context before storing, so the stored text is fixed
		// at save time.
		cv.put("NAME", detail.getName(context));
		// The open and close times must be non-null Dates; getTime turns them into the
		// milliseconds that getDetail wraps back into a Date.
		cv.put("OPEN_TIME", detail.getOpenTime().getTime());
		cv.put("CLOSE_TIME", detail.getCloseTime().getTime());
		cv.put("MONDAY", detail.isMonday());
		cv.put("TUESDAY", detail.isTuesday());
		cv.put("WEDNESDAY", detail.isWednesday());
		cv.put("THURSDAY", detail.isThursday());
		cv.put("FRIDAY", detail.isFriday());
		cv.put("SATURDAY", detail.isSaturday());
		cv.put("SUNDAY", detail.isSunday());
		cv.put("DINE_IN_FLAG", detail.getDineInFlag());
		cv.put("TAKEAWAY_FLAG", detail.getTakeawayFlag());
		cv.put("DELIVERY_FLAG", detail.getDeliveryFlag());
		cv.put("LEAD_MINUTES", detail.getLeadMinutes());
		// SLOT_ID is the primary key, so CONFLICT_REPLACE removes the slot's existing row and
		// inserts this one, which makes the call an upsert.
		AppDatabase.getDatabase().insertWithOnConflict("SCHEDULE_DETAIL_MASTER", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null when the slot has no detail row.
	 */
	public ScheduleDetail getDetail(int slotId) {
		Cursor cursor = null;
		ScheduleDetail detail = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM SCHEDULE_DETAIL_MASTER WHERE SLOT_ID=?",
					new String[] { String.valueOf(slotId) });
			// moveToFirst is false when no row matches, which leaves detail null; because SLOT_ID
			// is the key, at most one row can match.
			if (cursor.moveToFirst()) {
				detail = new ScheduleDetail();
				detail.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				// A stored null time comes back as new Date(0), since getLong reads null as 0.
				detail.setOpenTime(new Date(cursor.getLong(cursor.getColumnIndex("OPEN_TIME"))));
				detail.setCloseTime(new Date(cursor.getLong(cursor.getColumnIndex("CLOSE_TIME"))));
				detail.setMonday(cursor.getString(cursor.getColumnIndex("MONDAY")));
				detail.setTuesday(cursor.getString(cursor.getColumnIndex("TUESDAY")));
				detail.setWednesday(cursor.getString(cursor.getColumnIndex("WEDNESDAY")));
				detail.setThursday(cursor.getString(cursor.getColumnIndex("THURSDAY")));
				detail.setFriday(cursor.getString(cursor.getColumnIndex("FRIDAY")));
				detail.setSaturday(cursor.getString(cursor.getColumnIndex("SATURDAY")));
				detail.setSunday(cursor.getString(cursor.getColumnIndex("SUNDAY")));
				detail.setDineInFlag(cursor.getString(cursor.getColumnIndex("DINE_IN_FLAG")));
				detail.setTakeawayFlag(cursor.getString(cursor.getColumnIndex("TAKEAWAY_FLAG")));
				detail.setDeliveryFlag(cursor.getString(cursor.getColumnIndex("DELIVERY_FLAG")));
				detail.setLeadMinutes(cursor.getInt(cursor.getColumnIndex("LEAD_MINUTES")));
			}
		} finally {
			closeCursor(cursor);
		}
		return detail;
	}
}
