package com.elvania.and.resto.and.ui;

/**
 * Answers handed back to a screen. It is also an ActionCallback, since screens that implement it
 * are passed where an ActionCallback is expected. Every method is a no-op by default.
 */
public interface ActivityCallbacks extends ActionCallback {

    /** Data was saved: the action it came from and the saved value. */
    default void onDataSaved(String fromActionMode, String updatedData) {
    }
}
