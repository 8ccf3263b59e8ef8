/*
 * Lists searched restaurants in the platform's two-line rows, with the name on the first line and
 * the address on the second. The constructor accepts callbacks, flags and a caller name but keeps
 * only the context and the list, so the rows carry no click handling of their own.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.MenuItem2;
import app.util.AppUtil;

/**
 * Restaurants found by a search: the name above the address and city. The rows are the MenuItem2
 * entries; the host list handles the taps.
 */
public class RestaurantListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<MenuItem2> restaurants;

	public RestaurantListAdapter(Context context, ArrayList<MenuItem2> restaurants, ActionCallback callback,
			boolean showFavourite, String callerClassName, RestaurantSearchCallback searchCallback,
			FavouriteCallback favouriteCallback) {
		this.context = context;
		this.restaurants = restaurants;
	}

	@Override
	public int getCount() {
		// Needs a non-null list; unlike an empty one, null is not treated as no rows.
		return restaurants.size();
	}

	@Override
	public Object getItem(int position) {
		return restaurants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the restaurant id, which the host's item-click listener receives as its id
		// argument.
		return restaurants.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		MenuItem2 restaurant = restaurants.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(restaurant.getName());
		// A blank address becomes "", and the city is added with ", " only when both are present.
		// Address "A" with city "B" gives "A, B"; a blank address gives "B"; both blank give "".
		String address = AppUtil.isBlank(restaurant.getAddress()) ? "" : restaurant.getAddress();
		if (!AppUtil.isBlank(restaurant.getCity())) {
			address = address.isEmpty() ? restaurant.getCity() : address + ", " + restaurant.getCity();
		}
		((TextView) convertView.findViewById(android.R.id.text2)).setText(address);
		return convertView;
	}
}
