/*
 * Reuses NearByFragment's list and changes only two things: its empty text, and which restaurants
 * it keeps, namely those whose id is in the favourite set.
 */
package com.elvania.and.resto.and.ui;

import java.util.Set;

import app.model.MenuItem2;

/**
 * The favourites tab of the restaurant selection: the restaurants marked as favourite (long press
 * in either list), with the same search, filters and selection as the restaurants tab.
 */
public class FavouriteFragment extends NearByFragment {

	@Override
	String getEmptyText() {
		return getString(com.imenu4u.us.masterapp.R.string.screens_no_favourites);
	}

	@Override
	boolean isListed(MenuItem2 item, Set<Integer> favourites) {
		return favourites.contains(item.getId());
	}
}
