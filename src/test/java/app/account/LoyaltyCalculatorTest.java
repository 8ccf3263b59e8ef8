/*
 * Tests LoyaltyCalculator at restaurant 1: nothing while signed out, and then, for person 101, the
 * redeemable points, the summary and the points per restaurant.
 */
package app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.FreshDatabase;
import app.model.LoyaltyInfo;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * Loyalty points: what an order can redeem and the points summary, for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCalculatorTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void atLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
    }

    @Test
    public void theSignedInUserRedeemsWholeStepsOfPoints() {
        // Signed out, calculate returns null instead of an empty result.
        assertNull(new LoyaltyCalculator(context).calculate(40f));

        new AppSettings(context).saveLogin(101, "ada@example.com", "secret1", "N");
        LoyaltyInfo info = new LoyaltyCalculator(context).calculate(40f);
        // The balance is 240 points.
        assertEquals(240, info.getPointBalance());
        // 240 points in steps of 100 redeem 200.
        assertEquals(200, info.getPoints());
        // 200 points at 5.00 per 100 give 5 off.
        assertEquals(5f, info.getRedeemValue(), 0.001f);
        assertEquals("M5101", info.getMemberCode());
        // An empty reward message means the order can redeem.
        assertEquals("", info.getRewardMessage());
        // Below the minimum subtotal the points cannot be redeemed.
        assertEquals("Loyalty points can be redeemed on orders of $10.00 or more.", new LoyaltyCalculator(context).calculate(5f).getRewardMessage());

        // The summary is a string array: the balance 240, a 0, the rule text, and the amounts 100,
        // 1.00 and 5.00 as written there.
        assertArrayEquals(new String[]{"240", "0", "Get 1 point for every $1 spent. Every 100 points give $5.00 off an order.", "100", "1.00", "5.00"},
                new LoyaltyCalculator(context).getLoyaltyPointSummary());
        // Points are held at one restaurant.
        assertEquals(1, new LoyaltyCalculator(context).getAllRestaurantPoints().size());
    }
}
