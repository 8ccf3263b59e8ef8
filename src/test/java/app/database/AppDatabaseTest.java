/*
 * Checks the database schema in two ways. A fresh install must create every table. Opening a file
 * left by an older version must keep its rows while gaining the later columns and tables. Both
 * tests reach the database through FreshDatabase.container() on the test's own application.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.model.AppConfig;
import app.model.OrderDetail;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/** onCreate runs every createTable in one try block, so one failing table drops all after it. */
	@Test
	public void freshInstallCreatesEveryTable() {
		// Opening the container creates the schema, and the raw query below then reads the table
		// names from sqlite_master.
		db.container();
		Set<String> tables = new HashSet<String>();
		Cursor cursor = AppDatabase.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		for (String table : new String[] { "ORDER_MASTER", "APP_LIFECYCLE_DATA", "APP_CONFIG_DATA",
				"SYNC_MASTER", "MENUITEM_MASTER", "MENUCATEGORY_MASTER", "MENUITEM_PRICE_MASTER",
				"USER_PROFILE_MASTER", "ORDER_DETAIL_MASTER", "BUFFET_MASTER", "ORDER_COMMENT_MASTER",
				"MENUITEM_OPTION_MASTER", "ORDER_DETAIL_OPTION_MASTER", "SCHEDULE_DETAIL_MASTER",
				"DELIVERY_ADDRESS_MASTER", "TIME_SLOT_MASTER", "COUPON_MASTER", "DELIVERY_CHARGE_MASTER",
				"APP_CONFIG_MAP_DATA", "FEEDBACK_MASTER", "ORDER_ITEM_MASTER", "RESTAURANT_MASTER",
				"GIFT_CARD_MASTER", "REFERRAL_MASTER", "PROFILE_DATA", "CART_DATA",
				"PAYMENT_SETTINGS_MASTER", "DELIVERY_DATA", "ADDRESS_DATA", "VALUE_DATA",
				"APP_CONTAINER_DATA" }) {
			// The table name is the failure message, so the report names any table that is
			// missing.
			assertTrue(table, tables.contains(table));
		}
	}

	/** An install from version 99 keeps its rows, gains the later columns and the newer tables. */
	@Test
	public void upgradeKeepsRowsAndAddsColumnsAndTables() {
		// The parent folder is created first, because SQLite cannot create a database file in a
		// directory that does not exist.
		db.context.getDatabasePath("restodbusmaster").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db.context.getDatabasePath("restodbusmaster"), null);
		// Builds ORDER_DETAIL_MASTER and APP_CONFIG_DATA with their older, shorter columns, each
		// holding one row that must survive the upgrade.
		old.execSQL("CREATE TABLE ORDER_DETAIL_MASTER (_id INTEGER PRIMARY KEY AUTOINCREMENT, ORDER_DETAIL_ID INTEGER,"
				+ " ORDER_ID INTEGER, MENU_ID INTEGER, MENU_QUANTITY FLOAT, PRICE FLOAT, PRICE_LABEL TEXT)");
		old.execSQL("INSERT INTO ORDER_DETAIL_MASTER (ORDER_ID, MENU_ID, MENU_QUANTITY, PRICE) VALUES (4, 12, 2, 8.5)");
		old.execSQL("CREATE TABLE APP_CONFIG_DATA (ORGANIZATION_ID INTEGER, FACILITY_ID INTEGER, USER_LOGIN_ID TEXT,"
				+ " USER_LOGIN_PASSWORD TEXT, CURRENT_LOGIN_PERSON_ID INTEGER, FACILITY_NAME TEXT, GCM_APP_REG_ID TEXT,"
				+ " DEBUG_MODE TEXT)");
		old.execSQL("INSERT INTO APP_CONFIG_DATA (ORGANIZATION_ID, FACILITY_ID) VALUES (2, 37)");
		// Stamping version 99 and closing the file makes the next open treat it as the older
		// install.
		old.setVersion(99);
		old.close();

		// This open runs the upgrade on the prepared file.
		AppDatabase container = db.container();

		// The old row (order 4, menu 12, quantity 2) must be readable through the current DAO, and
		// the quantity is compared exactly.
		OrderDetail line = container.getOrderDetailDao().searchOrderDetails(4, 0, null).get(0);
		assertEquals(12, line.getMenuId());
		assertEquals(2f, line.getQuantity(), 0f);
		// The registration id is written to the existing config row, which must still carry
		// facility 37 from before the upgrade.
		container.getAppConfigDao().saveGcmRegId("token-1");
		AppConfig config = container.getAppConfigDao().loadConfig();
		assertEquals(37, config.getFacilityId());
		assertEquals("token-1", config.getGcmAppRegId());
		// The config map, profile and cart tables must exist and work after the upgrade, even
		// though the old file had none of them.
		container.getConfigMapDao().insertConfig(2, 37, 9, "SHOW_HEAD_COUNT", 0, "Y");
		assertEquals("Y", container.getConfigMapDao().getConfigRawValue(2, 37, 9, "SHOW_HEAD_COUNT"));
		container.getProfileDao().updateOrderId(7);
		assertEquals(7, container.getProfileDao().getProfile().getOrderId());
		container.getCartDao().add(9);
		assertTrue(container.getCartDao().getIds().contains(9));
	}
}
