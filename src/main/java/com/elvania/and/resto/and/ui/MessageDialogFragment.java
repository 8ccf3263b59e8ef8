/*
 * newInstance puts the texts and icon in the arguments, keeps the callback in a field and makes
 * the dialog non-cancelable, so only a button closes it. onCreateDialog builds an AlertDialog from
 * the arguments and routes each button through DialogHelper.deliverAnswer.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled message with a positive and an optional negative button. iconRes is the
 * drawable shown as the dialog's icon. The answer (true for positive) goes to the callback the
 * way DialogHelper hands it on.
 */
public class MessageDialogFragment extends DialogFragment {

	/**
	 * Held only in memory; when it is gone and the host does not implement ActionCallback,
	 * deliverAnswer receives null.
	 */
	private ActionCallback callback;

	public static MessageDialogFragment newInstance(ActionCallback callback, String title, String message,
			String positive, String negative, int iconRes) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		fragment.callback = callback;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		args.putInt("iconRes", iconRes);
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requireArguments throws if the fragment was made without newInstance and has no
		// arguments.
		Bundle args = requireArguments();
		// Recreated by the system the callback is gone; the host screen takes the answer then.
		if (callback == null && getActivity() instanceof ActionCallback) {
			callback = (ActionCallback) getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogHelper.deliverAnswer(callback, true);
					}
				});
		// A null negative text gives a single-button dialog.
		if (args.getString("negative") != null) {
			builder.setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogHelper.deliverAnswer(callback, false);
				}
			});
		}
		// An iconRes of 0 means no icon.
		if (args.getInt("iconRes") != 0) {
			builder.setIcon(args.getInt("iconRes"));
		}
		return builder.create();
	}
}
