/*
 * Backs a filterable multiple-choice list of cuisines. The full list and the checked set are read
 * from AppSettings once, at construction. filterItems rebuilds the subset of rows shown, and a row
 * tap toggles that cuisine in the checked set. Because the checked set is kept apart from the
 * shown rows, checks survive filtering. Callers read the checks back through getSelectedKeys or
 * getSelectedValues.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import app.account.AppSettings;

/**
 * The cuisine filter of the restaurant list: one checkable row per cuisine the restaurants offer,
 * starting with the saved cuisine filter checked. The typed text narrows the rows shown.
 */
public class FilterAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<String> cuisines;
	private final ArrayList<String> shown;
	/**
	 * A TreeSet, so the joined value is in natural String order no matter the order of the taps.
	 */
	private final SortedSet<String> selected;

	public FilterAdapter(Activity activity) {
		this.activity = activity;
		AppSettings settings = new AppSettings(activity.getApplicationContext());
		this.cuisines = new ArrayList<String>(settings.getConfiguredCuisines());
		this.shown = new ArrayList<String>(cuisines);
		this.selected = new TreeSet<String>(settings.getCuisineFilters());
	}

	/** The checked cuisines. */
	public SortedSet<String> getSelectedKeys() {
		// Returns the live set, so callers see later taps, and any changes they make affect the
		// rows.
		return selected;
	}

	/** The checked cuisines as one comma-separated text, or null when none is checked. */
	public String getSelectedValues() {
		return selected.isEmpty() ? null : TextUtils.join(",", selected);
	}

	/** Shows only the cuisines containing the (lower-case) text; an empty text shows them all. */
	public void filterItems(String text) {
		shown.clear();
		for (String cuisine : cuisines) {
			// Only the cuisine is lower-cased, so text containing capitals matches nothing. Null
			// and empty text both show every cuisine.
			if (text == null || text.isEmpty() || cuisine.toLowerCase().contains(text)) {
				shown.add(cuisine);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position within the filtered rows, so a cuisine's id changes with the filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		final String cuisine = shown.get(position);
		final CheckedTextView row = (CheckedTextView) convertView;
		row.setText(cuisine);
		row.setChecked(selected.contains(cuisine));
		// The listener is set again on every bind because a reused row may now show a different
		// cuisine.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the cuisine was not checked, and it is then added, so
				// each tap toggles it.
				if (!selected.remove(cuisine)) {
					selected.add(cuisine);
				}
				row.setChecked(selected.contains(cuisine));
			}
		});
		return convertView;
	}
}
