/*
 * Loads the usable credits in the background, lets the user pick them and change their amounts,
 * and then applies the total. onCreateDialog builds the dialog and starts LoadCreditsTask. The
 * task fills the shared credits list and only then creates the CreditListAdapter. The adapter
 * calls back into computeApplied and onCreditChanged, and both of these read and write each
 * credit's used amount. Apply sums the picked credits, stores the credit map and the total through
 * OrderManager, and updates every PaymentFormFragment in the parent fragment manager.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Map;

import app.account.AppSettings;
import app.account.CreditService;
import app.account.OrderManager;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;
import app.exception.AppException;
import lib.shared.core.app.service.GiftCardHistoryService;
import app.model.CreditItem;
import app.model.Order;
import app.util.AppUtil;

/**
 * Picks the credit to use on the order: the credits on the gift card "gcCode", or without a card
 * the user's store credits for this restaurant and those usable anywhere. Each picked credit is
 * used up to what is still to pay; its amount can be changed. The total goes to the payment form
 * (applyCredit), and each picked credit's id and amount, "id_amount" joined by "~", are kept as
 * the order's credit map (sent as usedCreditDetails). With "creditUsed" the credit already
 * applied can be removed.
 */
public class UseCreditDialog extends DialogFragment implements CreditListAdapter.CreditSelectionListener {

	/**
	 * A null or blank code selects store credits instead of gift card credits.
	 */
	String gcCode;
	/**
	 * The list is filled on the background thread and read by the adapter and the buttons. Until
	 * loading ends it is empty, so Apply then gives a total of 0 and an empty map.
	 */
	ArrayList<CreditItem> credits = new ArrayList<CreditItem>();
	CreditListAdapter adapter;
	ListView creditsListView;
	View content;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		gcCode = getArguments().getString("gcCode");
		content = getActivity().getLayoutInflater().inflate(R.layout.dialog_use_credit, null);
		creditsListView = (ListView) content.findViewById(R.id.listViewCredits);
		creditsListView.setEmptyView(content.findViewById(R.id.txtViewNoCredits));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(AppUtil.isBlank(gcCode) ? getString(R.string.screens_use_credit_title) : getString(R.string.screens_gift_card_code_title, gcCode))
				.setView(content)
				.setPositiveButton(R.string.screens_apply, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						float total = 0;
						StringBuilder creditMap = new StringBuilder();
						for (CreditItem credit : credits) {
							if (credit.isSelected()) {
								total += credit.getUsedCredit();
								// For example, credit 12 using 5.0 and credit 30 using 2.5 give
								// "12_5.0~30_2.5".
								creditMap.append(creditMap.length() > 0 ? "~" : "").append(credit.getCreditId()).append('_').append(credit.getUsedCredit());
							}
						}
						// The map is stored before the total is applied, so both are in place when
						// the payment form recalculates.
						new OrderManager(getActivity()).setCreditMap(creditMap.toString());
						applyCredit(total);
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		// The remove button appears only when the caller says credit is already applied. It
		// reports a total of 0.
		if (getArguments().getBoolean("creditUsed", false)) {
			builder.setNeutralButton(R.string.screens_remove_credit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					applyCredit(0);
				}
			});
		}
		new LoadCreditsTask(getActivity()).execute();
		return builder.create();
	}

	/**
	 * The credit is kept for the order; the payment form shows the new amount to pay.
	 */
	void applyCredit(float total) {
		new OrderManager(getActivity()).setAvailableCredit(total);
		// Every PaymentFormFragment found is updated. If none is found, the total is only stored.
		for (Fragment fragment : getParentFragmentManager().getFragments()) {
			if (fragment instanceof PaymentFormFragment) {
				((PaymentFormFragment) fragment).applyCredit(gcCode == null ? "" : gcCode, total);
			}
		}
	}

	private float getPayableAmount() {
		// The credit already applied is added back to get the amount before any credit. For
		// example, a total of 40 after 10 of credit gives 50. With no order found, the amount is
		// 0, so every credit then computes 0.
		Order order = new OrderManager(getActivity()).findOrder(AppSettings.getInstance(getActivity()).getOrderId(), null, -1, false, 0);
		return order != null ? order.getTotalAmount() + order.getCreditApplied() : 0;
	}

	/**
	 * A picked credit covers what the other picked credits leave to pay, up to its balance.
	 */
	@Override
	public float computeApplied(CreditItem creditItem, boolean isSelected) {
		// Unpicking returns 0 but leaves the credit's stored used amount unchanged.
		if (!isSelected) {
			return 0;
		}
		float remaining = getPayableAmount();
		for (CreditItem credit : credits) {
			if (credit != creditItem && credit.isSelected()) {
				remaining -= credit.getUsedCredit();
			}
		}
		// For example, with 50 payable, another picked credit using 30 and this credit's balance
		// at 25, the remaining amount is 20 and 20 is applied. If the other credits already exceed
		// the payable amount, the remaining amount is negative and the result is 0.
		float applied = Math.max(0, Math.min(creditItem.getAvailableBalance(), remaining));
		// The value is stored so later computations and the Apply sum see it.
		creditItem.setUsedCredit(applied);
		return applied;
	}

	/**
	 * The amount used from a picked credit is typed in; it may not pass the credit's balance.
	 */
	@Override
	public void onCreditChanged(final CreditItem creditItem, final int position) {
		final EditText amountInput = new EditText(getActivity());
		amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		amountInput.setText(StringUtils.formatAmount(creditItem.getUsedCredit()));
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.screens_credit_amount_title)
				.setView(amountInput)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						float amount = StringUtils.toFloat(amountInput.getText().toString());
						// The typed amount is clamped to the balance only. With a balance of 25,
						// typing 40 gives 25 and typing -3 gives 0.
						adapter.updateCredit(position, Math.max(0, Math.min(amount, creditItem.getAvailableBalance())));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public class LoadCreditsTask extends AsyncLoader {

		String errorMessage;

		public LoadCreditsTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<CreditItem> found = new ArrayList<CreditItem>();
				if (!AppUtil.isBlank(gcCode)) {
					// For a gift card, the card's credit entries come from its history.
					found.addAll(new GiftCardHistoryService(appContext).fetchHistory(gcCode).getGiftCards());
				} else {
					// Credits are grouped by restaurant id. The key -1 holds the credits that are
					// usable anywhere, and both lists are appended in that order.
					Map<Integer, ArrayList<CreditItem>> grouped = new CreditService(appContext).getCredits();
					int restaurantId = AppSettings.getInstance(appContext).getRestaurantId();
					if (grouped.get(restaurantId) != null) found.addAll(grouped.get(restaurantId));
					if (grouped.get(-1) != null) found.addAll(grouped.get(-1));
				}
				for (CreditItem credit : found) {
					// Credits with no positive balance are dropped. Each kept credit starts out
					// using its full balance.
					if (credit.getAvailableBalance() > 0) {
						credit.setUsedCredit(credit.getAvailableBalance());
						credits.add(credit);
					}
				}
			} catch (AppException e) {
				// The message replaces the empty-list text once loading ends.
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may have been closed while loading.
			if (getActivity() == null) {
				return;
			}
			content.findViewById(R.id.progressCredits).setVisibility(View.GONE);
			// The adapter is created only after loading, so it always sees the finished list.
			adapter = new CreditListAdapter(credits, getActivity(), UseCreditDialog.this);
			creditsListView.setAdapter(adapter);
			if (!AppUtil.isBlank(errorMessage)) {
				((android.widget.TextView) content.findViewById(R.id.txtViewNoCredits)).setText(errorMessage);
			}
		}
	}
}
