/*
 * Stores a restaurant id and an order id as the only row of APP_CONTAINER_DATA. setRestaurantId
 * replaces both at once, and the setup methods only create the table.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;

/**
 * APP_CONTAINER_DATA is a single row holding the restaurant the app is opened on and its order.
 */
public class AppContainer extends BaseDao {

	public AppContainer(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE APP_CONTAINER_DATA (RESTAURANT_ID \tINTEGER, ORDER_ID \tINTEGER)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	public void setRestaurantId(int restaurantId, int orderId) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_ID", restaurantId);
		cv.put("ORDER_ID", orderId);
		// Every row is deleted before the insert, so an older pair never stays next to the new
		// one; both ids are always written together.
		AppDatabase.getDatabase().delete("APP_CONTAINER_DATA", null, null);
		insert("APP_CONTAINER_DATA", cv);
	}
}
