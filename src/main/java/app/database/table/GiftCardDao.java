/*
 * Creates GIFT_CARD_MASTER; this DAO has no read or write methods and no upgrade steps.
 */
package app.database.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * GIFT_CARD_MASTER holds the gift cards a restaurant sells.
 */
public class GiftCardDao extends BaseDao {

	public GiftCardDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// GIFT_CARD_ID is the primary key, so each card id can appear only once.
		db.execSQL("CREATE TABLE GIFT_CARD_MASTER ("
				+ "GIFT_CARD_ID \t\t\t\tINTEGER PRIMARY KEY,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "RESTAURANT_NAME \t\t\tTEXT,"
				+ "DESCRIPTION \t\t\t\tTEXT,"
				+ "PRICE \t\t\t\t\tFLOAT,"
				+ "DISCOUNTED_PRICE \t\t\tFLOAT,"
				+ "REMAINING_QTY \t\t\tINTEGER)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
