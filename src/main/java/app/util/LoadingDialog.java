/*
 * A progress dialog with the loading message that shows itself from the constructor, so it must be
 * created on the UI thread with a live Context. close() dismisses only while it is showing, so
 * calling it twice is harmless.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.imenu4u.us.masterapp.R;

/**
 * "Please wait" dialog that shows itself as soon as it is created; close takes it down.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.core_loading));
        // Neither the back key nor an outside touch can close it; only close() or dismiss() can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
