/*
 * Defines the REFERRAL_MASTER schema only: createTable makes the table with an autoincrementing
 * _id, and upgradeTable applies no change for any version.
 */
package app.database.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * REFERRAL_MASTER holds the friends the user has referred.
 */
public class ReferralDao extends BaseDao {

	public ReferralDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE REFERRAL_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "NAME \t\t\t\t\t\tTEXT,"
				+ "PHONE \t\t\t\t\tTEXT,"
				+ "EMAIL \t\t\t\t\tTEXT)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
