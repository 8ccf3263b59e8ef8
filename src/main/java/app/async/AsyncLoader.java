/*
 * Runs a screen's background work with an optional blocking loading dialog. onPreExecute creates
 * and shows the dialog on the UI thread, and both onPostExecute and onCancelled end in
 * closeProgress, which dismisses it. A subclass that overrides any of these callbacks must call
 * super, or the dialog never appears or never closes.
 */
package app.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.imenu4u.us.masterapp.R;

/**
 * Base of the screens' background tasks. With showProgress set, the task shows its own progress
 * dialog from onPreExecute until onPostExecute or onCancelled.
 */
public abstract class AsyncLoader extends AsyncTask<Void, Void, Void> {

    /**
     * Every Activity and Context field below holds the one activity given to the constructor;
     * appContext holds its application context.
     */
    protected Activity activity;
    protected Activity act;
    protected Activity hostActivity;
    protected Activity fromActivity;
    protected Context context;
    protected Context appContext;

    private final boolean showProgress;
    private final boolean cancelable;
    private ProgressDialog progressDialog;

    public AsyncLoader(Activity activity, boolean showProgress) {
        this(activity, showProgress, true);
    }

    /**
     * cancelable false keeps the dialog up when the user presses back, for tasks such as placing
     * an order that must not look abandoned.
     */
    public AsyncLoader(Activity activity, boolean showProgress, boolean cancelable) {
        this.activity = activity;
        this.act = activity;
        this.hostActivity = activity;
        this.fromActivity = activity;
        this.context = activity;
        this.appContext = activity.getApplicationContext();
        this.showProgress = showProgress;
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No dialog is made for an activity that is already finishing, so progressDialog stays
        // null and closeProgress has nothing to dismiss.
        if (showProgress && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.core_loading));
            progressDialog.setCancelable(cancelable);
            // A touch outside never closes the dialog, even when it is cancelable; only back can
            // close it, and only when cancelable is true.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        closeProgress();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        closeProgress();
    }

    private void closeProgress() {
        // Dismissing is skipped when the dialog is gone or the activity is already destroyed. The
        // field is cleared either way, so a second call does nothing.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
