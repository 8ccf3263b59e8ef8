/*
 * The cart screen works on a single orderId. onResume rebuilds items and the list through
 * loadOrder, so changes made in Add2OrderActivity or by a removal show on return. Item taps and
 * long presses index items, which loadOrder fills in the same order as the rows. proceed sends
 * home delivery through the address screen, whose result comes back under REQUEST_ADDRESS to
 * onActivityResult before checkout, and every other type straight to FinalizeOrderActivity.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.account.DeliveryAddressService;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.account.OrderSummaryBuilder;
import app.core.text.format.StringUtils;
import app.database.DatabaseProvider;
import app.model.Order;
import app.model.OrderDetail;
import app.util.AppUtil;

/**
 * The cart: its lines with their options and the items total. A line is changed by tapping it and
 * removed by a long press. Proceeding asks a home-delivery order for its address first, then opens
 * the checkout (FinalizeOrderActivity). Opened with "appOrderId"; with "isFavouriteOrders" that
 * order is an earlier one, copied into a new cart at today's prices first.
 */
public class ReviewOrderActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult to recognise the address screen's answer.
	 */
	static final int REQUEST_ADDRESS = 157;

	int orderId;
	ListView itemsListView;
	/**
	 * Replaced on every load, and its indexes match the list rows built from it.
	 */
	ArrayList<OrderDetail> items = new ArrayList<OrderDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_order);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_review_order_title));

		// Without the extra, the current cart from AppSettings is used.
		orderId = getIntent().getIntExtra("appOrderId", AppSettings.getInstance(this).getOrderId());
		// Runs only on first creation, so recreating the activity, for example on rotation, does
		// not copy the earlier order again. reorder replaces orderId with the new cart's id.
		if (savedInstanceState == null && getIntent().getBooleanExtra("isFavouriteOrders", false)) {
			reorder(orderId);
		}
		// A non-positive id, such as an extra of 0, falls back to the saved cart. If that is also
		// non-positive, loadOrder shows the empty view.
		if (orderId <= 0) {
			orderId = AppSettings.getInstance(this).getOrderId();
		}

		itemsListView = (ListView) findViewById(R.id.listViewOrderItems);
		itemsListView.setEmptyView(findViewById(R.id.txtViewNoItems));
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderDetail item = items.get(position);
				// The item's current options are loaded before it is passed on, so the edit screen
				// opens with them selected.
				item.setSelectedOptionItems(new OrderSummaryBuilder(ReviewOrderActivity.this).getOrderItems(item.getId(), false));
				Intent intent = new Intent(ReviewOrderActivity.this, Add2OrderActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("menuId", item.getMenuId());
				intent.putExtra("appOrderDetailId", item.getId());
				intent.putExtra("priceLabel", item.getPriceLabel());
				intent.putExtra("price", item.getPrice());
				intent.putExtra("orderDetailData", item);
				startActivity(intent);
			}
		});
		itemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the tap listener does not also open
				// the item.
				removeItem(items.get(position));
				return true;
			}
		});
		findViewById(R.id.btnAddMoreItems).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrderManager(ReviewOrderActivity.this).showMenuList();
				// Finished so the menu list replaces the cart instead of sitting above it.
				finish();
			}
		});
		findViewById(R.id.btnProceedOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proceed();
			}
		});
	}

	/**
	 * The earlier order becomes the cart, repriced; the user is told what changed.
	 */
	void reorder(int sourceOrderId) {
		// Toasts -1 (empty), 0 (unavailable) and 2 (price changed), and stays silent for any other
		// result such as 1. orderId is re-read whatever the result.
		int result = new OrderManager(this).createOrder(sourceOrderId);
		orderId = AppSettings.getInstance(this).getOrderId();
		if (result == -1) {
			Toast.makeText(this, getString(R.string.screens_reorder_empty), Toast.LENGTH_LONG).show();
		} else if (result == 0) {
			Toast.makeText(this, getString(R.string.screens_reorder_unavailable), Toast.LENGTH_LONG).show();
		} else if (result == 2) {
			Toast.makeText(this, getString(R.string.screens_reorder_price_changed), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOrder();
	}

	void loadOrder() {
		String currency = AppSettings.getInstance(this).getCurrencySymbol();
		OrderSummaryBuilder summaryBuilder = new OrderSummaryBuilder(this);
		// A non-positive orderId gives an empty list without a query.
		items = orderId > 0 ? new OrderItemService(this).getOrderItemList(orderId) : new ArrayList<OrderDetail>();
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		float total = 0;
		for (OrderDetail item : items) {
			// The option text ends with "~" and the extra charge of the options.
			String optionsText = summaryBuilder.buildItemsText(item.getId(), currency, item.getQuantity());
			String[] parts = optionsText == null ? new String[0] : optionsText.split("~");
			// The line total is price times quantity plus the options charge after the "~". For
			// example, price 4.5, quantity 2 and "Extra cheese~1.5" give 9 + 1.5 = 10.5.
			float lineTotal = item.getPrice() * item.getQuantity() + StringUtils.getFloat(parts, 1);
			total += lineTotal;
			Map<String, String> row = new HashMap<String, String>();
			// The quantity is cast to int for display, so 2.0 shows as "2" and a fraction is
			// dropped.
			row.put("title", (int) item.getQuantity() + " x " + item.getMenuName()
					+ (AppUtil.isBlank(item.getPriceLabel()) ? "" : " (" + item.getPriceLabel() + ")")
					+ "   " + StringUtils.formatAmount(lineTotal, currency));
			row.put("text", StringUtils.getString(parts, 0));
			rows.add(row);
		}
		itemsListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		((TextView) findViewById(R.id.txtViewOrderTotal)).setText(getString(R.string.screens_items_total, StringUtils.formatAmount(total, currency)));
		// An empty cart cannot proceed.
		findViewById(R.id.btnProceedOrder).setEnabled(!items.isEmpty());
	}

	/**
	 * Removing the last line deletes the whole order.
	 */
	void removeItem(OrderDetail item) {
		OrderItemService itemService = new OrderItemService(this);
		// When the removed line is the last one, the whole order is deleted instead of leaving an
		// order with no lines.
		if (itemService.getItemCount(orderId) <= 1) {
			new OrderManager(this).deleteOrder(0, orderId);
		} else {
			itemService.removeItem(item.getId(), orderId, false);
		}
		// The toast uses the name from the item object captured before removal.
		Toast.makeText(this, getString(R.string.screens_item_removed, item.getMenuName()), Toast.LENGTH_SHORT).show();
		loadOrder();
	}

	void proceed() {
		Order order = new OrderManager(this).findOrder(orderId, null, -1, false, 0);
		// Only "H" goes to the address screen, matched ignoring case; a null order or any other
		// type goes straight to checkout.
		if (order != null && "H".equalsIgnoreCase(order.getOrderType())) {
			new DeliveryAddressService(this).openAddressScreen(this, true, REQUEST_ADDRESS, order.getAddressId(),
					order.getDeliveryCharges(), order.getUnderValueDeliveryCharge(), order.getDelDistance());
		} else {
			startActivity(new Intent(this, FinalizeOrderActivity.class));
		}
	}

	/**
	 * The address screen returns the chosen address and its charges, which go on the order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or a missing intent keeps the user on the cart without opening checkout.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
			// Missing extras default to 0 for the address id and both charges.
			DatabaseProvider.getContainer(this).getFacilityDao().updateAddress(orderId,
					data.getIntExtra("selectedAddressId", 0), data.getFloatExtra("deliveryCharges", 0),
					data.getFloatExtra("underValDelCharge", 0));
			startActivity(new Intent(this, FinalizeOrderActivity.class));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
