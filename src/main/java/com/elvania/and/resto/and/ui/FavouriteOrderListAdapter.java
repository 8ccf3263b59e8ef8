/*
 * Adapts favourite orders for a ListView using the platform two-line row. The first line is a
 * title; the second is an optional date followed by the order total with the currency symbol.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.core.text.format.StringUtils;
import app.model.Order;
import app.util.AppUtil;

/**
 * Favourite orders: the restaurant (or the favourite's tag) above the order date and total. The
 * rows are the Order objects, which the host opens on a tap.
 */
public class FavouriteOrderListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so the host's changes to the list show up after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<Order> orders;
	private final Activity activity;

	public FavouriteOrderListAdapter(ArrayList<Order> orders, Activity activity) {
		this.orders = orders;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the order's own id rather than the position, so a row's id does not depend on where
		// it sits in the list.
		return orders.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Order order = orders.get(position);
		// A non-blank favourite tag takes the place of the restaurant name.
		String title = AppUtil.isBlank(order.getFavouriteOrderTag()) ? order.getRestaurantName() : order.getFavouriteOrderTag();
		((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
		// An order time of 0 or less shows no date, and the line starts directly with the currency
		// symbol and amount. Otherwise the time is read as epoch milliseconds and formatted in the
		// locale's default date style, with three spaces before the amount.
		String date = order.getOrderTime() > 0 ? DateFormat.getDateInstance().format(new Date(order.getOrderTime())) + "   " : "";
		((TextView) convertView.findViewById(android.R.id.text2)).setText(date
				+ AppUtil.getCurrencySymbol(activity) + StringUtils.formatAmount(order.getTotalAmount()));
		return convertView;
	}
}
