// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Entry points of the Google sign-in and credentials APIs. Google sign-in cannot be had here:
 * the sign-in screen closes at once and every result reports the sign-in as cancelled, unless a
 * test has called setSignInAccount.
 */
public final class Auth {

    /** Status code Google sign-in gives a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final Api<?> CREDENTIALS_API = new Api<Void>("Auth.CREDENTIALS_API");

    private static GoogleSignInAccount signInAccount;

    /**
     * For tests: sign-ins succeed with this account; null cancels them again.
     */
    public static void setSignInAccount(GoogleSignInAccount account) {
        signInAccount = account;
    }

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return signInAccount != null ? new GoogleSignInResult(signInAccount, Status.RESULT_SUCCESS)
                    : new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return success();
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return success();
        }
    };

    private Auth() {
    }

    /** Nobody is signed in, so signing out or revoking always succeeds, later on the main thread. */
    private static PendingResult<Status> success() {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(Status.RESULT_SUCCESS);
                    }
                });
            }
        };
    }
}
