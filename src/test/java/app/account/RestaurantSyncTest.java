/*
 * Checks that master config and per-restaurant config are both fetched and stored under different
 * keys. Master values sit under the brand id with outlet 0 and restaurant 0. Restaurant values sit
 * under the brand id, the outlet id and the restaurant id.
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

import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class RestaurantSyncTest {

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
    public void theMasterAndRestaurantConfigAreStored() {
        RestaurantSync sync = new RestaurantSync(context);
        // Brand and outlet ids are read from AppPrefs, which the setup has already initialized.
        int brandId = AppPrefs.getInstance(context).getBrandId();
        int outletId = AppPrefs.getInstance(context).getOutletId();

        sync.syncMasterConfig();
        // Restaurant 1's config is refreshed after the master sync, so its values are then found
        // with restaurant id 1.
        sync.refreshRestaurantData(1, false);

        assertEquals("dinehub-maps-key", sync.getConfigValue(brandId, 0, 0, "MASTERAPP_CONFIG_GCM_SERVER_API_KEY"));
        assertEquals("Y", sync.getConfigValue(brandId, outletId, 1, "SHOW_HEAD_COUNT"));
    }
}
