/*
 * Stores the options chosen for each order line in ORDER_DETAIL_OPTION_MASTER, linked to the line
 * through ORDER_DETAIL_ID. addOption writes an OptionItem's group id, name, price and label.
 * getOptions reads them back in MENU_OPTION_ID order, either as stored or joined with
 * MENUITEM_OPTION_MASTER so that the label comes from the menu's option description. deleteOptions
 * and hasOptions work on the same ORDER_DETAIL_ID link.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.OptionItem;

public class OrderDetailOptionDao extends BaseDao {

	public OrderDetailOptionDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE ORDER_DETAIL_OPTION_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ORDER_DETAIL_OPTION_ID \tINTEGER,"
				+ "ORDER_DETAIL_ID \t\t\tINTEGER,"
				+ "MENU_OPTION_ID \t\t\tINTEGER,"
				+ "PRICE \t\t\t\t\tFLOAT,"
				+ "MENU_OPTION \t\t\t\tTEXT,"
				+ "OPTION_DESC              TEXT)");
	}

	public void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int currentVersion) {
		// The blocks are cumulative: a database below 101 gains both PRICE and OPTION_DESC, and
		// one from 101 to 143 gains only OPTION_DESC.
		if (oldVersion < 101) {
			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_OPTION_MASTER ADD COLUMN PRICE FLOAT");
		}
		if (oldVersion < 144) {
			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_OPTION_MASTER ADD COLUMN OPTION_DESC TEXT");
		}
	}

	public void addOption(OptionItem option) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_DETAIL_OPTION_ID", option.getOrderDetailOptionId());
		cv.put("ORDER_DETAIL_ID", option.getOrderDetailId());
		cv.put("MENU_OPTION_ID", option.getGroupId());
		cv.put("MENU_OPTION", option.getName());
		cv.put("PRICE", option.getPrice());
		cv.put("OPTION_DESC",option.getLabel());

		// The result of insert is dropped, so callers get no id for the new row.
		insert("ORDER_DETAIL_OPTION_MASTER", cv);
	}

	public void deleteOptions(int orderDetailId, int id) {
		String whClause = null;
		// A positive line id removes all options of that line and ignores id; otherwise only the
		// single row with the given _id is removed.
		if (orderDetailId > 0) {
			whClause = "ORDER_DETAIL_ID=" + orderDetailId;
		} else {
			whClause = "_id=" + id;
		}

		AppDatabase.getDatabase().delete("ORDER_DETAIL_OPTION_MASTER",
				whClause, null);
	}

	public ArrayList<OptionItem> getOptions(int orderDetailId,
			boolean includeName) {
		Cursor cursor = null;
		ArrayList<OptionItem> items = null;
		try {
			String qry = null;

			if (!includeName) {
				qry = "SELECT * FROM ORDER_DETAIL_OPTION_MASTER WHERE ORDER_DETAIL_ID="
						+ orderDetailId;
				qry += " ORDER BY MENU_OPTION_ID ASC";
			} else {
				qry = "SELECT MO.OPTION_DESC,OD.* FROM ORDER_DETAIL_OPTION_MASTER OD ";
				// The inner join drops options whose MENU_OPTION_ID has no row in
				// MENUITEM_OPTION_MASTER, so this branch can return fewer items than the plain
				// query.
				qry += "INNER JOIN MENUITEM_OPTION_MASTER MO ON OD.MENU_OPTION_ID=MO.MENU_OPTION_ID ";
				qry += "WHERE OD.ORDER_DETAIL_ID=" + orderDetailId;
				qry += " ORDER BY OD.MENU_OPTION_ID ASC";
			}

			cursor = AppDatabase.getDatabase().rawQuery(qry, null);

			// If no option matches, the method returns null rather than an empty list.
			if (cursor.moveToFirst()) {
				items = new ArrayList<OptionItem>();
				do {
					items.add(toOrderDetailOption(cursor, includeName));
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return items;
	}

	public boolean hasOptions(int orderDetailId) {
		Cursor cursor = null;

		try {
			String qry;

			qry = "SELECT * FROM ORDER_DETAIL_OPTION_MASTER ";
			qry = qry + "WHERE ORDER_DETAIL_ID=" + orderDetailId;
			cursor = AppDatabase.getDatabase().rawQuery(qry, null);

			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	private OptionItem toOrderDetailOption(Cursor cursor, boolean searchName) {
		OptionItem orderDetailOption = new OptionItem();
		orderDetailOption.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		orderDetailOption.setOrderDetailOptionId(cursor.getInt(cursor
				.getColumnIndex("ORDER_DETAIL_OPTION_ID")));
		orderDetailOption.setOrderDetailId(cursor.getInt(cursor
				.getColumnIndex("ORDER_DETAIL_ID")));
		orderDetailOption.setGroupId(cursor.getInt(cursor
				.getColumnIndex("MENU_OPTION_ID")));
		orderDetailOption.setName(cursor.getString(cursor
				.getColumnIndex("MENU_OPTION")));
		orderDetailOption
				.setPrice(cursor.getFloat(cursor.getColumnIndex("PRICE")));
		// Without the join this stored description is the final label; with the join, the value
		// set below replaces it.
		orderDetailOption.setLabel(cursor.getString(cursor
				.getColumnIndex("OPTION_DESC")));
		
		// By name the cursor finds the last OPTION_DESC (OD's); the joined MO.OPTION_DESC is column 0.
		if (searchName) {
			orderDetailOption.setLabel(cursor.getString(0));
		}

		return orderDetailOption;
	}
}
