/*
 * Checks OrderDetail's Parcelable code, which carries an order line to the item screen. Scalar
 * fields, the chosen options and each option's per-dish flags must all survive a write and read. A
 * line with no option list must come back with null, not an empty list.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Writes the detail, rewinds to 0 so the read starts at the first byte written, and rebuilds
     * it. The parcel is recycled in the finally block whether or not reading throws.
     */
    private static OrderDetail roundTrip(OrderDetail detail) {
        Parcel parcel = Parcel.obtain();
        try {
            detail.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return OrderDetail.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void lineTravelsToTheItemScreenWithItsChosenOptions() {
        OrderDetail detail = new OrderDetail();
        detail.setId(7);
        detail.setOrderId(3);
        detail.setMenuId(12);
        detail.setQuantity(2);
        detail.setPrice(9.5f);
        detail.setPriceLabel("Large");
        detail.setOrderNote("no onions");
        OptionItem cheese = new OptionItem();
        cheese.setGroupId(4);
        cheese.setName("Cheese");
        cheese.setLabel("Topping");
        cheese.setPrice(1.5f);
        // Two dishes: the option is chosen for the first and not the second.
        cheese.setDishSelections(new ArrayList<Boolean>(Arrays.asList(true, false)));
        ArrayList<OptionItem> options = new ArrayList<OptionItem>();
        options.add(cheese);
        detail.setSelectedOptionItems(options);

        OrderDetail copy = roundTrip(detail);

        assertEquals(7, copy.getId());
        assertEquals(3, copy.getOrderId());
        assertEquals(12, copy.getMenuId());
        assertEquals(2f, copy.getQuantity(), 0f);
        assertEquals(9.5f, copy.getPrice(), 0f);
        assertEquals("Large", copy.getPriceLabel());
        assertEquals("no onions", copy.getOrderNote());
        // The nested option list keeps its length and every option field, down to the per-dish
        // flags.
        assertEquals(1, copy.getSelectedOptionItems().size());
        OptionItem option = copy.getSelectedOptionItems().get(0);
        assertEquals(4, option.getGroupId());
        assertEquals("Cheese", option.getName());
        assertEquals("Topping", option.getLabel());
        assertEquals(1.5f, option.getPrice(), 0f);
        assertEquals(Arrays.asList(true, false), option.getDishSelections());
    }

    @Test
    public void lineWithoutSavedOptionsStaysWithoutThem() {
        // The item screen builds fresh option lists when the line carries none (null).
        assertNull(roundTrip(new OrderDetail()).getSelectedOptionItems());
    }
}
