/*
 * Builds and shows AlertDialogs, turning each button press or cancel into one boolean answer that
 * is delivered to an arbitrary callback object by reflection. The constructors fix the callback,
 * cancelability and phone-link behaviour once. show builds the dialog and may turn the message's
 * last parenthesised text into a tappable link. deliverAnswer looks up the matching answer method
 * on the callback at the moment of the answer. A null callback, or one with no matching method,
 * gets no answer.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Message and yes/no dialogs. The answer (true for the positive button, false for the negative
 * one or a cancel) goes to the callback given to the constructor, through whichever of the answer
 * methods its class implements (the screens name this method differently, see ANSWER_METHODS).
 */
public class DialogHelper {

	/** The boolean answer methods of the screens, in the order they are looked for. */
	private static final String[] ANSWER_METHODS = {
			"onDialogClosed", "onDialogResult", "onConfirmResult", "onDialogConfirmed", "onDeleteDialogResult",
			"onLoginResult", "onResult", "onLoadingChanged", "onDialogDismissed", "handleLogoutConfirm",
			"onExitConfirmed", "onTimeChanged"};

	/**
	 * May be any object. It is only reached through deliverAnswer, so a class without a matching
	 * public method is passed over without an error.
	 */
	private final Object callback;
	private final TextCallback phoneCallback;
	private final boolean cancelable;
	private final boolean linkPhone;

	public DialogHelper() {
		this(null);
	}

	public DialogHelper(Object callback) {
		this(callback, false);
	}

	public DialogHelper(Object callback, boolean cancelable) {
		this(callback, null, cancelable, false);
	}

	/**
	 * With linkPhone, the last text in parentheses in the message (the restaurant's phone) is a
	 * link that hands that text to phoneCallback.
	 */
	public DialogHelper(Object callback, TextCallback phoneCallback, boolean cancelable, boolean linkPhone) {
		this.callback = callback;
		this.phoneCallback = phoneCallback;
		this.cancelable = cancelable;
		this.linkPhone = linkPhone;
	}

	/**
	 * Shows the message with a positive and, when not null, a negative button.
	 */
	public void show(Activity activity, String message, String positive, String negative) {
		// No dialog is built for a finishing activity, so no answer is ever delivered in that
		// case.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(linkPhone ? linkPhone(message) : message)
				.setCancelable(cancelable)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deliverAnswer(callback, true);
					}
				});
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deliverAnswer(callback, false);
				}
			});
		}
		// Back or an outside touch cancels only when cancelable is true. It then counts as a no,
		// the same as the negative button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				deliverAnswer(callback, false);
			}
		});
		// The movement method is set on the message view after show, once the dialog has created
		// that view. Without it the span is drawn but taps do nothing.
		AlertDialog dialog = builder.show();
		if (linkPhone) {
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			if (messageView != null) {
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Shows the message with an OK button.
	 */
	public void showMessage(Activity activity, String message) {
		if (activity == null) {
			return;
		}
		show(activity, message, activity.getString(android.R.string.ok), null);
	}

	private CharSequence linkPhone(String message) {
		// Example: for "Closed (xyz)", end is the last ')' and start is the '(' before it, so the
		// span covers "xyz". With no such pair, or with empty parentheses (end - start < 2), the
		// message stays plain.
		int end = message.lastIndexOf(')');
		int start = end < 0 ? -1 : message.lastIndexOf('(', end);
		if (start < 0 || end - start < 2) {
			return message;
		}
		// The callback gets the trimmed text, while the span covers the untrimmed range inside the
		// parentheses.
		final String phone = message.substring(start + 1, end).trim();
		SpannableString text = new SpannableString(message);
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (phoneCallback != null) {
					phoneCallback.onText(phone);
				}
			}
		}, start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/**
	 * Hands the answer to the first of ANSWER_METHODS(boolean) that the callback's class itself
	 * implements; the interfaces' no-op defaults do not count.
	 */
	static void deliverAnswer(Object callback, boolean answer) {
		if (callback == null) {
			return;
		}
		// The order of ANSWER_METHODS decides which method wins when a class has several. At most
		// one is called per answer.
		for (String name : ANSWER_METHODS) {
			Method method;
			try {
				// getMethod finds only public methods, inherited ones included, so a private or
				// package-private answer method is never called.
				method = callback.getClass().getMethod(name, boolean.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			// A method whose declaring class is an interface is a default the class did not
			// override, so it is skipped and the search goes on.
			if (method.getDeclaringClass().isInterface()) {
				continue;
			}
			try {
				method.setAccessible(true);
				method.invoke(callback, answer);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// An unchecked exception thrown by the answer method reaches the caller unwrapped;
				// a checked one is wrapped in a RuntimeException.
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
	}
}
