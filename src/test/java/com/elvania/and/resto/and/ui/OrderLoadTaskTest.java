/*
 * Runs OrderLoadTask for a restaurant item and a picked coupon on a plain host activity, then
 * checks what it leaves behind. It expects the saved restaurant id, three price labels of type
 * "N", the coupon findable by its id, and MenuListActivity as the next started activity. get()
 * blocks until the task's background part is done, and idling the main looper runs the rest before
 * the started intent is read.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.AppSettings;
import app.account.CouponService;
import app.account.PriceLabelRepo;
import app.database.FreshDatabase;
import app.model.Coupon;
import app.model.MenuItem2;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * Choosing a restaurant in the restaurant selection loads it and opens its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLoadTaskTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void theChosenRestaurantIsLoadedAndItsMenuOpens() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppPrefs is initialized with the host activity before the task runs.
        AppPrefs.initialize(activity);
        MenuItem2 luigis = new MenuItem2();
        luigis.setId(1);
        luigis.setOrgId(2);
        luigis.setName("Luigi's Trattoria");
        Coupon picked = new Coupon();
        picked.setCouponId(801);
        picked.setCouponCode("WELCOME10");

        new OrderLoadTask(activity, false, luigis, true, picked).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AppSettings.getInstance(activity).getRestaurantId());
        assertEquals(3, new PriceLabelRepo(activity).getByType("N").size());
        assertEquals("WELCOME10", new CouponService(activity).findCoupon(801).getCouponCode());
        assertEquals(MenuListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
