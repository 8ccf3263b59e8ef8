/*
 * Writes failures to the Android log at error level under one fixed tag; the Context arguments are
 * never read.
 */
package app.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes handled failures to the device log, so they can be traced without stopping the app.
 */
public class ErrorLogger {

    private static final String TAG = "DineHub";

    public static void logException(Context context, Throwable e) {
        // String.valueOf turns an exception without a message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * where names the place that failed and goes in front of the exception's message.
     */
    public static void logException(Context context, Throwable e, String where) {
        // where is joined to the message with no separator, so any spacing or colon must be part
        // of where.
        Log.e(TAG, where + e.getMessage(), e);
    }

    public static void logError(Context context, String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
