/*
 * Runs in two modes, chosen by whether the start intent carries the location service's
 * proximity-entering extra. A plain start with a restaurant id reads the stored geofence and the
 * restaurant's coordinates, then registers a proximity alert that never expires. That alert's
 * pending intent restarts this same service with the same id. On the alert's start, the service
 * shows the stored message as a notification, clears the stored geofence and unregisters the
 * alert. Every start stops itself by its own start id.
 */
package core.lib.app.data.account;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.IBinder;

import app.account.CouponService;
import app.account.MenuSyncManager;
import app.model.MenuItem2;
import app.util.AppUtil;

/**
 * Watches the geofence stored for a restaurant (extra "restoId"): it asks the location service
 * for an alert when the device comes within the radius of the restaurant, and when the alert
 * arrives it shows the stored message once and forgets the geofence.
 */
public class GeofenceService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives id 0 instead of a NullPointerException, and every later branch then
        // depends on what is stored under that id.
        int restaurantId = intent != null ? intent.getIntExtra("restoId", 0) : 0;
        GeofenceStore store = new GeofenceStore(this);
        GeofenceStore.Geofence geofence = store.getGeofence(restaurantId);
        MenuItem2 restaurant = new MenuSyncManager(this).getItemById(restaurantId);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The request code is the restaurant id, so each restaurant gets its own pending intent.
        // Building it the same way in both modes lets removeProximityAlert find the one that
        // addProximityAlert registered. The mutable flag lets the location service add the
        // entering extra to the intent it delivers.
        PendingIntent alert = PendingIntent.getService(this, restaurantId,
                new Intent(this, GeofenceService.class).putExtra("restoId", restaurantId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Fine location is needed to add or remove an alert; without it the message is still shown
        // and the geofence still forgotten.
        boolean permitted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (intent != null && intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            // Leaving events (extra false) are ignored, and so is an alert whose geofence was
            // already removed, so the notification appears once.
            if (geofence != null && intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
                boolean hasCoupon = !AppUtil.isBlank(geofence.couponCode);
                // For example, message "Lunch special" with code "WELCOME5" becomes "Lunch special
                // use for WELCOME5 coupon.".
                String message = hasCoupon ? geofence.message + " use for " + geofence.couponCode + " coupon." : geofence.message;
                new CouponService(this).showSchedulerNotification(this, restaurantId, message,
                        restaurant != null ? restaurant.getName() : null, hasCoupon, geofence.notificationId, null, null);
                store.removeGeofence(restaurantId);
                if (permitted) {
                    locationManager.removeProximityAlert(alert);
                }
            }
        } else if (geofence != null && restaurant != null && permitted) {
            // An expiration of -1 keeps the alert until it is removed; the radius is the stored
            // one, in metres.
            locationManager.addProximityAlert(restaurant.getLatitude(), restaurant.getLongitude(), geofence.radius, -1, alert);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
