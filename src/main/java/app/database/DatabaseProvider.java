/*
 * Holds one AppDatabase for the whole process, created lazily from the application context so that
 * it keeps no activity alive. Because getInstance is synchronized and getContainer goes through
 * it, two threads never create two databases.
 */
package app.database;

import android.content.Context;

/**
 * Opens the app's database once per process. Every DAO reads through AppDatabase.getDatabase(), so
 * the database must be opened here before any DAO is used.
 */
public class DatabaseProvider {

	private static AppDatabase database;

	public static synchronized AppDatabase getInstance(Context context) {
		if (database == null) {
			database = new AppDatabase(context.getApplicationContext());
		}
		return database;
	}

	/**
	 * The DAO container: the same open database as getInstance.
	 */
	public static AppDatabase getContainer(Context context) {
		return getInstance(context);
	}
}
