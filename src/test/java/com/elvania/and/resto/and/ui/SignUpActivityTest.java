/*
 * Signs in through the sign-in screen with an email login id, then deactivates the account, clears
 * the session and signs in again, checking the toast and the stub server's user status. Each
 * signIn() call builds a fresh screen, fills the login id and password, clicks sign-in and settles
 * the background work before returning.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.imenu4u.us.masterapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.AppSettings;
import app.account.UserAccountService;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;

/**
 * The sign-in tab: a login id and a password, the id being a mobile number or an email.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new activity is built on each call, so the second sign-in starts from a new screen.
     */
    private void signIn(String loginId, String password) {
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTxtLoginId)).setText(loginId);
        ((EditText) screen.findViewById(R.id.editTxPassword)).setText(password);
        screen.findViewById(R.id.btnSignIn).performClick();
        background.settle();
    }

    @Test
    public void anEmailLoginIdSignsInAgainAfterLoggingOut() {
        signIn("ada@example.com", "secret1");
        assertEquals(app.getString(R.string.screens_signed_in), ShadowToast.getTextOfLatestToast());
        // The saved user settings hold person id 101 from the stub server's sign-in reply, which
        // shows the session was stored.
        assertEquals(101, AppSettings.getUserSettings(app).getPersonId());

        // Deactivation uses the login id and password saved by the first sign-in, so it must run
        // before the session is cleared on the next line.
        new UserAccountService(app).deactivateAccount(AppSettings.getInstance(app).getMemberLoginId(), AppSettings.getInstance(app).getPassword());
        new UserAccountService(app).clearUserSession(true, true, true, false);
        signIn("ada@example.com", "secret1");

        assertEquals(app.getString(R.string.screens_signed_in), ShadowToast.getTextOfLatestToast());
        // After the second sign-in, the backend's user row has status "Y" again, even though the
        // account was deactivated.
        assertEquals("Y", server.server.backend().table("users").get(0).get("status"));
    }
}
