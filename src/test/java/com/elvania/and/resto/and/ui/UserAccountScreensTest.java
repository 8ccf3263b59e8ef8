/*
 * Exercises guest entry on the login screen, the password change screen and the profile screen
 * against the stub server. type() fills a field by id. click() taps a view and settles background
 * work, so validation results and server replies are both in place before the next step. A third
 * helper returns the first row of the backend's users table, which the signed-in tests read as the
 * current user's stored record.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.account.AppSettings;
import app.account.UserAccountService;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;
import app.util.AppUtil;
import com.imenu4u.us.masterapp.R;

/**
 * The account screens: guest entry, password change and profile edit.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountScreensTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Every click is followed by settle(), so a check placed right after it sees the finished
     * server call.
     */
    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        background.settle();
    }

    private Map<String, String> ada() {
        return server.server.backend().table("users").get(0);
    }

    /** From the launch's login screen a guest goes on with a phone number only. */
    @Test
    public void aGuestGoesOnToTheRestaurants() {
        // This test does not sign in, so preferences are initialized here before the login screen
        // is built.
        AppPrefs.initialize(app);
        // Both extras mark a login screen reached from launch on the way to restaurant selection.
        Intent launch = new Intent(app, MasterAppUserLoginActivityNew.class).putExtra("isFromRestaurantSelection", true)
                .putExtra("fromLaunch", true);
        MasterAppUserLoginActivityNew login = Robolectric.buildActivity(MasterAppUserLoginActivityNew.class, launch).setup().get();

        type(login, R.id.etMobNo, "5550001111");
        click(login, R.id.tvContinueAsGuest);

        assertEquals(RestaurantSelectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The ten digits typed, 5550001111, are stored formatted as (555) 000-1111.
        assertEquals("(555) 000-1111", new UserAccountService(app).getCurrentUser().getPhone());
        // After guest entry, the user state read back is 2.
        assertEquals(2, AppUtil.getUserState(app));
    }

    /** The current password is checked first; then the server keeps the new one. */
    @Test
    public void thePasswordIsChangedAfterTheCurrentOneIsChecked() {
        // The stub sign-in's password is "secret1", which is used below as the correct current
        // password.
        server.signIn();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.editTxtCurrentPassword, "guess");
        type(screen, R.id.editTxtNewPassword, "secret9");
        type(screen, R.id.editTxtConfirmPassword, "secret9");
        click(screen, R.id.btnChangePassword);
        // A wrong current password puts the wrong-password error on that field.
        assertEquals(app.getString(R.string.screens_wrong_password), ((EditText) screen.findViewById(R.id.editTxtCurrentPassword)).getError().toString());

        // The new and confirm fields keep "secret9"; only the current password is corrected before
        // the retry.
        type(screen, R.id.editTxtCurrentPassword, "secret1");
        click(screen, R.id.btnChangePassword);

        assertEquals(app.getString(R.string.screens_password_changed), ShadowToast.getTextOfLatestToast());
        // The backend's users row now holds the new password.
        assertEquals("secret9", ada().get("password"));
    }

    /** A bad email is refused; a new name and email are saved on the server, and she can still log out. */
    @Test
    public void theEditedProfileIsSaved() {
        server.signIn();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // "ada@" has nothing after the at sign; the screen refuses it with a toast, not with a
        // field error.
        type(screen, R.id.editTxtPersonEmail, "ada@");
        click(screen, R.id.btnCreateProfile);
        assertEquals("Please enter valid Email address", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.editTxtPersonEmail, "ada.park@example.com");
        type(screen, R.id.editTxtName, "Ada Parker");
        // The email and the name are changed together and saved with one click.
        click(screen, R.id.btnCreateProfile);

        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Ada Parker", ada().get("fullName"));
        assertEquals("ada.park@example.com", ada().get("emailId"));
        // Deactivation with the saved login id and password returns true, so the session still
        // holds working credentials after the profile edit.
        assertTrue(new UserAccountService(app).deactivateAccount(AppSettings.getInstance(app).getMemberLoginId(), AppSettings.getInstance(app).getPassword()));
    }
}
