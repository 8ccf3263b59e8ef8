/*
 * Exercises registration under Robolectric. Each test opens the screen with the
 * isFromRestaurantSelection extra, fills the phone and password fields through small helpers,
 * presses register and drains background work with the Background rule. One path walks the
 * optional name, email and birthday steps, then checks the stub backend's users table and the next
 * started screen. The other registers a number the backend already holds and follows the
 * forgot-password button into that screen, which sends the login details.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.account.UserAccountService;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;

/**
 * Registration with a mobile number and a password, its optional steps, and the forgot-password
 * screen it offers when the number is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by openRegistration before every test, so no screen state carries from one test to
     * the next.
     */
    private RegisterUserActivity screen;

    @Before
    public void openRegistration() {
        // The extra marks the launch as coming from restaurant selection; the first test expects
        // RestaurantSelectionActivity to be the next screen after Done.
        Intent intent = new Intent(app, RegisterUserActivity.class).putExtra("isFromRestaurantSelection", true);
        screen = Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
    }

    /**
     * Casts to EditText, so the id must name an editable field; a plain TextView id would throw
     * ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText too, since it extends TextView.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Types the same password into both fields so they match, calls the click handler directly
     * with a null view, and settles so the server reply is applied before the caller asserts.
     */
    private void register(String phone) {
        type(R.id.editTxtPhoneNo, phone);
        type(R.id.editTxPassword, "pass1");
        type(R.id.etConfirmPwd, "pass1");
        screen.onClickOfRegisterButton(null);
        background.settle();
    }

    @Test
    public void aNewNumberRegistersAndAddsNameEmailAndBirthday() {
        register("5550002222");
        // The second step repeats the login id and password that were just typed.
        assertEquals("Your login id is 5550002222 and Password is pass1", text(R.id.txtViewLine2Step2));

        screen.onClickOfContinue2UpdateEmailName(null);
        type(R.id.editTxtName, "Dee Moss");
        type(R.id.editTxtEmail, "dee@example.com");
        screen.onClickOfContinue2UpdateRefCodeDOB(null);
        background.settle();
        // The birthday is typed as four digits; the check below needs only the stored value to
        // parse as a positive number.
        type(R.id.editTxtDOB, "0315");
        screen.onClickOfDoneButton(null);
        background.settle();

        // The new account is expected at index 2 of the backend's users table, after the rows the
        // backend starts with.
        Map<String, String> user = server.server.backend().table("users").get(2);
        assertEquals("5550002222", user.get("phoneNo"));
        assertEquals("Dee Moss", user.get("fullName"));
        assertTrue(Long.parseLong(user.get("birthDate")) > 0);
        assertEquals(RestaurantSelectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTakenNumberIsRefusedWithTheServersWordsAndOffersForgotPassword() {
        // This number already exists on the stub backend, so registration is refused with the
        // server's own message.
        register("5551234567");

        assertEquals("This phone number is already registered. Please sign in.", text(R.id.txtViewLine2));
        // The refusal leaves no user signed in locally.
        assertNull(new UserAccountService(app).getCurrentUser());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnForgotPassword).getVisibility());

        screen.findViewById(R.id.btnForgotPassword).performClick();
        // The click started the forgot-password screen; building it from that intent carries the
        // number typed at registration into its login field.
        Intent next = shadowOf(app).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        assertEquals("5551234567", ((EditText) forgot.findViewById(R.id.editTxtLoginId)).getText().toString());
        forgot.findViewById(R.id.btnSend).performClick();
        // The reply names the account's email address, not the phone number that was entered.
        background.settle();

        assertEquals("Your login details have been sent to ada@example.com.",
                ((TextView) forgot.findViewById(R.id.txtViewMessage)).getText().toString());
    }
}
