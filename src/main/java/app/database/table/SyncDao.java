/*
 * Defines the SYNC_MASTER schema only. OBJECT_TYPE is the primary key, allowing one LAST_SYNC_TIME
 * per object type, and upgradeTable leaves the table unchanged.
 */
package app.database.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * SYNC_MASTER keeps the last sync time of each kind of synced object.
 */
public class SyncDao extends BaseDao {

	public SyncDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE SYNC_MASTER ("
				+ "OBJECT_TYPE \t\t\t\tTEXT PRIMARY KEY,"
				+ "LAST_SYNC_TIME \t\t\tLONG)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
