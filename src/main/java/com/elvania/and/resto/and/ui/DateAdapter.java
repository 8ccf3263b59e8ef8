/*
 * Horizontal RecyclerView adapter of order dates, one plain TextView per date. selectedPosition
 * marks the highlighted row. A tap moves it, updates each DateItem's selected flag, rebinds the
 * old and new rows and reports the date to the Listener.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.model.DateItem;
import app.util.CustomizationUtil;

/**
 * The horizontal strip of order dates (weekday above day and month). The highlighted date is the
 * one at selectedPosition; a tap moves the highlight and hands the date to the listener.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

	/** Told when the user picks another date. */
	public interface Listener {
		default void onDateSelected(Date date) {
		}
	}

	private final ArrayList<DateItem> dates;
	private final Activity activity;
	private final Listener listener;
	/**
	 * Starts at the constructor's value and changes only through taps.
	 */
	private int selectedPosition;

	public DateAdapter(ArrayList<DateItem> dates, int selectedPosition, Activity activity, Listener listener) {
		this.dates = dates;
		this.selectedPosition = selectedPosition;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView view = new TextView(parent.getContext());
		// 12 dp in pixels, so density 2.0 gives 24 px on the sides and 12 px above and below.
		int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding / 2, padding, padding / 2);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new DateViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		Date date = dates.get(position).getDate();
		// Weekday abbreviation on the first line, then two-digit day and short month, in the
		// default locale.
		holder.text.setText(new SimpleDateFormat("EEE\ndd MMM", Locale.getDefault()).format(date));
		boolean selected = position == selectedPosition;
		// The selected row uses the customised theme colour behind white text. Others are
		// transparent with black text.
		holder.text.setBackgroundColor(selected ? CustomizationUtil.getColor(activity, "APP_CUST_THEME_COLOR") : Color.TRANSPARENT);
		holder.text.setTextColor(selected ? Color.WHITE : Color.BLACK);
	}

	@Override
	public int getItemCount() {
		return dates.size();
	}

	class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView text;

		DateViewHolder(TextView view) {
			super(view);
			text = view;
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// NO_POSITION occurs while the row is being removed. Tapping the selected date does
			// nothing and does not call the listener.
			if (position == RecyclerView.NO_POSITION || position == selectedPosition) {
				return;
			}
			int previous = selectedPosition;
			selectedPosition = position;
			// Exactly one DateItem is flagged selected after a tap.
			for (int i = 0; i < dates.size(); i++) {
				dates.get(i).setSelected(i == position);
			}
			// Only the previous and new rows are rebound.
			notifyItemChanged(previous);
			notifyItemChanged(position);
			listener.onDateSelected(dates.get(position).getDate());
		}
	}
}
