/*
 * Checks that RestaurantOrders.syncBanners downloads the banners for the restaurant saved in
 * AppSettings and stores them in the database's order store. The setup saves restaurant 1 before
 * the sync, and afterwards an entry with id 71 must exist.
 */
package app.account;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class RestaurantOrdersTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void atLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
    }

    @Test
    public void theRestaurantsBannersAreStored() {
        new RestaurantOrders(context).syncBanners();

        assertTrue(DatabaseProvider.getContainer(context).getOrderStore().exists(71));
    }
}
