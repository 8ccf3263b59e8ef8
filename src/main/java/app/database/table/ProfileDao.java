/*
 * Keeps a one-row session table through partial writes. Each save or update method puts only its
 * own columns into ContentValues and passes them to updateProfile. updateProfile updates with no
 * WHERE clause and inserts only when nothing was updated, meaning the table was empty. getProfile
 * reads the first row back into a Profile.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;
import app.model.Profile;

/**
 * PROFILE_DATA is a single row holding the session on the selected restaurant: its id (the
 * profile id) and name, the open order, the cart details, the location and a timestamp. An update
 * made while the row does not exist yet creates it.
 */
public class ProfileDao extends BaseDao {

	public ProfileDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// There is no primary key; the single row comes only from updateProfile inserting into an
		// empty table. Columns with DEFAULT 0 read as 0 when a partial first insert leaves them
		// out.
		db.execSQL("CREATE TABLE PROFILE_DATA ("
				+ "RESTAURANT_ID \t\t\tINTEGER DEFAULT 0,"
				+ "RESTAURANT_NAME \t\t\tTEXT,"
				+ "PROFILE_TYPE \t\t\t\tINTEGER DEFAULT 0,"
				+ "LABEL \t\t\t\t\tTEXT,"
				+ "ORDER_ID \t\t\t\t\tINTEGER DEFAULT 0,"
				+ "PHONE \t\t\t\t\tTEXT,"
				+ "LATITUDE \t\t\t\t\tDOUBLE,"
				+ "LONGITUDE \t\t\t\tDOUBLE,"
				+ "CITY \t\t\t\t\t\tTEXT,"
				+ "TIMESTAMP \t\t\t\tLONG,"
				+ "ORDER_TYPE \t\t\t\tTEXT,"
				+ "CART_RESTAURANT_ID \t\tINTEGER,"
				+ "CART_RESTAURANT_NAME \t\tTEXT,"
				+ "DELIVERY_CHARGE \t\t\tINTEGER)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: an install upgrading from version 144 gets the table here.
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	/**
	 * Returns null while no session row exists.
	 */
	public Profile getProfile() {
		Cursor cursor = null;
		Profile profile = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery("SELECT * FROM PROFILE_DATA", null);
			// Only the first row is read, and TIMESTAMP is not copied into the Profile.
			if (cursor.moveToFirst()) {
				profile = new Profile();
				// The RESTAURANT_ID column carries the profile id, and saveProfile writes it back
				// from getProfileId.
				profile.setProfileId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
				profile.setName(cursor.getString(cursor.getColumnIndex("RESTAURANT_NAME")));
				profile.setProfileType(cursor.getInt(cursor.getColumnIndex("PROFILE_TYPE")));
				profile.setLabel(cursor.getString(cursor.getColumnIndex("LABEL")));
				profile.setOrderId(cursor.getInt(cursor.getColumnIndex("ORDER_ID")));
				profile.setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
				profile.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
				profile.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
				profile.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
				profile.setOrderType(cursor.getString(cursor.getColumnIndex("ORDER_TYPE")));
				profile.setCartRestaurantId(cursor.getInt(cursor.getColumnIndex("CART_RESTAURANT_ID")));
				profile.setCartRestaurantName(cursor.getString(cursor.getColumnIndex("CART_RESTAURANT_NAME")));
				profile.setDeliveryCharge(cursor.getInt(cursor.getColumnIndex("DELIVERY_CHARGE")));
			}
		} finally {
			closeCursor(cursor);
		}
		return profile;
	}

	/**
	 * Writes only the identity, type, label and order columns; location, timestamp and cart
	 * columns keep their stored values.
	 */
	public void saveProfile(Profile profile) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_ID", profile.getProfileId());
		cv.put("RESTAURANT_NAME", profile.getName());
		cv.put("PROFILE_TYPE", profile.getProfileType());
		cv.put("LABEL", profile.getLabel());
		cv.put("ORDER_ID", profile.getOrderId());
		updateProfile(cv);
	}

	/**
	 * Example: called before any session exists, this inserts a row with ORDER_ID set and
	 * RESTAURANT_ID and PROFILE_TYPE at their default of 0.
	 */
	public void updateOrderId(int orderId) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_ID", orderId);
		updateProfile(cv);
	}

	public void updateCoordinates(String phone, double latitude, double longitude, String city) {
		ContentValues cv = new ContentValues();
		cv.put("PHONE", phone);
		cv.put("LATITUDE", latitude);
		cv.put("LONGITUDE", longitude);
		cv.put("CITY", city);
		updateProfile(cv);
	}

	public void updateTimestamp(long timestamp) {
		ContentValues cv = new ContentValues();
		cv.put("TIMESTAMP", timestamp);
		updateProfile(cv);
	}

	public void updateCartDetails(String orderType, int restId, String restName, int deliveryCharge) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_TYPE", orderType);
		cv.put("CART_RESTAURANT_ID", restId);
		cv.put("CART_RESTAURANT_NAME", restName);
		cv.put("DELIVERY_CHARGE", deliveryCharge);
		updateProfile(cv);
	}

	public void updateRestaurantId(int restaurantId) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_ID", restaurantId);
		updateProfile(cv);
	}

	public void updateRestaurantName(String name) {
		ContentValues cv = new ContentValues();
		cv.put("RESTAURANT_NAME", name);
		updateProfile(cv);
	}

	/**
	 * An update with a null where clause changes every row and returns the count, so 0 means the
	 * table is empty and these values become the first row. Columns missing from cv take their
	 * defaults, or NULL.
	 */
	private void updateProfile(ContentValues cv) {
		if (AppDatabase.getDatabase().update("PROFILE_DATA", cv, null, null) == 0) {
			insert("PROFILE_DATA", cv);
		}
	}
}
