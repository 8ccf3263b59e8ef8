/*
 * Tests FeedbackService for person 101 at restaurant 1. The test submits a review, checks the row
 * on the stub server, then checks that the restaurant's rating counts include it.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.database.FreshDatabase;
import app.model.Feedback;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FeedbackServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveLogin(101, "ada@example.com", "secret1", "N");
        new AppSettings(context).saveRestaurantId(1);
    }

    @Test
    public void submittedFeedbackIsStoredWithTheServersId() {
        Feedback feedback = new Feedback();
        feedback.setFullName("Ada Park");
        feedback.setFeedback("Lovely tiramisu.");
        feedback.setRating("4");
        feedback.setPersonId(101);
        feedback.setRestaurantId(1);

        // submitFeedback returns true and writes the server's new id back onto the feedback
        // object.
        assertTrue(new FeedbackService(context).submitFeedback(feedback));

        List<Map<String, String>> stored = rule.server.backend().table("feedback");
        // The id set on the object must equal the feedbackId of the last stored row.
        assertEquals(String.valueOf(feedback.getFeedbackId()), stored.get(stored.size() - 1).get("feedbackId"));
        assertEquals("Lovely tiramisu.", stored.get(stored.size() - 1).get("feedback"));
        // The seed's reviews give a 5 and a 3; with this 4 there are three.
        Map<String, String> counts = new FeedbackService(context).fetchFacility(2, 1, 1);
        assertEquals("3", counts.get("totalRatingCount"));
        // Only this submission gave a 4, so the "4" count is 1.
        assertEquals("1", counts.get("4"));
    }
}
