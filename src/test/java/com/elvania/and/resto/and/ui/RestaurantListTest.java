/*
 * Tests the restaurant selection list's filtering, favourites and upgrade prompt against
 * restaurants synced from the stub server. Before each test the preferences holder is initialized,
 * saved filters are cleared and restaurants are fetched. Every test therefore opens the screen
 * with the same two restaurants and no filter. Unlike the other selection tests, this class drains
 * only the main looper through settle(), and it reads the list's names through listed(), which
 * settles first.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.account.MenuSyncManager;
import app.account.RestaurantSync;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;
import com.imenu4u.us.masterapp.R;

/**
 * The restaurant selection's lists: filtering by order type and cuisine, the favourites tab, and
 * the update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantListTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void restaurantsSynced() {
        AppPrefs.initialize(app);
        // The preferences holder outlives each test's application, so filters saved earlier stay.
        new AppSettings(app).saveFilters(null, null);
        // Downloads the restaurants into the fresh database before any screen opens, so the list
        // has rows to show.
        new MenuSyncManager(app).fetchItemsFromServer(null, 0);
    }

    private RestaurantSelectionActivity open() {
        // The screen is not settled here; callers read it through listed(), which settles first.
        return Robolectric.buildActivity(RestaurantSelectionActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by one second and runs whatever falls due, covering delayed
     * posts as well as queued ones.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Settles first so pending list updates are applied, then collects each item's name entry in
     * adapter order; an empty adapter gives an empty list.
     */
    private static List<String> listed(RestaurantSelectionActivity activity) {
        settle();
        ListView list = activity.findViewById(R.id.listViewRestaurants);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        }
        return names;
    }

    @Test
    public void theFilterDrawerNarrowsTheListByOrderTypeAndCuisine() {
        RestaurantSelectionActivity activity = open();
        assertEquals(Arrays.asList("Luigi's Trattoria", "Saffron House"), listed(activity));

        // Opens the filter drawer, then checks the delivery order type, which leaves only the
        // first restaurant.
        activity.findViewById(R.id.layout_filter_group).performClick();
        activity.findViewById(R.id.rbDeliveryType).performClick();
        assertEquals(Arrays.asList("Luigi's Trattoria"), listed(activity));

        // Tapping the checked order type again clears it.
        activity.findViewById(R.id.rbDeliveryType).performClick();
        assertEquals(Arrays.asList("Luigi's Trattoria", "Saffron House"), listed(activity));

        ((TextView) activity.findViewById(R.id.editTextSearchCusine)).setText("ind");
        // After typing ind into the cuisine search only one row, Indian, is left; checking it and
        // pressing Apply keeps only restaurant 2.
        ListView cuisines = activity.findViewById(R.id.listviewFilters);
        assertEquals(1, cuisines.getAdapter().getCount());
        // getView builds the row just as the adapter would display it, so clicking it runs the
        // row's own click handling.
        CheckedTextView indian = (CheckedTextView) cuisines.getAdapter().getView(0, null, cuisines);
        assertEquals("Indian", indian.getText().toString());
        indian.performClick();
        activity.onClickOfApplyFilterButton(null);
        assertEquals(Arrays.asList("Saffron House"), listed(activity));

        // Clear removes the cuisine filter and both restaurants return.
        activity.onClickOfClearFilterButton(null);
        assertEquals(Arrays.asList("Luigi's Trattoria", "Saffron House"), listed(activity));
    }

    @Test
    public void aRestaurantMarkedFavouriteShowsOnTheFavouritesTab() {
        RestaurantSelectionActivity activity = open();
        settle();
        ListView list = activity.findViewById(R.id.listViewRestaurants);
        // The long-click listener is called directly on position 1 with a null view to mark that
        // restaurant as a favourite.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);

        activity.bottomNavigation.setSelectedItemId(R.id.bottomNavigationFavourite);
        // A favourite's name carries a trailing star, U+2605.
        assertEquals(Arrays.asList("Saffron House \u2605"), listed(activity));

        // Unmarking it on the favourites tab takes it off at once.
        list = activity.findViewById(R.id.listViewRestaurants);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(new ArrayList<String>(), listed(activity));
        // With no favourites left, the list's empty view is shown.
        assertTrue(list.getEmptyView().isShown());

        // Logging in with Saffron House selected brings back no favourite.
        new AppSettings(app).saveRestaurantId(2);
        server.signIn();
        activity = open();
        activity.bottomNavigation.setSelectedItemId(R.id.bottomNavigationFavourite);
        assertEquals(new ArrayList<String>(), listed(activity));
    }

    @Test
    public void theUpdatePromptOpensTheUpgradeLink() {
        // Every backend restaurant gets forceUpgradeVersionCode 2, then restaurants and the master
        // config are synced again so the new value is stored before the screen opens.
        for (Map<String, String> restaurant : server.server.backend().table("restaurants")) {
            restaurant.put("forceUpgradeVersionCode", "2");
        }
        new MenuSyncManager(app).fetchItemsFromServer(null, 0);
        new RestaurantSync(app).syncMasterConfig();
        RestaurantSelectionActivity activity = open();
        // The prompt is already open once setup() returns; its positive button starts a view of
        // the upgrade link, whose data string is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("https://dinehub.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
