/*
 * Keeps each restaurant's delivery charge tiers in DELIVERY_CHARGE_MASTER. saveCharges parses the
 * server's delimited tier text and replaces every stored row for that restaurant. The two readers
 * fetch either the zip tiers or the distance tiers through one shared query, grouping them into
 * maps whose lists run from the smallest minimum order amount upward. Both readers return null
 * instead of an empty map, so callers must test for null.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.database.AppDatabase;
import app.model.DeliveryCharge;
import app.util.AppUtil;

/**
 * DELIVERY_CHARGE_MASTER holds each restaurant's delivery charge tiers, either by zip code
 * (BY_ZIP_CODE 'Y') or by the largest distance a tier covers (BY_ZIP_CODE 'N'). CHARGE_TYPE 'P'
 * makes CHARGE_VALUE a percent of the subtotal.
 */
public class DeliveryChargeDao extends BaseDao {

	public DeliveryChargeDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE DELIVERY_CHARGE_MASTER ("
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "BY_ZIP_CODE \t\t\t\tTEXT,"
				+ "ZIP_CODE \t\t\t\t\tTEXT,"
				+ "DISTANCE \t\t\t\t\tFLOAT,"
				+ "MIN_ORDER_AMOUNT \t\t\tFLOAT,"
				+ "MAX_ORDER_AMOUNT \t\t\tFLOAT,"
				+ "CHARGE_VALUE \t\t\t\tFLOAT,"
				+ "CHARGE_TYPE \t\t\t\tTEXT)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the restaurant's tiers with those the server sent: tiers joined by "|", each
	 * byZipCode~zipCode~distance~minOrderAmount~maxOrderAmount~chargeValue~chargeType.
	 */
	public void saveCharges(int restaurantId, String tiers) {
		// The delete runs before the empty check, so a null or blank tier string clears the
		// restaurant's tiers instead of leaving the old ones in place.
		AppDatabase.getDatabase().delete("DELIVERY_CHARGE_MASTER", "RESTAURANT_ID=?", new String[] { String.valueOf(restaurantId) });
		if (tiers == null || tiers.trim().length() == 0) {
			return;
		}
		for (String tier : tiers.split("\\|")) {
			// The -1 limit keeps trailing empty fields, so "Y~10001~0~0~50~3~" still yields seven
			// entries with an empty charge type; without it the array would hold six and cols[6]
			// would throw. Each tier must have at least seven fields.
			String[] cols = tier.split("~", -1);
			ContentValues cv = new ContentValues();
			cv.put("RESTAURANT_ID", restaurantId);
			cv.put("BY_ZIP_CODE", cols[0]);
			cv.put("ZIP_CODE", cols[1]);
			cv.put("DISTANCE", AppUtil.parseFloat(cols[2]));
			cv.put("MIN_ORDER_AMOUNT", AppUtil.parseFloat(cols[3]));
			cv.put("MAX_ORDER_AMOUNT", AppUtil.parseFloat(cols[4]));
			cv.put("CHARGE_VALUE", AppUtil.parseFloat(cols[5]));
			cv.put("CHARGE_TYPE", cols[6]);
			insert("DELIVERY_CHARGE_MASTER", cv);
		}
	}

	/**
	 * Tiers by zip code, each zip's tiers by ascending minimum order amount. Null when the
	 * restaurant has no zip tiers.
	 */
	public HashMap<String, ArrayList<DeliveryCharge>> getChargesByZip(int restaurantId) {
		HashMap<String, ArrayList<DeliveryCharge>> map = new HashMap<String, ArrayList<DeliveryCharge>>();
		// Sorting by ZIP_CODE and then MIN_ORDER_AMOUNT fills each zip's list in ascending minimum
		// amount; the HashMap itself keeps no zip order.
		for (DeliveryCharge charge : query(restaurantId, "Y", "ZIP_CODE, MIN_ORDER_AMOUNT")) {
			if (!map.containsKey(charge.getZipCode())) {
				map.put(charge.getZipCode(), new ArrayList<DeliveryCharge>());
			}
			map.get(charge.getZipCode()).add(charge);
		}
		return map.isEmpty() ? null : map;
	}

	/**
	 * Tiers by distance, keys in ascending order, each distance's tiers by ascending minimum order
	 * amount. Null when the restaurant has no distance tiers.
	 */
	public LinkedHashMap<Float, ArrayList<DeliveryCharge>> getChargesByDistance(int restaurantId) {
		LinkedHashMap<Float, ArrayList<DeliveryCharge>> map = new LinkedHashMap<Float, ArrayList<DeliveryCharge>>();
		// Rows arrive sorted by distance, and LinkedHashMap keeps insertion order, so rows at 3.0,
		// 3.0 and 5.0 give keys 3.0 then 5.0, with the 3.0 list holding two tiers in minimum
		// amount order.
		for (DeliveryCharge charge : query(restaurantId, "N", "DISTANCE, MIN_ORDER_AMOUNT")) {
			// Boxing to Float puts equal distances on the same key through Float.equals.
			Float distance = (float) charge.getDistance();
			if (!map.containsKey(distance)) {
				map.put(distance, new ArrayList<DeliveryCharge>());
			}
			map.get(distance).add(charge);
		}
		return map.isEmpty() ? null : map;
	}

	/**
	 * orderBy is spliced into the SQL text instead of bound, so only the fixed column lists the
	 * two readers pass belong there.
	 */
	private ArrayList<DeliveryCharge> query(int restaurantId, String byZipCode, String orderBy) {
		Cursor cursor = null;
		ArrayList<DeliveryCharge> list = new ArrayList<DeliveryCharge>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM DELIVERY_CHARGE_MASTER WHERE RESTAURANT_ID=? AND BY_ZIP_CODE=? ORDER BY "
							+ orderBy, new String[] { String.valueOf(restaurantId), byZipCode });
			while (cursor.moveToNext()) {
				DeliveryCharge charge = new DeliveryCharge();
				// Every returned row has BY_ZIP_CODE equal to the argument, so the flag comes from
				// the argument instead of a column read.
				charge.setByZipCode("Y".equals(byZipCode));
				charge.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
				charge.setDistance(cursor.getFloat(cursor.getColumnIndex("DISTANCE")));
				charge.setMinOrderAmount(cursor.getFloat(cursor.getColumnIndex("MIN_ORDER_AMOUNT")));
				charge.setMaxOrderAmount(cursor.getFloat(cursor.getColumnIndex("MAX_ORDER_AMOUNT")));
				charge.setChargeValue(cursor.getFloat(cursor.getColumnIndex("CHARGE_VALUE")));
				charge.setChargeType(cursor.getString(cursor.getColumnIndex("CHARGE_TYPE")));
				list.add(charge);
			}
		} finally {
			// Closing in finally releases the cursor even when a read throws.
			closeCursor(cursor);
		}
		return list;
	}
}
