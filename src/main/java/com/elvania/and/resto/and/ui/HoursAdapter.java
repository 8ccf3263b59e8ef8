/*
 * An ArrayAdapter over the given list, one text row per string in the platform's single-line list
 * layout.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One line per opening-hours entry of the restaurant calendar.
 */
public class HoursAdapter extends ArrayAdapter<String> {

	public HoursAdapter(ArrayList<String> hours, Activity activity) {
		super(activity, android.R.layout.simple_list_item_1, hours);
	}
}
