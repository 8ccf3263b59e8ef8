/*
 * Holds the benefits listener interface. The class itself cannot be instantiated.
 */
package com.elvania.and.resto.and.ui;

/**
 * Events of the benefits step (coupons, loyalty points, credit).
 */
public final class BenefitEvents {

	private BenefitEvents() {
	}

	/**
	 * The default is empty, so implementers override only what they need.
	 */
	public interface BenefitListener {

		/** Credit of the given amount was applied (true) or removed (false). */
		default void onCreditApplied(float amount, boolean applied) {
		}
	}
}
