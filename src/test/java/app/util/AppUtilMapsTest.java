/*
 * Checks AppUtil's geocoding, driving distance and reverse geocoding against the stub maps API
 * that StubServerRule points the settings at.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * The geocoding and directions calls go to the Google web API base of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilMapsTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // AppPrefs is initialized before each test, ahead of the AppUtil calls.
        AppPrefs.initialize(context);
    }

    @Test
    public void addressesAreLocatedAndDistancesMeasured() throws Exception {
        // The result array holds the formatted address first and the latitude as a string second.
        String[] found = AppUtil.geocodeAddress(context, "25 Elm St, Springfield 62702", null);
        assertEquals("25 Elm Street, Springfield, IL 62702, USA", found[0]);
        assertEquals("39.81", found[1]);

        // Both addresses are URL-encoded before the call, since they travel in a request URL.
        float metres = AppUtil.getDrivingDistance(context, URLEncoder.encode("12 Main Street,Springfield,62701", "UTF-8"),
                URLEncoder.encode("25 Elm Street,Springfield,62702", "UTF-8"));
        // The distance is in metres; the 0.5 tolerance absorbs float rounding.
        assertEquals(1223f, metres, 0.5f);

        // The reverse lookup returns a map, and its addressPin entry holds the zip code.
        assertEquals("62701", AppUtil.reverseGeocodeDetails(context, 39.7991, -89.6441).get("addressPin"));
    }
}
