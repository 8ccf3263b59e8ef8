/*
 * Drives the order-comment, reviews, edit-review and feedback screens against a stub server, then
 * checks both what the screens list and what the stub backend stored. Each test starts signed in
 * with restaurant 1 saved in settings. After every click that reaches the server,
 * background.settle() is called before anything is read. The helpers render one adapter row
 * off-screen to read its text, and table() returns the backend's stored rows as column-to-value
 * maps.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

/**
 * After an order at Luigi's: comments on the order, the restaurant's reviews, Ada's own review
 * and feedback to the restaurant.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsAndFeedbackTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test: it signs in on the stub server and saves restaurant 1 as the current
     * restaurant for the screens below.
     */
    @Before
    public void signedInAtLuigis() {
        server.signIn();
        new AppSettings(app).saveRestaurantId(1);
    }

    private List<Map<String, String>> table(String name) {
        return server.server.backend().table(name);
    }

    /**
     * Builds the row at the given position straight from the adapter, with no recycled view, and
     * reads its text1 TextView, so the row layout must contain that id.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * RecyclerView rows are not laid out here, so a holder of view type 0 is created and bound by
     * hand; this assumes every row uses type 0.
     */
    private static String review(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.txtReviewText)).getText().toString();
    }

    /** J44: the order's comments come from the server; a new one is sent and listed. */
    @Test
    public void aCommentOnTheOrderIsSent() {
        // The intent carries the order id and the display order id as extras, the same way a
        // notification tap would open the screen.
        Intent fromNotification = new Intent(app, OrderCommentActivity.class).putExtra("orderId", 9001).putExtra("displayOrderId", 1001);
        OrderCommentActivity screen = Robolectric.buildActivity(OrderCommentActivity.class, fromNotification).setup().get();
        background.settle();
        ListView comments = screen.findViewById(R.id.listViewComments);
        // Row 0 is the comment the stub server already holds for order 9001, loaded when the
        // screen starts.
        assertEquals("Please add napkins.", text(comments, 0));
        // Sending with an empty box must put the enter-comment error on the field; the same button
        // is clicked again below once text is entered.
        screen.findViewById(R.id.btnSendComment).performClick();
        assertEquals(app.getString(R.string.screens_enter_comment), ((EditText) screen.findViewById(R.id.editTextComment)).getError().toString());

        ((EditText) screen.findViewById(R.id.editTextComment)).setText("Ring the bell, please.");
        screen.findViewById(R.id.btnSendComment).performClick();
        background.settle();

        // The new comment is listed after the existing one, and the backend's second comments row
        // holds it, so it reached the server.
        assertEquals("Ring the bell, please.", text(comments, 1));
        assertEquals("Ring the bell, please.", table("comments").get(1).get("comment"));
    }

    /** J45 and J46: the reviews with their star shares; Ada edits her own, which the server keeps. */
    @Test
    public void reviewsAreReadAndAdaEditsHers() {
        // The extras give the restaurant, org and facility ids, the name and the overall rating,
        // which is passed as a string.
        Intent open = new Intent(app, UserReviewsActivity.class).putExtra("restId", 1).putExtra("orgId", 2)
                .putExtra("facilityId", 1).putExtra("rest_name", "Luigi's Trattoria").putExtra("rating", "4.0");
        UserReviewsActivity reviews = Robolectric.buildActivity(UserReviewsActivity.class, open).setup().get();
        background.settle();
        RecyclerView list = reviews.findViewById(R.id.rvUserReviews);
        // With two reviews, one five-star review gives the five-star share 1 of 2, which is 50%.
        assertEquals("2 reviews", ((TextView) reviews.findViewById(R.id.txtViewTotalRating)).getText().toString());
        assertEquals("50%", ((TextView) reviews.findViewById(R.id.txtViewTotalRating5)).getText().toString());
        // Tapping the three-star bar filters the list to that rating, leaving one review; tapping
        // the total count below brings all of them back.
        reviews.findViewById(R.id.progressBar3Star).performClick();
        background.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pasta was a bit cold.", review(list, 0));
        reviews.findViewById(R.id.txtViewTotalRating).performClick();
        background.settle();

        RecyclerView.ViewHolder ada = list.getAdapter().createViewHolder(list, 0);
        // The row order is not fixed, so the signed-in user's own review is found by its text: if
        // row 0 starts with "Great" it is index 0, otherwise index 1.
        int adas = review(list, 0).startsWith("Great") ? 0 : 1;
        list.getAdapter().bindViewHolder(ada, adas);
        // The edit button must show on the signed-in user's own review.
        assertEquals(View.VISIBLE, ada.itemView.findViewById(R.id.btnEditReview).getVisibility());
        ada.itemView.findViewById(R.id.btnEditReview).performClick();
        // The editor is started for a result; its intent is captured and used to build the editor
        // by hand.
        Intent edit = shadowOf(reviews).getNextStartedActivityForResult().intent;
        EditReviewActivity editor = Robolectric.buildActivity(EditReviewActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editTextReview)).setText("");
        // An empty review is refused with a field error.
        editor.findViewById(R.id.btnSubmitReview).performClick();
        assertEquals("Please enter review", ((EditText) editor.findViewById(R.id.editTextReview)).getError().toString());
        ((EditText) editor.findViewById(R.id.editTextReview)).setText("Great pizza, slow delivery.");
        ((RatingBar) editor.findViewById(R.id.ratingBarEdit)).setRating(4);
        editor.findViewById(R.id.btnSubmitReview).performClick();
        background.settle();
        // Robolectric does not hand the editor's result back on its own, so the same request
        // intent, result code and data are passed to the reviews screen, which then shows the
        // edited row.
        shadowOf(reviews).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The edited text appears at the same index and in the backend's first feedback row, with
        // rating 4 stored as the string "4".
        assertEquals("Great pizza, slow delivery.", review(list, adas));
        assertEquals("Great pizza, slow delivery.", table("feedback").get(0).get("feedback"));
        assertEquals("4", table("feedback").get(0).get("rating"));
    }

    /** J47: feedback needs a rating or words; sent, the server keeps it and it is listed. */
    @Test
    public void feedbackIsSentToTheRestaurant() {
        // Built with no extras; the screen relies on the restaurant saved in setup.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        background.settle();
        EditText words = screen.findViewById(R.id.editTextFeedback);
        // With neither a rating nor text entered, the empty-feedback error is set on the text
        // field.
        screen.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals(app.getString(R.string.screens_feedback_empty), words.getError().toString());

        words.setText("Lovely tiramisu.");
        ((RatingBar) screen.findViewById(R.id.ratingBarFeedback)).setRating(4);
        screen.findViewById(R.id.btnSubmitFeedback).performClick();
        background.settle();

        assertEquals(app.getString(R.string.screens_feedback_sent), ShadowToast.getTextOfLatestToast());
        // The last feedback row is the one just sent; its full name comes from the signed-in
        // profile.
        Map<String, String> sent = table("feedback").get(table("feedback").size() - 1);
        assertEquals("Lovely tiramisu.", sent.get("feedback"));
        assertEquals("Ada Park", sent.get("fullName"));
        ListView mine = screen.findViewById(R.id.listViewFeedbacks);
        // A listed feedback row is the formatted rating text, two spaces, then the feedback words.
        assertEquals(app.getString(R.string.screens_feedback_rating, "4") + "  Lovely tiramisu.", text(mine, 0));
    }
}
