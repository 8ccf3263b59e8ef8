/*
 * Stores the app configuration as one row in APP_CONFIG_DATA. saveConfig inserts the row,
 * loadConfig reads it back into an AppConfig, and the other save methods rewrite chosen columns in
 * place. Every partial update passes no where clause, so it touches every row and changes nothing
 * until a row has been inserted. Reads and updates go through the static connection from
 * AppDatabase. createTable and upgradeTable work on the db handed to the schema callbacks, which
 * guarantees the read columns exist before any load runs.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.text.format.StringUtils;
import app.database.AppDatabase;
import app.model.AppConfig;

public class AppConfigDao extends BaseDao{

	public AppConfigDao(Context context) {
		super(context);
	} 
	 
	 /**
	  * Sets organization and facility on the stored row. The URL column is added to the update
	  * only when StringUtils.isBlank does not report configUrl as blank, so a null or blank value
	  * keeps the URL already saved.
	  */
	 public void saveOrganizationFacility(int organizationId,int facilityId, String configUrl){
			ContentValues contentValues = new ContentValues();
			contentValues.put("ORGANIZATION_ID", organizationId);
			contentValues.put("FACILITY_ID", facilityId);
			if(!StringUtils.isBlank(configUrl)){
				contentValues.put("APP_CONFIG_URL", configUrl);
			}
			
			// A null where clause with null arguments matches all rows, which is the single config
			// row once saveConfig has run.
			AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
		}
	
	 /**
	  * The value passed as name is written to USER_LOGIN_PASSWORD through the BaseDao
	  * single-column helper.
	  */
	 public void saveLoginPassword(String name){
		 
			updateColumn("APP_CONFIG_DATA", "USER_LOGIN_PASSWORD", name);
		}
	 
	 /**
	  * Inserts a new row rather than replacing one. After a second call the partial updates apply
	  * to both rows, and loadConfig reads whichever row the query returns first.
	  */
	 public void saveConfig(AppConfig config){ 
		 
			ContentValues contentValues = new ContentValues();
			contentValues.put("ORGANIZATION_ID", config.getOrganizationId());
			contentValues.put("FACILITY_ID", config.getFacilityId());
			contentValues.put("USER_LOGIN_ID", config.getUserLoginId());
			contentValues.put("USER_LOGIN_PASSWORD", config.getUserLoginPassword());
			contentValues.put("CURRENT_LOGIN_PERSON_ID", config.getCurrentLoginPersonId());
			contentValues.put("FACILITY_NAME", config.getFacilityName());
			contentValues.put("GCM_APP_REG_ID", config.getGcmAppRegId());
			contentValues.put("DEBUG_MODE", config.getDebugMode());
			contentValues.put("CATERING_SUPPORT", config.getCateringSupport());
			contentValues.put("URL_OFFLINE_SUPPORT", config.getUrlOfflineSupport());
			contentValues.put("FEATURE_ORDER", config.getFeatureOrder());
			contentValues.put("FEATURE_COUPON", config.getFeatureCoupon());
			contentValues.put("FEATURE_FUNDRAISER", config.getFeatureFundraiser());
			contentValues.put("FEATURE_LOYALTIPOINT", config.getFeatureLoyaltiPoint());
			contentValues.put("FEATURE_COMMUNICATION", config.getFeatureCommunication());
			contentValues.put("FEATURE_ORDER_NOTES", config.getFeatureOrderNotes());
			contentValues.put("FEATURE_ORDER_COMMENTS", config.getFeatureOrderComments());
			contentValues.put("APP_CONFIG_URL", config.getAppConfigUrl());
			contentValues.put("FEATURE_PAYMENT_GATEWAY", config.getFeaturePaymentGateway());
			contentValues.put("FEATURE_BUFFET", config.getFeatureBuffet());
			contentValues.put("FEATURE_WIFI", config.getFeatureWifi());
			contentValues.put("FEATURE_REFERRAL", config.getFeatureReferral());
			contentValues.put("ADHOC_PUBLIC_KEY", config.getAdhocPublicKey());
			contentValues.put("ADHOC_PAYMENT_PROCESSOR", config.getAdhocPaymentProcessor());
			contentValues.put("MASTER_BUY_GIFTCARD_FEATURE", config.getMasterBuyGiftcardFeature());
			// Columns not put here, such as LAST_SYNC_TIME or TAX, are left NULL in the inserted
			// row.
			contentValues.put("FORCE_UPGRADE_VERSION_CODE", config.getForceUpgradeVersionCode());
			contentValues.put("MASTER_REFERRAL_FEATURE", config.getMasterReferralFeature());
			contentValues.put("REFERRAL_ENDDATE", config.getReferralEndDate());
			
			insert("APP_CONFIG_DATA", contentValues);
			
		}
	 
	 /**
	  * Returns null when the table is empty. Otherwise it copies, from the first row, every column
	  * that saveConfig writes into a new AppConfig.
	  */
	 public AppConfig loadConfig(){
		 
			Cursor cursor = null;
			AppConfig config = null;
			try{
				cursor = AppDatabase.getDatabase().rawQuery("SELECT * FROM APP_CONFIG_DATA", null);
				if(cursor.moveToFirst()){
					config = new AppConfig();
					// Each column is found by name, so the order of reads is free, but every name
					// must exist. createTable lists them all, and each one added later also has a
					// step in upgradeTable.
					config.setOrganizationId(cursor.getInt(cursor.getColumnIndex("ORGANIZATION_ID")));
					config.setFacilityId(cursor.getInt(cursor.getColumnIndex("FACILITY_ID")));
					config.setUserLoginId(cursor.getString(cursor.getColumnIndex("USER_LOGIN_ID")));
					config.setUserLoginPassword(cursor.getString(cursor.getColumnIndex("USER_LOGIN_PASSWORD")));
					config.setCurrentLoginPersonId(cursor.getInt(cursor.getColumnIndex("CURRENT_LOGIN_PERSON_ID")));
					config.setFacilityName(cursor.getString(cursor.getColumnIndex("FACILITY_NAME")));
					config.setGcmAppRegId(cursor.getString(cursor.getColumnIndex("GCM_APP_REG_ID")));
					config.setDebugMode(cursor.getString(cursor.getColumnIndex("DEBUG_MODE")));
					config.setCateringSupport(cursor.getString(cursor.getColumnIndex("CATERING_SUPPORT")));
					config.setUrlOfflineSupport(cursor.getString(cursor.getColumnIndex("URL_OFFLINE_SUPPORT")));
					config.setFeatureOrder(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER")));
					config.setFeatureCoupon(cursor.getString(cursor.getColumnIndex("FEATURE_COUPON")));
					config.setFeatureFundraiser(cursor.getString(cursor.getColumnIndex("FEATURE_FUNDRAISER")));
					config.setFeatureLoyaltiPoint(cursor.getString(cursor.getColumnIndex("FEATURE_LOYALTIPOINT")));
					config.setFeatureCommunication(cursor.getString(cursor.getColumnIndex("FEATURE_COMMUNICATION")));
					config.setFeatureOrderNotes(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER_NOTES")));
					config.setFeatureOrderComments(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER_COMMENTS")));
					config.setAppConfigUrl(cursor.getString(cursor.getColumnIndex("APP_CONFIG_URL")));
					config.setFeaturePaymentGateway(cursor.getString(cursor.getColumnIndex("FEATURE_PAYMENT_GATEWAY")));
					config.setFeatureBuffet(cursor.getString(cursor.getColumnIndex("FEATURE_BUFFET")));
					config.setFeatureWifi(cursor.getString(cursor.getColumnIndex("FEATURE_WIFI")));
					config.setFeatureReferral(cursor.getString(cursor.getColumnIndex("FEATURE_REFERRAL")));
					config.setAdhocPublicKey(cursor.getString(cursor.getColumnIndex("ADHOC_PUBLIC_KEY")));
					config.setAdhocPaymentProcessor(cursor.getString(cursor.getColumnIndex("ADHOC_PAYMENT_PROCESSOR")));
					config.setMasterBuyGiftcardFeature(cursor.getString(cursor.getColumnIndex("MASTER_BUY_GIFTCARD_FEATURE")));
					// Read as int and long to match the INTEGER and LONG declarations in
					// createTable.
					config.setForceUpgradeVersionCode(cursor.getInt(cursor.getColumnIndex("FORCE_UPGRADE_VERSION_CODE")));
					config.setMasterReferralFeature(cursor.getString(cursor.getColumnIndex("MASTER_REFERRAL_FEATURE")));
					config.setReferralEndDate(cursor.getLong(cursor.getColumnIndex("REFERRAL_ENDDATE")));
				}
			}finally{
				// Runs even when a read throws, so the cursor is closed on every path.
				closeCursor(cursor);
			}
			
			
			return config;
		}

	/**
	 * Builds the full current schema for fresh installs. The tabs only pad the definitions, since
	 * SQLite treats them as whitespace. By SQLite's affinity rules the LONG columns get numeric
	 * affinity and the FLOAT column gets real affinity, so millisecond times are kept as integers.
	 */
	public void createTable(SQLiteDatabase db) {
		StringBuilder sqlBldr = new StringBuilder();
		sqlBldr.append("CREATE TABLE APP_CONFIG_DATA (ORGANIZATION_ID \t\t\tINTEGER,"); 
			sqlBldr.append("FACILITY_ID \t\t\t\tINTEGER,");
			sqlBldr.append("DATE_FORMAT \t\t\t\tTEXT,");
			sqlBldr.append("TIMEZONE \t\t\t\tTEXT,");
			sqlBldr.append("USER_LOGIN_ID \t\t\tTEXT,");
			sqlBldr.append("USER_LOGIN_PASSWORD \t\tTEXT,");
			sqlBldr.append("CURRENT_LOGIN_PERSON_ID \tINTEGER,");
			sqlBldr.append("FACILITY_NAME \t\t\tTEXT,");
			sqlBldr.append("GCM_APP_REG_ID \t\t\tTEXT,");
			sqlBldr.append("TIP \t\t\t\t\t\tTEXT,");
			sqlBldr.append("DEBUG_MODE\t\t\t\tTEXT,");
			sqlBldr.append("TAX \t\t\t\t\t\tFLOAT,");
			sqlBldr.append("CATERING_SUPPORT \t\tTEXT,");
			sqlBldr.append("URL_OFFLINE_SUPPORT \t\tTEXT,");
			sqlBldr.append("FEATURE_ORDER \t\t\tTEXT,");
			sqlBldr.append("FEATURE_COUPON \t\t\tTEXT,");
			sqlBldr.append("FEATURE_FUNDRAISER \t\tTEXT,");
			sqlBldr.append("FEATURE_LOYALTIPOINT \tTEXT,");
			sqlBldr.append("FEATURE_COMMUNICATION \tTEXT,");
			sqlBldr.append("FEATURE_ORDER_NOTES  \tTEXT,");
			sqlBldr.append("FEATURE_ORDER_COMMENTS  \tTEXT,");
			sqlBldr.append("FEATURE_PAYMENT_GATEWAY \tTEXT,");
			sqlBldr.append("FEATURE_BUFFET\t\t\tTEXT,");
			sqlBldr.append("APP_CONFIG_URL  \t\t\tTEXT,");
			sqlBldr.append("FEATURE_WIFI\t\t\t\tTEXT,");
			sqlBldr.append("FEATURE_REFERRAL\t\t\tTEXT,");
			sqlBldr.append("LAST_SYNC_TIME\t\t\tLONG,");
			sqlBldr.append("ADHOC_PUBLIC_KEY\t\t\tTEXT,");
			sqlBldr.append("ADHOC_PAYMENT_PROCESSOR\tTEXT,");
			sqlBldr.append("MASTER_BUY_GIFTCARD_FEATURE\tTEXT,");
			sqlBldr.append("FORCE_UPGRADE_VERSION_CODE\tINTEGER,");
			sqlBldr.append("MASTER_REFERRAL_FEATURE\tTEXT,");
			sqlBldr.append("CURRENCY_TYPE \t\t\tTEXT,");
			// A new column belongs both here and in a new guarded step of upgradeTable. Otherwise
			// fresh and upgraded installs end up with different tables.
			sqlBldr.append("REFERRAL_ENDDATE         LONG)");
		db.execSQL(sqlBldr.toString());		
	}

	 /**
	  * Changes only DEBUG_MODE; saveLogin also writes this column.
	  */
	 public void saveDebugMode(String debugMode){

			ContentValues contentValues = new ContentValues();
			contentValues.put("DEBUG_MODE", debugMode);
			
			AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
		}
	 
	 
	 /**
	  * Single-column write through the BaseDao helper, like saveLoginPassword.
	  */
	 public void saveFacilityName(String name){
		 
			updateColumn("APP_CONFIG_DATA", "FACILITY_NAME", name);
		}

	 /**
	  * Writes regId to GCM_APP_REG_ID on every row.
	  */
	 public void saveGcmRegId(String regId){

			ContentValues contentValues = new ContentValues();
			contentValues.put("GCM_APP_REG_ID", regId);
			
			AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
		}
	 
	 // Adds the columns introduced by each schema version newer than the installed one.
	 public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The guards add up rather than exclude one another: an install at 99 runs every
			// block, while one at 126 runs only the 138 and 144 blocks. Each block runs once per
			// crossing, because a finished upgrade stores the new version, and adding an existing
			// column with ALTER TABLE would fail in SQLite.
			if (oldVersion < 100) {
				String catering = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN CATERING_SUPPORT TEXT"; 
				String offLine = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN URL_OFFLINE_SUPPORT TEXT";
				String order = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_ORDER TEXT";
				String coupon = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_COUPON TEXT";
				String fundraiser = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_FUNDRAISER TEXT";
				String loyalty = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_LOYALTIPOINT TEXT";
				String communication = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_COMMUNICATION TEXT";
				execSql(db,catering);
				execSql(db,offLine);
				execSql(db,order);
				execSql(db,coupon);
				execSql(db,fundraiser);
				execSql(db,loyalty);
				execSql(db,communication);
			}

			if (oldVersion < 101) {
				String notes = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_ORDER_NOTES TEXT";
				String comments = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_ORDER_COMMENTS TEXT";
				execSql(db,notes);
				execSql(db,comments);
			}

			if (oldVersion < 102) {
				String url = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN APP_CONFIG_URL TEXT";
				
				execSql(db,url);
			}
			
			if (oldVersion < 103) {
				String paymentGateway = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_PAYMENT_GATEWAY TEXT";
				String buffet = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_BUFFET TEXT";
				execSql(db,paymentGateway);
				execSql(db,buffet);
			}
			
			if (oldVersion < 104) {
				String wifi = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_WIFI TEXT";
				execSql(db,wifi);
			}

			// No block is guarded by 105 through 110, so an install at 104 goes straight to this
			// step.
			if (oldVersion < 111) {
				String referral = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_REFERRAL TEXT";
				execSql(db,referral);
			}

			if (oldVersion < 115) {
				String lastSync = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN LAST_SYNC_TIME LONG";
				execSql(db,lastSync);
			}

			if (oldVersion < 125) {
				String adhocKey = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN ADHOC_PUBLIC_KEY TEXT";
				execSql(db,adhocKey);

				String adhocPayment = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN ADHOC_PAYMENT_PROCESSOR TEXT";
				execSql(db,adhocPayment);
			}

			if (oldVersion < 126) {//MASTER_BUY_GIFTCARD_FEATURE
				String buyGiftCard = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN MASTER_BUY_GIFTCARD_FEATURE TEXT";
				execSql(db,buyGiftCard);

				String upgradeCode = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FORCE_UPGRADE_VERSION_CODE INTEGER";
				execSql(db,upgradeCode);
			}

			if (oldVersion < 138) {
				String masterReferralFeature = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN MASTER_REFERRAL_FEATURE TEXT";
				execSql(db,masterReferralFeature);
			}

			if (oldVersion < 144) {
				// The run of spaces is whitespace to SQLite and is not part of the column name or
				// type.
				String refendDate = "ALTER TABLE APP_CONFIG_DATA ADD COLUMN REFERRAL_ENDDATE         LONG";
				execSql(db,refendDate);
			}
	}

	/**
	 * Blanks the credentials and sets the person id to 0 instead of deleting the row, so
	 * organization, facility and feature settings are kept.
	 */
	public void clearLogin(){
		 
		 ContentValues contentValues = new ContentValues();
			contentValues.put("USER_LOGIN_ID", "");
			contentValues.put("USER_LOGIN_PASSWORD", "");
			contentValues.put("CURRENT_LOGIN_PERSON_ID", 0);
			
			AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
	 }


	 public void saveAdhocKeys(String adhocKey,String paymentProcessor){

			ContentValues contentValues = new ContentValues();
			contentValues.put("ADHOC_PUBLIC_KEY", adhocKey);
			contentValues.put("ADHOC_PAYMENT_PROCESSOR", paymentProcessor);
			
			AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
		}

	 /**
	  * Writes the three login fields and DEBUG_MODE in one update, so they always change together.
	  */
	 public void saveLogin(int loginPersonId,String userLoginId,String password,String debugMode){
		 
			ContentValues contentValues = new ContentValues();
			contentValues.put("USER_LOGIN_ID", userLoginId);
			contentValues.put("USER_LOGIN_PASSWORD", password);
			contentValues.put("CURRENT_LOGIN_PERSON_ID", loginPersonId);
			contentValues.put("DEBUG_MODE", debugMode);
			
			AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
		}

	/**
	 * Updates the master flags plus the payment gateway and buffet flags in one statement.
	 * fromMillis is stored as REFERRAL_ENDDATE, which loadConfig reads back with getLong.
	 */
	public void saveMasterFeatures(String buyGiftCard,int forceUpgradeVersionCode,
								   String masterReferralFeature,String paymentGateway,String buffet,long fromMillis) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("MASTER_BUY_GIFTCARD_FEATURE", buyGiftCard);
		contentValues.put("FORCE_UPGRADE_VERSION_CODE", forceUpgradeVersionCode);
		contentValues.put("MASTER_REFERRAL_FEATURE", masterReferralFeature);
		contentValues.put("FEATURE_PAYMENT_GATEWAY", paymentGateway);
		contentValues.put("FEATURE_BUFFET", buffet);
		contentValues.put("REFERRAL_ENDDATE", fromMillis);

		AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
	}

	/**
	 * Writes only MASTER_REFERRAL_FEATURE and leaves the other columns set by saveMasterFeatures
	 * untouched.
	 */
	public void saveMasterReferralFeature(String masterReferralFeature){

		ContentValues contentValues = new ContentValues();
		contentValues.put("MASTER_REFERRAL_FEATURE", masterReferralFeature);

		AppDatabase.getDatabase().update("APP_CONFIG_DATA", contentValues, null, null);
	}
	
		
}
