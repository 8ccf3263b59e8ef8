/*
 * Base activity that wires the toolbar and the shared options menu, and holds navigation helpers
 * that subclasses and menu handlers call. Screens must call setupToolbar after setContentView and
 * before setToolbarTitle, since both use the support action bar. The menu items route to
 * onBackPressed, openRestaurantSelection or showCart, and other items fall through to the
 * framework.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;

/**
 * Common screen base: the toolbar set up as action bar with Up navigation, and the options menu
 * with a home action (back to restaurant selection) and a cart action. A screen hides the actions
 * it does not offer in onPrepareOptionsMenu.
 */
public class BaseActivity extends AppCompatActivity {

	/** The screen's toolbar, set by setupToolbar. */
	protected Toolbar toolbar;

	/** Which dialog an answer belongs to; each screen uses the field that fits its own dialogs. */
	protected int dialogRequestCode = 0;
	protected int drawerActivityRequestCode = 0;
	protected int confirmRequestCode = 0;
	protected int pendingAction = 0;

	/** True shares the default page link instead of the session's share link. */
	protected boolean useDefaultShareLink = false;

	/**
	 * The layout must hold a Toolbar with the id "toolbar". Up navigation is shown.
	 */
	public void setupToolbar() {
		// Only after setSupportActionBar does getSupportActionBar return this toolbar, so
		// setToolbarTitle called before this would find no action bar.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void setToolbarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Restaurant selection comes to the front; screens above it are closed.
	 */
	public void openRestaurantSelection() {
		Intent intent = new Intent(this, RestaurantSelectionActivity.class);
		// With CLEAR_TOP, an instance already in the back stack is brought forward instead of
		// stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Opens the review screen of the current order.
	 */
	public void showCart() {
		Intent intent = new Intent(this, ReviewOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The review screen gets the current order id from AppSettings under the "appOrderId" key.
		intent.putExtra("appOrderId", AppSettings.getInstance(this).getOrderId());
		startActivity(intent);
	}

	/**
	 * These three launchers set no flags, so each opens a new screen on top and passes only the
	 * origin flag.
	 */
	public void showGiftCards(boolean isFromRestaurantSelection) {
		startActivity(new Intent(this, GiftCardActivity.class).putExtra("isFromRestaurantSelection", isFromRestaurantSelection));
	}

	public void showBuyVoucher(boolean isFromRestaurantSelection) {
		startActivity(new Intent(this, VoucherActivity.class).putExtra("isFromRestaurantSelection", isFromRestaurantSelection));
	}

	public void showMyOrders(boolean isFromRestaurantSelection) {
		startActivity(new Intent(this, MyOrdersActivity.class).putExtra("isFromRestaurantSelection", isFromRestaurantSelection));
	}

	/**
	 * Offers the newer version: "Update" opens the upgrade link.
	 */
	public void showUpdatePrompt() {
		// The upgrade URL is read when the button is tapped. "Later" has no listener, so it only
		// dismisses the dialog.
		new android.app.AlertDialog.Builder(this)
				.setMessage(R.string.lead_update_message)
				.setPositiveButton(R.string.lead_update, (d, w) -> startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(AppSettings.getInstance(this).getUpgradeUrl()))))
				.setNegativeButton(R.string.lead_update_later, null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.base_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// android.R.id.home is the Up arrow enabled in setupToolbar, and it acts like the back
		// key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_home) {
			openRestaurantSelection();
			return true;
		} else if (id == R.id.action_review_order) {
			showCart();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
