/*
 * Sends a feedback, made of a rating and text, to the selected restaurant, and lists the user's
 * earlier feedback from the local database. onCreate prefills the contact fields from the profile
 * and fills the list at once. It may also start a background sync that refills the list when it
 * ends. Submitting runs a background task that, on success, clears the form and reloads the list.
 * Both tasks touch the views in onPostExecute, so they first check isFinishing.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.account.FeedbackService;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.database.DatabaseProvider;
import app.exception.AppException;
import app.model.Feedback;
import app.model.UserProfile;
import app.util.AppUtil;

/**
 * Feedback to the selected restaurant: a rating and a few words, sent with the user's name and
 * contacts. Below the form the user's earlier feedback is listed with the restaurant's replies;
 * opened from a reply notification ("isFromNotification") the replies are synced first.
 */
public class FeedbackActivity extends BaseActivity {

	EditText nameInput;
	EditText contactInput;
	EditText emailInput;
	EditText feedbackInput;
	RatingBar ratingBar;
	ListView repliesListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_feedback_title));

		nameInput = (EditText) findViewById(R.id.editTxtName);
		contactInput = (EditText) findViewById(R.id.editTxtPersonContactNo);
		emailInput = (EditText) findViewById(R.id.editTxtPersonEmail);
		feedbackInput = (EditText) findViewById(R.id.editTextFeedback);
		ratingBar = (RatingBar) findViewById(R.id.ratingBarFeedback);
		repliesListView = (ListView) findViewById(R.id.listViewFeedbacks);

		UserProfile user = new UserAccountService(this).getCurrentUser();
		if (user != null) {
			nameInput.setText(user.getName());
			contactInput.setText(user.getPhone());
			emailInput.setText(user.getEmail());
		}

		findViewById(R.id.btnSubmitFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});

		loadFeedbacks();
		// The sync also runs in delivery mode, not only when opened from a notification. The list
		// is shown from the database first and reloaded once the sync ends.
		if (getIntent().getBooleanExtra("isFromNotification", false) || AppUtil.isDeliveryMode(this)) {
			new SyncFeedbackTask(this).execute();
		}
	}

	/**
	 * With no profile the person id is 0. That value is used both to query the list and in
	 * feedback that is sent.
	 */
	private int getPersonId() {
		UserProfile user = new UserAccountService(this).getCurrentUser();
		return user != null ? user.getPersonId() : 0;
	}

	/**
	 * Builds a new adapter on every call, so it can run after both the sync and a submit without
	 * keeping any list state.
	 */
	void loadFeedbacks() {
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Feedback feedback : DatabaseProvider.getContainer(this).getFeedbackDao().getFeedbacks(
				AppSettings.getInstance(this).getRestaurantId(), getPersonId())) {
			Map<String, String> row = new HashMap<String, String>();
			// The first line is the rating text, with a dash when there is no rating, then two
			// spaces and the feedback text when there is any. Example: rating "4" and text "Good"
			// give the rating string for 4 followed by "  Good".
			row.put("feedback", getString(R.string.screens_feedback_rating, AppUtil.isBlank(feedback.getRating()) ? "-" : feedback.getRating())
					+ (AppUtil.isBlank(feedback.getFeedback()) ? "" : "  " + feedback.getFeedback()));
			// A blank reply shows the no-reply text, so every row has a second line.
			row.put("reply", AppUtil.isBlank(feedback.getReply()) ? getString(R.string.screens_feedback_no_reply)
					: getString(R.string.screens_feedback_reply, feedback.getReply()));
			rows.add(row);
		}
		repliesListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "feedback", "reply" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * A rating or some text is needed, like the server asks for.
	 */
	void submitFeedback() {
		String text = feedbackInput.getText().toString().trim();
		// The rating is truncated to a whole number: 3.5 becomes 3, and 0.5 becomes 0, which
		// counts as no rating.
		int rating = (int) ratingBar.getRating();
		if (text.length() == 0 && rating < 1) {
			feedbackInput.setError(getString(R.string.screens_feedback_empty));
			return;
		}
		// A restaurant id of 0 or less means no restaurant is selected, and nothing is sent.
		if (AppSettings.getInstance(this).getRestaurantId() <= 0) {
			Toast.makeText(this, getString(R.string.screens_select_restaurant), Toast.LENGTH_LONG).show();
			return;
		}
		Feedback feedback = new Feedback();
		feedback.setFullName(nameInput.getText().toString().trim());
		feedback.setContactNo(contactInput.getText().toString().trim());
		feedback.setEmailId(emailInput.getText().toString().trim());
		feedback.setFeedbackType("F");
		feedback.setFeedback(text);
		// With no rating an empty string is sent, not "0".
		feedback.setRating(rating > 0 ? String.valueOf(rating) : "");
		feedback.setPersonId(getPersonId());
		feedback.setRestaurantId(AppSettings.getInstance(this).getRestaurantId());
		new SubmitFeedbackTask(this, feedback).execute();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	public class SubmitFeedbackTask extends AsyncLoader {

		Feedback feedback;
		boolean success;
		String errorMessage;

		public SubmitFeedbackTask(Activity activity, Feedback feedback) {
			super(activity, true);
			this.feedback = feedback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the main thread. A failed submit leaves success false and may set
				// errorMessage; onPostExecute shows that message or falls back to the generic
				// failure text.
				success = new FeedbackService(appContext).submitFeedback(feedback);
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			// The inputs are cleared only on success, so after a failed send the user's text is
			// still there to retry.
			if (success) {
				Toast.makeText(FeedbackActivity.this, getString(R.string.screens_feedback_sent), Toast.LENGTH_LONG).show();
				feedbackInput.setText("");
				ratingBar.setRating(0);
				loadFeedbacks();
			} else {
				Toast.makeText(FeedbackActivity.this, AppUtil.isBlank(errorMessage) ? getString(R.string.screens_request_failed) : errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Pulls the replies to the user's feedback from the server.
	 */
	public class SyncFeedbackTask extends AsyncLoader {

		public SyncFeedbackTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new FeedbackService(appContext).syncFeedbacks();
			} catch (AppException e) {
				e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list is reloaded from the database whether the sync failed or not.
			if (!isFinishing()) {
				loadFeedbacks();
			}
		}
	}
}
