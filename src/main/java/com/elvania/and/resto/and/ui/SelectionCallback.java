/*
 * Carries the tapped restaurant from a list to its host; hosts that ignore selections inherit the
 * empty default.
 */
package com.elvania.and.resto.and.ui;

import app.model.MenuItem2;

/**
 * Implemented by the screen that hosts the restaurant lists; a list reports the tapped restaurant.
 */
public interface SelectionCallback {

	default void onRestaurantSelected(MenuItem2 restaurant) {
	}
}
