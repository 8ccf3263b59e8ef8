/*
 * Checks that MenuSyncManager downloads the restaurant list from the rule's server, caches each
 * restaurant's name by id, and copies feature flags into AppPrefs' cached settings. Each test
 * starts from the empty database and fresh preferences that FreshDatabase gives it. AppPrefs is
 * initialized before any manager call.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.database.FreshDatabase;
import app.model.MenuItem2;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MenuSyncManagerTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppPrefs.initialize(context);
    }

    @Test
    public void theRestaurantListComesFromTheServer() {
        MenuSyncManager manager = new MenuSyncManager(context);

        // Called with null and 0, the download must return both restaurants, after which their
        // names come from the cache by id.
        ArrayList<MenuItem2> items = manager.fetchItemsFromServer(null, 0);

        assertEquals(2, items.size());
        assertEquals("Luigi's Trattoria", manager.getNameById(1));
        assertEquals("Saffron House", manager.getNameById(2));
        assertEquals("Y", AppPrefs.cachedSettings(context).getFeaturePaymentGateway());
        assertEquals("N", AppPrefs.cachedSettings(context).getFeatureBuffet());
    }

    @Test
    public void aRestaurantFetchedByItsIdJoinsTheCachedOnes() {
        MenuSyncManager manager = new MenuSyncManager(context);
        // Only restaurant 2 is fetched here. A second fetchItemById for restaurant 1 follows,
        // after which both names resolve and AppSettings holds three configured cuisines.
        manager.fetchItemById(2);

        assertEquals("Luigi's Trattoria", manager.fetchItemById(1).getName());
        assertEquals("Saffron House", manager.getNameById(2));
        assertEquals(3, new AppSettings(context).getConfiguredCuisines().size());
    }
}
