/*
 * Base that the table classes extend for the SQLite calls they share. Each subclass adds its own
 * createTable and upgradeTable and calls these helpers with its table and column names.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AppDatabase;

/**
 * Shared helpers of the DAOs. Reads and writes go through the database AppDatabase opened;
 * createTable and upgradeTable use the database they are handed.
 */
public class BaseDao {

	protected Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public int insert(String table, ContentValues contentValues) {
		// SQLiteDatabase.insert returns a long row id that is cut to int here; -1 still signals a
		// failed insert.
		return (int) AppDatabase.getDatabase().insert(table, null, contentValues);
	}

	/**
	 * Writes the value into the column of every row of the table.
	 */
	public void updateColumn(String table, String column, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(column, value);
		// A null where clause makes update touch every row, which is why the column changes across
		// the whole table.
		AppDatabase.getDatabase().update(table, contentValues, null, null);
	}

	public void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Runs one upgrade statement. A failing statement (for example a column an earlier install
	 * already has) is skipped, so the upgrade steps after it still run.
	 */
	public void execSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
		}
	}
}
