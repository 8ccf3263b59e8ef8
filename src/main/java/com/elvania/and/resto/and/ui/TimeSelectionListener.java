package com.elvania.and.resto.and.ui;

/**
 * Answers to the time selection screen.
 */
public interface TimeSelectionListener extends ActionCallback {

	/** The answer of the time dialogs. */
	default void onTimeChanged(boolean ok) {
	}
}
