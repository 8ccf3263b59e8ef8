/*
 * Mirrors a restaurant's reviews in FEEDBACK_MASTER. getLastModifiedTime gives the newest change
 * time stored for a restaurant, and getFeedbacks reads one person's reviews for display.
 * insertFeedback and updateFeedback both write through toValues, so both paths write every column
 * the model carries.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.Feedback;

/**
 * FEEDBACK_MASTER mirrors the restaurant reviews, keyed by the server's FEEDBACK_ID.
 */
public class FeedbackDao extends BaseDao {

	public FeedbackDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE FEEDBACK_MASTER ("
				+ "FEEDBACK_ID \t\t\t\tINTEGER,"
				+ "FULL_NAME \t\t\t\tTEXT,"
				+ "CONTACT_NO \t\t\t\tTEXT,"
				+ "EMAIL_ID \t\t\t\t\tTEXT,"
				+ "FEEDBACK_TYPE \t\t\tTEXT,"
				+ "FEEDBACK \t\t\t\t\tTEXT,"
				+ "CREATED_TIME \t\t\t\tLONG,"
				+ "LAST_MODIFIED_TIME \t\tLONG,"
				+ "PERSON_ID \t\t\t\tINTEGER,"
				+ "RATING \t\t\t\t\tTEXT,"
				+ "REPLY \t\t\t\t\tTEXT,"
				+ "REPLY_DATE \t\t\t\tTEXT,"
				+ "LINK_ID \t\t\t\t\tINTEGER,"
				+ "FACILITY_ID \t\t\t\tINTEGER,"
				+ "ORGANIZATION_ID \t\t\tINTEGER,"
				+ "RESTAURANT_ID \t\t\tINTEGER)");
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The newest modified time stored for the restaurant, or 0 when it has no feedback.
	 */
	public long getLastModifiedTime(int restaurantId) {
		Cursor cursor = null;
		long time = 0;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT MAX(LAST_MODIFIED_TIME) FROM FEEDBACK_MASTER WHERE RESTAURANT_ID=?",
					new String[] { String.valueOf(restaurantId) });
			if (cursor.moveToFirst()) {
				time = cursor.getLong(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return time;
	}

	/**
	 * The person's feedback for the restaurant with the restaurant's replies, newest first.
	 */
	public ArrayList<Feedback> getFeedbacks(int restaurantId, int personId) {
		Cursor cursor = null;
		ArrayList<Feedback> list = new ArrayList<Feedback>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT * FROM FEEDBACK_MASTER WHERE RESTAURANT_ID=? AND PERSON_ID=? ORDER BY CREATED_TIME DESC",
					new String[] { String.valueOf(restaurantId), String.valueOf(personId) });
			while (cursor.moveToNext()) {
				// Only the fields set below are read back; name, contact, email, type, modified
				// time and the link, facility and organization ids stay unset on the returned
				// objects.
				Feedback feedback = new Feedback();
				feedback.setFeedbackId(cursor.getInt(cursor.getColumnIndex("FEEDBACK_ID")));
				feedback.setFeedback(cursor.getString(cursor.getColumnIndex("FEEDBACK")));
				feedback.setRating(cursor.getString(cursor.getColumnIndex("RATING")));
				feedback.setReply(cursor.getString(cursor.getColumnIndex("REPLY")));
				feedback.setReplyDate(cursor.getString(cursor.getColumnIndex("REPLY_DATE")));
				feedback.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
				feedback.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
				feedback.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
				list.add(feedback);
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public void insertFeedback(Feedback feedback) {
		// FEEDBACK_ID has no unique constraint, so inserting an id that is already stored adds a
		// second row instead of replacing the first.
		insert("FEEDBACK_MASTER", toValues(feedback));
	}

	/**
	 * Rewrites the stored feedback with the same id and returns the number of rows changed.
	 */
	public int updateFeedback(Feedback feedback) {
		// Every column is rewritten from the model, so a field the object left null becomes null
		// in the row; a return of 0 means no row has that id.
		return AppDatabase.getDatabase().update("FEEDBACK_MASTER", toValues(feedback),
				"FEEDBACK_ID=?", new String[] { String.valueOf(feedback.getFeedbackId()) });
	}

	/**
	 * Maps every column of FEEDBACK_MASTER with one put per column, so the table definition and
	 * this mapping must change together.
	 */
	private ContentValues toValues(Feedback feedback) {
		ContentValues cv = new ContentValues();
		cv.put("FEEDBACK_ID", feedback.getFeedbackId());
		cv.put("FULL_NAME", feedback.getFullName());
		cv.put("CONTACT_NO", feedback.getContactNo());
		cv.put("EMAIL_ID", feedback.getEmailId());
		cv.put("FEEDBACK_TYPE", feedback.getFeedbackType());
		cv.put("FEEDBACK", feedback.getFeedback());
		cv.put("CREATED_TIME", feedback.getCreatedTime());
		cv.put("LAST_MODIFIED_TIME", feedback.getLastModifiedTime());
		cv.put("PERSON_ID", feedback.getPersonId());
		cv.put("RATING", feedback.getRating());
		cv.put("REPLY", feedback.getReply());
		cv.put("REPLY_DATE", feedback.getReplyDate());
		cv.put("LINK_ID", feedback.getLinkId());
		cv.put("FACILITY_ID", feedback.getFacilityId());
		cv.put("ORGANIZATION_ID", feedback.getOrganizationId());
		cv.put("RESTAURANT_ID", feedback.getRestaurantId());
		return cv;
	}
}
