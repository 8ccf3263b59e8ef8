/*
 * A holder that cannot be instantiated, for the payment listener interface; every event defaults
 * to a no-op, so an implementer overrides only the events it handles.
 */
package com.elvania.and.resto.and.ui;

/**
 * Events of the payment step, handled by the order screen for its payment form.
 */
public final class PaymentEvents {

	private PaymentEvents() {
	}

	public interface PaymentListener {

		/** A gift card was entered: ask whether to attach it, then open its credit dialog. */
		default void onAttachMessageRequested(String giftCardCode) {
		}

		/** The payment form should show the order again. */
		default void onPaymentFormRefresh() {
		}

		/** The gift card's available credit is to be used for the payment. */
		default void onPaymentAmountChanged(String giftCardCode, float availableCredit) {
		}
	}
}
