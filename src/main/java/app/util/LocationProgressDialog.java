/*
 * An indeterminate progress dialog that the back key cannot cancel; unlike LoadingDialog, it
 * neither shows itself nor sets a message.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while the device location is looked up. It stays up until the lookup
 * dismisses it; the caller sets the message.
 */
public class LocationProgressDialog extends ProgressDialog {

    public LocationProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
