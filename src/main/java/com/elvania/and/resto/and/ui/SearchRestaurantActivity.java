/*
 * Lets the user search restaurants from a toolbar search view and hands the chosen result's id
 * back to the calling screen. The search view built in onCreateOptionsMenu starts a SearchTask for
 * each query, which runs MenuSyncManager.queryItems in the background and, in onPostExecute,
 * either fills restoList or shows a message in txtItemNA. Tapping a row returns the item's id with
 * RESULT_OK, while collapsing the search view returns RESULT_CANCELED; both finish the activity.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.model.MenuItem2;
import app.account.MenuSyncManager;
import app.async.AsyncLoader;
import app.util.AppUtil;
import app.util.ErrorLogger;

public class SearchRestaurantActivity extends AppCompatActivity implements ActionCallback, RestaurantSearchCallback,
		FavouriteCallback {

	/**
	 * Shared by the row click listener, the search listeners and SearchTask.onPostExecute, which
	 * shows it, hides it or swaps its adapter.
	 */
	ListView restoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchrestaurant);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Search Restaurant");
		
		restoList = findViewById(R.id.listViewRestoList);
		// The cast needs the adapter to return MenuItem2 objects; SearchTask builds that adapter
		// from an ArrayList of MenuItem2.
		restoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
				AppUtil.hideKeyboardForActivity(SearchRestaurantActivity.this);
				MenuItem2 restaurantBasic = (MenuItem2)parent.getItemAtPosition(pos);

				Intent intentResult = new Intent();
				// Only the id goes back to the caller, under the "deploymentId" key.
				intentResult.putExtra("deploymentId", restaurantBasic.getId());
				setResult(Activity.RESULT_OK, intentResult);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// The cast needs the action view declared for action_search in R.menu.main to be the
		// androidx SearchView.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getResources().getString(R.string.lblHintSearchResto));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Every change shorter than 50 characters starts a new search, the empty string
				// included, and earlier tasks are not cancelled. Each task that completes replaces
				// the list's adapter. A 49-character text searches; a 50-character text starts
				// nothing and leaves the list as it is.
				if(newText.length() < 50) {
					new SearchTask(SearchRestaurantActivity.this, false, newText).execute();
				}
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Text that is not blank and under 50 characters searches again, even though
				// onQueryTextChange already searched it. Blank text hides the list, and longer
				// text does nothing.
				if(!AppUtil.isBlank(query) && query.length() < 50) {
					new SearchTask(SearchRestaurantActivity.this, false, query).execute();
				} else if(AppUtil.isBlank(query)) {
					restoList.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		
		
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// The search view is the screen's only input, so closing it cancels the whole
				// screen.
				restoList.setVisibility(View.INVISIBLE);
				setResult(Activity.RESULT_CANCELED);
				finish();
				return true;
			}
		});
		
		// Opening the search view right away lets the user type at once; collapsing it later goes
		// through the listener above and finishes the activity.
		searchItem.expandActionView();
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Handle item selection
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public class SearchTask extends AsyncLoader {
		String message = null;
		String query;
		ArrayList<MenuItem2> restaurants = null;
		

		public SearchTask(Activity activity, boolean showDialog, String query) {
			super(activity, showDialog);
			this.query = query;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The activity may have finished, from a pick or a cancel, while the query ran, so
			// views are touched only while it is still alive.
			if(activity != null && !activity.isFinishing()) {
				if(restaurants != null && restaurants.size() > 0) {
					// A new adapter is built on each completion, and this activity is passed as
					// its three callbacks, whose methods below do nothing.
					RestaurantListAdapter adapter = new RestaurantListAdapter(context, restaurants, SearchRestaurantActivity.this, false, SearchRestaurantActivity.class.getName(), SearchRestaurantActivity.this, SearchRestaurantActivity.this);
					restoList.setAdapter(adapter);
					restoList.setVisibility(View.VISIBLE);
					findViewById(R.id.txtItemNA).setVisibility(View.GONE);
				} else {
					TextView tv = (TextView)findViewById(R.id.txtItemNA);
					// A non-blank message selects the network-connection text; otherwise the
					// no-result text is shown.
					tv.setText(!AppUtil.isBlank(message)?getResources().getString(R.string.msgCheckNetworkConnection):getResources().getString(R.string.msgNoResultFound));
					tv.setVisibility(View.VISIBLE);
					restoList.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// If the query throws, the exception is logged and restaurants stays null, so
				// onPostExecute shows the message branch.
				restaurants = new MenuSyncManager(context).queryItems(0, this.query, null, null, null);
			} catch (Exception e) {
				ErrorLogger.logException(context, e);
			}
			return null;
		}
	}

	/**
	 * These interface callbacks are empty; picking a row is handled only by the click listener set
	 * in onCreate.
	 */
	@Override
	public void onDeploymentSelected(String deploymentId, String menuFilter) {
	}

	@Override
	public void onRestaurantSelected(MenuItem2 restaurantEntity) {
		
	}

	@Override
	public void onRestaurantLocationSelected(int restaurantId, int locationId, int deploymentId) {
		
	}

	@Override
	public void onActionCompleted() {
	}

	@Override
	public void onFavoriteUpdated(boolean addFavorite) {
	}
}
