/*
 * Stores and reads free-text comments attached to orders in the ORDER_COMMENT_MASTER table.
 * createTable builds the table on the database passed in. The add, read, update and delete calls
 * go through the inherited insert or the shared AppDatabase.getDatabase() handle. Rows are found
 * by the ORDER_COMMENT_ID value copied from the model, not by the local _id key. The read methods
 * map each row back into an OrderComment with every column set.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import app.database.AppDatabase;
import app.model.OrderComment;

public class OrderCommentDao extends BaseDao {

	public OrderCommentDao(Context con) {
		super(con);
	}

	public void createTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE ORDER_COMMENT_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ORDER_COMMENT_ID \t\tINTEGER,"
				+ "ORDER_ID \t\t\t\tINTEGER,"
				+ "COMMENTS \t\t\t\tTEXT,"
				+ "CREATED_TIME \t\t\tLONG,"
				+ "CREATED_BY \t\t\t\tINTEGER,"
				+ "COMMENT_FROM \t\t\tTEXT,"
				+ "STATUS \t\t\t\t\tTEXT)");
	}

	/**
	 * No schema changes exist for this table, so an upgrade from any version leaves it as
	 * createTable built it.
	 */
	public void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int currentVersion) {
	}

	public int addComment(OrderComment orderComment) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_COMMENT_ID", orderComment.getCommentId());
		cv.put("ORDER_ID", orderComment.getOrderId());
		cv.put("COMMENTS", orderComment.getComment());
		// The time is stored as epoch milliseconds from Date.getTime() and turned back into a Date
		// on read; a null created time throws here.
		cv.put("CREATED_TIME", orderComment.getCreatedTime().getTime());
		cv.put("STATUS", orderComment.getStatus());
		cv.put("CREATED_BY", orderComment.getCreatedBy());
		cv.put("COMMENT_FROM", orderComment.getCommentFrom());

		// Returns whatever the inherited insert reports for the new row.
		return insert("ORDER_COMMENT_MASTER", cv);
	}

	public void deleteComment(int orderCommentId) {
		String whClause = null;
		// A zero or negative id leaves the where clause null, and SQLiteDatabase.delete then
		// removes every row of the table rather than none.
		if (orderCommentId > 0) {
			whClause = "ORDER_COMMENT_ID=" + orderCommentId;
		}

		AppDatabase.getDatabase().delete("ORDER_COMMENT_MASTER", whClause,
				null);
	}

	public OrderComment getComment(int orderCommentId) {
		Cursor cursor = null;
		OrderComment comment = null;

		try {
			String query = "SELECT * FROM ORDER_COMMENT_MASTER WHERE ORDER_COMMENT_ID="
					+ orderCommentId;

			cursor = AppDatabase.getDatabase().rawQuery(query, null);

			// Only the first matching row is mapped; if no row matches, the method returns null.
			if (cursor.moveToFirst()) {
				comment = new OrderComment();
				comment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				comment.setCommentId(cursor.getInt(cursor
						.getColumnIndex("ORDER_COMMENT_ID")));
				comment.setOrderId(cursor.getInt(cursor
						.getColumnIndex("ORDER_ID")));
				comment.setComment(cursor.getString(cursor
						.getColumnIndex("COMMENTS")));
				long timeMillis = cursor.getLong(cursor
						.getColumnIndex("CREATED_TIME"));
				comment.setCreatedTime(new Date(timeMillis));
				comment.setStatus(cursor.getString(cursor
						.getColumnIndex("STATUS")));
				comment.setCreatedBy(cursor.getInt(cursor
						.getColumnIndex("CREATED_BY")));
				comment.setCommentFrom(cursor.getString(cursor
						.getColumnIndex("COMMENT_FROM")));

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return comment;
	}

	public ArrayList<OrderComment> getCommentsByOrder(int orderId) {
		Cursor cursor = null;
		ArrayList<OrderComment> list = null;

		try {
			String qry;

			qry = "SELECT * FROM ORDER_COMMENT_MASTER WHERE ORDER_ID="
					+ orderId;

			cursor = AppDatabase.getDatabase().rawQuery(qry, null);
			// The list is created before any row is read, so an order without comments yields an
			// empty list, never null.
			list = new ArrayList<OrderComment>();

			if (cursor.moveToFirst()) {
				do {
					OrderComment comment = new OrderComment();
					comment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					comment.setCommentId(cursor.getInt(cursor
							.getColumnIndex("ORDER_COMMENT_ID")));
					comment.setOrderId(cursor.getInt(cursor
							.getColumnIndex("ORDER_ID")));
					comment.setComment(cursor.getString(cursor
							.getColumnIndex("COMMENTS")));
					long timeMillis = cursor.getLong(cursor
							.getColumnIndex("CREATED_TIME"));
					comment.setCreatedTime(new Date(timeMillis));
					comment.setStatus(cursor.getString(cursor
							.getColumnIndex("STATUS")));
					comment.setCreatedBy(cursor.getInt(cursor
							.getColumnIndex("CREATED_BY")));
					comment.setCommentFrom(cursor.getString(cursor
							.getColumnIndex("COMMENT_FROM")));

					list.add(comment);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public void updateComment(OrderComment comment) {
		ContentValues cv = new ContentValues();
		cv.put("COMMENTS", comment.getComment());

		// Only COMMENTS changes, and every row sharing this ORDER_COMMENT_ID is updated, because
		// the key is not the local _id.
		String whClause = "ORDER_COMMENT_ID=" + comment.getCommentId();

		AppDatabase.getDatabase().update("ORDER_COMMENT_MASTER", cv, whClause,
				null);
	}
}
