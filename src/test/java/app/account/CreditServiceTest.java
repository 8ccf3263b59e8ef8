/*
 * Checks that CreditService.getCredits, for signed-in person 101, returns the stub server's
 * credits keyed by restaurant id, each key holding a list of CreditItem.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import app.database.FreshDatabase;
import app.model.CreditItem;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class CreditServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveLogin(101, "ada@example.com", "secret1", "N");
    }

    @Test
    public void theUsersCreditsComeGroupedByRestaurant() {
        Map<Integer, ArrayList<CreditItem>> credits = new CreditService(context).getCredits();
        // Two keys come back: restaurant 1 and -1.
        assertEquals(2, credits.size());
        // The first credit at restaurant 1 has 7.5 left to spend.
        assertEquals(7.5f, credits.get(1).get(0).getAvailableBalance(), 0.001f);
        // -1: usable anywhere.
        assertEquals(5f, credits.get(-1).get(0).getAvailableBalance(), 0.001f);
        // An expiry of 0 means none.
        assertEquals(null, credits.get(1).get(0).getExpiryDate());
    }
}
