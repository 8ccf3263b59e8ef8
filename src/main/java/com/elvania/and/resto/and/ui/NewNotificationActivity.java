/*
 * Reads the stored notifications from the order store and binds each one as a title and text row
 * in a two-line list. The list is rebuilt in every onResume, including the first one after
 * onCreate, so notifications stored while the screen was away appear on return. onCreate only sets
 * up the views.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseProvider;
import app.model.OrderItem;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * The notification inbox: the order, delivery and comment notifications the app has received and
 * stored (RestaurantOrders.insertNotification/storeNotification), newest first.
 */
public class NewNotificationActivity extends BaseActivity {

	ListView notificationsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notification);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_notifications_title));
		notificationsListView = (ListView) findViewById(R.id.listViewNotifications);
		notificationsListView.setEmptyView(findViewById(R.id.txtViewNoNotifications));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadNotifications();
	}

	void loadNotifications() {
		SimpleDateFormat dateFormat = DateUtils.getDateFormat(this, "dd MMM yyyy hh:mm a");
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Rows follow the order that getNotifications returns; no sorting happens here.
		for (OrderItem item : DatabaseProvider.getContainer(this).getOrderStore().getNotifications()) {
			Map<String, String> row = new HashMap<String, String>();
			// A notification with a blank title shows the app name instead.
			row.put("title", AppUtil.isBlank(item.getTitle()) ? getString(R.string.app_name) : item.getTitle());
			String description = AppUtil.isBlank(item.getDescription()) ? "" : item.getDescription();
			// The date goes on its own line below the description. A createdAt of zero or less
			// leaves it off, and a blank description leaves only the date line.
			row.put("text", description + (item.getCreatedAt() > 0 ? "\n" + dateFormat.format(new Date(item.getCreatedAt())) : ""));
			rows.add(row);
		}
		notificationsListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The review action is hidden here, as on the other list screens.
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
