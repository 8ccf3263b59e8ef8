/*
 * Holds the session's delivery type as the only row of DELIVERY_DATA, which a fresh install
 * creates in createTable and older databases gain during upgrade.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;

/**
 * DELIVERY_DATA is a single row holding the delivery type chosen for the session.
 */
public class DeliveryDao extends BaseDao {

	public DeliveryDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE DELIVERY_DATA (DELIVERY_TYPE \tINTEGER)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	public void setDeliveryType(int deliveryType) {
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_TYPE", deliveryType);
		// Deleting every row before the insert keeps the table at one row, so a reader sees only
		// the latest type.
		AppDatabase.getDatabase().delete("DELIVERY_DATA", null, null);
		insert("DELIVERY_DATA", cv);
	}
}
