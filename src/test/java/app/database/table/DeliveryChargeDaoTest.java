/*
 * Checks DeliveryChargeDao's two groupings of a restaurant's delivery charges. Rows flagged by zip
 * code are grouped by zip, and the others are keyed by distance in ascending order. A restaurant
 * with no rows at all gets null from both lookups rather than an empty map.
 */
package app.database.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.database.AppDatabase;
import app.database.FreshDatabase;
import app.model.DeliveryCharge;

@RunWith(RobolectricTestRunner.class)
public class DeliveryChargeDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	@Test
	public void tiersComeGroupedAndDistancesAscending() {
		DeliveryChargeDao dao = db.container().getDeliveryChargeDao();
		// no setup at all is reported as null, which sends DeliveryAddressService to its defaults
		assertNull(dao.getChargesByZip(9));
		// The distance lookup follows the same rule as the zip lookup: null, not an empty map.
		assertNull(dao.getChargesByDistance(9));

		SQLiteDatabase sql = AppDatabase.getDatabase();
		// A shared column list, so each row below only spells out its values.
		String insert = "INSERT INTO DELIVERY_CHARGE_MASTER (RESTAURANT_ID, BY_ZIP_CODE, ZIP_CODE, DISTANCE,"
				+ " MIN_ORDER_AMOUNT, MAX_ORDER_AMOUNT, CHARGE_VALUE, CHARGE_TYPE) VALUES ";
		// Distances go in as 10, 3, 5, out of order, so the key order checked below has to come
		// from the query.
		sql.execSQL(insert + "(9, 'N', NULL, 10, 0, 0, 6, 'A')");
		sql.execSQL(insert + "(9, 'N', NULL, 3, 0, 0, 2, 'A')");
		sql.execSQL(insert + "(9, 'N', NULL, 5, 0, 0, 4, 'A')");
		// The zip tiers are inserted with the 20–50 band before the 0–19 band, the reverse of the
		// order expected back.
		sql.execSQL(insert + "(9, 'Y', '10001', 0, 20, 50, 5, 'P')");
		sql.execSQL(insert + "(9, 'Y', '10001', 0, 0, 19, 3, 'A')");

		LinkedHashMap<Float, ArrayList<DeliveryCharge>> byDistance = dao.getChargesByDistance(9);
		// The keys come back as 3, 5, 10, and the LinkedHashMap keeps that order for callers that
		// walk it.
		assertArrayEquals(new Float[] { 3f, 5f, 10f }, byDistance.keySet().toArray(new Float[0]));
		HashMap<String, ArrayList<DeliveryCharge>> byZip = dao.getChargesByZip(9);
		ArrayList<DeliveryCharge> tiers = byZip.get("10001");
		// Both rows for zip 10001 fall into one list, ordered by minimum order amount: the 0 band
		// first, then the 20 band with charge type P.
		assertEquals(2, tiers.size());
		assertEquals(0f, tiers.get(0).getMinOrderAmount(), 0f);
		assertEquals("P", tiers.get(1).getChargeType());
		// The stored 'Y' in BY_ZIP_CODE reads back as true.
		assertTrue(tiers.get(1).isByZipCode());
	}
}
