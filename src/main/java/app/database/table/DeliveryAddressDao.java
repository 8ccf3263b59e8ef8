/*
 * Maps DeliveryAddress objects to and from DELIVERY_ADDRESS_MASTER. toValues writes every field
 * except the local _id, and query reads every column back in insert order, so the insert, update
 * and find methods all share one column mapping. Customer addresses and restaurant locations sit
 * in the same table, and only the delete methods tell them apart by ADDRESS_TYPE. A column change
 * has to be made in createTable, toValues and query together.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.DeliveryAddress;

/**
 * DELIVERY_ADDRESS_MASTER caches the customer's delivery addresses and the restaurant's own
 * locations (ADDRESS_TYPE 'LOCATIONS', the corporate addresses). _id is the local id; the other
 * methods address a row by the server's DELIVERY_ADDRESS_ID.
 */
public class DeliveryAddressDao extends BaseDao {

	public DeliveryAddressDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// _id is AUTOINCREMENT, so SQLite never hands out a deleted local id again.
		db.execSQL("CREATE TABLE DELIVERY_ADDRESS_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "DELIVERY_ADDRESS_ID \t\tINTEGER,"
				+ "CUSTOMER_ID \t\t\t\tINTEGER,"
				+ "TITLE \t\t\t\t\tTEXT,"
				+ "INSTRUCTIONS \t\t\t\tTEXT,"
				+ "ADDRESS_LINE1 \t\t\tTEXT,"
				+ "ADDRESS_LINE2 \t\t\tTEXT,"
				+ "ADDRESS_LINE3 \t\t\tTEXT,"
				+ "CITY \t\t\t\t\t\tTEXT,"
				+ "STATE \t\t\t\t\tTEXT,"
				+ "PIN \t\t\t\t\t\tTEXT,"
				+ "PHONE1 \t\t\t\t\tTEXT,"
				+ "PHONE2 \t\t\t\t\tTEXT,"
				+ "ONE_TIME_USE \t\t\t\tTEXT,"
				+ "DELIVERY_DISTANCE \t\tDOUBLE,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "ADDRESS_TYPE \t\t\t\tTEXT,"
				+ "CREATED_TIME \t\t\t\tTEXT,"
				+ "STATUS \t\t\t\t\tTEXT,"
				+ "AREA \t\t\t\t\t\tTEXT,"
				+ "LANDMARK \t\t\t\t\tTEXT,"
				+ "COUNTRY \t\t\t\t\tTEXT)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the local id of the new row.
	 */
	public int saveAddress(DeliveryAddress address) {
		// This always inserts: saving the same server id twice adds a second row instead of
		// replacing the first, and updateAddress is the way to change an existing row.
		return insert("DELIVERY_ADDRESS_MASTER", toValues(address));
	}

	public void updateAddress(DeliveryAddress address) {
		// Every row with that server id gets all mapped columns rewritten, null fields included;
		// _id stays because toValues leaves it out.
		AppDatabase.getDatabase().update("DELIVERY_ADDRESS_MASTER", toValues(address),
				"DELIVERY_ADDRESS_ID=?", new String[] { String.valueOf(address.getAddressId()) });
	}

	public void deleteAddress(int addressId) {
		// Every row with that server id is removed, whether it is a customer address or a
		// location.
		AppDatabase.getDatabase().delete("DELIVERY_ADDRESS_MASTER", "DELIVERY_ADDRESS_ID=?",
				new String[] { String.valueOf(addressId) });
	}

	/**
	 * Returns null when no address has that id.
	 */
	public DeliveryAddress findAddress(int addressId) {
		ArrayList<DeliveryAddress> list = query("DELIVERY_ADDRESS_ID=?", String.valueOf(addressId));
		// When several rows share the id, the one with the lowest _id is returned, because query
		// sorts by _id.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Addresses whose server id lies between the two ids, both included.
	 */
	public ArrayList<DeliveryAddress> listAddressesInRange(int startAddrId, int endAddrId) {
		// BETWEEN includes both ends and needs start no greater than end: (10, 12) matches 10, 11
		// and 12, while (12, 10) matches nothing.
		return query("DELIVERY_ADDRESS_ID BETWEEN ? AND ?", String.valueOf(startAddrId),
				String.valueOf(endAddrId));
	}

	public ArrayList<DeliveryAddress> listAddressesForPerson(int personId) {
		// Rows are not filtered by restaurant or by ADDRESS_TYPE.
		return query("CUSTOMER_ID=?", String.valueOf(personId));
	}

	public void deleteCorporateAddresses(int restaurantId) {
		// Only the exact text 'LOCATIONS' matches, because the = comparison is case-sensitive.
		AppDatabase.getDatabase().delete("DELIVERY_ADDRESS_MASTER",
				"RESTAURANT_ID=? AND ADDRESS_TYPE='LOCATIONS'",
				new String[] { String.valueOf(restaurantId) });
	}

	/**
	 * Deletes the restaurant's customer addresses (all but its locations), only those of one
	 * customer when customerId is positive.
	 */
	public void deleteRestaurantAddresses(int restaurantId, int customerId) {
		// IFNULL turns a null ADDRESS_TYPE into '', so such rows are deleted too; without it,
		// NULL<>'LOCATIONS' is NULL and those rows would stay.
		String whClause = "RESTAURANT_ID=? AND IFNULL(ADDRESS_TYPE,'')<>'LOCATIONS'";
		String[] args = new String[] { String.valueOf(restaurantId) };
		// A customerId of 0 or below deletes the addresses of every customer at the restaurant.
		if (customerId > 0) {
			whClause += " AND CUSTOMER_ID=?";
			args = new String[] { String.valueOf(restaurantId), String.valueOf(customerId) };
		}
		AppDatabase.getDatabase().delete("DELIVERY_ADDRESS_MASTER", whClause, args);
	}

	private ArrayList<DeliveryAddress> query(String whClause, String... args) {
		Cursor cursor = null;
		ArrayList<DeliveryAddress> list = new ArrayList<DeliveryAddress>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM DELIVERY_ADDRESS_MASTER WHERE " + whClause + " ORDER BY _id", args);
			while (cursor.moveToNext()) {
				DeliveryAddress address = new DeliveryAddress();
				// Every column is read by name through getColumnIndex, so the column order in
				// createTable does not matter.
				address.setLocalId(cursor.getInt(cursor.getColumnIndex("_id")));
				address.setAddressId(cursor.getInt(cursor.getColumnIndex("DELIVERY_ADDRESS_ID")));
				address.setCustomerId(cursor.getInt(cursor.getColumnIndex("CUSTOMER_ID")));
				address.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				address.setInstructions(cursor.getString(cursor.getColumnIndex("INSTRUCTIONS")));
				address.setAddressLine1(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
				address.setAddressLine2(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
				address.setAddressLine3(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE3")));
				address.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
				address.setState(cursor.getString(cursor.getColumnIndex("STATE")));
				address.setPin(cursor.getString(cursor.getColumnIndex("PIN")));
				address.setPhone1(cursor.getString(cursor.getColumnIndex("PHONE1")));
				address.setPhone2(cursor.getString(cursor.getColumnIndex("PHONE2")));
				address.setOneTimeUse(cursor.getString(cursor.getColumnIndex("ONE_TIME_USE")));
				address.setDeliveryDistance(cursor.getDouble(cursor.getColumnIndex("DELIVERY_DISTANCE")));
				address.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
				address.setAddressType(cursor.getString(cursor.getColumnIndex("ADDRESS_TYPE")));
				address.setCreatedTime(cursor.getString(cursor.getColumnIndex("CREATED_TIME")));
				address.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
				address.setArea(cursor.getString(cursor.getColumnIndex("AREA")));
				address.setLandmark(cursor.getString(cursor.getColumnIndex("LANDMARK")));
				address.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
				list.add(address);
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	private ContentValues toValues(DeliveryAddress address) {
		// _id is left out so that SQLite assigns it on insert and an update never changes it.
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_ADDRESS_ID", address.getAddressId());
		cv.put("CUSTOMER_ID", address.getCustomerId());
		cv.put("TITLE", address.getTitle());
		cv.put("INSTRUCTIONS", address.getInstructions());
		cv.put("ADDRESS_LINE1", address.getAddressLine1());
		cv.put("ADDRESS_LINE2", address.getAddressLine2());
		cv.put("ADDRESS_LINE3", address.getAddressLine3());
		cv.put("CITY", address.getCity());
		cv.put("STATE", address.getState());
		cv.put("PIN", address.getPin());
		cv.put("PHONE1", address.getPhone1());
		cv.put("PHONE2", address.getPhone2());
		cv.put("ONE_TIME_USE", address.getOneTimeUse());
		cv.put("DELIVERY_DISTANCE", address.getDeliveryDistance());
		cv.put("RESTAURANT_ID", address.getRestaurantId());
		cv.put("ADDRESS_TYPE", address.getAddressType());
		cv.put("CREATED_TIME", address.getCreatedTime());
		cv.put("STATUS", address.getStatus());
		cv.put("AREA", address.getArea());
		cv.put("LANDMARK", address.getLandmark());
		cv.put("COUNTRY", address.getCountry());
		return cv;
	}
}
