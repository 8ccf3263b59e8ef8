/*
 * onCreate shows the available points from the intent at once, fills the redemption list from
 * stored orders, then starts LoadSummaryTask. The task computes the full summary off the main
 * thread and, if it succeeds, calls showSummary again to replace the provisional values; until
 * then the expiring and target lines are blank.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.account.LoyaltyCalculator;
import app.account.OrderManager;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;
import app.exception.AppException;
import app.model.Order;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * Loyalty points at the selected restaurant: the points available (extra "availableLP"), those
 * expiring within 30 days and the target for free food, then the orders on which points were
 * redeemed.
 */
public class LoyaltyPointDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loyalty_point_detail);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_loyalty_title));
		// The float extra is cut to whole points, so 12.7 shows as 12; it is 0 when the extra is
		// missing.
		showSummary(String.valueOf((int) getIntent().getFloatExtra("availableLP", 0)), null, null);
		showRedemptions();
		new LoadSummaryTask(this).execute();
	}

	/**
	 * Each null argument clears its line rather than leaving an old value, which is why the first
	 * call passes null for both.
	 */
	void showSummary(String available, String expiring, String target) {
		((TextView) findViewById(R.id.txtViewAvailablePoint)).setText(getString(R.string.screens_loyalty_available, available));
		TextView expiringView = (TextView) findViewById(R.id.txtViewPointExpIn30Days);
		expiringView.setText(expiring == null ? "" : getString(R.string.screens_loyalty_expiring, expiring));
		TextView targetView = (TextView) findViewById(R.id.txtViewTargetPoints);
		targetView.setText(target == null ? "" : getString(R.string.screens_loyalty_target, target));
	}

	void showRedemptions() {
		SimpleDateFormat dateFormat = DateUtils.getDateFormat(this, "dd MMM yyyy");
		String currency = AppSettings.getInstance(this).getCurrencySymbol();
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Orders are read through OrderManager for the selected restaurant only.
		for (Order order : new OrderManager(this).getOrders(AppSettings.getInstance(this).getRestaurantId(), false, false, false)) {
			// Orders with zero or negative consumed points are skipped, so only redemptions are
			// listed.
			if (order.getLoyaltyPointConsumed() <= 0) {
				continue;
			}
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", getString(R.string.screens_loyalty_redeemed, order.getLoyaltyPointConsumed(),
					StringUtils.formatAmount(order.getLoyaltyDiscount(), currency)));
			row.put("text", getString(R.string.screens_order_title, order.getDisplayOrderId())
					+ (order.getOrderTime() > 0 ? "  " + dateFormat.format(new Date(order.getOrderTime())) : ""));
			rows.add(row);
		}
		ListView historyListView = (ListView) findViewById(R.id.listViewPointHistory);
		historyListView.setEmptyView(findViewById(R.id.txtViewNoPointHistory));
		historyListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The summary's indices: 0 available, 1 expiring in 30 days, 3 target points.
	 */
	public class LoadSummaryTask extends AsyncLoader {

		String[] summary;

		public LoadSummaryTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On AppException summary stays null, and onPostExecute then leaves the
				// provisional summary in place.
				summary = new LoyaltyCalculator(appContext).getLoyaltyPointSummary();
			} catch (AppException e) {
				e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// isFinishing keeps a closing screen from being updated; at least four entries are
			// needed because index 3 is read.
			if (!isFinishing() && summary != null && summary.length >= 4) {
				// A blank target becomes null, which clears the target line.
				showSummary(summary[0], summary[1], AppUtil.isBlank(summary[3]) ? null : summary[3]);
			}
		}
	}
}
