/*
 * Keeps one order's comment list in step with the local store. loadComments always rebuilds the
 * adapter from OrderCommentService's stored comments, and every change ends in it:
 * SyncCommentsTask pulls from the server once in onCreate, SendCommentTask uploads one typed
 * comment, and the broadcast receiver reacts to pushed comments. orderId, read from the intent in
 * onCreate, scopes every query, sync and upload.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.account.OrderCommentService;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.OrderComment;
import app.model.UserProfile;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * The comment thread between the customer and the restaurant about one order (extras "orderId",
 * the server's order id, and "displayOrderId"). The stored comments show at once and are synced
 * from the server; a pushed comment (local broadcast "RefreshList" with objectType "CM") reloads
 * the thread.
 */
public class OrderCommentActivity extends BaseActivity {

	/**
	 * Zero when the extra is missing, and then used as is for queries, syncs and uploads.
	 */
	int orderId;
	ListView commentsListView;
	EditText commentInput;

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// RefreshList broadcasts for other object types are ignored.
			if ("CM".equals(intent.getStringExtra("objectType"))) {
				loadComments();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		setupToolbar();
		orderId = getIntent().getIntExtra("orderId", 0);
		// Without a displayOrderId extra, the title shows orderId instead.
		int displayOrderId = getIntent().getIntExtra("displayOrderId", orderId);
		setToolbarTitle(getString(R.string.screens_order_title, displayOrderId));

		commentsListView = (ListView) findViewById(R.id.listViewComments);
		commentsListView.setEmptyView(findViewById(R.id.txtViewNoComments));
		commentInput = (EditText) findViewById(R.id.editTextComment);
		findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a comment of only spaces is refused with an error on
				// the field and is not sent.
				String text = commentInput.getText().toString().trim();
				if (text.length() == 0) {
					commentInput.setError(getString(R.string.screens_enter_comment));
					return;
				}
				new SendCommentTask(OrderCommentActivity.this, text).execute();
			}
		});

		// The stored thread shows at once and is shown again when the sync ends; the receiver is
		// removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("RefreshList"));
		loadComments();
		new SyncCommentsTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	void loadComments() {
		// Unlike the order list, this date pattern has no year.
		SimpleDateFormat dateFormat = DateUtils.getDateFormat(this, "dd MMM hh:mm a");
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (OrderComment comment : new OrderCommentService(this).getComments(orderId)) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("text", comment.getComment());
			String from = AppUtil.isBlank(comment.getCommentFrom()) ? "" : comment.getCommentFrom() + "  ";
			// The info line is the sender, two spaces, then the time; either part can be empty.
			row.put("info", from + (comment.getCreatedTime() != null ? dateFormat.format(comment.getCreatedTime()) : ""));
			rows.add(row);
		}
		commentsListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "text", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		if (!rows.isEmpty()) {
			// Scrolls to the last row, so the end of the thread is in view after every reload.
			commentsListView.setSelection(rows.size() - 1);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Pulls the order's comments from the server into the local store.
	 */
	public class SyncCommentsTask extends AsyncLoader {

		public SyncCommentsTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new OrderCommentService(appContext).syncComments(orderId);
			} catch (AppException e) {
				e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This reload also runs when the sync failed, and then simply redraws the stored
			// thread.
			if (!isFinishing()) {
				loadComments();
			}
		}
	}

	/**
	 * Sends one comment; the server's id is set on it, and it is stored, only when the server
	 * accepts it.
	 */
	public class SendCommentTask extends AsyncLoader {

		OrderComment comment;
		String errorMessage;

		public SendCommentTask(Activity activity, String text) {
			super(activity, true);
			comment = new OrderComment();
			comment.setOrderId(orderId);
			comment.setComment(text);
			// The comment is built when the send is tapped, with the current date and status "A".
			comment.setCreatedTime(DateUtils.getCurrentDate(activity));
			comment.setStatus("A");
			UserProfile user = new UserAccountService(activity).getCurrentUser();
			// With no current user, createdBy and commentFrom stay unset.
			if (user != null) {
				comment.setCreatedBy(user.getPersonId());
				comment.setCommentFrom(user.getName());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The returned comment replaces the local one. If the upload throws, the local one
				// stays, still without a server id.
				comment = new OrderCommentService(appContext).uploadOrderComment(comment);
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
			// A positive comment id is the success test. On success the input is cleared and the
			// thread reloaded; otherwise the typed text stays for another try.
			if (comment.getCommentId() > 0) {
				commentInput.setText("");
				loadComments();
			} else {
				// The error message from the exception is preferred over the generic text.
				Toast.makeText(OrderCommentActivity.this, AppUtil.isBlank(errorMessage) ? getString(R.string.screens_comment_not_sent) : errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
