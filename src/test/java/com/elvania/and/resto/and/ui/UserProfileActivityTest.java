/*
 * Deletes an account from the profile screen: confirm in a dialog, let the server call finish,
 * acknowledge the notice, then check the stub backend, the local session and the screen opened
 * next. answer() presses a button on the newest dialog and idles the main looper, so the click
 * handler runs before the next step.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.imenu4u.us.masterapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.UserAccountService;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Always acts on the most recent dialog, so it must be called only after the dialog it targets
     * is shown.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndOpensTheLogin() {
        // Logs in through the service directly, without going through a screen.
        new UserAccountService(app).login("ben@example.com", "secret2", "reg-key");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        profile.findViewById(R.id.txtViewDeleteAcc).performClick();
        // Confirms the delete; the server call it starts is settled on the next line.
        answer(DialogInterface.BUTTON_POSITIVE);
        background.settle();
        // The second dialog is the delete notice, whose message is the lblMsgDeleteAccount text.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(profile.getString(R.string.lblMsgDeleteAccount), notice.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        // One user row remains on the backend after this delete.
        assertEquals(1, server.server.backend().table("users").size());
        // No current user is left locally after the delete.
        assertNull(new UserAccountService(app).getCurrentUser());
        assertEquals(MasterAppUserLoginActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
