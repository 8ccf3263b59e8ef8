/*
 * An AlertDialog set up entirely in its constructor: a null text shows an empty message, and OK,
 * having no listener, only closes it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.imenu4u.us.masterapp.R;

/**
 * Explains the loyalty programme: the restaurant's info text (it may hold HTML) with an OK button.
 */
public class LoyaltyInfoDialog extends AlertDialog {

	public LoyaltyInfoDialog(Activity activity, String infoText) {
		super(activity);
		setTitle(R.string.uitypes_loyalty_info);
		setMessage(Html.fromHtml(infoText == null ? "" : infoText));
		setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
	}
}
