/*
 * Exercises MasterAppUserLoginActivityNew opened with the extras the launch path passes, against
 * the stubbed server and a fresh database. requestCode types a number, presses get-code and
 * returns the OtpFragment shown under the tag "otp". One test takes the code text from the
 * server's outbox and feeds it back through an SMS broadcast. Google and Facebook sign-ins use a
 * canned account set on Auth and LoginManager, which the After method resets to null. row finds a
 * server row by one field, and assertOpened checks the next started screen.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.imenu4u.us.masterapp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;

/**
 * The login screen a fresh install opens: the phone log-in with its one-time code (typed or read
 * from the SMS), Google and Facebook sign-in, the complete-profile steps of a new account, and
 * the forgot-password link, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterAppUserLoginActivityNewTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();
    private MasterAppUserLoginActivityNew login;

    @Before
    public void openTheLoginScreenAsTheSplashDoes() {
        Intent intent = new Intent(app, MasterAppUserLoginActivityNew.class)
                .putExtra("isFromRestaurantSelection", true).putExtra("fromLaunch", true);
        login = Robolectric.buildActivity(MasterAppUserLoginActivityNew.class, intent).setup().get();
    }

    @After
    public void signInsCancelAgain() {
        // Both accounts are held in static fields, so they are cleared after each test to keep one
        // test's account out of the next.
        Auth.setSignInAccount(null);
        LoginManager.setSignInAccount(null);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private OtpFragment requestCode(String mobile) {
        type(R.id.etMobNo, mobile);
        login.findViewById(R.id.btnGetOtp).performClick();
        background.settle();
        // findFragmentByTag returns null when no fragment was shown under "otp", for example when
        // the number is refused.
        return (OtpFragment) login.getSupportFragmentManager().findFragmentByTag("otp");
    }

    /**
     * Scans the table in order and returns the first row whose field equals value, or null if none
     * does. value must not be null, since equals is called on it.
     */
    private Map<String, String> row(String table, String field, String value) {
        for (Map<String, String> row : server.server.backend().table(table)) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    private void assertOpened(Class<?> screen) {
        // Each call removes the intent it reads, so consecutive calls check consecutive started
        // screens.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownPhoneLogsInWithTheCodeReadFromTheSms() {
        OtpFragment otp = requestCode("5551234567");
        List<Map<String, String>> outbox = server.server.backend().table("outbox");

        // The last outbox row holds the message sent for the latest request. Broadcasting it with
        // a success status delivers it the way the SMS retriever would.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, outbox.get(outbox.size() - 1).get("text")));
        // Idling runs the broadcast receiver before the code's length is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, otp.otpInput.getText().length());
        otp.getView().findViewById(R.id.btnVerifyOtp).performClick();
        background.settle();

        // Person 101 must be saved locally and the user's gcmKey on the server must be non-empty.
        // Restaurant selection must open and the login screen must be finishing.
        assertEquals(101, AppSettings.getUserSettings(app).getPersonId());
        assertFalse(server.server.backend().table("users").get(0).get("gcmKey").isEmpty());
        assertOpened(RestaurantSelectionActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theNumberAndTheCodeAreChecked() {
        // With no number typed, the error is set on the number field and no code request is made.
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(login.getString(R.string.enter_mobile_no), ((EditText) login.findViewById(R.id.etMobNo)).getError());
        // Six digits are refused with a dialog. It is dismissed so the next getLatestDialog call
        // reads a later dialog.
        type(R.id.etMobNo, "555123");
        login.findViewById(R.id.btnGetOtp).performClick();
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.msgEnterCorrectMobNo), shown.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        OtpFragment otp = requestCode("5551234567");
        // A five-digit wrong code leaves the fragment showing the wrong-code message, which is
        // read from messageView.
        otp.otpInput.setText("00000");
        otp.verify();
        assertEquals(login.getString(R.string.account_wrong_otp), otp.messageView.getText().toString());
        otp.dismiss();
        // A second fragment is built directly with the array {"1234", "1"}. Even with 1234 typed,
        // verify must show the expired message.
        OtpFragment old = OtpFragment.newInstance("5551234567", new String[]{"1234", "1"});
        old.show(login.getSupportFragmentManager(), "old");
        // Idling lets the dialog fragment create its view before otpInput is used.
        shadowOf(Looper.getMainLooper()).idle();
        old.otpInput.setText("1234");
        old.verify();

        assertEquals(login.getString(R.string.account_otp_expired), old.messageView.getText().toString());
    }

    @Test
    public void aFailedSecondCodeRequestIsShown() {
        requestCode("5551234567").dismiss();
        // The first request succeeds and its fragment is dismissed. Stopping the server makes the
        // second request fail, and the failure text must appear in a dialog.
        server.server.stop();
        requestCode("5551234567");
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Could not reach the server. Please check your internet connection and try again.", shown.getText().toString());
    }

    @Test
    public void aNewGoogleAccountCompletesItsProfileAndFirstAddress() {
        Auth.setSignInAccount(new GoogleSignInAccount("g-501", "cy@example.com", "Cy Lane"));
        login.findViewById(R.id.sign_in_button1).performClick();
        // The result is delivered for the intent the Google button started, which hands the canned
        // account g-501 to the activity.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        background.settle();

        assertEquals("Your login id is cy@example.com Please enter further details ",
                ((TextView) login.findViewById(R.id.txtViewLine2Step2)).getText().toString());
        // A blank name is refused, with the message shown in txtViewLine2 rather than a dialog.
        type(R.id.editTxtName, "");
        login.findViewById(R.id.btnSaveDetails).performClick();
        assertEquals("Please enter name", ((TextView) login.findViewById(R.id.txtViewLine2)).getText().toString());
        type(R.id.editTxtName, "Cy Lane");
        login.findViewById(R.id.btnSaveDetails).performClick();
        background.settle();

        type(R.id.editTxtAddress, "12 Main Street");
        // With only the address line filled, registration is refused with a dialog, which is
        // dismissed before the other fields are typed.
        login.findViewById(R.id.btnRegister).performClick();
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(" Please fill up all the details. ", shown.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.editTxtCity, "Springfield");
        type(R.id.editTxtState, "IL");
        type(R.id.editTxtZipcode, "62701");
        login.findViewById(R.id.btnRegister).performClick();
        background.settle();

        // The new server user is found by its social key g-501. Its first address is found by a
        // customerId equal to that user's personId.
        Map<String, String> user = row("users", "socialKey", "g-501");
        assertEquals("Cy Lane", user.get("fullName"));
        assertEquals("cy@example.com", user.get("emailId"));
        assertEquals("12 Main Street", row("addresses", "customerId", user.get("personId")).get("addressLine1"));
        assertOpened(RestaurantSelectionActivity.class);
    }

    @Test
    public void aFacebookAccountWithAKnownEmailSignsIntoIt() throws Exception {
        // The email on this Facebook account already belongs to person 102. Signing in must log
        // into that account and show the success toast.
        LoginManager.setSignInAccount(new JSONObject().put("id", "fb-77").put("email", "ben@example.com")
                .put("first_name", "Ben").put("last_name", "Ortiz").put("name", "Ben Ortiz"));
        login.findViewById(R.id.btnFbLogin1).performClick();
        background.settle();

        assertEquals(102, AppSettings.getUserSettings(app).getPersonId());
        assertEquals(login.getString(R.string.msgLogInSuccess), ShadowToast.getTextOfLatestToast());
        assertOpened(RestaurantSelectionActivity.class);
    }

    @Test
    public void theForgotPasswordLinkOpensItsScreen() {
        // No settle is needed here: the assertion expects the forgot-password screen to have been
        // started as soon as the link is clicked.
        login.findViewById(R.id.txtViewForgotPwd).performClick();

        assertOpened(ForgotPasswordActivity.class);
    }
}
