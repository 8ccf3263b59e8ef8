/*
 * Persists each restaurant's payment settings in two forms: a few figures in typed columns, and
 * the whole PaymentSettings object as Gson JSON in SETTINGS_DATA. saveSettings writes both forms
 * as a replace keyed on RESTAURANT_ID. findSettings and getAllSettings rebuild objects from the
 * JSON through querySettings, while getSettings reads only the typed columns.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.PaymentSettings;

/**
 * PAYMENT_SETTINGS_MASTER holds each restaurant's ordering settings: preparation minutes per
 * order type and the tax percent, and in SETTINGS_DATA all of its settings.
 */
public class PaymentSettingsDao extends BaseDao {

	public PaymentSettingsDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// RESTAURANT_ID is the primary key, so there is at most one row per restaurant.
		db.execSQL("CREATE TABLE PAYMENT_SETTINGS_MASTER ("
				+ "RESTAURANT_ID \t\t\tINTEGER PRIMARY KEY,"
				+ "RESTAURANT_NAME \t\t\tTEXT,"
				+ "DELIVERY_MINUTES \t\t\tINTEGER,"
				+ "TAKEAWAY_MINUTES \t\t\tINTEGER,"
				+ "DINE_IN_MINUTES \t\t\tINTEGER,"
				+ "TAX_PERCENT \t\t\t\tFLOAT,"
				+ "SETTINGS_DATA \t\t\tTEXT)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: upgrading from version 144 creates the table here, and upgrading from 145 or
		// later leaves it alone.
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	/**
	 * Stores the restaurant's settings, replacing the ones it had. SETTINGS_DATA keeps every
	 * field, as JSON.
	 */
	public void saveSettings(PaymentSettings settings) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_ID", settings.getRestaurantId());
		cv.put("RESTAURANT_NAME", settings.getRestaurantName());
		cv.put("DELIVERY_MINUTES", settings.getDeliveryMinutes());
		cv.put("TAKEAWAY_MINUTES", settings.getTakeawayMinutes());
		cv.put("DINE_IN_MINUTES", settings.getDineInMinutes());
		cv.put("TAX_PERCENT", settings.getTaxPercent());
		// This JSON is what findSettings and getAllSettings read back, so fields added to
		// PaymentSettings are kept without any schema change.
		cv.put("SETTINGS_DATA", new Gson().toJson(settings));
		// CONFLICT_REPLACE deletes any row holding the same RESTAURANT_ID before inserting, so
		// saving twice leaves one row holding the latest values.
		AppDatabase.getDatabase().insertWithOnConflict("PAYMENT_SETTINGS_MASTER", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored settings with every field, or null when the restaurant has none stored.
	 */
	public PaymentSettings findSettings(int restaurantId) {
		ArrayList<PaymentSettings> list = querySettings("SELECT SETTINGS_DATA FROM PAYMENT_SETTINGS_MASTER WHERE RESTAURANT_ID=?",
				new String[] { String.valueOf(restaurantId) });
		// At most one row can match, because RESTAURANT_ID is the primary key.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The settings of every stored restaurant, by restaurant id.
	 */
	public ArrayList<PaymentSettings> getAllSettings() {
		return querySettings("SELECT SETTINGS_DATA FROM PAYMENT_SETTINGS_MASTER ORDER BY RESTAURANT_ID", null);
	}

	private ArrayList<PaymentSettings> querySettings(String qry, String[] args) {
		Cursor cursor = null;
		ArrayList<PaymentSettings> list = new ArrayList<PaymentSettings>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			while (cursor.moveToNext()) {
				// Column 0 is SETTINGS_DATA, the only column that both callers select.
				list.add(new Gson().fromJson(cursor.getString(0), PaymentSettings.class));
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Never null: a restaurant without stored settings gets settings with every figure 0.
	 */
	public PaymentSettings getSettings(int restaurantId) {
		Cursor cursor = null;
		// Only the restaurant id is set before the lookup, so when no row exists the object
		// carries just the id and its constructor defaults.
		PaymentSettings settings = new PaymentSettings();
		settings.setRestaurantId(restaurantId);
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM PAYMENT_SETTINGS_MASTER WHERE RESTAURANT_ID=?",
					new String[] { String.valueOf(restaurantId) });
			// Reads the typed columns, not SETTINGS_DATA, so fields stored only in the JSON stay
			// unset here; findSettings returns those.
			if (cursor.moveToFirst()) {
				settings.setRestaurantName(cursor.getString(cursor.getColumnIndex("RESTAURANT_NAME")));
				settings.setDeliveryMinutes(cursor.getInt(cursor.getColumnIndex("DELIVERY_MINUTES")));
				settings.setTakeawayMinutes(cursor.getInt(cursor.getColumnIndex("TAKEAWAY_MINUTES")));
				settings.setDineInMinutes(cursor.getInt(cursor.getColumnIndex("DINE_IN_MINUTES")));
				settings.setTaxPercent(cursor.getFloat(cursor.getColumnIndex("TAX_PERCENT")));
			}
		} finally {
			closeCursor(cursor);
		}
		return settings;
	}
}
