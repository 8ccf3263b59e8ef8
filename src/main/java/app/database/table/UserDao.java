/*
 * Stores the signed-in user as a UserProfile in USER_PROFILE_MASTER. saveUser clears the table and
 * then inserts, while saveProfile overwrites the stored row or inserts one. Both use toValues as
 * the shared field-to-column mapping. The update methods put only the named columns into
 * ContentValues. loadUser and getPersonId read the first row.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.AppDatabase;
import app.model.UserProfile;

/**
 * Keeps the signed-in user in USER_PROFILE_MASTER. The table holds at most one row, so the
 * update methods change that row and do nothing while no user is stored.
 */
public class UserDao extends BaseDao {

	public UserDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// _id is never read back into UserProfile; the row is reached by position, not by id.
		db.execSQL("CREATE TABLE USER_PROFILE_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "PERSON_ID \t\t\t\tINTEGER,"
				+ "COMMON_USER_ID \t\t\tINTEGER,"
				+ "NAME \t\t\t\t\t\tTEXT,"
				+ "PHONE \t\t\t\t\tTEXT,"
				+ "ALTERNATE_PHONE_NO \t\tTEXT,"
				+ "EMAIL \t\t\t\t\tTEXT,"
				+ "LONGITUDE \t\t\t\tDOUBLE,"
				+ "LATITUDE \t\t\t\t\tDOUBLE,"
				+ "PHOTO_IMAGE \t\t\t\tTEXT,"
				+ "SOCIAL_KEY \t\t\t\tTEXT,"
				+ "SOCIAL_SOURCE \t\t\tTEXT,"
				+ "REFERRAL_CODE \t\t\tTEXT,"
				+ "DOB \t\t\t\t\t\tLONG,"
				+ "DEVICE_ID \t\t\t\tTEXT,"
				+ "LOGIN_ID \t\t\t\t\tTEXT,"
				+ "USER_TYPE \t\t\t\tTEXT)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces whatever user was stored. Returns true when the row was written.
	 */
	public boolean saveUser(UserProfile user) {
		// Because the table is cleared first, a failing insert leaves no user stored. The result
		// is false when insert returns a value that is not positive.
		clear();
		return insert("USER_PROFILE_MASTER", toValues(user)) > 0;
	}

	/**
	 * Writes the profile over the stored user, or stores it when there is none.
	 */
	public void saveProfile(UserProfile user) {
		// The update rewrites every column toValues fills, including ones the profile leaves null.
		// A count of 0 means no user is stored, so the same values are inserted instead.
		if (AppDatabase.getDatabase().update("USER_PROFILE_MASTER", toValues(user), null, null) == 0) {
			insert("USER_PROFILE_MASTER", toValues(user));
		}
	}

	/**
	 * Returns null when no user is stored.
	 */
	public UserProfile loadUser() {
		Cursor cursor = null;
		UserProfile user = null;
		try {
			// Only the first row is read, and _id is not copied.
			cursor = AppDatabase.getDatabase().rawQuery("SELECT * FROM USER_PROFILE_MASTER", null);
			if (cursor.moveToFirst()) {
				user = new UserProfile();
				user.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
				user.setCommonUserId(cursor.getInt(cursor.getColumnIndex("COMMON_USER_ID")));
				user.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				user.setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
				user.setAlternatePhoneNo(cursor.getString(cursor.getColumnIndex("ALTERNATE_PHONE_NO")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
				user.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
				user.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
				user.setPhotoImage(cursor.getString(cursor.getColumnIndex("PHOTO_IMAGE")));
				user.setSocialKey(cursor.getString(cursor.getColumnIndex("SOCIAL_KEY")));
				user.setSocialSource(cursor.getString(cursor.getColumnIndex("SOCIAL_SOURCE")));
				user.setReferralCode(cursor.getString(cursor.getColumnIndex("REFERRAL_CODE")));
				user.setDob(cursor.getLong(cursor.getColumnIndex("DOB")));
				user.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
				user.setLoginId(cursor.getString(cursor.getColumnIndex("LOGIN_ID")));
				user.setUserType(cursor.getString(cursor.getColumnIndex("USER_TYPE")));
			}
		} finally {
			closeCursor(cursor);
		}
		return user;
	}

	public void clear() {
		// Deletes every row, after which loadUser returns null and getPersonId returns 0.
		AppDatabase.getDatabase().delete("USER_PROFILE_MASTER", null, null);
	}

	/**
	 * Stores what the server returned on registration. The name is kept when userName is null and
	 * the birth date when birthDate is -1.
	 */
	public void updateUserInfo(int personId, String emailId, String phoneNo, String userName,
			long birthDate, int commonUserId) {
		ContentValues cv = new ContentValues();
		cv.put("PERSON_ID", personId);
		cv.put("EMAIL", emailId);
		cv.put("PHONE", phoneNo);
		cv.put("COMMON_USER_ID", commonUserId);
		// Leaving a key out of cv keeps the stored column. Example: updateUserInfo(7, e, p, null,
		// -1, 3) changes only PERSON_ID, EMAIL, PHONE and COMMON_USER_ID.
		if (userName != null) {
			cv.put("NAME", userName);
		}
		if (birthDate != -1) {
			cv.put("DOB", birthDate);
		}
		// Email and phone are always written, so passing null stores NULL.
		AppDatabase.getDatabase().update("USER_PROFILE_MASTER", cv, null, null);
	}

	public void updateNameAndEmail(String name, String emailId) {
		ContentValues cv = new ContentValues();
		cv.put("NAME", name);
		cv.put("EMAIL", emailId);
		AppDatabase.getDatabase().update("USER_PROFILE_MASTER", cv, null, null);
	}

	public void updateBirthDate(long dob) {
		ContentValues cv = new ContentValues();
		cv.put("DOB", dob);
		AppDatabase.getDatabase().update("USER_PROFILE_MASTER", cv, null, null);
	}

	public void updateReferral(String name, String emailId, long dob) {
		// Unlike updateUserInfo, this writes all three columns unconditionally, so a dob of -1 is
		// stored as given.
		ContentValues cv = new ContentValues();
		cv.put("NAME", name);
		cv.put("EMAIL", emailId);
		cv.put("DOB", dob);
		AppDatabase.getDatabase().update("USER_PROFILE_MASTER", cv, null, null);
	}

	/**
	 * The stored user's person id, or 0 when no user is stored.
	 */
	public int getPersonId() {
		Cursor cursor = null;
		// 0 is also what an empty table gives, so callers cannot tell it apart from a stored
		// person id of 0.
		int personId = 0;
		try {
			cursor = AppDatabase.getDatabase().rawQuery("SELECT PERSON_ID FROM USER_PROFILE_MASTER", null);
			if (cursor.moveToFirst()) {
				personId = cursor.getInt(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return personId;
	}

	/**
	 * Stores the person id the server resolved for the user's common user id.
	 */
	public void updatePersonId(int personId) {
		ContentValues cv = new ContentValues();
		cv.put("PERSON_ID", personId);
		AppDatabase.getDatabase().update("USER_PROFILE_MASTER", cv, null, null);
	}

	/**
	 * Shared by saveUser and saveProfile so both write the same column set, with _id left to the
	 * database.
	 */
	private ContentValues toValues(UserProfile user) {
		ContentValues cv = new ContentValues();
		cv.put("PERSON_ID", user.getPersonId());
		cv.put("COMMON_USER_ID", user.getCommonUserId());
		cv.put("NAME", user.getName());
		cv.put("PHONE", user.getPhone());
		cv.put("ALTERNATE_PHONE_NO", user.getAlternatePhoneNo());
		cv.put("EMAIL", user.getEmail());
		cv.put("LONGITUDE", user.getLongitude());
		cv.put("LATITUDE", user.getLatitude());
		cv.put("PHOTO_IMAGE", user.getPhotoImage());
		cv.put("SOCIAL_KEY", user.getSocialKey());
		cv.put("SOCIAL_SOURCE", user.getSocialSource());
		cv.put("REFERRAL_CODE", user.getReferralCode());
		cv.put("DOB", user.getDob());
		cv.put("DEVICE_ID", user.getDeviceId());
		cv.put("LOGIN_ID", user.getLoginId());
		cv.put("USER_TYPE", user.getUserType());
		return cv;
	}
}
