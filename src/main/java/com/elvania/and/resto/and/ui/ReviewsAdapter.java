/*
 * Shows one restaurant's reviews from a list that the adapter fills in place on every load.
 * filterByRating sets ratingFilter and refetches. The host must pass the data of request 1016 to
 * handleResult, which updates a single row locally without a refetch. Replies are shown only when
 * present, and the edit button only on the user's own reviews.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.account.FeedbackService;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;
import app.exception.AppException;
import app.model.Feedback;
import app.util.AppUtil;

/**
 * The reviews of one restaurant, fetched from the server, optionally only those with one star
 * rating. The user's own reviews can be edited (EditReviewActivity, request 1016); its result is
 * applied with handleResult.
 */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {

	private final Activity activity;
	/**
	 * Cleared and refilled in place, so the caller's reference to this same list sees every load.
	 */
	private final ArrayList<Feedback> reviews;
	private final int orgId;
	private final int facilityId;
	private final int restaurantId;
	/**
	 * A personId of 0 or less shows no edit buttons.
	 */
	private final int personId;
	/**
	 * "" at the start means all ratings.
	 */
	private String ratingFilter = "";

	public ReviewsAdapter(Activity activity, ArrayList<Feedback> reviews, int orgId, int facilityId, int restaurantId,
			String restaurantName, int personId) {
		this.activity = activity;
		this.reviews = reviews;
		this.orgId = orgId;
		this.facilityId = facilityId;
		this.restaurantId = restaurantId;
		this.personId = personId;
	}

	/** Fetches the reviews again with the current rating filter. */
	public void loadReviews() {
		new LoadReviewsTask(activity).execute();
	}

	/** Shows the reviews with this star rating ("1" to "5"), or all of them for "". */
	public void filterByRating(String rating) {
		ratingFilter = rating;
		loadReviews();
	}

	/** Applies an edit returned by EditReviewActivity: position, feedback and rating. */
	public void handleResult(Intent data) {
		int position = data.getIntExtra("position", -1);
		// A missing position (-1) or one outside the current list is ignored, for example when a
		// reload shortened the list in the meantime.
		if (position < 0 || position >= reviews.size()) {
			return;
		}
		Feedback review = reviews.get(position);
		review.setFeedback(data.getStringExtra("feedback"));
		// The rating comes back as an int and is stored as its string, such as "4".
		review.setRating(String.valueOf(data.getIntExtra("rating", 0)));
		notifyItemChanged(position);
	}

	@Override
	public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_review_item, parent, false);
		return new ReviewViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ReviewViewHolder holder, int position) {
		final Feedback review = reviews.get(position);
		holder.name.setText(review.getFullName());
		holder.rating.setText(review.getRating());
		// The badge colour comes from the rating parsed as a float.
		holder.rating.setBackground(AppUtil.createRoundedDrawable(AppUtil.getRatingColor(activity, StringUtils.toFloat(review.getRating())), 5, 2));
		holder.text.setText(review.getFeedback());
		boolean replied = !AppUtil.isBlank(review.getReply());
		holder.reply.setVisibility(replied ? View.VISIBLE : View.GONE);
		// The text is cleared as well as hidden when there is no reply, so a recycled holder does
		// not keep the previous row's reply.
		holder.reply.setText(replied ? activity.getString(R.string.uitypes_reply, review.getReply()) : "");
		// The positive check keeps a personId of 0 from matching reviews whose person id is 0.
		boolean own = personId > 0 && review.getPersonId() == personId;
		holder.edit.setVisibility(own ? View.VISIBLE : View.GONE);
		// The position at bind time, which handleResult receives back through the "position"
		// extra.
		final int row = position;
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, EditReviewActivity.class);
				intent.putExtra("feedbackId", review.getFeedbackId());
				intent.putExtra("position", row);
				intent.putExtra("review", review.getFeedback());
				intent.putExtra("rating", review.getRating());
				// The host's onActivityResult must forward request 1016 to handleResult.
				activity.startActivityForResult(intent, 1016);
			}
		});
	}

	@Override
	public int getItemCount() {
		return reviews.size();
	}

	static class ReviewViewHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView rating;
		final TextView text;
		final TextView reply;
		final View edit;

		ReviewViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.txtReviewName);
			rating = (TextView) view.findViewById(R.id.txtReviewRating);
			text = (TextView) view.findViewById(R.id.txtReviewText);
			reply = (TextView) view.findViewById(R.id.txtReviewReply);
			edit = view.findViewById(R.id.btnEditReview);
		}
	}

	class LoadReviewsTask extends AsyncLoader {
		ArrayList<Feedback> loaded;
		String errorMessage;

		LoadReviewsTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Passes the current ratingFilter, so a filter change takes effect through this
				// fetch.
				loaded = new FeedbackService(activity).fetchFeedbacks(orgId, facilityId, restaurantId, 1, ratingFilter, personId, "N");
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Results that arrive after the activity starts finishing are dropped, so nothing is
			// toasted or updated.
			if (activity.isFinishing()) {
				return;
			}
			// A failure keeps the existing rows, and the toast appears only for a non-blank
			// message. A successful empty fetch clears all rows.
			if (loaded != null) {
				reviews.clear();
				reviews.addAll(loaded);
				notifyDataSetChanged();
			} else if (!AppUtil.isBlank(errorMessage)) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
