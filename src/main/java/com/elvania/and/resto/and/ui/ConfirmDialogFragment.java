/*
 * Non-cancelable Yes/No dialog whose answer goes to the host activity through
 * ConfirmListener.onOrderConfirmed. Both buttons share one click listener that maps the positive
 * button to true.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.imenu4u.us.masterapp.R;

/**
 * Asks the user to confirm the order details before the summary; the answer goes to the host's
 * ConfirmListener (Yes: the order is checked again for prices and deals).
 */
public class ConfirmDialogFragment extends DialogFragment {

	/**
	 * Implemented by the checkout screen.
	 */
	public interface ConfirmListener {
		void onOrderConfirmed(boolean yes);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back and outside taps cannot close it, so the host always gets an answer when it
		// implements the listener.
		setCancelable(false);
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the host does not implement ConfirmListener, the answer is dropped, but the
				// dialog still closes.
				if (getActivity() instanceof ConfirmListener) {
					((ConfirmListener) getActivity()).onOrderConfirmed(which == DialogInterface.BUTTON_POSITIVE);
				}
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.screens_confirm_order_title)
				.setMessage(R.string.screens_confirm_order)
				.setPositiveButton(R.string.screens_yes, answer)
				.setNegativeButton(R.string.screens_no, answer)
				.create();
	}
}
