/*
 * Builds a coupon detail alert from the "couponData" argument. describe composes the message text,
 * and the neutral button copies the coupon code. An "Order now" button appears only for offers
 * opened from master search whose restaurant is found locally. That button stores the coupon in
 * the activity's intent and hands the restaurant to SelectionCallback.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.imenu4u.us.masterapp.R;

import java.util.Date;

import app.account.AppSettings;
import app.account.MenuSyncManager;
import app.core.text.format.StringUtils;
import app.model.Coupon;
import app.model.MenuItem2;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * A coupon's details (argument "couponData"): title, description, code, discount, expiry and
 * uses left. Its code can be copied. Shown from the restaurant selection's offers
 * ("isFromMasterSearch"), it can also open the coupon's restaurant with the coupon applied.
 */
public class CouponDetailDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment needs arguments with a non-null coupon. Without them, building the dialog
		// fails.
		final Coupon coupon = getArguments().getParcelable("couponData");
		boolean fromMasterSearch = getArguments().getBoolean("isFromMasterSearch", false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(coupon.getTitle())
				.setMessage(describe(coupon))
				.setNegativeButton(android.R.string.cancel, null)
				.setNeutralButton(R.string.screens_copy_code, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtil.copyToClipboard(getActivity(), coupon.getCouponCode());
					}
				});
		// The local lookup runs only for a positive restaurant id and may still return null.
		final MenuItem2 restaurant = coupon.getRestaurantId() > 0 ? new MenuSyncManager(getActivity()).getItemById(coupon.getRestaurantId()) : null;
		// Without all three conditions, the dialog offers only Cancel and Copy code.
		if (fromMasterSearch && restaurant != null && getActivity() instanceof SelectionCallback) {
			builder.setPositiveButton(R.string.screens_order_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The restaurant selection opens the menu with the coupon it finds here.
					getActivity().getIntent().putExtra("isSelectedCoupon", coupon);
					((SelectionCallback) getActivity()).onRestaurantSelected(restaurant);
				}
			});
		}
		return builder.create();
	}

	/**
	 * Blank description and restaurant name are skipped. The code line and discount line are
	 * always present. Max discount, expiry and uses left appear only when positive, so zero uses
	 * left hides that line.
	 */
	private String describe(Coupon coupon) {
		String currency = AppSettings.getInstance(getActivity()).getCurrencySymbol();
		StringBuilder text = new StringBuilder();
		if (!AppUtil.isBlank(coupon.getDescription())) {
			text.append(coupon.getDescription()).append("\n\n");
		}
		if (!AppUtil.isBlank(coupon.getRestaurantName())) {
			text.append(coupon.getRestaurantName()).append("\n");
		}
		text.append(getString(R.string.screens_coupon_code, coupon.getCouponCode())).append("\n");
		// Type "FD" shows free delivery whatever the discount type. Otherwise, discount type "P"
		// with value 10 shows formatAmount(10) followed by "%". Any other discount type shows the
		// value with the currency symbol.
		String discount = "FD".equalsIgnoreCase(coupon.getType()) ? getString(R.string.screens_coupon_free_delivery)
				: "P".equalsIgnoreCase(coupon.getDiscountType()) ? StringUtils.formatAmount(coupon.getDiscountValue()) + "%"
				: StringUtils.formatAmount(coupon.getDiscountValue(), currency);
		text.append(getString(R.string.screens_coupon_discount, discount));
		if (coupon.getMaxDiscount() > 0) {
			text.append(" ").append(getString(R.string.screens_coupon_max, StringUtils.formatAmount(coupon.getMaxDiscount(), currency)));
		}
		if (coupon.getExpiryTime() > 0) {
			// The expiry is read as epoch milliseconds and shown as day, short month and year.
			text.append("\n").append(getString(R.string.screens_coupon_expiry,
					DateUtils.getDateFormat(getActivity(), "dd MMM yyyy").format(new Date(coupon.getExpiryTime()))));
		}
		if (coupon.getRemainingUsage() > 0) {
			text.append("\n").append(getString(R.string.screens_coupon_uses_left, coupon.getRemainingUsage()));
		}
		return text.toString();
	}
}
