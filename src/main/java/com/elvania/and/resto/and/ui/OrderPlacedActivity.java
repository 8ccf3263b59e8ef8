/*
 * Builds the order confirmation entirely from the launching intent's extras. The order id extra is
 * looked up through OrderManager so that its display id can be shown; if no order is found, the
 * raw extra is shown instead. Each optional line (receipt email, points, referral credit and limit
 * messages) goes through showLine, which hides the view when given null. Both buttons end this
 * screen: My Orders replaces it, and Done takes the same path as back, to the restaurant
 * selection.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;
import app.account.OrderManager;
import app.core.text.format.StringUtils;
import app.model.Order;
import app.util.AppUtil;

/**
 * The confirmation shown once an order is placed: the order id, where the receipt goes, the
 * loyalty points and referral credit earned, and any limit message the server returned. From
 * here the user goes to the order list or back to the restaurants.
 */
public class OrderPlacedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_placed);
		setupToolbar();
		// Up is switched off, so the screen can be left only through its two buttons or back, and
		// each of those finishes it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setToolbarTitle(getString(R.string.screens_order_placed_title));

		// A missing int extra reads as 0, and the checks below treat 0 as nothing earned, so an
		// absent value hides its line.
		Intent intent = getIntent();
		// The order is named by its display number, as My Orders names it.
		Order placed = new OrderManager(this).findOrder(0, null, intent.getIntExtra("orderId", 0), false, 0);
		((TextView) findViewById(R.id.txtViewOrderId)).setText(getString(R.string.screens_order_placed_id,
				placed != null ? placed.getDisplayOrderId() : intent.getIntExtra("orderId", 0)));

		String receiptEmail = intent.getStringExtra("receiptEmailId");
		// A null or blank address hides the receipt line instead of showing the template with
		// nothing in it.
		showLine(R.id.txtViewReceiptEmail, AppUtil.isBlank(receiptEmail) ? null : getString(R.string.screens_order_receipt, receiptEmail));

		int points = intent.getIntExtra("loyaltyPointEarned", 0);
		// Only a positive count is shown; 0 or a negative value hides the line.
		showLine(R.id.txtViewPointsEarned, points > 0 ? getString(R.string.screens_order_points, points) : null);

		int referralCredit = intent.getIntExtra("referralCreditAmount", 0);
		// The credit is an int, formatted together with the currency symbol from AppSettings.
		showLine(R.id.txtViewReferralCredit, referralCredit > 0 ? getString(R.string.screens_order_referral_credit,
				StringUtils.formatAmount(referralCredit, AppSettings.getInstance(this).getCurrencySymbol())) : null);

		String slotLimitMsg = intent.getStringExtra("maxOrderPerTimeSlotLimitMsg");
		String qtyLimitMsg = intent.getStringExtra("maxQtyPerDayLimitMsg");
		// Joins the two limit messages, putting a newline between them only when both are
		// non-blank. With slot "A" and qty "B" the result is "A\nB"; with a blank slot it is "B";
		// with both blank it is "".
		String limitMsg = (AppUtil.isBlank(slotLimitMsg) ? "" : slotLimitMsg)
				+ (AppUtil.isBlank(slotLimitMsg) || AppUtil.isBlank(qtyLimitMsg) ? "" : "\n")
				+ (AppUtil.isBlank(qtyLimitMsg) ? "" : qtyLimitMsg);
		// An empty join becomes null, so showLine hides the view instead of leaving a blank gap.
		showLine(R.id.txtViewLimitMessage, limitMsg.length() > 0 ? limitMsg : null);

		findViewById(R.id.btnMyOrders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderPlacedActivity.this, MyOrdersActivity.class));
				// Finishing here means back from My Orders does not return to this confirmation.
				finish();
			}
		});
		findViewById(R.id.btnOrderDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done shares the back behaviour, so both lead to the same place.
				onBackPressed();
			}
		});
	}

	/**
	 * A null text hides the view with GONE, so it takes no space; any other text, even an empty
	 * one, is shown. The text is set before the visibility in both cases.
	 */
	private void showLine(int viewId, String text) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setText(text);
		textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * The checkout screens are gone, so back leads to the restaurants.
	 */
	@Override
	public void onBackPressed() {
		openRestaurantSelection();
		// Without finish, this confirmation would stay under the restaurant selection and could be
		// reached again.
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
