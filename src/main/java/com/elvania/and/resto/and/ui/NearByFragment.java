/*
 * Lists the restaurants that MenuSyncManager's query returns for the saved cuisine filters and the
 * search text, then keeps those that pass the order-type check and the isListed hook. When a
 * location is cached, the list is sorted by distance, and the result is bound as name and info
 * rows. The restaurants field and the adapter rows are rebuilt together, so a row position always
 * indexes its restaurant. Favourites are restaurant ids kept in CartItems; toggling one sends
 * OnMarkFavRest, which this fragment's own receiver also hears before reloading. getEmptyText and
 * isListed are package-private hooks a subclass can override.
 */
package com.elvania.and.resto.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account.AppSettings;
import app.account.CartItems;
import app.account.MenuSyncManager;
import app.model.MenuItem2;
import app.model.Profile;
import app.session.AppPrefs;
import app.util.AppUtil;

/**
 * The restaurants tab of the restaurant selection: the stored restaurants, narrowed by the search
 * text and by the saved filters (order types C/T/H, cuisines). A tap selects the restaurant
 * (SelectionCallback of the host); a long press marks or unmarks it as a favourite. The list is
 * reloaded on the local broadcasts "OnMarkFavRest" (a favourite or the location changed) and
 * "ListFilter".
 */
public class NearByFragment extends Fragment implements SearchableList {

	/** The host's search box types into this list. */
	SearchableList searchableList = this;

	/**
	 * Empty by default, so the first load is not narrowed; the text is passed to queryItems as it
	 * stands.
	 */
	String searchText = "";
	ListView restaurantsListView;
	/**
	 * Replaced on every load; row i of the adapter is restaurants.get(i).
	 */
	ArrayList<MenuItem2> restaurants = new ArrayList<MenuItem2>();

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRestaurants();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_restaurant_list, container, false);
		restaurantsListView = (ListView) rootView.findViewById(R.id.listViewRestaurants);
		TextView emptyView = (TextView) rootView.findViewById(R.id.txtViewNoRestaurants);
		// The empty text is set once here, so an override of getEmptyText takes effect when the
		// view is created.
		emptyView.setText(getEmptyText());
		restaurantsListView.setEmptyView(emptyView);
		restaurantsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SelectionCallback) getActivity()).onRestaurantSelected(restaurants.get(position));
			}
		});
		restaurantsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				toggleFavourite(restaurants.get(position));
				return true;
			}
		});
		IntentFilter filter = new IntentFilter("OnMarkFavRest");
		filter.addAction("ListFilter");
		// Registered here and removed in onDestroyView, so the receiver lives only as long as the
		// list view it reloads.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
		loadRestaurants();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	String getEmptyText() {
		return getString(R.string.screens_no_restaurants);
	}

	@Override
	public void setSearchText(String searchText) {
		// The text is stored before reloading, so later broadcast reloads keep the same search.
		this.searchText = searchText;
		loadRestaurants();
	}

	void loadRestaurants() {
		// setSearchText or a broadcast can arrive before onCreateView has run. The text is then
		// only kept, and it is applied on the first load.
		if (restaurantsListView == null) {
			return;
		}
		AppSettings settings = AppSettings.getInstance(getActivity());
		// An empty or null set means no order-type filter.
		Set<String> orderTypes = settings.getOrderTypeFilter();
		// Read once per load and used both for isListed and for the star on names.
		Set<Integer> favourites = new CartItems(getActivity()).getItemIds();
		restaurants = new ArrayList<MenuItem2>();
		for (MenuItem2 item : new MenuSyncManager(getActivity()).queryItems(0, null, null, settings.getCuisineFilters(), searchText)) {
			if (offersOrderType(item, orderTypes) && isListed(item, favourites)) {
				restaurants.add(item);
			}
		}
		// Once a location is set, the nearest restaurant comes first.
		final Profile here = AppPrefs.cachedProfile(getActivity());
		// A cached position of exactly 0,0 counts as no location, and the list then keeps the
		// query's order.
		if (here.getLatitude() != 0 || here.getLongitude() != 0) {
			// Distances are computed again in every comparison. Collections.sort is stable, so
			// restaurants at equal distance keep the query's order.
			Collections.sort(restaurants, (a, b) -> Float.compare(
					AppUtil.distanceBetween(here.getLatitude(), here.getLongitude(), a.getLatitude(), a.getLongitude()),
					AppUtil.distanceBetween(here.getLatitude(), here.getLongitude(), b.getLatitude(), b.getLongitude())));
		}
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (MenuItem2 item : restaurants) {
			Map<String, String> row = new HashMap<String, String>();
			// The star reflects the id set read at the start of this load.
			row.put("name", item.getName() + (favourites.contains(item.getId()) ? " \u2605" : ""));
			// Cuisines and address are joined by two spaces. For example, cuisines "Thai" give
			// "Thai  " followed by the address, while blank cuisines leave just the address.
			String cuisines = AppUtil.isBlank(item.getCuisines()) ? "" : item.getCuisines() + "  ";
			row.put("info", cuisines + (AppUtil.isBlank(item.getAddress()) ? "" : item.getAddress()));
			rows.add(row);
		}
		restaurantsListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * With order types chosen, a restaurant must offer one of them (its options list them).
	 */
	static boolean offersOrderType(MenuItem2 item, Set<String> orderTypes) {
		if (orderTypes == null || orderTypes.isEmpty()) {
			return true;
		}
		// Spaces are removed before splitting, so options "C, T" become [C, T] and match a chosen
		// T. Null options give [""], which matches no single-letter type.
		List<String> options = Arrays.asList((item.getOptions() == null ? "" : item.getOptions()).replace(" ", "").split(","));
		for (String type : orderTypes) {
			if (options.contains(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every restaurant is listed here; the favourites tab keeps only the favourites.
	 */
	boolean isListed(MenuItem2 item, Set<Integer> favourites) {
		return true;
	}

	void toggleFavourite(MenuItem2 item) {
		CartItems favourites = new CartItems(getActivity());
		// Whether it is already a favourite is read again from CartItems, not from the displayed
		// star.
		boolean wasFavourite = favourites.getItemIds().contains(item.getId());
		if (wasFavourite) {
			favourites.removeItem(item.getId());
		} else {
			favourites.addItem(item.getId());
		}
		Toast.makeText(getActivity(), getString(wasFavourite ? R.string.screens_favourite_removed : R.string.screens_favourite_added, item.getName()),
				Toast.LENGTH_SHORT).show();
		// The extra marks this as a favourite change rather than a location change. This
		// fragment's receiver reloads on it, which redraws the star.
		Intent intent = new Intent("OnMarkFavRest");
		intent.putExtra("locChange", false);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
}
