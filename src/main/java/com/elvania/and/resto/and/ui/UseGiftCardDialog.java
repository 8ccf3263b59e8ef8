/*
 * Checks a gift card code, then hands the card to the payment form. The check button is re-wired
 * in onShow so that it does not close the dialog. Each tap with a non-empty code starts a
 * BalanceTask, which looks up the card's history. With a positive total, the task shows the
 * balance, asks every PaymentFormFragment in the parent fragment manager to open the card's credit
 * dialog, and then dismisses itself. Otherwise the dialog stays open with a message.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;
import app.exception.AppException;
import lib.shared.core.app.service.GiftCardHistoryService;
import app.util.AppUtil;

/**
 * Pays with a gift card: its code is entered and its balance looked up; when it has credit, the
 * payment form opens the card's credits to use (showGiftCardDialog).
 */
public class UseGiftCardDialog extends DialogFragment {

	EditText codeInput;
	TextView balanceView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_use_gift_card, null);
		codeInput = (EditText) content.findViewById(R.id.editTxtGiftCardCode);
		balanceView = (TextView) content.findViewById(R.id.txtViewGiftCardBalance);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.screens_use_gift_card_title)
				.setView(content)
				.setPositiveButton(R.string.screens_check_balance, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		// The button looks the card up first; the dialog stays open until the card can be used.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				Button checkButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				checkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = codeInput.getText().toString().trim();
						// An empty code is rejected before any request starts.
						if (code.length() == 0) {
							codeInput.setError(getString(R.string.screens_enter_gift_card_code));
							return;
						}
						AppUtil.hideKeyboard(getActivity(), codeInput);
						new BalanceTask(getActivity(), code).execute();
					}
				});
			}
		});
		return dialog;
	}

	public class BalanceTask extends AsyncLoader {

		String code;
		/**
		 * -1 means no result: it stays -1 when the service returns null or throws. A total of 0
		 * means the card exists but is empty.
		 */
		float balance = -1;
		String errorMessage;

		public BalanceTask(Activity activity, String code) {
			super(activity, true);
			this.code = code;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GiftCardHistoryService.HistoryResult result = new GiftCardHistoryService(appContext).fetchHistory(code);
				if (result != null) {
					balance = result.getTotalAmount();
				}
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// The dialog may have been dismissed while the request ran, and then its views and
			// fragment manager must not be used.
			if (getActivity() == null || !isAdded()) {
				return;
			}
			if (balance <= 0) {
				// An error message takes priority. Otherwise -1 shows "not found" and 0 shows
				// "empty".
				balanceView.setText(!AppUtil.isBlank(errorMessage) ? errorMessage
						: getString(balance < 0 ? R.string.screens_gift_card_not_found : R.string.screens_gift_card_empty));
				return;
			}
			balanceView.setText(getString(R.string.screens_gift_card_balance,
					StringUtils.formatAmount(balance, AppSettings.getInstance(getActivity()).getCurrencySymbol())));
			for (Fragment fragment : getParentFragmentManager().getFragments()) {
				if (fragment instanceof PaymentFormFragment) {
					((PaymentFormFragment) fragment).showGiftCardDialog(code, true);
				}
			}
			dismiss();
		}
	}
}
