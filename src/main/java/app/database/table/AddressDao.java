/*
 * Stores the restaurant id that the saved addresses belong to as the table's only row.
 * setRestaurantId rewrites that row, and the setup methods only create the table.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;

/**
 * ADDRESS_DATA is a single row holding the restaurant the saved addresses belong to.
 */
public class AddressDao extends BaseDao {

	public AddressDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ADDRESS_DATA (RESTAURANT_ID \tINTEGER)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	public void setRestaurantId(int restaurantId) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_ID", restaurantId);
		// Deleting every row first keeps the table to one row: calling this twice with 7 leaves a
		// single row that holds 7.
		AppDatabase.getDatabase().delete("ADDRESS_DATA", null, null);
		insert("ADDRESS_DATA", cv);
	}
}
