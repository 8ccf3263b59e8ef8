/*
 * Callbacks from order dialogs and pickers back to the order screens, carrying a changed order
 * type, credit, instructions, notes, an alert answer or a date. A screen overrides only those its
 * dialogs use.
 */
package com.elvania.and.resto.and.ui;

/**
 * Answers handed back to the order screens (finalize order and its summary). Every method is a
 * no-op by default.
 */
public interface OrderCallback {

	/** The order type (and room number for dining) was changed. */
	default void onDeliveryTypeChanged(String orderType, String roomNo) {
	}

	default void onCreditChanged(float availableCredit, boolean applyBill) {
	}

	default void onMessagesChanged(String deliveryInstructions, String orderInstructions) {
	}

	default void onNoteChanged(String note1, String note2) {
	}

	/** The answer of an order alert, e.g. whether to leave the order flow. */
	default void onExitConfirmed(boolean yes) {
	}

	default void onTimeChanged(int year, int month, int date) {
	}
}
