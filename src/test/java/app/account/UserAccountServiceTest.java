/*
 * Checks sign-in and sign-up against the server's users table. A good login returns "Y" and stores
 * the profile and person id locally. A phone verified by a one-time code registers a new account.
 * A wrong password returns null and leaves no current user. AppPrefs is initialized before each
 * test.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.database.FreshDatabase;
import app.model.UserProfile;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class UserAccountServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppPrefs.initialize(context);
    }

    @Test
    public void loginStoresTheUserTheServerKnows() {
        UserAccountService service = new UserAccountService(context);

        // "Y" marks a successful login. Afterwards the current user must hold the server's person
        // id 101, and AppSettings must hold the same id.
        assertEquals("Y", service.login("ada@example.com", "secret1", "reg-key"));

        UserProfile user = service.getCurrentUser();
        assertEquals(101, user.getPersonId());
        assertEquals("Ada Park", user.getName());
        assertEquals(101, AppSettings.getUserSettings(context).getPersonId());
    }

    @Test
    public void aPhoneVerifiedByOtpRegistersANewAccount() {
        UserAccountService service = new UserAccountService(context);
        // The first entry of the returned array is the code, and it must be four characters long.
        String[] otp = service.requestOtp("5550001111");
        assertEquals(4, otp[0].length());

        UserProfile profile = new UserProfile();
        profile.setName("Cy Lane");
        profile.setPhone("5550001111");
        profile.setEmail("cy@example.com");
        // Registration must return true, and the new account is expected at index 2 of the
        // server's users table.
        assertTrue(service.saveAndRegisterUser(profile, false, true, "reg-key", true));

        Map<String, String> stored = rule.server.backend().table("users").get(2);
        assertEquals("cy@example.com", stored.get("emailId"));
        // The person id the server gave the new row must be the one saved as the signed-in user.
        assertEquals(Integer.parseInt(stored.get("personId")), AppSettings.getUserSettings(context).getPersonId());
    }

    @Test
    public void aWrongPasswordSignsNobodyIn() {
        UserAccountService service = new UserAccountService(context);

        // A wrong password gives null instead of "Y", and no profile is stored.
        assertNull(service.login("ada@example.com", "guess", "reg-key"));
        assertNull(service.getCurrentUser());
    }
}
