// Stand-in for Google Play services (com.google.android.gms:play-services-base), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.common.api;

/**
 * The result of a Play services call, delivered later.
 */
public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
