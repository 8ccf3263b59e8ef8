/*
 * Checks MenuItemPriceTable.findMenuData, which picks the price row whose validity window contains
 * a given time. It joins in the item's name and its category's name and calendar id. A requested
 * price label is matched against the row's labels.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.AppDatabase;
import app.database.FreshDatabase;
import app.model.MenuData;

@RunWith(RobolectricTestRunner.class)
public class MenuItemPriceTableTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	@Test
	public void priceValidAtTheTimeComesWithTheMenuNames() {
		MenuItemPriceTable table = db.container().getMenuItemPriceTable();
		SQLiteDatabase sql = AppDatabase.getDatabase();
		sql.execSQL("INSERT INTO MENUITEM_MASTER (MENU_ID, CATEGORY_ID, SHORT_DESC) VALUES (12, 3, 'Pad Thai')");
		// Category 3 carries calendar id 6, which reaches the result only through the join.
		sql.execSQL("INSERT INTO MENUCATEGORY_MASTER (CATEGORY_ID, CATEGORY_NAME, USAGE_TYPE, CALENDAR_ID) VALUES (3, 'Noodles', 'MN', 6)");
		// The first price row is valid from 1000 to 2000 and has Small at 8, Large at 11 and a
		// third price of 13.
		sql.execSQL("INSERT INTO MENUITEM_PRICE_MASTER (MENU_ID, LABEL1, PRICE1, LABEL2, PRICE2, PRICE3, VALID_FROM, VALID_TO)"
				+ " VALUES (12, 'Small', 8, 'Large', 11, 13, 1000, 2000)");
		// The second row starts at 2001 and has VALID_TO 0, the open-ended case checked below.
		sql.execSQL("INSERT INTO MENUITEM_PRICE_MASTER (MENU_ID, LABEL1, PRICE1, VALID_FROM, VALID_TO) VALUES (12, 'Small', 9, 2001, 0)");

		// Time 1500 lies in the first window, and the label Large refers to that row's second
		// price, 11.
		MenuData data = table.findMenuData(12, "Large", 1500);
		assertEquals("Pad Thai", data.getMenuName());
		assertEquals("Noodles", data.getCategoryName());
		assertEquals(6, data.getCalendarId());
		assertEquals(11f, data.getPrice2(), 0f);
		// a price without an end date is open-ended; before the first one there is none
		assertEquals(9f, table.findMenuData(12, null, 99999).getPrice(), 0f);
		// Time 500 comes before both windows start, so null is returned rather than a row with no
		// price.
		assertNull(table.findMenuData(12, null, 500));
	}
}
