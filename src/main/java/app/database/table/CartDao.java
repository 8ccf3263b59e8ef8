/*
 * Keeps the set of restaurant ids that have a cart, along with each one's latest order status. add
 * and removeById change which ids are in the set, getIds reads it back, and updateCartOrder writes
 * a status only for ids already added. ITEM_ID is the primary key, so an id appears at most once.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import app.database.AppDatabase;

/**
 * CART_DATA holds one row per restaurant (ITEM_ID) the user keeps a cart with, and the status of
 * that cart's latest order.
 */
public class CartDao extends BaseDao {

	public CartDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CART_DATA ("
				+ "ITEM_ID \t\t\t\t\tINTEGER PRIMARY KEY,"
				+ "ORDER_STATUS \t\t\t\tTEXT)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	/**
	 * Adding an id already present keeps its row.
	 */
	public void add(int itemId) {
		ContentValues cv = new ContentValues();
		cv.put("ITEM_ID", itemId);
		// With ITEM_ID as the key, CONFLICT_IGNORE leaves an existing row and its ORDER_STATUS
		// untouched, instead of failing or replacing it.
		AppDatabase.getDatabase().insertWithOnConflict("CART_DATA", null, cv,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeById(int itemId) {
		AppDatabase.getDatabase().delete("CART_DATA", "ITEM_ID=?",
				new String[] { String.valueOf(itemId) });
	}

	public void clear() {
		AppDatabase.getDatabase().delete("CART_DATA", null, null);
	}

	public Set<Integer> getIds() {
		Cursor cursor = null;
		// A set keeps no order of the ids; an empty table gives an empty set.
		Set<Integer> ids = new HashSet<Integer>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery("SELECT ITEM_ID FROM CART_DATA", null);
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
		} finally {
			// Closing in finally frees the cursor even when the query or a read throws.
			closeCursor(cursor);
		}
		return ids;
	}

	/**
	 * Stores the status of the restaurant's latest order; a restaurant not in the table stays out.
	 */
	public void updateCartOrder(int restaurantId, String orderStatus) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_STATUS", orderStatus);
		AppDatabase.getDatabase().update("CART_DATA", cv, "ITEM_ID=?",
				new String[] { String.valueOf(restaurantId) });
	}
}
