/*
 * Backs a ListView with rows from a caller-owned list of MoreMenuItem, reading each row's view
 * type, title, icon and divider visibility when the row is bound. Header rows (view type 1) are
 * disabled and carry no click handler. Every other row passes its item's MoreMenuItemType to the
 * listener on a tap, so the host decides what each entry does.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.model.MoreMenuItem;

/**
 * The "More" and profile menus. View type 1 is a section header, 2 an entry with its icon; each
 * item says whether its divider shows. A tap on an entry goes to the listener.
 */
public class MoreMenuAdapter extends BaseAdapter {

	/** Told which menu entry was tapped. */
	public interface MoreMenuListener {
		/**
		 * The default does nothing, so a host can pass a listener that ignores taps.
		 */
		default void onMenuItemSelected(MoreMenuItemType type) {
		}
	}

	private final Activity activity;
	private final ArrayList<MoreMenuItem> items;
	private final MoreMenuListener listener;

	public MoreMenuAdapter(Activity activity, ArrayList<MoreMenuItem> items, MoreMenuListener listener) {
		this.activity = activity;
		this.items = items;
		this.listener = listener;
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
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only view type 1 is disabled, so any other view type value is treated as a tappable
		// entry.
		return items.get(position).getViewType() != 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a reused view still holds the previous item's typeface, icon,
		// divider and click listener. That is why every one of them is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listview_more_menu_item, parent, false);
		}
		final MoreMenuItem item = items.get(position);
		boolean header = item.getViewType() == 1;
		TextView title = (TextView) convertView.findViewById(R.id.txtMoreMenuTitle);
		title.setText(item.getTitle());
		title.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		// A resource id of 0 as the left drawable clears an icon left behind when a recycled entry
		// view is reused for a header.
		title.setCompoundDrawablesWithIntrinsicBounds(header ? 0 : item.getIconRes(), 0, 0, 0);
		convertView.findViewById(R.id.viewMoreMenuDivider).setVisibility(item.getDividerVisibility());
		if (header) {
			// The listener must be removed on headers; otherwise a recycled entry view would still
			// report its old item's type.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item captured here is the one bound in this call, so a tap reports the
					// entry currently shown.
					listener.onMenuItemSelected(item.getType());
				}
			});
		}
		return convertView;
	}
}
