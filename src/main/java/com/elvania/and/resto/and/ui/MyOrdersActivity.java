/*
 * Shows the stored orders as two-line rows. loadOrders rebuilds both the orders field and the
 * adapter from the local OrderManager store, so a list position always indexes the order it shows,
 * and the tap and long-press handlers rely on that. Every refresh ends in loadOrders: onCreate,
 * the broadcast receiver, LoadOrdersTask after the server fetch, and FavouriteTask after toggling
 * a favourite. The receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.account.MenuSyncManager;
import app.account.OrderManager;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;
import app.exception.AppException;
import app.model.Order;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * The customer's placed orders with their current status, newest first. The stored orders show at
 * once; a registered user's history is then fetched from the server. The list is reloaded when a
 * status push arrives (local broadcast "RefreshOrderList").
 */
public class MyOrdersActivity extends BaseActivity {

	ListView ordersListView;
	/**
	 * Replaced on every reload rather than edited, so row i of the current adapter is always
	 * orders.get(i).
	 */
	ArrayList<Order> orders = new ArrayList<Order>();

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The delivered notice appears only for a positive id; the list is reloaded either
			// way.
			showDeliveredMessage(intent.getIntExtra("deliveredOrderId", 0));
			loadOrders();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_my_orders_title));

		ordersListView = (ListView) findViewById(R.id.listViewOrders);
		ordersListView.setEmptyView(findViewById(R.id.txtViewNoOrders));
		// A tap opens the order's comment thread with the restaurant.
		ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Order order = orders.get(position);
				Intent intent = new Intent(MyOrdersActivity.this, OrderCommentActivity.class);
				intent.putExtra("orderId", order.getServerOrderId());
				intent.putExtra("displayOrderId", order.getDisplayOrderId());
				startActivity(intent);
			}
		});
		// A long press marks the order a favourite, or unmarks it; favourites can be ordered again.
		ordersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				new FavouriteTask(MyOrdersActivity.this, orders.get(position)).execute();
				return true;
			}
		});
		findViewById(R.id.btnFavouriteOrders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyOrdersActivity.this, FavouriteOrdersActivity.class));
			}
		});

		// A push about one order (s2574) carries its title and message.
		String message = getIntent().getStringExtra("message");
		if (!AppUtil.isBlank(message)) {
			showMessage(message);
		}
		// The same extra is read from the launching intent, so a screen opened from a delivery
		// push shows the notice straight away.
		showDeliveredMessage(getIntent().getIntExtra("deliveredOrderId", 0));

		// The receiver calls loadOrders, which needs ordersListView, so it is registered only
		// after the view is found above.
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("RefreshOrderList"));
		loadOrders();
		// Only a registered user has an order history on the server.
		if (AppUtil.isDeliveryMode(this)) {
			// Progress is requested only when no stored order is on screen yet, so an existing
			// list refreshes without it.
			new LoadOrdersTask(this, orders.isEmpty()).execute();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void showDeliveredMessage(int deliveredOrderId) {
		// An id of zero or below, including the default when the extra is missing, shows no
		// notice.
		if (deliveredOrderId > 0) {
			showMessage(getString(R.string.screens_order_delivered, deliveredOrderId));
		}
	}

	private void showMessage(String message) {
		TextView messageView = (TextView) findViewById(R.id.txtViewOrderMessage);
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Placed orders of every restaurant; the cart still being filled (status OIP) is left out.
	 */
	void loadOrders() {
		// Filtering happens here, before the rows are built, so orders and rows keep the same
		// length and order.
		orders = new ArrayList<Order>();
		for (Order order : new OrderManager(this).getOrders(0, false, false, false)) {
			if (!"OIP".equals(order.getOrderStatus())) {
				orders.add(order);
			}
		}
		// A map of restaurant id to name. A blank name adds no " - name" suffix to the title.
		Map<Integer, String> restNames = new MenuSyncManager(this).getIdNameMap();
		String currency = AppSettings.getInstance(this).getCurrencySymbol();
		SimpleDateFormat dateFormat = DateUtils.getDateFormat(this, "dd MMM yyyy hh:mm a");
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Order order : orders) {
			Map<String, String> row = new HashMap<String, String>();
			String restName = restNames.get(order.getRestaurantId());
			// For example, with display id 42, a mapped name Bistro and favourite flag "Y", the
			// title is the formatted order title, then " - Bistro", then a space and a star.
			row.put("title", getString(R.string.screens_order_title, order.getDisplayOrderId())
					+ (AppUtil.isBlank(restName) ? "" : " - " + restName) + ("Y".equals(order.getFavouriteOrder()) ? " \u2605" : ""));
			// When no order time is stored, the expected delivery time is used instead; if neither
			// is above zero, the date is left off.
			long time = order.getOrderTime() > 0 ? order.getOrderTime() : order.getExpDelivery();
			// The second line is the status words, the formatted total and the date, joined by two
			// spaces each.
			row.put("text", getStatusText(order.getOrderStatus()) + "  " + StringUtils.formatAmount(order.getTotalAmount(), currency)
					+ (time > 0 ? "  " + dateFormat.format(new Date(time)) : ""));
			rows.add(row);
		}
		// The built-in two-line layout binds the "title" key to text1 and the "text" key to text2.
		ordersListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * The words the order notifications use for each status code; an unknown code is shown as is.
	 */
	static String getStatusText(String status) {
		// Matches are case-insensitive. loadOrders has already dropped OIP, so that code never
		// reaches this method from there.
		if ("OP".equalsIgnoreCase(status)) return "Placed";
		if ("NP".equalsIgnoreCase(status)) return "Placed, awaiting payment";
		if ("OCF".equalsIgnoreCase(status)) return "Confirmed";
		if ("OPR".equalsIgnoreCase(status)) return "In progress";
		if ("ORD".equalsIgnoreCase(status)) return "Ready for delivery";
		if ("PFD".equalsIgnoreCase(status)) return "Delivery in progress";
		if ("OD".equalsIgnoreCase(status)) return "Delivered";
		if ("OCL".equalsIgnoreCase(status)) return "Cancelled";
		// A null status becomes an empty string, so a row never shows the word "null".
		return status == null ? "" : status;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the review action on this screen; findItem here expects the options menu to
		// contain it.
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Marks the order a favourite on the server (and locally), or unmarks a favourite.
	 */
	public class FavouriteTask extends AsyncLoader {

		Order order;
		/**
		 * The flag to send, set once when the task is built: the opposite of the order's current
		 * flag.
		 */
		String favourite;
		/**
		 * True only when setFavouriteOrder returned true; an AppException leaves it false.
		 */
		boolean saved;

		public FavouriteTask(Activity activity, Order order) {
			super(activity, true);
			this.order = order;
			// Any value other than "Y", including null, counts as not a favourite, so the task
			// sends "Y".
			favourite = "Y".equals(order.getFavouriteOrder()) ? "N" : "Y";
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The order's favourite tag is passed unchanged; only the Y/N flag changes.
				saved = new OrderManager(appContext).setFavouriteOrder(order.getServerOrderId(), order.getId(), favourite, order.getFavouriteOrderTag());
			} catch (AppException e) {
				saved = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Once the screen is finishing, the toast and the reload are skipped.
			if (isFinishing()) {
				return;
			}
			String name = getString(R.string.screens_order_title, order.getDisplayOrderId());
			Toast.makeText(MyOrdersActivity.this, saved ? getString("Y".equals(favourite) ? R.string.screens_favourite_added
					: R.string.screens_favourite_removed, name) : getString(R.string.screens_request_failed), Toast.LENGTH_SHORT).show();
			// Reloading from the store redraws the star on the title. It also runs after a
			// failure, in which case the row stays as it was.
			loadOrders();
		}
	}

	/**
	 * Adds the server's order history to the stored orders and takes the server's status of each,
	 * then shows the list again.
	 */
	public class LoadOrdersTask extends AsyncLoader {

		/**
		 * Set only when the fetch or the sync throws.
		 */
		String errorMessage;

		public LoadOrdersTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The history fetch runs before the sync; if the fetch throws, the sync is
				// skipped.
				new OrderManager(appContext).fetchOrderHistory(true);
				new OrderManager(appContext).syncValidatedOrders();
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
			// The stored orders are always shown again, even after a failure.
			loadOrders();
			// The error text is shown only when nothing at all can be listed, so a non-empty list
			// is never topped by an error.
			if (!AppUtil.isBlank(errorMessage) && orders.isEmpty()) {
				showMessage(errorMessage);
			}
		}
	}
}
