/*
 * A factory stores the tab number in the arguments; the host then pushes the entries through
 * setData, which may run before or after the view exists. Both paths end in showData, which
 * rebuilds the balance line and a two-line list from the items and total held in fields. Whichever
 * of setData and onCreateView comes last, the latest data is what shows.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.core.text.format.StringUtils;
import app.model.CreditItem;
import app.model.GiftMeal;
import app.util.DateUtils;

/**
 * One tab of a gift card's history (0 all, 1 paid, 2 added): the card's total and its entries,
 * the credits added to the card and the meals paid with it.
 */
public class GiftCardListFragment extends Fragment {

	/**
	 * Entries in display order; each must be a CreditItem or a GiftMeal, since showData casts
	 * every object that is not a CreditItem to GiftMeal.
	 */
	ArrayList<Object> items;
	float total;
	View rootView;

	public static GiftCardListFragment newInstance(int tab) {
		GiftCardListFragment fragment = new GiftCardListFragment();
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before showData because showData reads its child views; setData
		// also tests it to know whether the tab is drawn yet.
		rootView = inflater.inflate(R.layout.fragment_gift_card_list, container, false);
		showData();
		return rootView;
	}

	/**
	 * The entries may arrive before the tab is drawn; they are shown once it is.
	 */
	public void setData(ArrayList<Object> items, float total, boolean refresh) {
		this.items = items;
		this.total = total;
		if (rootView != null) {
			showData();
		}
	}

	private void showData() {
		String currency = AppSettings.getInstance(getActivity()).getCurrencySymbol();
		SimpleDateFormat dateFormat = DateUtils.getDateFormat(getActivity(), "dd MMM yyyy");
		((TextView) rootView.findViewById(R.id.txtViewGiftCardTotal)).setText(getString(R.string.screens_gift_card_balance,
				StringUtils.formatAmount(total, currency)));
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Null items, as before any setData, still give the balance line and an empty list, so the
		// no-history text shows.
		if (items != null) {
			for (Object item : items) {
				Map<String, String> row = new HashMap<String, String>();
				if (item instanceof CreditItem) {
					CreditItem credit = (CreditItem) item;
					row.put("title", getString(R.string.screens_gift_card_added, StringUtils.formatAmount(credit.getAmount(), currency)));
					row.put("text", dateFormat.format(new Date(credit.getTimestamp())));
				} else {
					row.put("title", getString(R.string.screens_gift_card_meal));
					row.put("text", dateFormat.format(new Date(((GiftMeal) item).getTimestamp())));
				}
				rows.add(row);
			}
		}
		ListView listView = (ListView) rootView.findViewById(R.id.listViewGiftCardHistory);
		// The empty view is set on every rebuild because a new adapter replaces the old one each
		// time; zero rows show txtViewNoHistory.
		listView.setEmptyView(rootView.findViewById(R.id.txtViewNoHistory));
		listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
