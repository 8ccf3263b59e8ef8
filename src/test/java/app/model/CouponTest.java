/*
 * Checks that a Coupon put into an Intent extra survives being written to a Parcel and read back.
 * Every field the coupon screens use must keep its value across that round trip.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void selectedCouponSurvivesTheIntent() {
        Coupon coupon = new Coupon();
        coupon.setCouponId(21);
        coupon.setCouponCode("SAVE15");
        coupon.setDiscountType("P");
        coupon.setDiscountValue(15f);
        coupon.setMaxDiscount(10f);
        coupon.setUserType("C");
        coupon.setExpiryTime(1700000000000L);
        coupon.setRestaurantId(5);

        // The extra key isSelectedCoupon is the one the copy is read back with below.
        Intent intent = new Intent().putExtra("isSelectedCoupon", coupon);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent into a Parcel and reading it back makes Coupon's own Parcelable
        // code run, as happens when the Intent leaves the process.
        intent.writeToParcel(parcel, 0);
        // The position is reset to 0 so that reading starts where writing began.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The new Intent already holds its data, so the parcel can be recycled here.
        parcel.recycle();
        // Without this class loader, the extras bundle cannot rebuild a Coupon when
        // getParcelableExtra unpacks it.
        received.setExtrasClassLoader(Coupon.class.getClassLoader());
        Coupon copy = received.getParcelableExtra("isSelectedCoupon");

        assertEquals(21, copy.getCouponId());
        assertEquals("SAVE15", copy.getCouponCode());
        assertEquals("P", copy.getDiscountType());
        assertEquals(15f, copy.getDiscountValue(), 0f);
        assertEquals(10f, copy.getMaxDiscount(), 0f);
        assertEquals("C", copy.getUserType());
        // The long expiry time must come back whole, without truncation to an int.
        assertEquals(1700000000000L, copy.getExpiryTime());
        assertEquals(5, copy.getRestaurantId());
    }
}
