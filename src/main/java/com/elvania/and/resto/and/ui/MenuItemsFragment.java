/*
 * Arguments drive everything: onCreateView builds the info line from them, wires the list, search
 * and web-menu controls, and calls loadItems, which queries the items for the category and
 * rebuilds both the list rows and the menus list. Because menus stays parallel to the rows, a
 * tapped position maps straight to its MenuData. Banners are reloaded on every resume and on each
 * broadcast received between onResume and onPause.
 */
package com.elvania.and.resto.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.account.MenuRepo;
import app.account.RestaurantOrders;
import app.core.text.format.StringUtils;
import app.database.DatabaseProvider;
import app.model.MenuData;
import app.model.MenuItem2;
import app.model.OrderItem;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * The menu tab of the menu list: the items of the chosen category (argument "categoryId"; with
 * none, every category of the menu type "categoryType") that have a price today. A tap opens the
 * item to add it to the cart (Add2OrderActivity). An item search box shows while searchVisibility
 * is View.VISIBLE (0). When the restaurant has a web menu, choosing it asks the host to open it.
 * Above the items, the restaurant's banners (RestaurantOrders.getOrderBanners) show, refreshed
 * when a sync stores new ones ("RefreshBanner").
 */
public class MenuItemsFragment extends Fragment {

	/** View.VISIBLE (0) while the item search is open, View.GONE (8) otherwise. */
	public int searchVisibility = View.GONE;

	View rootView;
	ListView itemsListView;
	EditText searchInput;
	/**
	 * Holds exactly one MenuData per shown row, in the same order; loadItems replaces it on each
	 * query and the click handler indexes it by row position.
	 */
	ArrayList<MenuData> menus = new ArrayList<MenuData>();
	LinearLayout bannersLayout;
	/**
	 * Registered only between onResume and onPause, so refresh broadcasts reach the banners only
	 * while the fragment is in front.
	 */
	BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadBanners();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_menu_items, container, false);
		Bundle args = getArguments() != null ? getArguments() : new Bundle();

		String rating = args.getString("restoRating");
		String cuisines = args.getString("cuisines");
		String coupon = args.getString("isCouponApplied");
		// Each part is added only when not blank: rating 4.5 and cuisines Thai give the rating
		// mark, 4.5, two spaces and Thai; a coupon adds a second line.
		String info = (AppUtil.isBlank(rating) ? "" : "\u2605 " + rating + "  ") + (AppUtil.isBlank(cuisines) ? "" : cuisines)
				+ (AppUtil.isBlank(coupon) ? "" : "\n" + getString(R.string.screens_coupon_applied, coupon));
		TextView infoView = (TextView) rootView.findViewById(R.id.txtViewRestoInfo);
		infoView.setText(info);
		// With all three parts blank the text is empty and the line is hidden.
		infoView.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);

		bannersLayout = (LinearLayout) rootView.findViewById(R.id.layoutBanners);
		itemsListView = (ListView) rootView.findViewById(R.id.listViewMenuItems);
		itemsListView.setEmptyView(rootView.findViewById(R.id.txtViewNoMenuItems));
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Add2OrderActivity.openItem(getActivity(), position, menus.get(position));
			}
		});

		searchInput = (EditText) rootView.findViewById(R.id.editTextSearchItem);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads from the database; while the search is hidden the text is
				// ignored and the full list comes back.
				loadItems();
			}
		});
		rootView.findViewById(R.id.btnSearchItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchVisibility(searchVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		setupWebMenu();
		loadItems();
		// A stored scroll position is applied only if it still falls within the freshly loaded
		// items; the default -1 means none.
		int scrollPos = args.getInt("menuListScrollPos", -1);
		if (scrollPos >= 0 && scrollPos < menus.size()) {
			itemsListView.setSelection(scrollPos);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here as well as on broadcast picks up banners stored while the fragment was
		// paused.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bannerReceiver, new IntentFilter("RefreshBanner"));
		loadBanners();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bannerReceiver);
		super.onPause();
	}

	/**
	 * One strip per banner active now: its title and text in its own colours.
	 */
	void loadBanners() {
		// Old strips are removed first, so repeated loads replace the banners instead of adding to
		// them.
		bannersLayout.removeAllViews();
		for (OrderItem banner : new RestaurantOrders(getActivity()).getOrderBanners(
				AppSettings.getInstance(getActivity()).getRestaurantId(), DateUtils.getCurrentDate(getActivity()).getTime())) {
			TextView view = new TextView(getActivity());
			// These padding values are pixels, not density-independent units.
			view.setPadding(16, 8, 16, 8);
			view.setText(banner.getTitle() + (AppUtil.isBlank(banner.getDescription()) ? "" : "\n" + banner.getDescription()));
			view.setBackgroundColor(color(banner.getBgColor(), Color.WHITE));
			view.setTextColor(color(banner.getTextColor(), Color.BLACK));
			bannersLayout.addView(view);
		}
	}

	/**
	 * Prefixes # and parses: FF0000 gives red, while anything parseColor rejects, including null
	 * which becomes #null, gives the fallback.
	 */
	private static int color(String hex, int fallback) {
		try {
			return Color.parseColor("#" + hex);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * Leaving the search clears it, so the whole list shows again.
	 */
	public void setSearchVisibility(int visibility) {
		// The field is set before the text is cleared: clearing fires afterTextChanged, and
		// loadItems must already see the search as closed to pass no filter.
		searchVisibility = visibility;
		searchInput.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			searchInput.requestFocus();
			AppUtil.showKeyboard(getActivity(), searchInput);
		} else {
			AppUtil.hideKeyboard(getActivity(), searchInput);
			searchInput.setText("");
		}
	}

	void loadItems() {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		// The typed text filters only while the search is open; otherwise null is passed for no
		// filter.
		String search = searchVisibility == View.VISIBLE ? searchInput.getText().toString() : null;
		long now = DateUtils.getCurrentDate(getActivity()).getTime();
		MenuRepo menuRepo = new MenuRepo(getActivity());
		String currency = AppSettings.getInstance(getActivity()).getCurrencySymbol();
		menus = new ArrayList<MenuData>();
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// categoryId is 0 when the argument is absent; categoryType may be null.
		for (MenuItem2 item : DatabaseProvider.getContainer(getActivity()).getMenuMasterDao().getItems(
				args.getInt("categoryId", 0), args.getString("categoryType"), search)) {
			MenuData menu = menuRepo.getMenu(item.getId(), now);
			// Items for which MenuRepo returns no menu at the current time are left out of both
			// lists.
			if (menu == null) {
				continue;
			}
			menus.add(menu);
			Map<String, String> row = new HashMap<String, String>();
			// The price follows the name after three spaces, with the currency symbol from
			// AppSettings.
			row.put("name", item.getName() + "   " + StringUtils.formatAmount(menu.getPrice(), currency));
			row.put("description", AppUtil.isBlank(item.getDescription()) ? "" : item.getDescription());
			rows.add(row);
		}
		itemsListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "description" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * With a menu URL set, the host asks whether to open it (its confirmation 4) when the web menu
	 * is chosen; it checks the normal menu again afterwards.
	 */
	private void setupWebMenu() {
		boolean hasWebMenu = !AppUtil.isBlank(AppSettings.getInstance(getActivity()).getMenuUrl());
		rootView.findViewById(R.id.radioGroupMenuType).setVisibility(hasWebMenu ? View.VISIBLE : View.GONE);
		((RadioButton) rootView.findViewById(R.id.radioBtnWebMenu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With any other host, choosing the web menu does nothing.
				if (getActivity() instanceof MenuListActivity) {
					MenuListActivity host = (MenuListActivity) getActivity();
					// Set before the dialog opens, so the host already holds the type when the
					// answer arrives.
					host.confirmActionType = 4;
					new DialogHelper(host).show(host, getString(R.string.screens_open_web_menu),
							getString(R.string.screens_yes), getString(R.string.screens_no));
				}
			}
		});
	}
}
