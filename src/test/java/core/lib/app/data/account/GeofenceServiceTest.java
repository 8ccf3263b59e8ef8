/*
 * Checks under Robolectric that a geofence saved through GeofenceStore is posted as a notification
 * with a coupon-link tap intent once GeofenceService receives an entering proximity alert for its
 * restaurant, and that the geofence is then gone from the store.
 */
package core.lib.app.data.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.FreshDatabase;
import app.session.AppPrefs;

/**
 * A geofence from push s2315: when the device comes near the restaurant its message is shown
 * once, then the geofence is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void enteringTheFenceShowsTheStoredMessageOnce() {
        AppPrefs.initialize(context);
        new GeofenceStore(context).saveGeofence(55, 1, "Lunch special", "WELCOME10", 200f);

        // restoId 1 matches the second argument given to saveGeofence, and KEY_PROXIMITY_ENTERING
        // set to true is the extra Android's proximity alerts carry when the device enters the
        // area.
        Intent entered = new Intent(context, GeofenceService.class).putExtra("restoId", 1)
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        Robolectric.buildService(GeofenceService.class, entered).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 55, the first value passed to saveGeofence.
        Notification notification = shadowOf(manager).getNotification(55);
        // The expected text joins the stored message and the coupon code: "Lunch special" + " use
        // for " + "WELCOME10" + " coupon.".
        assertEquals("Lunch special use for WELCOME10 coupon.", shadowOf(notification).getContentText().toString());
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("isCouponLink", false));
        assertNull(new GeofenceStore(context).getGeofence(1));
    }
}
