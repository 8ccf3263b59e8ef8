package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.account.AppSettings;
import app.account.RestaurantOrders;
import app.database.FreshDatabase;
import app.model.MenuItem2;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * The menu of a restaurant chosen in the restaurant selection: its banners and its More tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuListActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void runTasksOnDemand() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        AppPrefs.initialize(app);
    }

    private void settle() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses Luigi's Trattoria as the restaurant selection does, and opens the menu it loads. */
    private MenuListActivity openLuigis() {
        Activity selection = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem2 luigis = new MenuItem2();
        luigis.setId(1);
        luigis.setOrgId(2);
        luigis.setName("Luigi's Trattoria");
        new OrderLoadTask(selection, false, luigis, true, null).execute();
        settle();
        Intent next = shadowOf(selection).getNextStartedActivity();
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class, next).setup().get();
        settle();
        return menu;
    }

    private static String text(LinearLayout strip, int index) {
        return ((TextView) strip.getChildAt(index)).getText().toString();
    }

    /** J64: the test-mode notice and the server's banners show above the menu; a sync refreshes them. */
    @Test
    public void bannersShowAboveTheMenuAndASyncRefreshesThem() {
        new AppSettings(app).setTestFlag("Y");
        MenuListActivity menu = openLuigis();
        LinearLayout banners = menu.findViewById(R.id.layoutBanners);
        assertEquals(2, banners.getChildCount());
        assertEquals("Coming Soon !!!\nApp is running in test mode and not ready to take real orders.", text(banners, 0));
        assertEquals("Pizza Tuesday\nTwo pizzas for the price of one every Tuesday.", text(banners, 1));

        server.server.backend().table("banners").get(0).put("title", "Pasta Wednesday");
        new RestaurantOrders(app).syncBanners();
        settle();
        assertEquals("Pasta Wednesday\nTwo pizzas for the price of one every Tuesday.", text(banners, 1));
    }
}
