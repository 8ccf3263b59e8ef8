/*
 * Appends timestamped log rows, each with a message and a type, to APP_LIFECYCLE_DATA, and creates
 * that table.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class AppLifecycleDao extends BaseDao{

	public AppLifecycleDao(Context context) {
		super(context);
	} 
	 
	 public void insertLifecycleLog(String message,String type){
		 
		 // Epoch milliseconds, stored in the LONG column CREATED_TIME. Every call adds a row, and
		 // nothing here removes old ones.
		 long time = (new Date()).getTime();
			ContentValues contentValues = new ContentValues();
			contentValues.put("MESSAGE", message);
			contentValues.put("CREATED_TIME", time);
			contentValues.put("TYPE",type);
			insert("APP_LIFECYCLE_DATA", contentValues);
	 }

	public void createTable(SQLiteDatabase db) {
		StringBuilder sqlBldr = new StringBuilder();
		sqlBldr.append("CREATE TABLE APP_LIFECYCLE_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT,"); 
			sqlBldr.append("MESSAGE TEXT,"); 
			sqlBldr.append("CREATED_TIME LONG,");
			sqlBldr.append("TYPE TEXT)");
		
			db.execSQL(sqlBldr.toString());		
	}	
}
