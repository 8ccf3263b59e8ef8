/*
 * Lists the recharge deals in the platform's single-choice rows. Clicks are handled on each row
 * instead of through the list's listener: a tap puts the list into single-choice mode, checks that
 * row and then passes the deal to the callback.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

import app.model.RechargeDeal;
import app.util.AppUtil;
import app.core.text.format.StringUtils;

/**
 * The gift card recharge amounts on offer, one checkable row each. A tap checks the row and hands
 * the deal to the callback. A null list shows no rows.
 */
public class RechargeDealAdapter extends BaseAdapter {

	private final ArrayList<RechargeDeal> deals;
	private final Activity activity;
	private final MoreActivityCallback callback;

	public RechargeDealAdapter(ArrayList<RechargeDeal> deals, Activity activity, MoreActivityCallback callback) {
		this.deals = deals;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so the ListView never calls getItem or getView for it.
		return deals == null ? 0 : deals.size();
	}

	@Override
	public Object getItem(int position) {
		return deals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			// The root of this platform layout is a CheckedTextView, which is what the cast below
			// relies on.
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		final RechargeDeal deal = deals.get(position);
		CheckedTextView row = (CheckedTextView) convertView;
		// The symbol is placed directly before the formatted amount, with no space between them.
		row.setText(AppUtil.getCurrencySymbol(activity) + StringUtils.formatAmount(deal.getAmount()));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the adapter is attached to a ListView.
				ListView list = (ListView) parent;
				// Setting the mode on each tap lets the check work even if the host never set a
				// choice mode.
				list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				// The list's checked positions count header views and adapter positions do not, so
				// with one header row 0 is list position 1.
				list.setItemChecked(position + list.getHeaderViewsCount(), true);
				callback.onRechargeDealSelected(deal);
			}
		});
		return convertView;
	}
}
