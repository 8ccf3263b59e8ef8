package app.database;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Gives each test a database opened on its own Robolectric application: DatabaseProvider keeps
 * the open database in a static field, which outlives the application of the previous test.
 */
public class FreshDatabase extends ExternalResource {

	public final Context context = RuntimeEnvironment.getApplication();

	@Override
	protected void before() throws Throwable {
		Field field = DatabaseProvider.class.getDeclaredField("database");
		field.setAccessible(true);
		AppDatabase open = (AppDatabase) field.get(null);
		if (open != null) {
			open.close();
		}
		field.set(null, null);
	}

	public AppDatabase container() {
		return DatabaseProvider.getContainer(context);
	}
}
