/*
 * Adapts a list of drawer items for a ListView. Each row is the platform single-text row, showing
 * the title with the item's icon drawn before it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.DrawerItem;

/**
 * Rows of the navigation drawer: the item's icon before its title. The host handles the taps.
 */
public class DrawerAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so changes to the list show up after notifyDataSetChanged.
	 */
	private final ArrayList<DrawerItem> items;
	private final Activity activity;

	public DrawerAdapter(ArrayList<DrawerItem> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		DrawerItem item = items.get(position);
		TextView title = (TextView) convertView;
		title.setText(item.getTitle());
		// The icon is a drawable resource id placed on the left. The row's own left padding is
		// reused as the gap between icon and text.
		title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		title.setCompoundDrawablePadding(title.getPaddingLeft());
		return convertView;
	}
}
