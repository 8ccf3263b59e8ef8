/*
 * Creates BUFFET_MASTER with BUFFET_ID as its key, so each buffet has one row; an upgrade leaves
 * the table as it is.
 */
package app.database.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * BUFFET_MASTER holds a restaurant's buffets with their price and serving window.
 */
public class BuffetDao extends BaseDao {

	public BuffetDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE BUFFET_MASTER ("
				+ "BUFFET_ID \t\t\t\tINTEGER PRIMARY KEY,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "NAME \t\t\t\t\t\tTEXT,"
				+ "PRICE \t\t\t\t\tFLOAT,"
				+ "START_TIME \t\t\t\tLONG,"
				+ "END_TIME \t\t\t\t\tLONG)");
	}

	/**
	 * No step runs here for any version change.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
