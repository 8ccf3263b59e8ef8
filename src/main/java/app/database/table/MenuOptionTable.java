/*
 * Keeps menu-item option groups, each a question with up to 25 numbered name and price slots held
 * in a single row. insertOption writes a group, getOptions lists an item's groups under a
 * price-label filter, and findOption loads one group into a MenuOption, including a list of its
 * non-blank choice names. getOptions gathers ids and closes its cursor before calling findOption
 * once per id, so a list costs one query plus one per group. upgradeTable adds the three later
 * columns to databases older than version 145.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.MenuOption;

/**
 * MENUITEM_OPTION_MASTER holds each option group (MENU_OPTION_ID) with its label (OPTION_DESC)
 * and up to 25 choices, each a name and a price. PRICE_LABEL names the price label the group is
 * for (blank: all), SINGLE_SELECTION is "Y" for one answer, DISH_COUNT > 0 asks it per dish.
 */
public class MenuOptionTable extends BaseDao {

	public MenuOptionTable(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		StringBuilder sqlBldr = new StringBuilder();
		// MENU_OPTION_ID is an INTEGER PRIMARY KEY, so the database refuses a second row with the
		// same group id.
		sqlBldr.append("CREATE TABLE MENUITEM_OPTION_MASTER (MENU_OPTION_ID \tINTEGER PRIMARY KEY,");
		sqlBldr.append("MENU_ID \t\t\t\t\tINTEGER,");
		sqlBldr.append("OPTION_DESC \t\t\t\tTEXT,");
		sqlBldr.append("PRICE_LABEL \t\t\t\tTEXT,");
		sqlBldr.append("SINGLE_SELECTION \t\t\tTEXT,");
		sqlBldr.append("DISH_COUNT \t\t\t\tINTEGER");
		// Builds the pairs OPTION_NAME1/OPTION_PRICE1 through OPTION_NAME25/OPTION_PRICE25; the 25
		// here has to match the limits in insertOption and findOption, which name these columns by
		// number.
		for (int i = 1; i <= 25; i++) {
			sqlBldr.append(",OPTION_NAME").append(i).append(" TEXT,OPTION_PRICE").append(i).append(" FLOAT");
		}
		sqlBldr.append(")");
		db.execSQL(sqlBldr.toString());
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// createTable already includes these columns, so only databases created before version 145
		// take this step. Existing rows get null in each new column, and getOptions treats a null
		// PRICE_LABEL as a group for every label.
		if (oldVersion < 145) {
			execSql(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_LABEL TEXT");
			execSql(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN SINGLE_SELECTION TEXT");
			execSql(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN DISH_COUNT INTEGER");
		}
	}

	public void clear() {
		// Removes every option group of every menu item.
		AppDatabase.getDatabase().delete("MENUITEM_OPTION_MASTER", null, null);
	}

	/**
	 * priceLabel blank: the group applies to every price label of the item. names and prices
	 * fill the choice slots in order.
	 */
	public void insertOption(int menuOptionId, int menuId, String priceLabel, String questionText, String singleSelection,
			int dishCount, String[] names, float[] prices) {
		ContentValues cv = new ContentValues();
		cv.put("MENU_OPTION_ID", menuOptionId);
		cv.put("MENU_ID", menuId);
		cv.put("OPTION_DESC", questionText);
		cv.put("PRICE_LABEL", priceLabel);
		cv.put("SINGLE_SELECTION", singleSelection);
		cv.put("DISH_COUNT", dishCount);
		// Choices past the 25th are dropped without notice, and slots beyond names.length stay
		// null. prices needs at least as many entries as the loop reaches. Example: three names
		// fill slots 1 to 3 and leave 4 to 25 empty.
		for (int i = 0; i < names.length && i < 25; i++) {
			cv.put("OPTION_NAME" + (i + 1), names[i]);
			cv.put("OPTION_PRICE" + (i + 1), prices[i]);
		}
		insert("MENUITEM_OPTION_MASTER", cv);
	}

	/**
	 * The item's option groups by id. With a price label, only the groups for that label and
	 * those for every label; with null, all of them.
	 */
	public ArrayList<MenuOption> getOptions(int menuId, String priceLabel) {
		Cursor cursor = null;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			// Only null turns the label filter off. An empty string is bound as '' and so matches
			// just the groups whose label is blank or null.
			if (priceLabel == null) {
				cursor = AppDatabase.getDatabase().rawQuery("SELECT MENU_OPTION_ID FROM MENUITEM_OPTION_MASTER WHERE MENU_ID=?"
						+ " ORDER BY MENU_OPTION_ID", new String[] { String.valueOf(menuId) });
			} else {
				// IFNULL treats null and '' alike as "every label". Example: groups labelled null,
				// 'Large' and 'Small', asked for with 'Large', return the first two in id order.
				cursor = AppDatabase.getDatabase().rawQuery("SELECT MENU_OPTION_ID FROM MENUITEM_OPTION_MASTER WHERE MENU_ID=?"
						+ " AND (IFNULL(PRICE_LABEL,'')='' OR PRICE_LABEL=?) ORDER BY MENU_OPTION_ID",
						new String[] { String.valueOf(menuId), priceLabel });
			}
			// Ids are collected and the cursor closed before findOption runs, so only one cursor
			// is open at a time.
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
		} finally {
			closeCursor(cursor);
		}
		ArrayList<MenuOption> options = new ArrayList<MenuOption>();
		for (int id : ids) {
			// A null name skips the choice-name filter, so each id found above yields its group as
			// loaded from the table.
			options.add(findOption(id, null));
		}
		return options;
	}

	/**
	 * The option group, or null when it does not exist or, for a non-empty name, has no choice of
	 * that name (ignoring case).
	 */
	public MenuOption findOption(int menuOptionId, String name) {
		Cursor cursor = null;
		MenuOption option = null;
		try {
			String qry = "SELECT * FROM MENUITEM_OPTION_MASTER WHERE MENU_OPTION_ID=?";
			String[] args = new String[] { String.valueOf(menuOptionId) };
			// An empty name counts as none, the same as null.
			if (name != null && name.length() > 0) {
				// The bound name gets NOCASE collation, so 'rice' matches a slot holding 'Rice';
				// NOCASE folds only ASCII letters, and null slots never match.
				qry += " AND ? COLLATE NOCASE IN (OPTION_NAME1";
				for (int i = 2; i <= 25; i++) {
					qry += ",OPTION_NAME" + i;
				}
				qry += ")";
				// The arguments are rebuilt in placeholder order, group id first and name second.
				args = new String[] { String.valueOf(menuOptionId), name };
			}
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			// The id is the primary key, so at most one row comes back.
			if (cursor.moveToFirst()) {
				option = new MenuOption();
				// Every slot is copied whether filled or not, so slot n of the MenuOption matches
				// column n of the row.
				option.setOptionQueId(cursor.getInt(cursor.getColumnIndex("MENU_OPTION_ID")));
				option.setQuestionText(cursor.getString(cursor.getColumnIndex("OPTION_DESC")));
				option.setSingleSelection(cursor.getString(cursor.getColumnIndex("SINGLE_SELECTION")));
				option.setDishCount(cursor.getInt(cursor.getColumnIndex("DISH_COUNT")));
				option.setOptionName1(cursor.getString(cursor.getColumnIndex("OPTION_NAME1")));
				option.setOptionPrice1(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE1")));
				option.setOptionName2(cursor.getString(cursor.getColumnIndex("OPTION_NAME2")));
				option.setOptionPrice2(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE2")));
				option.setOptionName3(cursor.getString(cursor.getColumnIndex("OPTION_NAME3")));
				option.setOptionPrice3(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE3")));
				option.setOptionName4(cursor.getString(cursor.getColumnIndex("OPTION_NAME4")));
				option.setOptionPrice4(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE4")));
				option.setOptionName5(cursor.getString(cursor.getColumnIndex("OPTION_NAME5")));
				option.setOptionPrice5(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE5")));
				option.setOptionName6(cursor.getString(cursor.getColumnIndex("OPTION_NAME6")));
				option.setOptionPrice6(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE6")));
				option.setOptionName7(cursor.getString(cursor.getColumnIndex("OPTION_NAME7")));
				option.setOptionPrice7(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE7")));
				option.setOptionName8(cursor.getString(cursor.getColumnIndex("OPTION_NAME8")));
				option.setOptionPrice8(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE8")));
				option.setOptionName9(cursor.getString(cursor.getColumnIndex("OPTION_NAME9")));
				option.setOptionPrice9(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE9")));
				option.setOptionName10(cursor.getString(cursor.getColumnIndex("OPTION_NAME10")));
				option.setOptionPrice10(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE10")));
				option.setOptionName11(cursor.getString(cursor.getColumnIndex("OPTION_NAME11")));
				option.setOptionPrice11(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE11")));
				option.setOptionName12(cursor.getString(cursor.getColumnIndex("OPTION_NAME12")));
				option.setOptionPrice12(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE12")));
				option.setOptionName13(cursor.getString(cursor.getColumnIndex("OPTION_NAME13")));
				option.setOptionPrice13(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE13")));
				option.setOptionName14(cursor.getString(cursor.getColumnIndex("OPTION_NAME14")));
				option.setOptionPrice14(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE14")));
				option.setOptionName15(cursor.getString(cursor.getColumnIndex("OPTION_NAME15")));
				option.setOptionPrice15(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE15")));
				option.setOptionName16(cursor.getString(cursor.getColumnIndex("OPTION_NAME16")));
				option.setOptionPrice16(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE16")));
				option.setOptionName17(cursor.getString(cursor.getColumnIndex("OPTION_NAME17")));
				option.setOptionPrice17(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE17")));
				option.setOptionName18(cursor.getString(cursor.getColumnIndex("OPTION_NAME18")));
				option.setOptionPrice18(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE18")));
				option.setOptionName19(cursor.getString(cursor.getColumnIndex("OPTION_NAME19")));
				option.setOptionPrice19(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE19")));
				option.setOptionName20(cursor.getString(cursor.getColumnIndex("OPTION_NAME20")));
				option.setOptionPrice20(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE20")));
				option.setOptionName21(cursor.getString(cursor.getColumnIndex("OPTION_NAME21")));
				option.setOptionPrice21(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE21")));
				option.setOptionName22(cursor.getString(cursor.getColumnIndex("OPTION_NAME22")));
				option.setOptionPrice22(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE22")));
				option.setOptionName23(cursor.getString(cursor.getColumnIndex("OPTION_NAME23")));
				option.setOptionPrice23(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE23")));
				option.setOptionName24(cursor.getString(cursor.getColumnIndex("OPTION_NAME24")));
				option.setOptionPrice24(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE24")));
				option.setOptionName25(cursor.getString(cursor.getColumnIndex("OPTION_NAME25")));
				option.setOptionPrice25(cursor.getFloat(cursor.getColumnIndex("OPTION_PRICE25")));
				// The headings are the group's choice names, in slot order.
				ArrayList<String> headings = new ArrayList<String>();
				// Null and whitespace-only names are skipped and the gaps close up: names in slots
				// 1 and 3 give a two-entry list. Kept names are not trimmed.
				for (int i = 1; i <= 25; i++) {
					String choice = cursor.getString(cursor.getColumnIndex("OPTION_NAME" + i));
					if (choice != null && choice.trim().length() > 0) {
						headings.add(choice);
					}
				}
				option.setHeadings(headings);
			}
		} finally {
			closeCursor(cursor);
		}
		return option;
	}
}
