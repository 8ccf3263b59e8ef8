/*
 * Asks for a new service charge and reports it to the listener, which is the parent fragment if
 * there is one and otherwise the activity. The dialog reads the current charge, the minimum and an
 * optional note from its arguments, and it pre-fills and selects the current amount. OK calls
 * applyServiceCharge(typed, true) once the amount passes the check. Cancel calls
 * applyServiceCharge(current, false), so the listener always gets an amount.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;
import app.core.text.format.StringUtils;
import app.util.AppUtil;

/**
 * Lets the customer change the service charge of the order (argument "custServiceCharge"), not
 * below "minServiceChargeAmt", with the restaurant's note "serviceChargeMsg". The answer goes to
 * the fragment that opened it (ServiceChargeListener); cancel keeps the charge.
 */
public class ServiceChargeDialog extends DialogFragment {

	/**
	 * Implemented by the fragment that opens the dialog.
	 */
	public interface ServiceChargeListener {
		void applyServiceCharge(float serviceCharge, boolean yes);
	}

	EditText chargeInput;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Missing arguments default to 0, so with no minimum any non-negative amount passes.
		final float current = getArguments().getFloat("custServiceCharge", 0);
		final float minimum = getArguments().getFloat("minServiceChargeAmt", 0);
		String message = getArguments().getString("serviceChargeMsg");
		String currency = AppSettings.getInstance(getActivity()).getCurrencySymbol();

		chargeInput = new EditText(getActivity());
		chargeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		chargeInput.setText(StringUtils.formatAmount(current));
		chargeInput.setSelectAllOnFocus(true);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.screens_service_charge_title)
				.setMessage((AppUtil.isBlank(message) ? "" : message + "\n")
						+ getString(R.string.screens_service_charge_min, StringUtils.formatAmount(minimum, currency)))
				.setView(chargeInput)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The original amount is sent back with false, so the listener can keep or
						// restore it.
						getListener().applyServiceCharge(current, false);
					}
				})
				.create();
		// The OK button checks the amount first, so the dialog stays open on a wrong one.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// The button exists only after the dialog is shown, which is why this runs in
				// onShow.
				Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						float charge = StringUtils.toFloat(chargeInput.getText().toString());
						// The minimum itself is accepted. With a minimum of 2.00, typing 1.5 shows
						// the error and 2 goes through.
						if (charge < minimum) {
							chargeInput.setError(getString(R.string.screens_service_charge_min,
									StringUtils.formatAmount(minimum, AppSettings.getInstance(getActivity()).getCurrencySymbol())));
							return;
						}
						getListener().applyServiceCharge(charge, true);
						// The dialog must be closed explicitly, because the replaced click
						// listener does not close it.
						dismiss();
					}
				});
			}
		});
		return dialog;
	}

	private ServiceChargeListener getListener() {
		return (ServiceChargeListener) (getParentFragment() != null ? getParentFragment() : getActivity());
	}
}
