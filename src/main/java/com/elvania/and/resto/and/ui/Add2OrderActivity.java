/*
 * A screen that shows one menu item in a MenuItemFragment, either to add it to the cart or to edit
 * a cart line. onCreate reads position and menuId, loads the menu at the server-corrected current
 * time for the toolbar title, and adds the fragment only on first creation. When the fragment
 * reports a different size, the priced labels are rebuilt the same way and the fragment is
 * replaced. openItem is the static entry point and starts the screen at the first priced label.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.account.MenuRepo;
import app.account.PriceLabelRepo;
import app.model.MenuData;
import app.model.OrderDetail;
import app.model.PriceLabelInfo;
import app.util.DateUtils;

/**
 * Hosts the item detail (MenuItemFragment) to add a menu item to the cart or to change a cart
 * line. The extras are the fragment's arguments: position, menuId, appOrderDetailId, priceLabel,
 * price and, for a cart line, orderDetailData.
 */
public class Add2OrderActivity extends BaseActivity implements MenuItemFragment.OnModifiableOptionListener {

	int position;
	int menuId;
	MenuData menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add2order);
		setupToolbar();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		menuId = intent.getIntExtra("menuId", 0);
		// The menu lookup uses server time rather than the device clock; a null result leaves the
		// toolbar title empty.
		menu = new MenuRepo(this).getMenu(menuId, DateUtils.getCurrentDate(this).getTime());
		setToolbarTitle(menu != null ? menu.getMenuName() : "");
		// After recreation the fragment manager restores the fragment with its state, so it is
		// only created on a fresh start.
		if (savedInstanceState == null) {
			showItem(MenuItemFragment.newInstance(position, menuId, intent.getIntExtra("appOrderDetailId", 0),
					intent.getStringExtra("priceLabel"), intent.getFloatExtra("price", 0),
					(OrderDetail) intent.getParcelableExtra("orderDetailData")));
		}
	}

	private void showItem(Fragment fragment) {
		// replace keeps a single fragment in the container, so a size change swaps the item view
		// instead of stacking a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.add2OrderContainer, fragment).commit();
	}

	/**
	 * Another size was picked: the index counts the item's priced labels (label 1 to 3, those
	 * priced above 0) in order, as the fragment lists them. The item is shown again at that size.
	 */
	@Override
	public void onOptionSelected(int index) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Float> prices = new ArrayList<Float>();
		getPricedLabels(this, menu, names, prices);
		// An index outside the list leaves the current fragment in place.
		if (index >= 0 && index < names.size()) {
			// appOrderDetailId 0 and a null detail open a new item rather than the cart line.
			// Example: prices 0, 4.5 and 6 give labels [label2, label3], so index 0 shows label2
			// at 4.5.
			showItem(MenuItemFragment.newInstance(position, menuId, 0, names.get(index), prices.get(index), null));
		}
	}

	/**
	 * The item's price labels priced above 0 (label 1 to 3 of its category) with their prices.
	 */
	static void getPricedLabels(Context context, MenuData menu, ArrayList<String> names, ArrayList<Float> prices) {
		PriceLabelInfo labels = new PriceLabelRepo(context).getPriceLabelInfo(menu.getPriceLabelId());
		// A name is added even when labels is null (as null), so names and prices always grow
		// together and the same index fits both lists.
		if (menu.getPrice1() > 0) { names.add(labels != null ? labels.getLabel1() : null); prices.add(menu.getPrice1()); }
		if (menu.getPrice2() > 0) { names.add(labels != null ? labels.getLabel2() : null); prices.add(menu.getPrice2()); }
		if (menu.getPrice3() > 0) { names.add(labels != null ? labels.getLabel3() : null); prices.add(menu.getPrice3()); }
	}

	/**
	 * Opens a menu item to add to the cart, at its first priced label.
	 */
	static void openItem(Activity activity, int position, MenuData menu) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Float> prices = new ArrayList<Float>();
		getPricedLabels(activity, menu, names, prices);
		Intent intent = new Intent(activity, Add2OrderActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("menuId", menu.getMenuId());
		intent.putExtra("appOrderDetailId", 0);
		// With no price above 0 the label is null and the menu's base price is used instead.
		intent.putExtra("priceLabel", names.isEmpty() ? null : names.get(0));
		intent.putExtra("price", prices.isEmpty() ? menu.getPrice() : prices.get(0));
		activity.startActivity(intent);
	}

	/**
	 * A cart line was changed; the screen that opened this one reloads the cart.
	 */
	public void refreshOrder() {
		// Only sets the result; the screen stays open until the user leaves it.
		setResult(RESULT_OK);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the home action on this screen; the other menu items are left as the base activity
		// set them.
		menu.findItem(R.id.action_home).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
