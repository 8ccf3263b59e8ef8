/*
 * Caches restaurants as MenuItem2 rows keyed by ITEM_ID and serves lookups and filtered lists from
 * them. insertItem writes the server fields, the private query method maps any SELECT * result
 * back to MenuItem2, and getValue reads one column of one restaurant as text. Filters are built as
 * SQL text with ? placeholders: matchText and queryItems append bound values to a shared list in
 * the order the placeholders appear. STATUS_JSON, CLOSED_MSG_JSON and the rating and review
 * columns are written only by the update methods, and query never loads them into MenuItem2.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import app.database.AppDatabase;
import app.model.MenuItem2;

/**
 * RESTAURANT_MASTER caches the restaurant list (MenuItem2 rows) the server sends, plus the open
 * status and closed message JSON it refreshes, and the user's rating and review figures per
 * restaurant.
 */
public class RestaurantDao extends BaseDao {

	public RestaurantDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// ITEM_ID is the integer primary key, so it doubles as the row id and allows one row per
		// restaurant.
		db.execSQL("CREATE TABLE RESTAURANT_MASTER ("
				+ "ITEM_ID \t\t\t\t\tINTEGER PRIMARY KEY,"
				+ "ORG_ID \t\t\t\t\tINTEGER,"
				+ "TYPE_ID \t\t\t\t\tINTEGER,"
				+ "NAME \t\t\t\t\t\tTEXT,"
				+ "CATEGORY_ID \t\t\t\tINTEGER,"
				+ "CATEGORY_NAME \t\t\tTEXT,"
				+ "DISPLAY_ORDER \t\t\tINTEGER,"
				+ "DESCRIPTION \t\t\t\tTEXT,"
				+ "ADDRESS \t\t\t\t\tTEXT,"
				+ "PHONE \t\t\t\t\tTEXT,"
				+ "WEBSITE \t\t\t\t\tTEXT,"
				+ "LATITUDE \t\t\t\t\tDOUBLE,"
				+ "LONGITUDE \t\t\t\tDOUBLE,"
				+ "CITY \t\t\t\t\t\tTEXT,"
				+ "STATE \t\t\t\t\tTEXT,"
				+ "ZIP_CODE \t\t\t\t\tTEXT,"
				+ "COUNTRY \t\t\t\t\tTEXT,"
				+ "LAST_MODIFIED \t\t\tLONG,"
				+ "TIME_ZONE \t\t\t\tTEXT,"
				+ "CUISINES \t\t\t\t\tTEXT,"
				+ "STATUS \t\t\t\t\tTEXT,"
				+ "TAGS \t\t\t\t\t\tTEXT,"
				+ "OPEN_HOURS \t\t\t\tTEXT,"
				+ "CLOSED_MESSAGE \t\t\tTEXT,"
				+ "OPTIONS \t\t\t\t\tTEXT,"
				+ "EXTRA_INFO \t\t\t\tTEXT,"
				+ "STATUS_JSON \t\t\t\tTEXT,"
				+ "CLOSED_MSG_JSON \t\t\tTEXT,"
				+ "AVG_RATING \t\t\t\tFLOAT,"
				+ "REVIEW_TIME \t\t\t\tLONG,"
				+ "REVIEW_COUNT \t\t\t\tINTEGER)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the row id, which is the restaurant id.
	 */
	public int insertItem(MenuItem2 item) {
		// Inserting an id that is already cached collides with the primary key, so a full reload
		// needs deleteItems first.
		ContentValues cv = new ContentValues();
		cv.put("ITEM_ID", item.getId());
		cv.put("ORG_ID", item.getOrgId());
		cv.put("TYPE_ID", item.getTypeId());
		cv.put("NAME", item.getName());
		cv.put("CATEGORY_ID", item.getCategoryId());
		cv.put("CATEGORY_NAME", item.getCategoryName());
		cv.put("DISPLAY_ORDER", item.getDisplayOrder());
		cv.put("DESCRIPTION", item.getDescription());
		cv.put("ADDRESS", item.getAddress());
		cv.put("PHONE", item.getPhone());
		cv.put("WEBSITE", item.getWebsite());
		cv.put("LATITUDE", item.getLatitude());
		cv.put("LONGITUDE", item.getLongitude());
		cv.put("CITY", item.getCity());
		cv.put("STATE", item.getState());
		cv.put("ZIP_CODE", item.getZipCode());
		cv.put("COUNTRY", item.getCountry());
		cv.put("LAST_MODIFIED", item.getLastModified());
		cv.put("TIME_ZONE", item.getTimeZone());
		cv.put("CUISINES", item.getCuisines());
		cv.put("STATUS", item.getStatus());
		cv.put("TAGS", item.getTags());
		cv.put("OPEN_HOURS", item.getOpenHours());
		cv.put("CLOSED_MESSAGE", item.getClosedMessage());
		cv.put("OPTIONS", item.getOptions());
		cv.put("EXTRA_INFO", item.getExtraInfo());
		return insert("RESTAURANT_MASTER", cv);
	}

	/**
	 * Returns null when the restaurant is not cached.
	 */
	public MenuItem2 getItem(int id) {
		// At most one item comes back, because ITEM_ID is the primary key.
		ArrayList<MenuItem2> items = query("SELECT * FROM RESTAURANT_MASTER WHERE ITEM_ID=?",
				new String[] { String.valueOf(id) });
		return items.isEmpty() ? null : items.get(0);
	}

	public ArrayList<MenuItem2> getAll() {
		// Sorted by ascending DISPLAY_ORDER with NAME breaking ties; findByKey and queryItems use
		// the same order.
		return query("SELECT * FROM RESTAURANT_MASTER ORDER BY DISPLAY_ORDER, NAME", null);
	}

	/**
	 * Restaurants whose name, cuisines, tags, city or zip code contain the text, ignoring case.
	 */
	public ArrayList<MenuItem2> findByKey(String searchText) {
		ArrayList<String> args = new ArrayList<String>();
		// matchText adds five copies of the pattern to args, one for each ? in the clause it
		// returns. Example: "pizza" is bound as %pizza% five times. SQLite LIKE folds ASCII
		// letters only, and a % or _ in the text acts as a wildcard.
		String qry = "SELECT * FROM RESTAURANT_MASTER WHERE " + matchText(searchText, args)
				+ " ORDER BY DISPLAY_ORDER, NAME";
		return query(qry, args.toArray(new String[0]));
	}

	/**
	 * Restaurants with exactly that name, ignoring case.
	 */
	public ArrayList<MenuItem2> findByName(String name) {
		// COLLATE NOCASE folds ASCII letters only. The name is bound as a parameter, so no quoting
		// is needed.
		return query("SELECT * FROM RESTAURANT_MASTER WHERE NAME=? COLLATE NOCASE ORDER BY DISPLAY_ORDER",
				new String[] { name });
	}

	/**
	 * Each filter applies only when given: itemId (positive) picks one restaurant; criteria and
	 * searchText must each appear in the name, cuisines, tags, city or zip code; cuisineCategories
	 * keeps restaurants serving at least one of the cuisines. cuisinesConfigured is not used for
	 * filtering.
	 */
	public ArrayList<MenuItem2> queryItems(int itemId, String criteria,
			SortedSet<String> cuisinesConfigured, Set<String> cuisineCategories, String searchText) {
		ArrayList<String> args = new ArrayList<String>();
		// WHERE 1=1 lets each filter below start with a plain AND, whether or not an earlier one
		// was added.
		String qry = "SELECT * FROM RESTAURANT_MASTER WHERE 1=1";
		// Each value is added to args at the moment its placeholder is appended, which keeps the
		// binding order correct.
		if (itemId > 0) {
			qry += " AND ITEM_ID=?";
			args.add(String.valueOf(itemId));
		}
		// Null, empty and whitespace-only strings count as no filter.
		if (criteria != null && criteria.trim().length() > 0) {
			qry += " AND " + matchText(criteria, args);
		}
		if (searchText != null && searchText.trim().length() > 0) {
			qry += " AND " + matchText(searchText, args);
		}
		if (cuisineCategories != null && cuisineCategories.size() > 0) {
			String any = "";
			for (String cuisine : cuisineCategories) {
				// The stored list is wrapped in commas and stripped of spaces so a cuisine matches
				// only a whole entry. Example: 'Thai, Indian Street' becomes
				// ',Thai,IndianStreet,'. The category 'Indian Street' binds '%,IndianStreet,%' and
				// matches, while 'Indian' binds '%,Indian,%' and does not.
				any += (any.length() > 0 ? " OR " : "") + "(',' || REPLACE(CUISINES, ' ', '') || ',') LIKE ?";
				args.add("%," + cuisine.replace(" ", "") + ",%");
			}
			// The parentheses keep the ORs grouped under a single AND with the other filters.
			qry += " AND (" + any + ")";
		}
		return query(qry + " ORDER BY DISPLAY_ORDER, NAME", args.toArray(new String[0]));
	}

	public Map<Integer, String> getIdNameMap() {
		// LinkedHashMap keeps getAll's display order when the map is iterated.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (MenuItem2 item : getAll()) {
			map.put(item.getId(), item.getName());
		}
		return map;
	}

	public String getName(int id) {
		// Null when the restaurant is not cached.
		return getValue("NAME", id);
	}

	/**
	 * The review count stored with updateReviewCount; 0 when unknown.
	 */
	public int getCount(int id) {
		String count = getValue("REVIEW_COUNT", id);
		// Null covers both a missing row and a NULL column, for example after deleteRecords, and
		// both give 0.
		return count == null ? 0 : Integer.parseInt(count);
	}

	/**
	 * The restaurant's status code.
	 */
	public String getCode(int id) {
		return getValue("STATUS", id);
	}

	/**
	 * The restaurant's category name.
	 */
	public String getType(int id) {
		return getValue("CATEGORY_NAME", id);
	}

	public boolean hasData() {
		Cursor cursor = null;
		try {
			// LIMIT 1 stops at the first row; the result is true when at least one restaurant is
			// cached.
			cursor = AppDatabase.getDatabase().rawQuery("SELECT ITEM_ID FROM RESTAURANT_MASTER LIMIT 1", null);
			return cursor.moveToFirst();
		} finally {
			closeCursor(cursor);
		}
	}

	public void deleteItems() {
		// Removes every row, including the status JSON and the rating and review figures.
		AppDatabase.getDatabase().delete("RESTAURANT_MASTER", null, null);
	}

	/**
	 * Forgets the user's ratings and reviews but keeps the restaurants.
	 */
	public void deleteRecords() {
		ContentValues cv = new ContentValues();
		cv.putNull("AVG_RATING");
		cv.putNull("REVIEW_TIME");
		cv.putNull("REVIEW_COUNT");
		// With no where clause, every restaurant's rating columns become NULL, so getCount returns
		// 0 for all of them afterwards.
		AppDatabase.getDatabase().update("RESTAURANT_MASTER", cv, null, null);
	}

	public void updateStatus(int id, String statusJson, String closedMsgJson) {
		ContentValues cv = new ContentValues();
		cv.put("STATUS_JSON", statusJson);
		cv.put("CLOSED_MSG_JSON", closedMsgJson);
		// For an id that is not cached, nothing is written; status is never inserted as a new row.
		update(id, cv);
	}

	public void updateAvgRating(int id, float avgRating) {
		ContentValues cv = new ContentValues();
		cv.put("AVG_RATING", avgRating);
		update(id, cv);
	}

	public void updateReviewCount(int id, long reviewTime, int reviewCount) {
		ContentValues cv = new ContentValues();
		cv.put("REVIEW_TIME", reviewTime);
		cv.put("REVIEW_COUNT", reviewCount);
		update(id, cv);
	}

	private void update(int id, ContentValues cv) {
		AppDatabase.getDatabase().update("RESTAURANT_MASTER", cv, "ITEM_ID=?",
				new String[] { String.valueOf(id) });
	}

	private String matchText(String text, ArrayList<String> args) {
		// Only surrounding spaces are trimmed, and the text is bound as a parameter rather than
		// placed in the SQL.
		String like = "%" + text.trim() + "%";
		// The count must equal the number of ? in the returned clause; changing the column list
		// means changing this count too.
		for (int i = 0; i < 5; i++) {
			args.add(like);
		}
		return "(NAME LIKE ? OR CUISINES LIKE ? OR TAGS LIKE ? OR CITY LIKE ? OR ZIP_CODE LIKE ?)";
	}

	/**
	 * column goes into the SQL text as is, so callers pass only the fixed column names of this
	 * table.
	 */
	private String getValue(String column, int id) {
		Cursor cursor = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT " + column + " FROM RESTAURANT_MASTER WHERE ITEM_ID=?",
					new String[] { String.valueOf(id) });
			// Values are returned as text, so a numeric column such as REVIEW_COUNT comes back as
			// digits for getCount to parse.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Columns are read by name, so this works for any SELECT * on RESTAURANT_MASTER.
	 */
	private ArrayList<MenuItem2> query(String qry, String[] args) {
		Cursor cursor = null;
		ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			while (cursor.moveToNext()) {
				MenuItem2 item = new MenuItem2();
				item.setId(cursor.getInt(cursor.getColumnIndex("ITEM_ID")));
				item.setOrgId(cursor.getInt(cursor.getColumnIndex("ORG_ID")));
				item.setTypeId(cursor.getInt(cursor.getColumnIndex("TYPE_ID")));
				item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				item.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
				item.setCategoryName(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
				item.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("DISPLAY_ORDER")));
				item.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				item.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
				item.setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
				item.setWebsite(cursor.getString(cursor.getColumnIndex("WEBSITE")));
				item.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
				item.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
				item.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
				item.setState(cursor.getString(cursor.getColumnIndex("STATE")));
				item.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
				item.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
				item.setLastModified(cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED")));
				item.setTimeZone(cursor.getString(cursor.getColumnIndex("TIME_ZONE")));
				item.setCuisines(cursor.getString(cursor.getColumnIndex("CUISINES")));
				item.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
				item.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
				item.setOpenHours(cursor.getString(cursor.getColumnIndex("OPEN_HOURS")));
				item.setClosedMessage(cursor.getString(cursor.getColumnIndex("CLOSED_MESSAGE")));
				item.setOptions(cursor.getString(cursor.getColumnIndex("OPTIONS")));
				item.setExtraInfo(cursor.getString(cursor.getColumnIndex("EXTRA_INFO")));
				list.add(item);
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
}
