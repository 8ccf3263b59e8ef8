/*
 * Shows a restaurant's reviews: a header with the average rating passed in, a 1–5 star breakdown
 * loaded in the background, and a list of reviews filled by ReviewsAdapter. Intent extras supply
 * the ids and the name. LoadRatingsTask fetches the counts into ratingCounts on a background
 * thread, and its onPostExecute calls showRatings, which turns them into percentage bars whose
 * taps filter the adapter by star value. A refresh button reruns both loads, and results for
 * request 1016 go to the adapter.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.exception.AppException;
import app.util.AppUtil;
import app.account.FeedbackService;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;

public class UserReviewsActivity extends BaseActivity {
	RecyclerView reviewsList;
	ReviewsAdapter adapter;
	LinearLayout exceptionLayout;
	ProgressBar loadingBar;
	LinearLayout ratingsLayout;
	NestedScrollView scrollView;

	/**
	 * Holds "totalRatingCount" and counts under the keys "1" to "5"; it stays null when loading
	 * fails.
	 */
	HashMap<String, String> ratingCounts;

	String restaurantName;

	int orgId;
	int facilityId;
	int restaurantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reviews);

		setupToolbar();
		setToolbarTitle("Reviews");

		// Missing extras leave the ids at 0, and those zeros are passed on to the adapter and the
		// fetch.
		restaurantId = getIntent().getIntExtra("restId", 0);
		orgId = getIntent().getIntExtra("orgId", 0);
		facilityId = getIntent().getIntExtra("facilityId", 0);
		restaurantName = getIntent().getStringExtra("rest_name");

		String rating = getIntent().getStringExtra("rating");
		TextView txtView = findViewById(R.id.txtViewTitleRating);
		txtView.setText("Reviews Of  " + restaurantName);



		loadingBar = (ProgressBar) findViewById(R.id.pBarGetRatings);
		scrollView = findViewById(R.id.nsvUserReviews);
		ratingsLayout = findViewById(R.id.layoutRatings);
		exceptionLayout = findViewById(R.id.layoutException);
		findViewById(R.id.btnRefreshReviews).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new LoadRatingsTask(UserReviewsActivity.this).execute();
				adapter.loadReviews();
				exceptionLayout.setVisibility(View.GONE);
			}
		});

		txtView = findViewById(R.id.txtViewRatingDisplay);
		// The badge's background color comes from the numeric rating.
		Drawable drawable = AppUtil.createRoundedDrawable(AppUtil.getRatingColor(this, StringUtils.toFloat(rating)), 5, 2);
		txtView.setBackground(drawable);

		// Grey " /5" suffix at 80% size, so a rating of "4.2" reads as "4.2 /5".
		SpannableString ratingTxtSpan1 = new SpannableString(" /5");
		ratingTxtSpan1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ratingTxtSpan1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ratingTxtSpan1.setSpan(new RelativeSizeSpan(0.8f), 0, ratingTxtSpan1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if(StringUtils.isNotEmpty(rating)){
			txtView.setText(TextUtils.concat(rating, ratingTxtSpan1));
		}

		reviewsList = (RecyclerView) findViewById(R.id.rvUserReviews);
		DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		reviewsList.addItemDecoration(itemDecor);
		reviewsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		// The list does not scroll on its own, so the NestedScrollView scrolls the header and the
		// reviews together.
		reviewsList.setNestedScrollingEnabled(false);

		// The adapter must exist before the loads below and the refresh button call it.
		setupAdapter();

		new LoadRatingsTask(this).execute();
		adapter.loadReviews();
	}

	private void setupAdapter() {

		int personId = (new UserAccountService(this)).getPersonId();
		adapter = new ReviewsAdapter(this, new ArrayList<>(), orgId, facilityId, restaurantId, restaurantName, personId);

		reviewsList.setAdapter(adapter);
		ViewCompat.setNestedScrollingEnabled(reviewsList, false);
	}


	private void showRatings(){

		// Each display of ratings starts at the top of the page.
		scrollView.scrollTo(0, 0);

		if(ratingCounts!=null) {
			exceptionLayout.setVisibility(View.GONE);
			ratingsLayout.setVisibility(View.VISIBLE);

			int totRatingCount = StringUtils.toInt(ratingCounts.get("totalRatingCount"));

			TextView textView = findViewById(R.id.txtViewTotalRating);
			textView.setText(totRatingCount + " reviews");
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty filter shows reviews of every rating again.
					adapter.filterByRating("");
				}
			});

			View.OnClickListener progressClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each bar's tag holds its star value, which is passed to the adapter as the
					// filter.
					if(v.getTag() != null){
						adapter.filterByRating(String.valueOf(v.getTag()));
					}
				}
			};

			// Each bar shows count × 100 ÷ total, rounded; for example, 3 one-star reviews out of
			// 8 gives 37.5, which rounds to 38%. Because each bar is rounded on its own, the bars
			// need not add up to 100.
			int progressCount = (int) Math.round((StringUtils.toDouble(ratingCounts.get("1")) * 100) / totRatingCount);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1Star);
			progressBar.setProgress(progressCount);
			progressBar.setTag("1");
			progressBar.setOnClickListener(progressClickListener);
			textView = findViewById(R.id.txtViewTotalRating1);
			textView.setText(progressCount + "%");

			progressCount = (int) Math.round((StringUtils.toDouble(ratingCounts.get("2")) * 100) / totRatingCount);
			progressBar = (ProgressBar) findViewById(R.id.progressBar2Star);
			progressBar.setProgress(progressCount);
			progressBar.setTag("2");
			progressBar.setOnClickListener(progressClickListener);
			textView = findViewById(R.id.txtViewTotalRating2);
			textView.setText(progressCount + "%");

			progressCount = (int) Math.round((StringUtils.toDouble(ratingCounts.get("3")) * 100) / totRatingCount);
			progressBar = (ProgressBar) findViewById(R.id.progressBar3Star);
			progressBar.setProgress(progressCount);
			progressBar.setTag("3");
			progressBar.setOnClickListener(progressClickListener);
			textView = findViewById(R.id.txtViewTotalRating3);
			textView.setText(progressCount + "%");

			progressCount = (int) Math.round((StringUtils.toDouble(ratingCounts.get("4")) * 100) / totRatingCount);
			progressBar = (ProgressBar) findViewById(R.id.progressBar4Star);
			progressBar.setProgress(progressCount);
			progressBar.setTag("4");
			progressBar.setOnClickListener(progressClickListener);
			textView = findViewById(R.id.txtViewTotalRating4);
			textView.setText(progressCount + "%");

			progressCount = (int) Math.round((StringUtils.toDouble(ratingCounts.get("5")) * 100) / totRatingCount);
			progressBar = (ProgressBar) findViewById(R.id.progressBar5Star);
			progressBar.setProgress(progressCount);
			progressBar.setTag("5");
			progressBar.setOnClickListener(progressClickListener);
			textView = findViewById(R.id.txtViewTotalRating5);
			textView.setText(progressCount + "%");

		}else {
			ratingsLayout.setVisibility(View.GONE);
			exceptionLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 1016 is the request code whose results the adapter handles.
			if(requestCode == 1016) {
				adapter.handleResult(data);
			}
		}
	}

	/**
	 * Loads rating counts with no progress dialog of its own; the inline loadingBar shows while it
	 * runs.
	 */
	class LoadRatingsTask extends AsyncLoader {
		String errorMessage = null;

		public LoadRatingsTask(Activity context) {
			super(context, false);
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			loadingBar.setVisibility(View.GONE);
			showRatings();
			// After a failed load, showRatings has shown the error layout, and here its text is
			// filled with the service message or a generic one.
			if(ratingCounts == null){
				TextView errorMsgTv = findViewById(R.id.tvErrorMsg);
				errorMsgTv.setText(StringUtils.isNotEmpty(errorMessage) ? errorMessage : "Something went wrong. Please try again.");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				FeedbackService feedbackService = new FeedbackService(activity);
				// The result is written to the activity's shared field here, off the UI thread,
				// and read on the UI thread in onPostExecute.
				ratingCounts = feedbackService.fetchFacility(orgId, facilityId, restaurantId);
			} catch (AppException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

}
