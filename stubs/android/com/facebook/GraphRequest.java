// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Graph API request. The Graph server cannot be reached from the stand-in: the "me" request
 * answers the user its access token was given to, later on the main thread; without a token it
 * gets no object, as after a failed request.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignored here, so the whole stored user object comes back whatever fields are asked for; the
     * SDK sends these parameters with the request.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(accessToken != null ? accessToken.user : null, new GraphResponse());
                }
            }
        });
    }
}
