/*
 * Keeps one row per ordered menu line in ORDER_DETAIL_MASTER: quantity, price, notes, loyalty
 * amount, closed-deal flag, and copies of item name, category and usage type. Writes go through
 * the inherited insert or through SQLiteDatabase.update and delete on AppDatabase.getDatabase().
 * Reads build SQL strings, walk the Cursor and map rows with toOrderDetail, which reads columns by
 * name, so every query that feeds it must select all detail columns. The has* checks answer yes/no
 * questions about an order by testing only whether a first row exists.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.OrderDetail;
import app.core.text.format.StringUtils;

public class OrderDetailDao extends BaseDao {

	public OrderDetailDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE ORDER_DETAIL_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ORDER_DETAIL_ID \t\t\tINTEGER,"
				+ "ORDER_ID \t\t\t\tINTEGER,"
				+ "MENU_ID \t\t\t\t\tINTEGER,"
				+ "MENU_QUANTITY \t\t\tFLOAT,"
				+ "PRICE \t\t\t\t\tFLOAT,"
				+ "LOYALTY_AMOUNT_APPLIED \tFLOAT,"
				+ "ORDER_NOTES  \t\t\tTEXT,"
				+ "CLOSED_DEAL_MENU\t\t    TEXT DEFAULT 'N',"
				+ "PRICE_LABEL \t\t\t\tTEXT,"
				+ "ITEM_NAME                TEXT,"
				+ "CATEGORY_NAME            TEXT,"
				+ "MENU_USAGE_TYPE            TEXT,"
				+ "ACTUAL_VALUE             FLOAT)");
	}

	public void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int currentVersion) {
		// Each version block is independent and cumulative: a database at version 99 runs all
		// three blocks, one at 130 only the 144 block, and one at 144 or later none. createTable
		// already declares all these columns.
		if (oldVersion < 100) {
			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN LOYALTY_AMOUNT_APPLIED FLOAT");

			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN ORDER_NOTES TEXT");
		}
		if (oldVersion < 127) {
			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN CLOSED_DEAL_MENU TEXT DEFAULT 'N'");
		}
		if (oldVersion < 144) {
			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN ITEM_NAME TEXT");

			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN CATEGORY_NAME TEXT");

			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN MENU_USAGE_TYPE TEXT");
			
			execSql(sqLiteDatabase,
					"ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN ACTUAL_VALUE FLOAT");
		}
	}

	public int addOrderDetail(OrderDetail orderDetail) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_DETAIL_ID", orderDetail.getOrderDetailId());
		cv.put("ORDER_ID", orderDetail.getOrderId());
		cv.put("MENU_ID", orderDetail.getMenuId());
		cv.put("MENU_QUANTITY", orderDetail.getQuantity());
		cv.put("PRICE", orderDetail.getPrice());
		cv.put("PRICE_LABEL", orderDetail.getPriceLabel());
		cv.put("LOYALTY_AMOUNT_APPLIED",
				orderDetail.getLoyaltyAmountApplied());
		cv.put("ORDER_NOTES", orderDetail.getOrderNote());
		cv.put("CLOSED_DEAL_MENU", orderDetail.getClosedDealMenu());
		
		cv.put("ITEM_NAME", orderDetail.getMenuName());
		cv.put("CATEGORY_NAME", orderDetail.getCategoryName());
		cv.put("MENU_USAGE_TYPE", orderDetail.getMenuUsageType());
		cv.put("ACTUAL_VALUE", orderDetail.getActualValue());

		return insert("ORDER_DETAIL_MASTER", cv);
	}

	public int updateOrderDetail(OrderDetail orderDetail, float updatedPrice) {

		ContentValues cv = new ContentValues();
		cv.put("MENU_QUANTITY", orderDetail.getQuantity());
		cv.put("ORDER_NOTES", orderDetail.getOrderNote());
		cv.put("CLOSED_DEAL_MENU", orderDetail.getClosedDealMenu());

		// A price of zero or less keeps the stored price; only a positive value overwrites PRICE.
		if (updatedPrice > 0) {
			cv.put("PRICE", updatedPrice);
		}

		// Keyed by the local _id, not ORDER_DETAIL_ID; the return value is the number of rows
		// SQLiteDatabase.update changed.
		String whClause = "_id=" + orderDetail.getId();

		return AppDatabase.getDatabase().update("ORDER_DETAIL_MASTER", cv,
				whClause, null);
	}

	public void deleteByOrder(int orderId) {
		String whClause = "ORDER_ID=" + orderId;
		AppDatabase.getDatabase().delete("ORDER_DETAIL_MASTER", whClause, null);
	}

	public void deleteById(int id) {
		String whClause = "_id=" + id;
		AppDatabase.getDatabase().delete("ORDER_DETAIL_MASTER", whClause, null);
	}

	public int countDistinctByOrder(int orderId) {
		Cursor cursor = null;
		int res = 0;
		try {
			// _id is the primary key, so counting distinct _id values equals counting the order's
			// rows.
			String query = "SELECT count(DISTINCT _id) FROM ORDER_DETAIL_MASTER WHERE ORDER_ID="
					+ orderId;
			cursor = AppDatabase.getDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Returns the order's distinct menu ids joined by commas, for example "12,40,7". The order
	 * follows SQLite's row order. An order with no lines gives an empty string.
	 */
	public String getMenuIdsByOrder(int orderId) {
		Cursor cursor = null;
		StringBuilder sb = null;
		try {
			String query = "SELECT DISTINCT MENU_ID FROM ORDER_DETAIL_MASTER WHERE ORDER_ID="
					+ orderId;
			cursor = AppDatabase.getDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					// The first id is written without a separator and each later one is preceded
					// by a comma; sb stays null only when no row came back.
					if (sb == null) {
						sb = new StringBuilder();
						sb.append(cursor.getInt(0));
					} else {
						sb.append(",");
						sb.append(cursor.getInt(0));
					}

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sb == null ? "" : sb.toString();
	}

	public int countDetailsByOrder(int orderId) {
		Cursor cursor = null;
		int size = 0;

		try {
			String query = "SELECT * FROM ORDER_DETAIL_MASTER WHERE ORDER_ID="
					+ orderId;
			cursor = AppDatabase.getDatabase().rawQuery(query, null);
			// getCount is read only after moveToFirst succeeds, so an order with no lines returns
			// 0.
			if (cursor.moveToFirst()) {
				size = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return size;
	}

	public OrderDetail getOrderDetail(int orderDetailId) {
		Cursor cursor = null;
		OrderDetail detail = null;

		try {
			String qry = null;
			qry = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1";

			if (orderDetailId > 0) {
				qry += " AND _id=" + orderDetailId;
			}

			cursor = AppDatabase.getDatabase().rawQuery(qry, null);

			if (cursor.moveToFirst()) {
				detail = toOrderDetail(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detail;
	}

	public ArrayList<OrderDetail> searchOrderDetails(int orderId, int menuId,
			String priceLabel) {
		Cursor cursor = null;
		ArrayList<OrderDetail> list = null;

		try {
			String qry = null;
			String[] args = null;
			qry = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1";

			// Filters with a zero or negative id are skipped. For example, orderId 5, menuId 0 and
			// label "Large" give "... WHERE 1=1 AND ORDER_ID=5 AND PRICE_LABEL=?".
			if (orderId > 0) {
				qry += " AND ORDER_ID=" + orderId;
			}
			if (menuId > 0) {
				qry += " AND MENU_ID=" + menuId;
			}

			if (!StringUtils.isEmpty(priceLabel)) {
				// bound as an argument so quotes in the label stay literal
				qry += " AND PRICE_LABEL=?";
				args = new String[] { priceLabel };
			}
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			// The list is created only when a row matches, so no match returns null rather than an
			// empty list.
			if (cursor.moveToFirst()) {
				list = new ArrayList<OrderDetail>();
				do {
					list.add(toOrderDetail(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public ArrayList<OrderDetail> getOrderDetailsWithNames(int orderId) {
		Cursor cursor = null;
		ArrayList<OrderDetail> list = new ArrayList<OrderDetail>();

		try {
			String qry;

			// The inner join drops lines whose MENU_ID has no MENUITEM_MASTER row. OD.* supplies
			// every column toOrderDetail reads, with SHORT_DESC added on top, and results come
			// newest first by _id.
			qry = "SELECT M.SHORT_DESC,OD.* FROM MENUITEM_MASTER M INNER JOIN ";
			qry = qry
					+ "ORDER_DETAIL_MASTER OD ON M.MENU_ID=OD.MENU_ID WHERE OD.ORDER_ID="
					+ orderId;
			qry = qry + " ORDER BY OD._id DESC";

			cursor = AppDatabase.getDatabase().rawQuery(qry, null);

			if (cursor.moveToFirst()) {
				do {
					OrderDetail orderDetail = toOrderDetail(cursor);
					orderDetail.setShortDesc(cursor.getString(cursor
							.getColumnIndex("SHORT_DESC")));
					list.add(orderDetail);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public boolean hasFreeClosedDeal(int orderId) {
		Cursor cursor = null;

		try {
			String qry;

			qry = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1 AND ORDER_ID ="
					+ orderId;
			// True when the order has at least one line priced at exactly zero and flagged 'Y' as
			// a closed-deal menu.
			qry += " AND PRICE=0";
			qry += " AND CLOSED_DEAL_MENU='Y'";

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

	public boolean hasCouponItems(int orderId) {
		Cursor cursor = null;
		try {
			String qry;

			// The usage type is checked on the menu category reached through two joins, so lines
			// whose item or category rows are missing never count.
			qry = "SELECT * FROM ORDER_DETAIL_MASTER OD";
			qry += " INNER JOIN MENUITEM_MASTER M ON OD.MENU_ID = M.MENU_ID ";
			qry += "  INNER JOIN MENUCATEGORY_MASTER MC ON M.CATEGORY_ID = MC.CATEGORY_ID ";
			qry += " WHERE 1=1 AND OD.ORDER_ID=" + orderId;
			qry += " AND MC.USAGE_TYPE='CP'";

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

	public boolean hasGiftCertificate(int orderId) {
		Cursor cursor = null;
		try {
			String qry;
			qry = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1";
			// Unlike hasCouponItems, this reads the usage type copied onto the line itself, with
			// no join.
			qry += " AND MENU_USAGE_TYPE ='" + "GC" + "' ";
			
			// With an order id of zero or less the check spans every order in the table; LIMIT 1
			// is enough because only existence matters.
			if (orderId > 0) {
				qry += " AND ORDER_ID=" + orderId;
			}
			qry += " LIMIT 1";
			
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

	public boolean hasMenuItemsForOrder(int orderId) {
		Cursor cursor = null;
		String qry;
		try {
			qry = "SELECT * FROM ORDER_DETAIL_MASTER OD ";
			// True only if some line of the order points at a menu item that still exists in
			// MENUITEM_MASTER.
			qry = qry
					+ "INNER JOIN MENUITEM_MASTER M ON OD.MENU_ID=M.MENU_ID WHERE ORDER_ID="
					+ orderId;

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

	/**
	 * Maps the current cursor row by column name. The cursor must sit on a row and contain every
	 * listed column, since getColumnIndex gives -1 for a missing one.
	 */
	private OrderDetail toOrderDetail(Cursor cursor) {
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		orderDetail.setOrderDetailId(cursor.getInt(cursor
				.getColumnIndex("ORDER_DETAIL_ID")));
		orderDetail.setOrderId(cursor.getInt(cursor.getColumnIndex("ORDER_ID")));
		orderDetail.setMenuId(cursor.getInt(cursor.getColumnIndex("MENU_ID")));
		orderDetail.setQuantity(cursor.getFloat(cursor
				.getColumnIndex("MENU_QUANTITY")));
		orderDetail.setPrice(cursor.getFloat(cursor.getColumnIndex("PRICE")));
		orderDetail.setPriceLabel(cursor.getString(cursor
				.getColumnIndex("PRICE_LABEL")));
		orderDetail.setLoyaltyAmountApplied(cursor.getFloat(cursor
				.getColumnIndex("LOYALTY_AMOUNT_APPLIED")));
		orderDetail.setOrderNote(cursor.getString(cursor
				.getColumnIndex("ORDER_NOTES")));

		orderDetail.setClosedDealMenu(cursor.getString(cursor
				.getColumnIndex("CLOSED_DEAL_MENU")));

		orderDetail.setMenuName(cursor.getString(cursor.getColumnIndex("ITEM_NAME")));
		orderDetail.setCategoryName(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
		orderDetail.setMenuUsageType(cursor.getString(cursor.getColumnIndex("MENU_USAGE_TYPE")));
		orderDetail.setActualValue(cursor.getFloat(cursor.getColumnIndex("ACTUAL_VALUE")));
		return orderDetail;
	}
}
