/*
 * Host callbacks for the gift card screens; every method has an empty default body, so a host
 * overrides only the answers it handles.
 */
package com.elvania.and.resto.and.ui;

import app.model.RechargeDeal;

/**
 * Answers of the gift card screens to their host.
 */
public interface MoreActivityCallback {

	/** Recharge the gift card with the deal (null for a custom amount) and amount. */
	default void onRechargeRequested(RechargeDeal deal, String giftCardCode, float amount) {
	}

	/** A recharge deal was picked in the list. */
	default void onRechargeDealSelected(RechargeDeal deal) {
	}

	default void onDismiss() {
	}
}
