/*
 * Checks that MenuOptionTable.findOption finds an option group by its id and one of its choice
 * names. The name match ignores case and covers choice slots from 1 through 25. An empty name
 * still returns the group.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.AppDatabase;
import app.database.FreshDatabase;

@RunWith(RobolectricTestRunner.class)
public class MenuOptionTableTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	@Test
	public void groupIsFoundByAnyOfItsChoiceNames() {
		MenuOptionTable table = db.container().getMenuOptionTable();
		AppDatabase.getDatabase().execSQL("INSERT INTO MENUITEM_OPTION_MASTER (MENU_OPTION_ID, OPTION_DESC,"
				+ " OPTION_NAME1, OPTION_PRICE1, OPTION_NAME25, OPTION_PRICE25) VALUES (5, 'Spice', 'Mild', 0, 'Hot', 1.5)");

		// "hot" matches the 'Hot' stored in slot 25, so the match ignores case and reaches the
		// last slot.
		assertEquals(1.5f, table.findOption(5, "hot").getOptionPrice25(), 0f);
		assertEquals("Spice", table.findOption(5, "").getQuestionText());
		// No slot holds Medium, so null comes back.
		assertNull(table.findOption(5, "Medium"));
	}
}
