package app.database.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.database.AppDatabase;
import app.model.DeliveryCharge;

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
	 * Tiers by zip code, each zip's tiers by ascending minimum order amount. Null when the
	 * restaurant has no zip tiers.
	 */
	public HashMap<String, ArrayList<DeliveryCharge>> getChargesByZip(int restaurantId) {
		HashMap<String, ArrayList<DeliveryCharge>> map = new HashMap<String, ArrayList<DeliveryCharge>>();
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
		for (DeliveryCharge charge : query(restaurantId, "N", "DISTANCE, MIN_ORDER_AMOUNT")) {
			Float distance = (float) charge.getDistance();
			if (!map.containsKey(distance)) {
				map.put(distance, new ArrayList<DeliveryCharge>());
			}
			map.get(distance).add(charge);
		}
		return map.isEmpty() ? null : map;
	}

	private ArrayList<DeliveryCharge> query(int restaurantId, String byZipCode, String orderBy) {
		Cursor cursor = null;
		ArrayList<DeliveryCharge> list = new ArrayList<DeliveryCharge>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM DELIVERY_CHARGE_MASTER WHERE RESTAURANT_ID=? AND BY_ZIP_CODE=? ORDER BY "
							+ orderBy, new String[] { String.valueOf(restaurantId), byZipCode });
			while (cursor.moveToNext()) {
				DeliveryCharge charge = new DeliveryCharge();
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
			closeCursor(cursor);
		}
		return list;
	}
}
