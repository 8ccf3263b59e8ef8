// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Facebook login. A sign-in service that cannot be had here: every login is reported as
 * cancelled, later on the main thread, unless a test has called setSignInAccount.
 */
public class LoginManager {

    private static LoginManager instance;

    private static JSONObject signInAccount;

    private FacebookCallback<LoginResult> callback;

    /**
     * For tests: logins succeed as this user, whose Graph "me" object it is (id, email,
     * first_name, last_name, name); null cancels them again.
     */
    public static void setSignInAccount(JSONObject account) {
        signInAccount = account;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The CallbackManager is ignored here; the SDK registers with it to receive the login screen's
     * result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final JSONObject account = signInAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null && account != null) {
                    target.onSuccess(new LoginResult(new AccessToken("token-" + account.optString("id"), account)));
                } else if (target != null) {
                    target.onCancel();
                }
            }
        });
    }

    /**
     * Does nothing here; the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
    }
}
