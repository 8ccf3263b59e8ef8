/*
 * Lets the user change the text and star rating of one review. When FeedbackService.updateFeedback
 * reports success, it returns the new values and the list position to the caller. onCreate fills
 * the screen from the launch extras and checks input on submit. SubmitReviewTask runs the update
 * in the background, then either finishes with RESULT_OK or shows a message dialog.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import app.account.FeedbackService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.core.text.format.StringUtils;
import app.util.AppUtil;

public class EditReviewActivity extends BaseActivity {

    RatingBar ratingBar;
    EditText reviewEditText;
    /**
     * feedbackId names the review to update; position is only passed back so the caller can find
     * its row. Both default to 0.
     */
    int feedbackId, position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_review);
        setupToolbar();
        setToolbarTitle("Edit Review");

        feedbackId = getIntent().getIntExtra("feedbackId", 0);
        position = getIntent().getIntExtra("position", 0);

        // Initialize RatingBar and EditText
        ratingBar = findViewById(R.id.ratingBarEdit);
        reviewEditText = findViewById(R.id.editTextReview);

        // Preload existing feedback/rating if available
        reviewEditText.setText(getIntent().getStringExtra("review"));
        ratingBar.setRating(StringUtils.toFloat(getIntent().getStringExtra("rating")));

        // Set Rating Bar Colors
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable().mutate();

        // Get the color based on the rating
        int ratingColor = AppUtil.getRatingColor(this, ratingBar.getRating());

        // Layer 2 holds the filled stars and layer 0 the empty ones. The filled colour comes from
        // the rating loaded at start and is not recomputed when the user changes the rating.
        stars.getDrawable(2).setColorFilter(ratingColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.lightGray), PorterDuff.Mode.SRC_ATOP);

        // Set Click Listener to Submit Review
        findViewById(R.id.btnSubmitReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reviewText = reviewEditText.getText().toString().trim();
                // The cast drops the fraction, so 3.5 stars is sent as 3 and half a star counts as
                // no rating.
                int rating = (int) ratingBar.getRating();

                // Blank text is checked first, so a missing rating is reported only once text has
                // been entered.
                if (StringUtils.isBlank(reviewText)) {
                    reviewEditText.setError("Please enter review");
                } else if (rating == 0) {
                    Toast.makeText(EditReviewActivity.this, "Please give rating", Toast.LENGTH_LONG).show();
                } else {
                    new SubmitReviewTask(EditReviewActivity.this, reviewText, rating).execute();
                }
            }
        });
    }

    class SubmitReviewTask extends AsyncLoader {
        String reviewText;
        int rating;
        boolean saved = false;
        String errorMessage;

        public SubmitReviewTask(Activity a, String reviewText, int rating) {
            super(a, true);
            this.reviewText = reviewText;
            this.rating = rating;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // The result is delivered only while the activity is still alive; otherwise it is
            // dropped.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // saved is false both when updateFeedback returns false and when it throws; only a
                // throw leaves a message, so a false return gets the generic text.
                if (saved) {
                    // Success: Return the updated data to the caller
                    Intent resultIntent = new Intent();
                    // The position extra is the one received at launch, returned unchanged.
                    resultIntent.putExtra("position", position); // Pass position index
                    resultIntent.putExtra("feedback", reviewText);
                    resultIntent.putExtra("rating", rating);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // Show error message
                    new DialogHelper().showMessage(activity, StringUtils.isNotBlank(errorMessage) ? errorMessage : "Something went wrong. Please try again.");
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FeedbackService feedbackService = new FeedbackService(EditReviewActivity.this);
                // Runs off the main thread; saved and errorMessage are read afterwards in
                // onPostExecute.
                saved = feedbackService.updateFeedback(feedbackId, reviewText, rating);
            } catch (AppException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }
    }
}
