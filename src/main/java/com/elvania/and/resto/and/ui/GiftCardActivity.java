/*
 * Lists gift cards and hosts the recharge, history and payment steps as fragments in one container
 * over that list. The list is loaded in the background for one restaurant id, or for 0 when opened
 * from restaurant selection. Buying or recharging opens PaymentFormFragment with a Bundle whose
 * paymentType and keys tell the form what to pay for, and the form reports back through
 * onGiftCardResult. Every step goes on the back stack, and a back-stack listener hides the main
 * list while any step is open.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Set;

import app.account.AppSettings;
import app.account.GiftCardService;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.Deal;
import app.model.GiftCardItem;
import app.model.RechargeDeal;
import app.model.UserProfile;
import app.util.AppUtil;

/**
 * Gift cards: the cards on sale (bought through the payment form, paymentType 2), and for the
 * code of a card the user holds, its recharge (GiftCardRechargeFragment, then the payment form
 * with paymentType 4) and its history (GiftCardHistoryFragment). Opened from the restaurant
 * selection ("isFromRestaurantSelection" true) it lists the cards of every restaurant, otherwise
 * those of the selected one.
 */
public class GiftCardActivity extends BaseActivity implements MoreActivityCallback, TipStepListener,
		PaymentFormFragment.GiftCardResultListener, GiftCardAdapter.GiftCardListener {

	RecyclerView giftCardsView;
	EditText giftCardCodeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_card);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_gift_card_title));

		giftCardsView = (RecyclerView) findViewById(R.id.rvGiftCards);
		giftCardsView.setLayoutManager(new LinearLayoutManager(this));
		giftCardCodeInput = (EditText) findViewById(R.id.editTxtGiftCardCode);
		findViewById(R.id.btnRechargeGiftCard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons share the same code check. A blank code puts an error on the field
				// and opens nothing.
				String code = getGiftCardCode();
				if (code != null) {
					Bundle args = new Bundle();
					args.putString("gcCode", code);
					showFragment(new GiftCardRechargeFragment(), args);
				}
			}
		});
		findViewById(R.id.btnGiftCardHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = getGiftCardCode();
				if (code != null) {
					Bundle args = new Bundle();
					args.putString("gcCode", code);
					// History always opens from here with an availableCredit of 0.
					args.putFloat("availableCredit", 0);
					showFragment(new GiftCardHistoryFragment(), args);
				}
			}
		});
		// The card list shows only while no step is open on top of it.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// The count is read after each change, so it is 0 once the last step has been
				// popped, and the list shows again.
				boolean onTop = getSupportFragmentManager().getBackStackEntryCount() == 0;
				findViewById(R.id.layoutGiftCardMain).setVisibility(onTop ? View.VISIBLE : View.GONE);
			}
		});

		int restaurantId = getIntent().getBooleanExtra("isFromRestaurantSelection", false) ? 0 : AppSettings.getInstance(this).getRestaurantId();
		new LoadGiftCardsTask(this, restaurantId).execute();
	}

	private String getGiftCardCode() {
		String code = giftCardCodeInput.getText().toString().trim();
		if (code.length() == 0) {
			giftCardCodeInput.setError(getString(R.string.screens_enter_gift_card_code));
			return null;
		}
		// The keyboard is hidden only when the code is not blank.
		AppUtil.hideKeyboard(this, giftCardCodeInput);
		return code;
	}

	/**
	 * replace removes whatever step is in the container, and addToBackStack lets back return to
	 * it. Each call adds one back-stack entry.
	 */
	void showFragment(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.giftCardContainer, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * The buyer's details come from the profile; the card goes to the buyer's own email.
	 */
	@Override
	public void onBuyClick(GiftCardItem item) {
		UserProfile user = new UserAccountService(this).getCurrentUser();
		// A user who is logged out, or whose profile has no email, cannot buy, because that email
		// is both the buyer's and the recipient's.
		if (user == null || AppUtil.isBlank(user.getEmail())) {
			Toast.makeText(this, getString(R.string.screens_login_to_buy), Toast.LENGTH_LONG).show();
			return;
		}
		// The discounted price is paid only when it is positive and below the list price. With
		// price 50, a discount of 40 pays 40, while a discount of 0 or 60 pays 50. gcAmount is
		// always the full price.
		float payAmount = item.getDiscountedPrice() > 0 && item.getDiscountedPrice() < item.getPrice() ? item.getDiscountedPrice() : item.getPrice();
		Bundle args = new Bundle();
		args.putInt("paymentType", 2);
		args.putFloat("totalAmt", payAmount);
		args.putFloat("gcAmount", item.getPrice());
		args.putInt("restaurantId", item.getRestaurantId());
		args.putString("buyerEmail", user.getEmail());
		args.putString("buyerName", user.getName());
		args.putString("buyerMobileNo", user.getPhone());
		args.putString("toEmailIds", user.getEmail());
		showFragment(new PaymentFormFragment(), args);
	}

	/**
	 * Required by the implemented interfaces; this screen does nothing on these calls.
	 */
	@Override
	public void onSelectionChanged(Set<Integer> selectedIds) {
	}

	/**
	 * A deal or an amount was chosen for the card: the payment form takes it (paymentType 4).
	 */
	@Override
	public void onRechargeRequested(RechargeDeal rechargeDeal, String gcCode, float amount) {
		Bundle args = new Bundle();
		args.putInt("paymentType", 4);
		args.putString("gcCode", gcCode);
		args.putFloat("rechargeAmount", amount);
		// Only the deal's amount is copied into a new Deal for the form. With no deal, only
		// rechargeAmount tells the form what to charge.
		if (rechargeDeal != null) {
			Deal deal = new Deal();
			deal.setAmount(rechargeDeal.getAmount());
			args.putParcelable("selectedDeal", deal);
		}
		showFragment(new PaymentFormFragment(), args);
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onRechargeDealSelected(RechargeDeal deal) {
	}

	@Override
	public void onStepSelected(FlowStep step) {
	}

	/**
	 * A purchase or recharge went through: its message is shown and the card list comes back.
	 */
	@Override
	public void onGiftCardResult(Bundle result) {
		// A result without ispaymentdone set to true is ignored, and the open steps stay as they
		// are.
		if (!result.getBoolean("ispaymentdone", false)) {
			return;
		}
		String message = result.getString("rechargemsg");
		// Without a recharge message the result is taken as a purchase, and the text names the
		// recipient emails from the result.
		if (AppUtil.isBlank(message)) {
			message = getString(R.string.screens_gift_card_bought, result.getString("toEmailIds"));
		}
		// Popping inclusively with a null name removes every step, so the back-stack listener
		// shows the card list again.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	public class LoadGiftCardsTask extends AsyncLoader {

		int restaurantId;
		ArrayList<GiftCardItem> giftCards;
		String errorMessage;

		public LoadGiftCardsTask(Activity activity, int restaurantId) {
			super(activity, true);
			this.restaurantId = restaurantId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On failure giftCards stays null and errorMessage holds the exception's message.
				giftCards = new GiftCardService(appContext).getGiftCards(restaurantId);
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			// The adapter is set even when loading failed, in which case it receives null. The
			// empty text covers both the null and the empty case.
			giftCardsView.setAdapter(new GiftCardAdapter(giftCards, GiftCardActivity.this, GiftCardActivity.this));
			boolean none = giftCards == null || giftCards.isEmpty();
			findViewById(R.id.txtViewNoGiftCards).setVisibility(none ? View.VISIBLE : View.GONE);
			// The error toast comes on top of the empty text; it does not replace it.
			if (!AppUtil.isBlank(errorMessage)) {
				Toast.makeText(GiftCardActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
