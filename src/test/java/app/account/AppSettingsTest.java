/*
 * Robolectric tests that values written through AppSettings are read back through other readers:
 * AppSettings.getInstance, AppSettings.getPrefs, AppPrefs and AppUtil. So writer and readers must
 * agree on where each value is kept. Each test starts from the rows AppPrefs.initialize creates.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import app.session.AppPrefs;
import app.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void firstStart() {
        // The splash creates the session rows on first start.
        AppPrefs.initialize(context);
    }

    @Test
    public void loginValuesSavedUnderOtherNamesAreReadBackByTheScreens() {
        AppSettings settings = new AppSettings(context);
        settings.saveLogin(41, "ann@example.com", "first", "N");
        settings.saveGcmRegId("push-token-1");
        // Saved after the login, this password replaces "first" given to saveLogin.
        settings.saveLoginPassword("second");

        assertEquals(41, AppSettings.getInstance(context).getPersonId());
        assertEquals("push-token-1", AppSettings.getInstance(context).getGcmKey());
        assertEquals("second", AppPrefs.getUserPrefs(context).getPassword());
        // After a login, the user state reads 1.
        assertEquals(1, AppUtil.getUserState(context));
    }

    @Test
    public void theSelectedRestaurantIsReadBackAfterEachSave() {
        AppSettings settings = new AppSettings(context);
        // Brand 2 and outlet 37 set here must survive the later restaurant save.
        settings.saveOrganizationFacility(2, 37, "orderportal.example");
        settings.saveRestaurantId(12);
        assertEquals(12, AppPrefs.getInstance(context).getRestaurantId());
        assertEquals(2, AppPrefs.getInstance(context).getBrandId());
        assertEquals(37, AppSettings.getPrefs(context).getOutletId());

        // Zero is stored as given, not skipped, so the selected restaurant can be cleared.
        settings.saveRestaurantId(0);
        assertEquals(0, AppPrefs.getInstance(context).getRestaurantId());
    }

    @Test
    public void filtersAreKeptAsJsonAndReadBackSorted() {
        AppSettings settings = new AppSettings(context);
        // Input order does not matter: "Thai" and "Indian" go in, and the cuisine filters come
        // back as "Indian", "Thai".
        settings.saveFilters(new HashSet<>(Arrays.asList("T")), new TreeSet<>(Arrays.asList("Thai", "Indian")));
        assertEquals(Arrays.asList("Indian", "Thai"), new ArrayList<>(settings.getCuisineFilters()));
        assertTrue(settings.hasFilters());

        // Null sets clear both filter kinds, so hasFilters turns false.
        settings.saveFilters(null, null);
        assertFalse(settings.hasFilters());
    }
}
