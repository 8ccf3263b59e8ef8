/*
 * Robolectric tests of CouponService against a stub server and a fresh database. Setup initialises
 * the prefs, selects restaurant 1 and fetches its payment settings before any coupon call. Tests
 * that use findCoupon call getCoupons first. Orders are added to the database first so that
 * applyCoupon can update them and OrderManager can read them back by id.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.exception.AppException;
import app.model.Coupon;
import app.model.Order;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * Coupons: the list from the server, the local checks against an order, putting one on the order
 * and taking it off, the server's answer to a typed code, and the push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void atLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
        new RestaurantSettingsService(context).getPaymentSettingsList(0);
    }

    /**
     * A takeaway ("T") order at restaurant 1, stored so its id is set from the database.
     */
    private Order takeawayOrder(float subtotal) {
        Order order = new Order();
        order.setRestaurantId(1);
        order.setOrderType("T");
        order.setSubtotal(subtotal);
        order.setId(DatabaseProvider.getContainer(context).getFacilityDao().addOrder(order));
        return order;
    }

    /**
     * Reduces the coupons to their codes so that a whole list can be compared as one string.
     */
    private static ArrayList<String> codes(ArrayList<Coupon> coupons) {
        ArrayList<String> codes = new ArrayList<String>();
        for (Coupon coupon : coupons) {
            codes.add(coupon.getCouponCode());
        }
        return codes;
    }

    @Test
    public void aListedCouponIsAppliedToTheOrderAndTakenOffAgain() {
        CouponService service = new CouponService(context);
        // Only the restaurant's usable listed coupons (and those for every restaurant) come back.
        assertEquals("[WELCOME5, FREEDEL, CASH5]", codes(service.getCoupons(null, "N", "Y")).toString());

        Order order = takeawayOrder(80);
        // The lower-case "welcome5" still finds WELCOME5.
        Coupon coupon = service.findCoupon("welcome5");
        // Null from validateCoupon means the coupon fits the order; otherwise it returns the
        // message to show.
        assertNull(service.validateCoupon(coupon, order));
        service.applyCoupon(coupon, order);

        Order stored = new OrderManager(context).findOrder(order.getId(), null, -1, false, 0);
        // On a subtotal of 80 the coupon takes 5 off, and the stored order keeps coupon id 801 and
        // its code.
        assertEquals(5f, stored.getDiscountAmount(), 0.001f);
        assertEquals(801, stored.getCouponId());
        assertEquals("WELCOME5", stored.getCouponCode());
        assertEquals(801, service.getAppliedCouponId());

        // A null coupon takes it off again: discount, coupon id and the service's applied id all
        // return to 0.
        service.applyCoupon(null, stored);
        stored = new OrderManager(context).findOrder(order.getId(), null, -1, false, 0);
        assertEquals(0f, stored.getDiscountAmount(), 0.001f);
        assertEquals(0, stored.getCouponId());
        assertEquals(0, service.getAppliedCouponId());
    }

    /** A locale that writes a decimal comma still stores the discount. */
    @Test
    @Config(qualifiers = "de")
    public void aCouponIsAppliedUnderADecimalCommaLocale() {
        CouponService service = new CouponService(context);
        service.getCoupons(null, "N", "Y");
        Order order = takeawayOrder(80);
        // The discount must still read back as 5 when the locale writes 5,00.
        service.applyCoupon(service.findCoupon("WELCOME5"), order);
        assertEquals(5f, new OrderManager(context).findOrder(order.getId(), null, -1, false, 0).getDiscountAmount(), 0.001f);
    }

    @Test
    public void couponsThatDoNotFitTheOrderAreRefused() {
        CouponService service = new CouponService(context);
        // Loaded with flags other than those in the first test; FREEDEL, OLDNEWS, WELCOME5 and
        // CASH5 must all be found in this list.
        service.getCoupons(null, "Y", "N");
        Order order = takeawayOrder(30);

        // The refusals are: a delivery-only coupon on a takeaway order, an expired coupon, and a
        // coupon moved to restaurant 2.
        assertEquals("This coupon is valid on delivery orders only.", service.getIneligibleReason(service.findCoupon("FREEDEL"), order));
        assertEquals("This coupon has expired.", service.getIneligibleReason(service.findCoupon("OLDNEWS"), order));
        Coupon elsewhere = service.findCoupon("WELCOME5");
        // Changing only the restaurant id on the coupon is enough to make it foreign.
        elsewhere.setRestaurantId(2);
        assertEquals("This coupon is not valid at this restaurant.", service.getIneligibleReason(elsewhere, order));
        // A coupon for registered users needs a login.
        assertEquals("Please login to use this coupon.", service.validateCoupon(service.findCoupon("CASH5"), order));
        // A cashback coupon takes nothing off the order itself.
        assertEquals(0f, service.calculateDiscount(service.findCoupon("CASH5"), order), 0.001f);
    }

    @Test
    public void aTypedCodeIsCheckedByTheServer() {
        CouponService service = new CouponService(context);
        // A typed code goes to the server; the lower-case "like10" comes back as coupon 803.
        assertEquals(803, service.fetchCouponByCode("like10", null).getCouponId());
        try {
            // The server's refusal arrives as an AppException that carries its message.
            service.fetchCouponByCode("OLDNEWS", null);
            fail();
        } catch (AppException e) {
            assertEquals("This coupon has expired.", e.getMessage());
        }
    }

    @Test
    public void couponNotificationsOpenTheRestaurantThroughTheSplash() {
        // The coupon notification is read back under id 1003, and the scheduled one under the id
        // 77 passed to it.
        new CouponService(context).showCouponNotification(context, "801", 1, false, "Offers", null);
        new CouponService(context).showSchedulerNotification(context, 1, "Lunch special use for WELCOME5 coupon.", "Luigi's", true, 77, null, null);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification's content intent is unwrapped to check the extras it will deliver.
        Intent coupon = shadowOf(shadowOf(manager).getNotification(1003).contentIntent).getSavedIntent();
        assertEquals(1003, coupon.getIntExtra("notificationId", 0));
        assertEquals(1, coupon.getIntExtra("restaurantId", 0));
        Intent scheduled = shadowOf(shadowOf(manager).getNotification(77).contentIntent).getSavedIntent();
        // The scheduled notification is posted as 77, but its intent carries 1007 as
        // notificationId, and hasCoupon true sets the coupon-link flag.
        assertEquals(1007, scheduled.getIntExtra("notificationId", 0));
        assertTrue(scheduled.getBooleanExtra("isCouponLink", false));
    }
}
