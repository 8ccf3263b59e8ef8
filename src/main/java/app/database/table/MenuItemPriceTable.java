/*
 * Stores menu-item prices with their validity periods and finds the price row in force at a given
 * moment. createTable builds the table, and insertPrice adds one row at a time, so a reload is
 * clear followed by inserts. findMenuData joins a price row to MENUITEM_MASTER and
 * MENUCATEGORY_MASTER and copies the winning row into a new MenuData. After creation, all reads
 * and writes go through AppDatabase.getDatabase() or BaseDao's insert, while createTable works on
 * the SQLiteDatabase it is handed.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;
import app.model.MenuData;

/**
 * MENUITEM_PRICE_MASTER holds the prices of each menu item (up to three price labels) and the
 * period they are valid in; a VALID_TO of 0 means open-ended.
 */
public class MenuItemPriceTable extends BaseDao {

	public MenuItemPriceTable(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// There is no key or uniqueness rule, so one MENU_ID may have many rows, and findMenuData
		// tells them apart by VALID_FROM. The LONG columns get SQLite's numeric affinity and the
		// FLOAT ones real affinity.
		db.execSQL("CREATE TABLE MENUITEM_PRICE_MASTER ("
				+ "MENU_ID \t\t\t\t\tINTEGER,"
				+ "LABEL1 \t\t\t\t\tTEXT,"
				+ "PRICE1 \t\t\t\t\tFLOAT,"
				+ "LABEL2 \t\t\t\t\tTEXT,"
				+ "PRICE2 \t\t\t\t\tFLOAT,"
				+ "PRICE3 \t\t\t\t\tFLOAT,"
				+ "VALID_FROM \t\t\t\tLONG,"
				+ "VALID_TO \t\t\t\t\tLONG,"
				+ "MIN_QUANTITY \t\t\t\tINTEGER,"
				+ "MAX_QUANTITY \t\t\t\tINTEGER)");
	}

	/**
	 * Empty, so no column change is applied when the database version rises.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void clear() {
		// A null where-clause and null arguments delete every row of every item.
		AppDatabase.getDatabase().delete("MENUITEM_PRICE_MASTER", null, null);
	}

	public void insertPrice(int menuId, String label1, float price1, String label2, float price2, float price3,
			long validFrom, long validTo, int minQuantity, int maxQuantity) {
		// Values are stored as given, with no check that validFrom is not after validTo; a validTo
		// of 0 is what findMenuData reads as open-ended.
		ContentValues cv = new ContentValues();
		cv.put("MENU_ID", menuId);
		cv.put("LABEL1", label1);
		cv.put("PRICE1", price1);
		cv.put("LABEL2", label2);
		cv.put("PRICE2", price2);
		cv.put("PRICE3", price3);
		cv.put("VALID_FROM", validFrom);
		cv.put("VALID_TO", validTo);
		cv.put("MIN_QUANTITY", minQuantity);
		cv.put("MAX_QUANTITY", maxQuantity);
		// The id returned by BaseDao's insert is dropped.
		insert("MENUITEM_PRICE_MASTER", cv);
	}

	/**
	 * The menu item with the prices valid at the given time, its name from MENUITEM_MASTER and its
	 * category's name, usage type and calendar. Null when the item has no price valid then. The
	 * price label does not narrow the lookup; callers pick the price for their label.
	 */
	public MenuData findMenuData(int menuId, String priceLabel, long time) {
		Cursor cursor = null;
		MenuData menuData = null;
		try {
			// The INNER JOIN drops price rows whose item is missing from MENUITEM_MASTER, while
			// the LEFT JOIN keeps an item whose category is absent and leaves the category columns
			// null. Example: at time 250, a row valid from 100 with VALID_TO 0 and a row valid
			// from 200 to 300 both match; VALID_FROM DESC puts the 200 row first, so the
			// later-starting price wins.
			String qry = "SELECT P.*, M.SHORT_DESC, M.ACTUAL_VALUE, M.CATEGORY_ID, M.DESCRIPTION, M.IMAGE_FILE, MC.CATEGORY_NAME, MC.USAGE_TYPE, MC.CALENDAR_ID"
					+ " FROM MENUITEM_PRICE_MASTER P"
					+ " INNER JOIN MENUITEM_MASTER M ON P.MENU_ID=M.MENU_ID"
					+ " LEFT JOIN MENUCATEGORY_MASTER MC ON M.CATEGORY_ID=MC.CATEGORY_ID"
					+ " WHERE P.MENU_ID=? AND P.VALID_FROM<=? AND (P.VALID_TO=0 OR P.VALID_TO>=?)"
					+ " ORDER BY P.VALID_FROM DESC";
			// The same time string fills the second and third placeholders; the columns' numeric
			// affinity makes SQLite compare the bound text as a number.
			String now = String.valueOf(time);
			cursor = AppDatabase.getDatabase().rawQuery(qry, new String[] { String.valueOf(menuId), now, now });
			// Only the first row, the one with the latest VALID_FROM, is read; the other matches
			// are ignored.
			if (cursor.moveToFirst()) {
				menuData = new MenuData();
				menuData.setMenuId(cursor.getInt(cursor.getColumnIndex("MENU_ID")));
				menuData.setMenuName(cursor.getString(cursor.getColumnIndex("SHORT_DESC")));
				menuData.setActualValue(cursor.getFloat(cursor.getColumnIndex("ACTUAL_VALUE")));
				menuData.setCategoryName(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
				menuData.setUsageType(cursor.getString(cursor.getColumnIndex("USAGE_TYPE")));
				menuData.setCalendarId(cursor.getInt(cursor.getColumnIndex("CALENDAR_ID")));
				menuData.setLabel1(cursor.getString(cursor.getColumnIndex("LABEL1")));
				menuData.setPrice1(cursor.getFloat(cursor.getColumnIndex("PRICE1")));
				menuData.setLabel2(cursor.getString(cursor.getColumnIndex("LABEL2")));
				menuData.setPrice2(cursor.getFloat(cursor.getColumnIndex("PRICE2")));
				menuData.setPrice3(cursor.getFloat(cursor.getColumnIndex("PRICE3")));
				// The working price always starts at PRICE1, whatever label the caller passed.
				menuData.setPrice(menuData.getPrice1());
				menuData.setMinQuantity(cursor.getInt(cursor.getColumnIndex("MIN_QUANTITY")));
				menuData.setMaxQuantity(cursor.getInt(cursor.getColumnIndex("MAX_QUANTITY")));
				menuData.setPriceLabelId(String.valueOf(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"))));
				menuData.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				menuData.setImageFileName(cursor.getString(cursor.getColumnIndex("IMAGE_FILE")));
			}
		} finally {
			// Runs even when the query or a getter throws, so the cursor is not left open.
			closeCursor(cursor);
		}
		return menuData;
	}
}
