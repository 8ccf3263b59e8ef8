/*
 * Keeps the menu items and menu categories in two tables and reads them back for listing, price
 * labels and coupons. clearCategories and clearItems empty a table, and the insert methods add
 * rows one at a time, with image file names set afterwards by the update methods. Readers join
 * items to categories by CATEGORY_ID and use the category's USAGE_TYPE to separate coupon items,
 * which getCouponItems returns, from normal items, which getItems and getCategories return.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.Coupon;
import app.model.MenuItem2;
import app.model.PriceLabelInfo;

/**
 * Owns the menu master tables that the order queries join: MENUITEM_MASTER (one row per menu item,
 * SHORT_DESC is its name) and MENUCATEGORY_MASTER (USAGE_TYPE 'CP' marks a coupon category,
 * CALENDAR_ID the schedule the category is served on, MENU_TYPE the menu it belongs to and
 * LABEL1-3 the price labels of its items).
 */
public class MenuDao extends BaseDao {

	public MenuDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// createTable builds both tables with every column, so a fresh install needs none of the
		// upgrade steps.
		db.execSQL("CREATE TABLE MENUITEM_MASTER ("
				+ "MENU_ID \t\t\t\t\tINTEGER PRIMARY KEY,"
				+ "CATEGORY_ID \t\t\t\tINTEGER,"
				+ "SHORT_DESC \t\t\t\tTEXT,"
				+ "ACTUAL_VALUE \t\t\t\tFLOAT,"
				+ "DESCRIPTION \t\t\t\tTEXT,"
				+ "IMAGE_FILE \t\t\t\tTEXT)");
		db.execSQL("CREATE TABLE MENUCATEGORY_MASTER ("
				+ "CATEGORY_ID \t\t\t\tINTEGER PRIMARY KEY,"
				+ "CATEGORY_NAME \t\t\tTEXT,"
				+ "USAGE_TYPE \t\t\t\tTEXT,"
				+ "CALENDAR_ID \t\t\t\tINTEGER,"
				+ "MENU_TYPE \t\t\t\tTEXT,"
				+ "LABEL1 \t\t\t\t\tTEXT,"
				+ "LABEL2 \t\t\t\t\tTEXT,"
				+ "LABEL3 \t\t\t\t\tTEXT,"
				+ "IMAGE_FILE \t\t\t\tTEXT)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases from before version 145 lack the description, image, menu type and label
		// columns, and these are added one at a time here; tables created at 145 or later already
		// have them.
		if (oldVersion < 145) {
			execSql(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN DESCRIPTION TEXT");
			execSql(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN IMAGE_FILE TEXT");
			execSql(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN MENU_TYPE TEXT");
			execSql(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN LABEL1 TEXT");
			execSql(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN LABEL2 TEXT");
			execSql(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN LABEL3 TEXT");
			execSql(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN IMAGE_FILE TEXT");
		}
	}

	public void clearCategories() {
		// Deletes every category, coupon ones included; the items that point to those categories
		// are left in place.
		AppDatabase.getDatabase().delete("MENUCATEGORY_MASTER", null, null);
	}

	public void insertCategory(int categoryId, String name, String usageType, int calendarId, String menuType,
			String label1, String label2, String label3, String imageFile) {
		ContentValues cv = new ContentValues();
		cv.put("CATEGORY_ID", categoryId);
		cv.put("CATEGORY_NAME", name);
		cv.put("USAGE_TYPE", usageType);
		cv.put("CALENDAR_ID", calendarId);
		cv.put("MENU_TYPE", menuType);
		cv.put("LABEL1", label1);
		cv.put("LABEL2", label2);
		cv.put("LABEL3", label3);
		cv.put("IMAGE_FILE", imageFile);
		// CATEGORY_ID is the primary key, so each id can be stored only once; calling
		// clearCategories first prevents a clash with an old row.
		insert("MENUCATEGORY_MASTER", cv);
	}

	/**
	 * The categories of the menu type, as price label sets (the id is the
	 * category id), by category id. Coupon categories (usage type 'CP') are left out.
	 */
	public ArrayList<PriceLabelInfo> getCategories(String menuType) {
		// IFNULL makes a category with no usage type count as a normal one; without it the
		// category would drop out, because NULL<>'CP' is not true.
		return queryCategories("SELECT * FROM MENUCATEGORY_MASTER WHERE MENU_TYPE=? AND IFNULL(USAGE_TYPE,'')<>'CP' ORDER BY CATEGORY_ID",
				new String[] { menuType });
	}

	/**
	 * Null when the category does not exist.
	 */
	public PriceLabelInfo getCategory(int categoryId) {
		ArrayList<PriceLabelInfo> list = queryCategories("SELECT * FROM MENUCATEGORY_MASTER WHERE CATEGORY_ID=?",
				new String[] { String.valueOf(categoryId) });
		// CATEGORY_ID is the primary key, so the list has at most one entry.
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<PriceLabelInfo> queryCategories(String qry, String[] args) {
		Cursor cursor = null;
		ArrayList<PriceLabelInfo> list = new ArrayList<PriceLabelInfo>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			while (cursor.moveToNext()) {
				PriceLabelInfo info = new PriceLabelInfo();
				// Only the id, name and three labels are copied; usage type, calendar, menu type
				// and image stay in the table.
				info.setId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
				info.setName(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
				info.setLabel1(cursor.getString(cursor.getColumnIndex("LABEL1")));
				info.setLabel2(cursor.getString(cursor.getColumnIndex("LABEL2")));
				info.setLabel3(cursor.getString(cursor.getColumnIndex("LABEL3")));
				list.add(info);
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public void updateCategoryImage(int categoryId, String fileName) {
		ContentValues cv = new ContentValues();
		cv.put("IMAGE_FILE", fileName);
		AppDatabase.getDatabase().update("MENUCATEGORY_MASTER", cv, "CATEGORY_ID=?", new String[] { String.valueOf(categoryId) });
	}

	public void clearItems() {
		AppDatabase.getDatabase().delete("MENUITEM_MASTER", null, null);
	}

	public void insertItem(int menuId, int categoryId, String name, float actualValue, String description, String imageFile) {
		ContentValues cv = new ContentValues();
		cv.put("MENU_ID", menuId);
		cv.put("CATEGORY_ID", categoryId);
		cv.put("SHORT_DESC", name);
		cv.put("ACTUAL_VALUE", actualValue);
		cv.put("DESCRIPTION", description);
		cv.put("IMAGE_FILE", imageFile);
		insert("MENUITEM_MASTER", cv);
	}

	/**
	 * The menu item's id and name; null when it does not exist.
	 */
	public MenuItem2 getItem(int menuId) {
		Cursor cursor = null;
		MenuItem2 item = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery("SELECT MENU_ID, SHORT_DESC FROM MENUITEM_MASTER WHERE MENU_ID=?",
					new String[] { String.valueOf(menuId) });
			if (cursor.moveToFirst()) {
				item = new MenuItem2();
				// Columns are read by position, matching the select list: MENU_ID, then
				// SHORT_DESC.
				item.setId(cursor.getInt(0));
				item.setName(cursor.getString(1));
			}
		} finally {
			closeCursor(cursor);
		}
		return item;
	}

	/**
	 * The ids and names of the menu items to list, by name: those of the category, or with no
	 * category (0 or less) those of every category of the menu type; coupon categories are left
	 * out. A search text keeps the items whose name contains it.
	 */
	public ArrayList<MenuItem2> getItems(int categoryId, String menuType, String searchText) {
		// The LEFT JOIN keeps items whose category row is missing, and IFNULL lets them pass the
		// coupon filter. They drop out only when the menu type filter is added, because
		// MC.MENU_TYPE is then NULL.
		String qry = "SELECT M.MENU_ID, M.SHORT_DESC, M.DESCRIPTION FROM MENUITEM_MASTER M"
				+ " LEFT JOIN MENUCATEGORY_MASTER MC ON M.CATEGORY_ID=MC.CATEGORY_ID"
				+ " WHERE IFNULL(MC.USAGE_TYPE,'')<>'CP'";
		ArrayList<String> args = new ArrayList<String>();
		// A positive category id takes precedence and the menu type is then ignored; with neither
		// one, every non-coupon item is listed.
		if (categoryId > 0) {
			qry += " AND M.CATEGORY_ID=?";
			args.add(String.valueOf(categoryId));
		} else if (menuType != null && menuType.length() > 0) {
			qry += " AND MC.MENU_TYPE=?";
			args.add(menuType);
		}
		if (searchText != null && searchText.trim().length() > 0) {
			qry += " AND M.SHORT_DESC LIKE ?";
			// The trimmed text is wrapped in % wildcards, so "pan" matches "Spanish Omelette".
			// SQLite LIKE ignores case for ASCII letters, and a % or _ typed into the search text
			// also acts as a wildcard.
			args.add("%" + searchText.trim() + "%");
		}
		Cursor cursor = null;
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(qry + " ORDER BY M.SHORT_DESC", args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				MenuItem2 item = new MenuItem2();
				item.setId(cursor.getInt(0));
				item.setName(cursor.getString(1));
				item.setDescription(cursor.getString(2));
				items.add(item);
			}
		} finally {
			closeCursor(cursor);
		}
		return items;
	}

	/**
	 * The items of coupon categories (usage type 'CP') as coupons of the restaurant: the item id
	 * is the coupon id, its name the title and code, its actual value the discount.
	 */
	public ArrayList<Coupon> getCouponItems(int restaurantId) {
		Cursor cursor = null;
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		try {
			// The INNER JOIN drops items that have no category row, and only 'CP' categories pass.
			// The query has no restaurant filter, so restaurantId is only stamped onto each
			// coupon.
			cursor = AppDatabase.getDatabase().rawQuery("SELECT M.* FROM MENUITEM_MASTER M INNER JOIN MENUCATEGORY_MASTER MC"
					+ " ON M.CATEGORY_ID=MC.CATEGORY_ID WHERE MC.USAGE_TYPE='CP' ORDER BY M.MENU_ID", null);
			while (cursor.moveToNext()) {
				Coupon coupon = new Coupon();
				coupon.setCouponId(cursor.getInt(cursor.getColumnIndex("MENU_ID")));
				coupon.setTitle(cursor.getString(cursor.getColumnIndex("SHORT_DESC")));
				// SHORT_DESC fills both the title and the code.
				coupon.setCouponCode(cursor.getString(cursor.getColumnIndex("SHORT_DESC")));
				coupon.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				coupon.setDiscountValue(cursor.getFloat(cursor.getColumnIndex("ACTUAL_VALUE")));
				coupon.setRestaurantId(restaurantId);
				coupons.add(coupon);
			}
		} finally {
			closeCursor(cursor);
		}
		return coupons;
	}

	public void updateItemImage(int menuId, String fileName) {
		ContentValues cv = new ContentValues();
		cv.put("IMAGE_FILE", fileName);
		// A menuId with no matching row updates nothing.
		AppDatabase.getDatabase().update("MENUITEM_MASTER", cv, "MENU_ID=?", new String[] { String.valueOf(menuId) });
	}
}
