/*
 * Tests checkout's time step with one menu item in the cart and the app's clock shifted to a
 * Wednesday at 10:00. Continuing with today must show the refusal message in a dialog. Picking the
 * second date in the list must move on to the tip step and store a Thursday time at 11:00 or
 * later. open builds FinalizeOrderActivity and settles background work, and click presses a view
 * and settles. chooseThursday lays out the date list so its view holders exist before one is
 * tapped. The same screen must also show no slot as picked when the stored time falls between
 * slots.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.account.MenuRepo;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.util.DateUtils;
import com.imenu4u.us.masterapp.R;

/**
 * The time step of a pizza's checkout at Luigi's, on a Wednesday at 10:00 by the server's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalizeOrderActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();
    private FinalizeOrderActivity checkout;

    @Before
    public void aPizzaInTheCart() {
        server.signIn();
        server.openLuigis();
        Calendar wednesday = Calendar.getInstance();
        // The date is moved a week ahead before the weekday is set, so the Wednesday chosen lies
        // in a later week, not in the current one.
        wednesday.add(Calendar.DATE, 7);
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        wednesday.set(Calendar.HOUR_OF_DAY, 10);
        wednesday.set(Calendar.MINUTE, 0);
        // serverTimeOffset stores the gap between that Wednesday at 10:00 and the real clock. It
        // is written with commit, so the value is on disk before any screen reads it.
        app.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE).edit()
                .putLong("serverTimeOffset", wednesday.getTimeInMillis() - System.currentTimeMillis()).commit();
        // Menu item 501 is looked up at the shifted current time and added once, giving the
        // checkout a one-line cart.
        new OrderItemService(app).addItem(new MenuRepo(app).getMenu(501, DateUtils.getCurrentDate(app).getTime()), "T", 1);
    }

    private void open() {
        checkout = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
        background.settle();
    }

    private void click(int id) {
        checkout.findViewById(id).performClick();
        background.settle();
    }

    /** Luigi's takes orders for later days only: Thursday's first slot is taken. */
    private void chooseThursday() {
        RecyclerView dates = checkout.findViewById(R.id.futureDateRecyclerView);
        // A RecyclerView creates no view holders until it is measured and laid out. The fixed 1080
        // by 200 size lets findViewHolderForAdapterPosition(1) find the second date.
        dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dates.layout(0, 0, 1080, 200);
        // Position 1 is the second date in the list; the method's comment calls it Thursday.
        dates.findViewHolderForAdapterPosition(1).itemView.performClick();
        background.settle();
        click(R.id.btnTimeContinue);
    }

    /** J33: today is refused; a slot on the next day is kept for the order and the tip step follows. */
    @Test
    public void theChosenSlotIsKeptForTheOrder() {
        open();
        assertTrue(checkout.currentFragment instanceof TimeSelectorFragment);
        // No date has been picked yet, so continuing uses today, and the dialog text must be the
        // string for today's orders being off.
        click(R.id.btnTimeContinue);
        assertEquals(app.getString(R.string.lblTodaysOrderFlagOFF),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        chooseThursday();

        assertTrue(checkout.currentFragment instanceof TipFragment);
        Calendar chosen = DateUtils.getCalendar(app, new OrderManager(app).getExpectedDeliveryTime());
        assertEquals(Calendar.THURSDAY, chosen.get(Calendar.DAY_OF_WEEK));
        assertTrue(chosen.get(Calendar.HOUR_OF_DAY) >= 11);

        // A kept time that is no slot of the day leaves every slot unpicked.
        new OrderManager(app).setSelectedTimeSlot(chosen.getTimeInMillis() + 7 * 60_000L);
        click(R.id.txtViewSelectTime);
        assertEquals(-1, ((TimeSelectorFragment) checkout.currentFragment).selectedPosition);
    }
}
