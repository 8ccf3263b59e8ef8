package com.elvania.and.resto.and.ui;

/**
 * Implemented by the menu screen that hosts the "More" menu: onRefreshMenu reloads the menu.
 */
public interface MainActivityCallback extends ActionCallback {

	/** A share on social media was reported to the server. */
	void onShareSuccess();
}
