/*
 * Creates the VALUE_DATA table on first install or on upgrade from an older schema, and writes key
 * and group pairs to it through the shared database returned by AppDatabase.getDatabase().
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;

/**
 * VALUE_DATA holds one group name per key; putting a key again replaces its group.
 */
public class ValueDao extends BaseDao {

	public ValueDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// The statement has no IF NOT EXISTS, so execSQL throws if VALUE_DATA already exists;
		// upgradeTable calls it only when the old version is below 145.
		db.execSQL("CREATE TABLE VALUE_DATA (VALUE_KEY \tTEXT PRIMARY KEY, VALUE_GROUP \tTEXT)");
	}

	/**
	 * The table came with version 145, so older installs get it here.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 145) {
			createTable(db);
		}
	}

	public void put(String key, String group) {
		ContentValues cv = new ContentValues();
		cv.put("VALUE_KEY", key);
		cv.put("VALUE_GROUP", group);
		// With CONFLICT_REPLACE, SQLite deletes any row with the same VALUE_KEY primary key before
		// inserting. The returned row id is not used.
		AppDatabase.getDatabase().insertWithOnConflict("VALUE_DATA", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
