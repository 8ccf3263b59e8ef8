/*
 * Callbacks that dialogs, adapters and tasks send back to the screen that opened them, all with
 * no-op defaults. Several methods carry the same kind of answer (a yes/no, for example) under
 * different names, depending on which caller sends it. An implementer must override the exact
 * method its caller invokes; overriding a look-alike is silently ignored. A call nobody overrides
 * does nothing and raises no error.
 */
package com.elvania.and.resto.and.ui;

/**
 * Answers that dialogs, adapters and tasks hand back to the screen that opened them. Every
 * method is a no-op by default, so a screen overrides only the answers it handles.
 */
public interface ActionCallback {

    /** Menu list: the menu should be reloaded. */
    default void onRefreshMenu() {
    }

    /** A row, group or option was picked. */
    default void onSelectionChanged(int groupId, int opType, int modId) {
    }

    /** A text action and its value, e.g. the login fragment's field changes. */
    default void onSelectionChanged(String action, String value) {
    }

    /**
     * No arguments; like every default here, an unhandled call is simply dropped.
     */
    default void onActionDone() {
    }

    /** The user wants to go back to the menu. */
    default void onReturnToMenu() {
    }

    /**
     * Separate from onSelectionChanged(String, String) despite the same parameter types, so a
     * screen must override the one its caller actually uses.
     */
    default void onMessage(String action, String value) {
    }

    /** The answer of a yes/no dialog. */
    default void onConfirmResult(boolean confirmed) {
    }

    /** The answer of the logout confirmation. */
    default void handleLogoutConfirm(boolean ok) {
    }

    /** A long-running step starts (true) or ends (false). */
    default void setProgressVisible(boolean visible) {
    }

    /** A card payment finished: the gateway's token, or an error message when it failed. */
    default void onPaymentResult(String token, String error) {
    }

    /** An action on an address row: its type, the action (2 edit, 1 delete) and the address id. */
    default void onAddressAction(int type, int actionId, int addressId) {
    }

    /** The answer of a yes/no dialog (payment screens). */
    default void onDialogClosed(boolean yes) {
    }

    /** The answer of a yes/no dialog (voucher buyer, loyalty popup). */
    default void onResult(boolean ok) {
    }

    /** The answer of a yes/no dialog (menu item). */
    default void onDialogDismissed(boolean affirmed) {
    }

    /** The answer of a dialog, or a finished add (offers, gift card recharge). */
    default void onLoadingChanged(boolean done) {
    }

    /**
     * The meaning of the three ints is set by the caller; the default ignores them.
     */
    default void onCountsChanged(int first, int second, int third) {
    }

    default void onProgress(int first, int second, int third) {
    }

    default void onTimeChangedPlaceholder(int first, int second, int third) {
    }

    /**
     * Takes a title and a message; the default shows nothing.
     */
    default void onMessagePlaceholder(String title, String message) {
    }

    /** Menu item: the quantity and the modifiable price label and option counts changed. */
    default void onOptionsChanged(int quantity, int priceLabelCount, int optionCount) {
    }

    /**
     * Both strings are ignored unless a screen overrides this.
     */
    default void onPriceLabelChanged(String priceLabel, String description) {
    }
}
