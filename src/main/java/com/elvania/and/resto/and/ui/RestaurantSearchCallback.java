/*
 * Adds two search answers to SelectionCallback, both no-op defaults, so an implementer overrides
 * only the ones it uses.
 */
package com.elvania.and.resto.and.ui;

/**
 * Answers of the restaurant search list: a restaurant, its deployment or one of its locations was
 * chosen.
 */
public interface RestaurantSearchCallback extends SelectionCallback {

	default void onDeploymentSelected(String deploymentId, String menuFilter) {
	}

	default void onRestaurantLocationSelected(int restaurantId, int locationId, int deploymentId) {
	}
}
