/*
 * Maps ORDER_ITEM_MASTER rows to OrderItem objects and back. toValues turns an item into column
 * values for insert and update, and toOrderItem reads a cursor row back, so both must name the
 * same columns as createTable. getBanners and count share the ACTIVE_BANNERS filter, with its
 * three bound arguments built by activeArgs, while getNotifications selects by type alone. Every
 * read goes through AppDatabase's shared database and closes its cursor in a finally block, even
 * when reading throws.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.OrderItem;

/**
 * ORDER_ITEM_MASTER holds the banners a restaurant shows (type "NB") and the notifications the
 * app received (types "NO", "ND", "NC"). FLAG 'N' marks a row not seen yet.
 */
public class OrderStore extends BaseDao {

	/**
	 * A banner is shown while the current time lies within its start and end time; the server's
	 * banners carry no end time and are shown until the next sync replaces them.
	 */
	private static final String ACTIVE_BANNERS = " FROM ORDER_ITEM_MASTER WHERE TYPE='NB'"
			+ " AND RESTAURANT_ID=? AND (START_TIME<=? AND (END_TIME>=? OR END_TIME=0))";

	public OrderStore(Context context) {
		super(context);
	}

	/**
	 * Column names here must match those used in toValues and toOrderItem, since both look columns
	 * up by name. AUTOINCREMENT keeps SQLite from reusing the id of a deleted row for a new local
	 * notification.
	 */
	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ORDER_ITEM_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ORDER_ID \t\t\t\t\tLONG,"
				+ "MENU_ID \t\t\t\t\tLONG,"
				+ "CREATED_AT \t\t\t\tLONG,"
				+ "STATUS \t\t\t\t\tTEXT,"
				+ "TITLE \t\t\t\t\tTEXT,"
				+ "DESCRIPTION \t\t\t\tTEXT,"
				+ "IMAGE_URL \t\t\t\tTEXT,"
				+ "BG_COLOR \t\t\t\t\tTEXT,"
				+ "TEXT_COLOR \t\t\t\tTEXT,"
				+ "SORT_ORDER \t\t\t\tLONG,"
				+ "PRIORITY \t\t\t\t\tINTEGER,"
				+ "LINK_URL \t\t\t\t\tTEXT,"
				+ "IMAGE_HEIGHT \t\t\t\tFLOAT,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "TYPE \t\t\t\t\t\tTEXT,"
				+ "CODE \t\t\t\t\t\tTEXT,"
				+ "FLAG \t\t\t\t\t\tTEXT,"
				+ "START_TIME \t\t\t\tLONG,"
				+ "END_TIME \t\t\t\t\tLONG)");
	}

	/**
	 * The table keeps its created schema across versions, so a column added to createTable reaches
	 * fresh installs only unless a step is added here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A server banner keeps its own id; a local notification (id 0) gets a new one. Returns the
	 * row id.
	 */
	public int insert(OrderItem item) {
		// toValues never includes _id, so for an id of 0 or below the database assigns the next
		// AUTOINCREMENT value.
		ContentValues cv = toValues(item);
		// Example: a server banner with id 42 is stored as row 42, and inserting id 42 again
		// collides with the primary key, which exists(42) can check first.
		if (item.getId() > 0) {
			cv.put("_id", item.getId());
		}
		return insert("ORDER_ITEM_MASTER", cv);
	}

	/**
	 * Matches on _id and rewrites every column that toValues fills, so fields left unset on the
	 * item overwrite stored values. An id with no row changes nothing.
	 */
	public void update(OrderItem item) {
		AppDatabase.getDatabase().update("ORDER_ITEM_MASTER", toValues(item), "_id=?",
				new String[] { String.valueOf(item.getId()) });
	}

	public boolean exists(int id) {
		Cursor cursor = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery("SELECT _id FROM ORDER_ITEM_MASTER WHERE _id=?",
					new String[] { String.valueOf(id) });
			// moveToFirst is true only when a row came back, meaning the id is stored.
			return cursor.moveToFirst();
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * The restaurant's banners shown at currentTime, by priority and then sort order.
	 */
	public ArrayList<OrderItem> getBanners(int restaurantId, long currentTime) {
		Cursor cursor = null;
		ArrayList<OrderItem> items = new ArrayList<OrderItem>();
		try {
			// ACTIVE_BANNERS begins at FROM, so the select list goes in front and the ordering
			// after. Ascending PRIORITY puts priority 1 with sort order 5 ahead of priority 2 with
			// sort order 0.
			cursor = AppDatabase.getDatabase().rawQuery("SELECT *" + ACTIVE_BANNERS
					+ " ORDER BY PRIORITY, SORT_ORDER", activeArgs(restaurantId, currentTime));
			while (cursor.moveToNext()) {
				items.add(toOrderItem(cursor));
			}
		} finally {
			closeCursor(cursor);
		}
		return items;
	}

	public int count(int restaurantId, long currentTime) {
		Cursor cursor = null;
		try {
			// Uses the same filter and arguments as getBanners, so the result equals
			// getBanners(...).size() for the same inputs. count(*) yields one row; the 0 covers a
			// cursor that has none.
			cursor = AppDatabase.getDatabase().rawQuery("SELECT count(*)" + ACTIVE_BANNERS,
					activeArgs(restaurantId, currentTime));
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			closeCursor(cursor);
		}
	}

	public void remove(String id) {
		// The id string is bound as given, so it must be the decimal _id.
		AppDatabase.getDatabase().delete("ORDER_ITEM_MASTER", "_id=?", new String[] { id });
	}

	/**
	 * The notifications received (types "NO", "ND", "NC"), newest first.
	 */
	public ArrayList<OrderItem> getNotifications() {
		Cursor cursor = null;
		ArrayList<OrderItem> items = new ArrayList<OrderItem>();
		try {
			// There are no placeholders, hence the null arguments. _id DESC orders notifications
			// that share a CREATED_AT, putting the later-inserted one first.
			cursor = AppDatabase.getDatabase().rawQuery("SELECT * FROM ORDER_ITEM_MASTER"
					+ " WHERE TYPE IN ('NO','ND','NC') ORDER BY CREATED_AT DESC, _id DESC", null);
			while (cursor.moveToNext()) {
				items.add(toOrderItem(cursor));
			}
		} finally {
			closeCursor(cursor);
		}
		return items;
	}

	/**
	 * The order follows the three ? in ACTIVE_BANNERS: restaurant id, then currentTime for
	 * START_TIME<=?, then currentTime again for END_TIME>=?. Example: at 1000, a banner with start
	 * 900 and end 1500 or end 0 is selected, but one ending at 950 is not.
	 */
	private String[] activeArgs(int restaurantId, long currentTime) {
		return new String[] { String.valueOf(restaurantId), String.valueOf(currentTime),
				String.valueOf(currentTime) };
	}

	/**
	 * _id is left out, so update keeps the row id and insert adds it only for a positive id.
	 */
	private ContentValues toValues(OrderItem item) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_ID", item.getOrderId());
		cv.put("MENU_ID", item.getMenuId());
		cv.put("CREATED_AT", item.getCreatedAt());
		cv.put("STATUS", item.getStatus());
		cv.put("TITLE", item.getTitle());
		cv.put("DESCRIPTION", item.getDescription());
		cv.put("IMAGE_URL", item.getImageUrl());
		cv.put("BG_COLOR", item.getBgColor());
		cv.put("TEXT_COLOR", item.getTextColor());
		cv.put("SORT_ORDER", item.getSortOrder());
		cv.put("PRIORITY", item.getPriority());
		cv.put("LINK_URL", item.getLinkUrl());
		cv.put("IMAGE_HEIGHT", item.getImageHeight());
		cv.put("RESTAURANT_ID", item.getRestaurantId());
		cv.put("TYPE", item.getType());
		cv.put("CODE", item.getCode());
		cv.put("FLAG", item.getFlag());
		cv.put("START_TIME", item.getStartTime());
		cv.put("END_TIME", item.getEndTime());
		return cv;
	}

	/**
	 * Reading columns by name keeps the mapping independent of the column order that SELECT *
	 * returns.
	 */
	private OrderItem toOrderItem(Cursor cursor) {
		OrderItem item = new OrderItem();
		item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		item.setOrderId(cursor.getLong(cursor.getColumnIndex("ORDER_ID")));
		item.setMenuId(cursor.getLong(cursor.getColumnIndex("MENU_ID")));
		item.setCreatedAt(cursor.getLong(cursor.getColumnIndex("CREATED_AT")));
		item.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
		item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
		item.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
		item.setImageUrl(cursor.getString(cursor.getColumnIndex("IMAGE_URL")));
		item.setBgColor(cursor.getString(cursor.getColumnIndex("BG_COLOR")));
		item.setTextColor(cursor.getString(cursor.getColumnIndex("TEXT_COLOR")));
		item.setSortOrder(cursor.getLong(cursor.getColumnIndex("SORT_ORDER")));
		item.setPriority(cursor.getInt(cursor.getColumnIndex("PRIORITY")));
		item.setLinkUrl(cursor.getString(cursor.getColumnIndex("LINK_URL")));
		item.setImageHeight(cursor.getFloat(cursor.getColumnIndex("IMAGE_HEIGHT")));
		item.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
		item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
		item.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
		item.setFlag(cursor.getString(cursor.getColumnIndex("FLAG")));
		item.setStartTime(cursor.getLong(cursor.getColumnIndex("START_TIME")));
		item.setEndTime(cursor.getLong(cursor.getColumnIndex("END_TIME")));
		return item;
	}
}
