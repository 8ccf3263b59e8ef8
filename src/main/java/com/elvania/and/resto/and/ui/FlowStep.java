/*
 * Flow steps a fragment can request; TipFragment's continue button requests BENEFIT.
 */
package com.elvania.and.resto.and.ui;

public enum FlowStep {
    TIMESELECTOR,
    TIP,
    BENEFIT,
    DETAILS,
    GIFTAMEAL,
    SUMMARY,
    PAYMENT
}
