/*
 * Keeps one geofence per restaurant id in the app preferences, as a JSON string under "geofence_"
 * plus the id. Saving overwrites it, getGeofence parses it back, and removing writes an empty
 * string, which reads back as no geofence.
 */
package core.lib.app.data.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.PrefsHolder;

/**
 * The geofences scheduled by push s2315: one per restaurant, with the message to show when the
 * user comes within the radius (metres) of the restaurant.
 */
public class GeofenceStore {

    /**
     * A stored geofence.
     */
    public static class Geofence {
        public int notificationId;
        public String message;
        public String couponCode;
        public float radius;
    }

    private final Context context;

    public GeofenceStore(Context context) {
        this.context = context;
    }

    /**
     * Replaces the restaurant's geofence.
     */
    public void saveGeofence(int notificationId, int restaurantId, String message, String couponCode, float radius) {
        try {
            JSONObject json = new JSONObject();
            json.put("notificationId", notificationId);
            json.put("message", message);
            json.put("couponCode", couponCode);
            // JSONObject.put throws JSONException for a NaN or infinite double, and that is
            // rethrown here as IllegalStateException.
            json.put("radius", (double) radius);
            // The key depends only on the restaurant id, so a second save for the same restaurant
            // replaces the first, notification id included.
            PrefsHolder.getInstance(context).setString(key(restaurantId), json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The restaurant's geofence, or null when none is stored.
     */
    public Geofence getGeofence(int restaurantId) {
        String stored = PrefsHolder.getInstance(context).getString(key(restaurantId));
        // Null covers a key never written, and empty covers one cleared by removeGeofence.
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Geofence geofence = new Geofence();
            geofence.notificationId = json.optInt("notificationId");
            geofence.message = json.optString("message", null);
            // put with a null value leaves the key out, so a coupon code saved as null reads back
            // as null through this fallback rather than as text.
            geofence.couponCode = json.optString("couponCode", null);
            // A missing or unreadable radius gives NaN from optDouble.
            geofence.radius = (float) json.optDouble("radius");
            return geofence;
        } catch (JSONException e) {
            // A value that no longer parses counts as no geofence instead of failing the caller.
            return null;
        }
    }

    public void removeGeofence(int restaurantId) {
        PrefsHolder.getInstance(context).setString(key(restaurantId), "");
    }

    private static String key(int restaurantId) {
        return "geofence_" + restaurantId;
    }
}
