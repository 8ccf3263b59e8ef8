/*
 * Sets the user's store credit on an order, keeps the in-memory Order's total and credit
 * consistent, and writes both to the database row with the same id.
 */
package base.common.app.data.service;

import android.content.Context;

import app.database.DatabaseProvider;
import app.model.Order;
import app.util.AppUtil;

/**
 * Puts the user's store credit on an order, or takes it off.
 */
public class DiscountHelper {

    private final Context context;

    public DiscountHelper(Context context) {
        this.context = context;
    }

    /**
     * Replaces the credit on the order with creditAmount (0 takes it off), never more than the
     * order's total before credit. The order's total and credit, object and row, then match.
     */
    public void applyDiscount(Order order, float creditAmount) {
        // Adding back the credit already applied restores the pre-credit total, so applying the
        // same amount twice does not subtract it twice.
        float totalBeforeCredit = order.getTotalAmount() + order.getCreditApplied();
        // Clamped to the range 0 to totalBeforeCredit: with total 20 and credit 5 (25 before
        // credit), asking for 30 applies 25, asking for -3 applies 0.
        float credit = AppUtil.formatFloat(Math.max(0, Math.min(creditAmount, totalBeforeCredit)));
        order.setCreditApplied(credit);
        // Continuing that example: 25 minus 25 leaves a total of 0, and both values pass through
        // AppUtil.formatFloat.
        order.setTotalAmount(AppUtil.formatFloat(totalBeforeCredit - credit));
        // The row is updated from the order object's new values, so the object and the row hold
        // the same credit and total.
        DatabaseProvider.getContainer(context).getFacilityDao().updateCredit(order.getId(), order.getCreditApplied(), order.getTotalAmount());
    }
}
