/*
 * Shows a single-choice dialog of the three order types, with the current type pre-checked.
 * Picking a different type saves it into the cart settings and then notifies the callback; picking
 * the same type, or cancelling, changes nothing.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;

/**
 * Lets the user switch the current order between dine-in ("D"), carry-out ("T") and delivery
 * ("H"). A new choice is saved on the order and handed to the callback.
 */
public class OrderTypeDialog {

	/**
	 * The index order here must match the label order built in open: index 0 is dine-in, 1
	 * carry-out and 2 delivery.
	 */
	private static final String[] TYPES = {"D", "T", "H"};

	private final OrderCallback callback;
	private final String deliveryType;

	public OrderTypeDialog(OrderCallback callback, String deliveryType) {
		this.callback = callback;
		this.deliveryType = deliveryType;
	}

	public void open(final Activity activity) {
		String[] labels = {activity.getString(R.string.DeliveryType_Dining),
				activity.getString(R.string.DeliveryType_Takeaway),
				activity.getString(R.string.DeliveryType_HomeDelivery)};
		// -1 leaves no row checked, which happens when deliveryType is null or not one of the
		// codes. The match ignores case, so "d" checks dine-in.
		int checked = -1;
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equalsIgnoreCase(deliveryType)) {
				checked = i;
			}
		}
		// Copied into a final variable so the anonymous listener can read it.
		final int current = checked;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.uitypes_order_type)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Re-picking the checked type only dismisses the dialog. When nothing was
						// checked (-1), every pick counts as a change.
						if (which == current) {
							return;
						}
						// The cart's order type, which the order and the time step take.
						AppSettings settings = AppSettings.getInstance(activity);
						// The guest count, location flag and restaurant type are read back and
						// saved unchanged, so only the order type changes.
						settings.saveCartDetails(TYPES[which], settings.getGuestCount(), settings.getLocationBasedDelivery(), settings.getRestaurantTypeId());
						// The callback receives the code, not the label; for example, which 1
						// gives "T".
						callback.onDeliveryTypeChanged(TYPES[which], null);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
