/*
 * Builds an AlertDialog around an EditText for a coupon code. The positive button's listener is
 * installed in onShow, replacing the default one, so a tap does not close the dialog by itself. An
 * empty code marks the field. Any other code starts AddCouponTask, which asks CouponService off
 * the main thread. A failure shows its text on the field, and success dismisses the dialog and
 * calls onLoadingChanged(true).
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.imenu4u.us.masterapp.R;

import app.account.CouponService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;

/**
 * Asks for a coupon code and adds the coupon through the server. When the server accepts it the
 * dialog closes and the callback gets onLoadingChanged(true); a rejection is shown on the field.
 */
public class AddCouponDialog {

	private final Activity activity;
	private final ActionCallback callback;
	private final String couponCode;

	/** couponCode prefills the field; null leaves it empty. */
	public AddCouponDialog(Activity activity, ActionCallback callback, String couponCode) {
		this.activity = activity;
		this.callback = callback;
		this.couponCode = couponCode;
	}

	public void open() {
		final EditText codeInput = new EditText(activity);
		codeInput.setHint(R.string.uitypes_coupon_code_hint);
		codeInput.setSingleLine(true);
		if (couponCode != null) {
			codeInput.setText(couponCode);
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.uitypes_add_coupon)
				.setView(codeInput)
				.setPositiveButton(R.string.uitypes_add, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// getButton returns the button only once the dialog is shown, which is why this
				// runs in the show listener.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed, so a code made only of spaces counts as empty.
						String code = codeInput.getText().toString().trim();
						if (code.isEmpty()) {
							// The hint text doubles as the error message.
							codeInput.setError(activity.getString(R.string.uitypes_coupon_code_hint));
							return;
						}
						// Each tap runs a new task with the code as typed at that moment.
						new AddCouponTask(activity, dialog, codeInput, code).execute();
					}
				});
			}
		});
		dialog.show();
	}

	class AddCouponTask extends AsyncLoader {
		final AlertDialog dialog;
		final EditText codeInput;
		final String code;
		String errorMessage;

		AddCouponTask(Activity activity, AlertDialog dialog, EditText codeInput, String code) {
			super(activity, true);
			this.dialog = dialog;
			this.codeInput = codeInput;
			this.code = code;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The returned coupon is not used; success means only that no AppException was
				// thrown.
				new CouponService(activity).fetchCouponByCode(code, null);
			} catch (AppException e) {
				// A blank server message is replaced with the generic invalid-coupon text, so a
				// non-null errorMessage always marks failure.
				errorMessage = AppUtil.isBlank(e.getMessage()) ? activity.getString(R.string.uitypes_invalid_coupon) : e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the activity is finishing, the dialog and field are left untouched.
			if (activity.isFinishing()) {
				return;
			}
			if (errorMessage != null) {
				codeInput.setError(errorMessage);
			} else {
				dialog.dismiss();
				// The only place onLoadingChanged(true) is sent from here, and only after the
				// dialog has been dismissed.
				callback.onLoadingChanged(true);
			}
		}
	}
}
