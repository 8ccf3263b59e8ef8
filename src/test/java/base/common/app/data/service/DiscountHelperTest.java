/*
 * Checks DiscountHelper.applyDiscount against an order stored in a fresh database. Credit is taken
 * off the order's total, capped at what the order costs, and written both to the order object and
 * to its row. Applying 0 removes the credit again.
 */
package base.common.app.data.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.Order;

@RunWith(RobolectricTestRunner.class)
public class DiscountHelperTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the order back from its row, so the assertions see what was saved and not just the
     * object in memory.
     */
    private Order stored(int id) {
        return DatabaseProvider.getContainer(context).getFacilityDao().getOrder(id, null, -1, false, 0);
    }

    @Test
    public void creditIsPutOnTheOrderUpToItsTotalAndTakenOffAgain() {
        Order order = new Order();
        order.setTotalAmount(20f);
        // The id from addOrder is set on the order so applyDiscount can update the right row.
        order.setId(DatabaseProvider.getContainer(context).getFacilityDao().addOrder(order));

        new DiscountHelper(context).applyDiscount(order, 12.5f);
        assertEquals(12.5f, stored(order.getId()).getCreditApplied(), 0.001f);
        // 20 minus a credit of 12.5 leaves 7.5 to pay.
        assertEquals(7.5f, stored(order.getId()).getTotalAmount(), 0.001f);

        // More credit than the order costs pays it all.
        new DiscountHelper(context).applyDiscount(order, 30f);
        // The cap is 20, which is the 7.5 still due plus the 12.5 already credited; so the credit
        // applied earlier is included before the new one is capped.
        assertEquals(20f, order.getCreditApplied(), 0.001f);
        assertEquals(0f, order.getTotalAmount(), 0.001f);

        new DiscountHelper(context).applyDiscount(order, 0f);
        // A credit of 0 takes all credit off and puts the total back to 20.
        assertEquals(0f, stored(order.getId()).getCreditApplied(), 0.001f);
        assertEquals(20f, stored(order.getId()).getTotalAmount(), 0.001f);
    }
}
