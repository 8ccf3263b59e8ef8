/*
 * Adds more no-op callbacks on top of ActionCallback, so one object implementing this interface
 * can be handed to code expecting either type. As in ActionCallback, yes/no answers arrive under
 * several method names (onDialogResult, onDialogConfirmed, onDeleteDialogResult, onLoginResult). A
 * screen must override the method its dialog calls; a look-alike override is never reached.
 */
package com.elvania.and.resto.and.ui;

/**
 * Answers handed back to a screen. It is also an ActionCallback, since screens that implement it
 * are passed where an ActionCallback is expected. Every method is a no-op by default.
 */
public interface ActivityCallbacks extends ActionCallback {

    /** Data was saved: the action it came from and the saved value. */
    default void onDataSaved(String fromActionMode, String updatedData) {
    }

    /** The answer of a yes/no dialog. */
    default void onDialogResult(boolean ok) {
    }

    /** The answer of a delete confirmation. */
    default void onDeleteDialogResult(boolean delete) {
    }

    /** The answer of a login prompt. */
    default void onLoginResult(boolean login) {
    }

    /** The answer of a confirmation (profile). */
    default void onDialogConfirmed(boolean confirmed) {
    }

    /**
     * The title comes before the message, the same order as onMessagePlaceholder in
     * ActionCallback.
     */
    default void onMessageDismissed(String title, String message) {
    }

    /**
     * The phone number comes first and the contact name second; swapping them in an override
     * compiles but mixes the values up.
     */
    default void onContactSelected(String phoneNumber, String contactName) {
    }

    /** A button of a list row was tapped. */
    default void onListItemButtonClick(int statusId, int buttonId, int position) {
    }

    default void onFilterChanged(int first, int second, int third) {
    }

    /**
     * Both values arrive as plain Strings; the default drops them.
     */
    default void onCredentials(String userName, String password) {
    }

    default void onValuesSelected(String first, String second) {
    }

    default void onProgressUpdate(int first, int second, int third) {
    }

    default void onActivityAction(int actionCode, int id, int extraCode) {
    }

    default void onValueChanged(String tag, String newValue) {
    }

    default void onDateSet(int year, int month, int dayOfMonth) {
    }

    /** Tip screen: the tip notes, cash tip and amount changed. */
    default void onTipNoteChanged(String tipNotes, String signature) {
    }

    default void onCashTipChanged(boolean cashTip) {
    }

    /**
     * Three int values; the default ignores all of them.
     */
    default void onTipAmountChanged(int phaseId, int tipTypeId, int tipValue) {
    }
}
