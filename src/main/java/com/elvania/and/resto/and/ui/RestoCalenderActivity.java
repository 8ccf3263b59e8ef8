/*
 * Shows a restaurant's weekly hours list, titled with an optional business tag. The restaurant id
 * comes from the intent when the screen is opened from restaurant selection, and from stored
 * settings otherwise. Hours are read from WeekdayMatcher's stored data. HoursFetchTask fetches
 * them and reads them again only in the selection case when nothing is stored. showHours then
 * fills the list through HoursAdapter or shows a not-available message.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.exception.AppException;
import app.util.CustomizationUtil;
import app.async.AsyncLoader;
import app.account.AppSettings;
import app.account.WeekdayMatcher;
import app.core.text.format.StringUtils;

public class RestoCalenderActivity extends BaseActivity {

	boolean fromRestaurantSelection;
	int restaurantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calender_layout);

		setupToolbar();

		String businessTag = getIntent().getStringExtra("bussinessTag");
		if(!StringUtils.isEmpty(businessTag))
			setToolbarTitle(getResources().getString(R.string.lblRestaurantHrs)+" - "+businessTag);
		else
			setToolbarTitle(getResources().getString(R.string.lblRestaurantHrs));
		findViewById(R.id.parentLayout).setBackgroundColor(CustomizationUtil.getColor(this, "APP_CUST_BACKGROUND_COLOR"));

		fromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", false);
		restaurantId = getIntent().getIntExtra("restaurantId", 0);
		if(!fromRestaurantSelection)
			restaurantId =  AppSettings.getInstance(this).getRestaurantId();

		ArrayList<String> hours = new WeekdayMatcher(this).getRestaurantHours(restaurantId);
		// Outside restaurant selection a null result goes straight to showHours, which shows the
		// not-available message without fetching.
		if(fromRestaurantSelection && hours==null){
			HoursFetchTask fetchTask = new HoursFetchTask(this);
			fetchTask.execute();
		}else{
			findViewById(R.id.listViewRestaurantHrs).setVisibility(View.VISIBLE);
			showHours(hours);
		}
	}

	private void showHours(ArrayList<String> hours){
		findViewById(R.id.progressBarRestCal).setVisibility(View.GONE);
		if(hours==null){
			TextView txtDataNA = (TextView) findViewById(R.id.txtDataNotAvailable);
			txtDataNA.setText("Restaurant hours data is not available.");
			txtDataNA.setVisibility(View.VISIBLE);
		}else{
			ListView listview = (ListView) findViewById(R.id.listViewRestaurantHrs);
			listview.setDivider(new ColorDrawable(CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_THEME_COLOR")));
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(new HoursAdapter(hours,RestoCalenderActivity.this));
		}
	}

	/**
	 * Fetch errors are swallowed, so onPostExecute always rereads storage, and if nothing was
	 * stored, showHours reports the hours as unavailable. The facility id defaults to 2 and the
	 * organization id to 0 when they are absent from the intent.
	 */
	public class HoursFetchTask extends AsyncLoader {

		public HoursFetchTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new WeekdayMatcher(activity).fetchRestaurantHours(restaurantId,
						getIntent().getIntExtra("facilityId", 2),getIntent().getIntExtra("organizationId", 0),null);
			} catch (AppException ex) {
				ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ArrayList<String> hours = new WeekdayMatcher(activity).getRestaurantHours(restaurantId);
			showHours(hours);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without calling super skips the base menu when the screen is opened from
		// restaurant selection.
		if (fromRestaurantSelection)
			return true;
		else
			return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu may lack these items when the base menu was skipped, hence the null checks
		// before hiding them.
		if (menu.findItem(R.id.action_home) != null && menu.findItem(R.id.action_review_order) != null) {
			menu.findItem(R.id.action_home).setVisible(false);
			menu.findItem(R.id.action_review_order).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}
}
