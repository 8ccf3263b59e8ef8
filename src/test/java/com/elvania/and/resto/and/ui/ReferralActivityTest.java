/*
 * Drives the referral screen end to end under Robolectric. The test logs a user in through the
 * account service and asks the settings navigator to open the referral screen from a bare host
 * activity. It then builds that screen from the intent the navigator started and drains background
 * work before reading the code, offer text, total, end date and first joined friend off its views.
 * The database, stub server and background rules give each run a fresh store, a canned backend and
 * a way to finish asynchronous loading.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SettingsNavigator;
import app.account.UserAccountService;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theReferRowShowsTheCodeTheOfferAndTheFriendsWhoJoined() {
        // The login must happen before the screen opens, because every value asserted below
        // belongs to the signed-in account.
        new UserAccountService(app).login("ada@example.com", "secret1", "reg-key");
        // A plain Activity serves only as the context the navigator launches from; setup() carries
        // it through create, start and resume.
        Activity more = Robolectric.buildActivity(Activity.class).setup().get();

        SettingsNavigator.openReferral(more, false);
        // The screen is built from the intent the navigator recorded, so its extras reach it as in
        // a real launch; settle() then drains the background loading before any view is read.
        ReferralActivity screen = Robolectric.buildActivity(ReferralActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        background.settle();

        assertEquals("Your referral code: ADA101", ((TextView) screen.findViewById(R.id.txtReferralCode)).getText().toString());
        assertEquals("Share your code with friends.", ((TextView) screen.findViewById(R.id.txtReferralMessage)).getText().toString());
        assertEquals("Total earned: $10.00", ((TextView) screen.findViewById(R.id.txtReferralTotal)).getText().toString());
        // Only the fixed prefix is checked, so the end date itself is not pinned by this test.
        assertTrue(((TextView) screen.findViewById(R.id.txtReferralEndDate)).getText().toString().startsWith("Offer ends on "));
        ListView friends = screen.findViewById(R.id.listViewReferrals);
        // Each adapter item is compared as one formatted string of the friend's name followed by
        // the number in parentheses.
        assertEquals("Ben Ortiz (5559876543)", friends.getAdapter().getItem(0));
    }
}
