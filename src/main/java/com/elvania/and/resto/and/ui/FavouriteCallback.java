/*
 * Callback of a list that changes restaurant favourites. Both methods are no-op defaults, so
 * implementers override only what they need.
 */
package com.elvania.and.resto.and.ui;

/**
 * Answers of a list that marks restaurants as favourites.
 */
public interface FavouriteCallback {

	/** A restaurant was added to (true) or removed from (false) the favourites. */
	default void onFavoriteUpdated(boolean addFavorite) {
	}

	default void onActionCompleted() {
	}
}
