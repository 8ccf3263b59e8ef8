/*
 * JUnit rule that runs before each test. It closes any database the previous test left open and
 * clears the static database and preferences handles, so the next DatabaseProvider.getContainer
 * call opens a new database on the current application.
 */
package app.database;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.account.PrefsHolder;

/**
 * Gives each test a database and preferences opened on its own Robolectric application:
 * DatabaseProvider and PrefsHolder keep them in static fields, which outlive the application of
 * the previous test.
 */
public class FreshDatabase extends ExternalResource {

	public final Context context = RuntimeEnvironment.getApplication();

	@Override
	protected void before() throws Throwable {
		// Reflection reaches the private static fields. If a field is renamed, getDeclaredField
		// throws and the test stops before its body runs.
		Field field = DatabaseProvider.class.getDeclaredField("database");
		field.setAccessible(true);
		AppDatabase open = (AppDatabase) field.get(null);
		// The field is read before it is cleared so that the previous database can be closed. null
		// means no database was opened yet.
		if (open != null) {
			open.close();
		}
		field.set(null, null);
		Field prefs = PrefsHolder.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	public AppDatabase container() {
		return DatabaseProvider.getContainer(context);
	}
}
