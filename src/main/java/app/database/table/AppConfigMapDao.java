/*
 * Keeps named configuration values in APP_CONFIG_MAP_DATA, scoped by organization, facility and
 * restaurant, with a raw text value and a numeric one per row. insertConfig adds rows,
 * deleteByRestaurant removes a restaurant's rows, and getConfigRawValue looks up the text for a
 * name. Nothing stops two rows sharing a scope and name; the lookup then takes whichever match
 * comes first.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;

public class AppConfigMapDao extends BaseDao{

	public AppConfigMapDao(Context context) {
		super(context);
	} 
	 
	 public int insertConfig(int organizationId,int facilityId,int restaurantId,String configName,
			 int configNumberVal,String configRawVal){
		 
			ContentValues contentValues = new ContentValues();
			contentValues.put("ORGANIZATION_ID", organizationId); 
			contentValues.put("FACILITY_ID", facilityId);
			contentValues.put("RESTAURANT_ID", restaurantId);
			contentValues.put("CONFIG_NAME", configName);
			contentValues.put("CONFIG_VAL", configNumberVal);
			contentValues.put("CONFIG_RAW_VAL", configRawVal);
			
			return insert("APP_CONFIG_MAP_DATA", contentValues);
			
		} 
	 
	 
	 /**
	  * Removes every row of that restaurant, whatever its organization, facility or name.
	  */
	 public void deleteByRestaurant(int restaurantId){
		 
		 AppDatabase.getDatabase().delete("APP_CONFIG_MAP_DATA", "RESTAURANT_ID = "+restaurantId, null);
	 }
	 
	 /**
	  * Returns an empty string when no row matches. For organization 1, facility 2 and restaurant
	  * 0, the query ends with FACILITY_ID = 2 AND CONFIG_NAME = ?.
	  */
	 public String getConfigRawValue(int organizationId,int facilityId,int restaurantId,String configName){
		 Cursor cursor = null;
		 String configRawVal = "";
		 try {
			 String query = "SELECT * FROM APP_CONFIG_MAP_DATA WHERE 1=1 AND ORGANIZATION_ID = "+ organizationId;
			 query += " AND FACILITY_ID = "+ facilityId;
			 // a restaurant id of zero or less matches every restaurant
			 if(restaurantId > 0)
			 query += " AND RESTAURANT_ID = "+ restaurantId ;
			 query += " AND CONFIG_NAME = ?";
			// The name is bound as an argument. String.valueOf turns a null name into the text
			// null, so only rows with that text as their name would match.
			cursor = AppDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(configName)});
			if(cursor.moveToFirst()){
				configRawVal = cursor.getString(cursor.getColumnIndex("CONFIG_RAW_VAL"));
			} 
		 }finally{
			 closeCursor(cursor);
		 }
		 
		 return configRawVal;
	 }

	public void createTable(SQLiteDatabase db) {
		StringBuilder sqlBldr = new StringBuilder();
		sqlBldr.append("CREATE TABLE APP_CONFIG_MAP_DATA (_ID \tINTEGER PRIMARY KEY AUTOINCREMENT,"); 
			sqlBldr.append("ORGANIZATION_ID\t \tINTEGER,"); 
			sqlBldr.append("FACILITY_ID\t\t \tINTEGER,");
			sqlBldr.append("RESTAURANT_ID\t\tINTEGER,");
			sqlBldr.append("CONFIG_NAME \t\t\tTEXT,");
			sqlBldr.append("CONFIG_RAW_VAL \t\tTEXT,");
			sqlBldr.append("CONFIG_VAL \t\t\tINTEGER)")
			;
		
			db.execSQL(sqlBldr.toString());		
	}	
	
	/**
	 * An install below 113 gets the table created here, with the same definition as createTable,
	 * so the two definitions must change together.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) { 
		
			if (oldVersion < 113) {
				StringBuilder sqlBldr = new StringBuilder();
				sqlBldr.append("CREATE TABLE APP_CONFIG_MAP_DATA (_ID \tINTEGER PRIMARY KEY AUTOINCREMENT,"); 
					sqlBldr.append("ORGANIZATION_ID\t \tINTEGER,"); 
					sqlBldr.append("FACILITY_ID\t\t \tINTEGER,");
					sqlBldr.append("RESTAURANT_ID\t\tINTEGER,");
					sqlBldr.append("CONFIG_NAME \t\t\tTEXT,");
					sqlBldr.append("CONFIG_RAW_VAL \t\tTEXT,");
					sqlBldr.append("CONFIG_VAL \t\t\tINTEGER)")
					;
				db.execSQL(sqlBldr.toString());
			}
			
	} 
}
