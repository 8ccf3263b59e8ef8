/*
 * Loads the user's credits through CreditService in LoadCreditsTask and fills an expandable list.
 * The adapter gets the full grouped map, the per-restaurant totals from sumByRestaurant and the
 * fragment manager. The empty-view text shows while no adapter is set or the adapter is empty,
 * including after a failed load.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Map;

import app.account.CreditService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.CreditItem;
import app.util.AppUtil;

/**
 * The user's store credits in the master app, one group per restaurant (id -1 for credit usable
 * anywhere) with the restaurant's total and, expanded, each credit with its date and expiry.
 */
public class Credits4MasterAppActivity extends BaseActivity {

	/**
	 * One group row: the restaurant and the credit left there.
	 */
	public static class RestaurantCredit {
		int restaurantId;
		float creditAmount;
	}

	ExpandableListView creditsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits4masterapp);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_credits_title));
		creditsListView = (ExpandableListView) findViewById(R.id.expListCredits);
		creditsListView.setEmptyView(findViewById(R.id.txtViewNoCredits));
		new LoadCreditsTask(this).execute();
	}

	/**
	 * The group totals are the credits' remaining balances added up; restaurants with nothing left
	 * are not listed.
	 */
	static ArrayList<RestaurantCredit> sumByRestaurant(Map<Integer, ArrayList<CreditItem>> groupedCredits) {
		// Example: restaurant 7 with balances 5.0 and 2.5 gives a group of 7.5, while a restaurant
		// whose balances sum to 0 or less is dropped. Groups follow the map's iteration order. The
		// dropped restaurants stay in the map passed to the adapter.
		ArrayList<RestaurantCredit> credits = new ArrayList<RestaurantCredit>();
		for (Map.Entry<Integer, ArrayList<CreditItem>> entry : groupedCredits.entrySet()) {
			RestaurantCredit credit = new RestaurantCredit();
			credit.restaurantId = entry.getKey();
			for (CreditItem item : entry.getValue()) {
				credit.creditAmount += item.getAvailableBalance();
			}
			if (credit.creditAmount > 0) {
				credits.add(credit);
			}
		}
		return credits;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The cart action is hidden here, and home stays.
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	public class LoadCreditsTask extends AsyncLoader {

		Map<Integer, ArrayList<CreditItem>> groupedCredits;
		String errorMessage;

		public LoadCreditsTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// errorMessage is set only when this throws, and then groupedCredits stays null.
				groupedCredits = new CreditService(appContext).getCredits();
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A closing activity gets neither an adapter nor a toast.
			if (isFinishing()) {
				return;
			}
			if (groupedCredits != null) {
				creditsListView.setAdapter(new AvailableCreditsAdapter(Credits4MasterAppActivity.this, groupedCredits,
						sumByRestaurant(groupedCredits), getSupportFragmentManager()));
			}
			if (!AppUtil.isBlank(errorMessage)) {
				Toast.makeText(Credits4MasterAppActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
