/*
 * Runs LocationTask with a fixed device position against the stub maps API. The callback must hear
 * about the change. The settings must then record a GPS location with the city and street that
 * came back from reverse geocoding.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.elvania.and.resto.and.ui.LocationDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.AppSettings;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void theDevicePositionIsSavedWithItsAddress() throws Exception {
        // A real, set-up Activity hosts the task, as the app's screens do.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.initialize(activity);
        // The coordinates lie in the Springfield data that the stub maps API returns.
        Location location = new Location("gps");
        location.setLatitude(39.7990);
        location.setLongitude(-89.6440);
        // A one-element array lets the anonymous callback set a flag despite the effectively-final
        // rule.
        final boolean[] told = {false};
        LocationDialogFragment.Callback callback = new LocationDialogFragment.Callback() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onLocationChanged() {
                told[0] = true;
            }
        };
        // get() waits for the background work; the callback runs only after the main looper is
        // idled on the next line.
        new LocationTask(activity, null, null, true, location, callback, null, null, false).execute().get();
        // Runs the main-thread work queued by the task, including the callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        assertTrue(AppSettings.getInstance(activity).isGpsLocation());
        assertEquals("Springfield", AppSettings.getInstance(activity).getCity());
        // startsWith allows for more text after the street in the stored value.
        assertTrue(AppSettings.getInstance(activity).getStreet().startsWith("12 Main Street"));
    }
}
