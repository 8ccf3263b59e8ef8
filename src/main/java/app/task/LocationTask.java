/*
 * Resolves and saves a device location as the user's location, then tells the caller it changed.
 * The background step builds the street from the given address and postal code, and it
 * reverse-geocodes the coordinates only to fill whichever of street and city is still missing. It
 * then saves the GPS flag and the coordinates through AppSettings. The completion step closes the
 * caller's progress dialog when that is still possible and fires the callback. The street and city
 * pass from the lookup to the save through two mutable fields.
 */
package app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;

import com.elvania.and.resto.and.ui.LocationDialogFragment;

import java.util.Map;

import app.account.AppSettings;
import app.async.AsyncLoader;
import app.util.AppUtil;

/**
 * Saves a device location as the user's location: its street and city come from the given
 * address, or else from reverse geocoding the position. Then the progress dialog the caller shows
 * is closed and the callback told that the location changed.
 */
public class LocationTask extends AsyncLoader {

    private final String address;
    private final String city;
    private final boolean gpsLocation;
    private final Location location;
    private final LocationDialogFragment.Callback callback;
    private final String postalCode;
    private final ProgressDialog progressDialog;
    /**
     * street and foundCity are worked out in doInBackground and exist only to carry the lookup
     * result to the save.
     */
    private String street;
    private String foundCity;

    /**
     * address and city may be null, to be looked up; postalCode is added to a given address.
     * gpsLocation records that the location came from the device's position.
     */
    public LocationTask(Activity activity, String address, String city, boolean gpsLocation, Location location,
                        LocationDialogFragment.Callback callback, String postalCode, ProgressDialog progressDialog, boolean showProgress) {
        super(activity, showProgress);
        this.address = address;
        this.city = city;
        this.gpsLocation = gpsLocation;
        this.location = location;
        this.callback = callback;
        this.postalCode = postalCode;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The postal code only joins a given address, with a space between them. Address "12 High
        // St" and postal code "AB1" give "12 High St AB1", while a null address leaves street null
        // so that it is looked up.
        street = address != null ? address + (AppUtil.isBlank(postalCode) ? "" : " " + postalCode) : null;
        foundCity = city;
        // Geocoding runs when either part is missing, and it fills only the missing one, so a
        // given street or city is never overwritten.
        if (street == null || foundCity == null) {
            try {
                // location must not be null even when address and city are both given, because its
                // coordinates are read again for the save below, outside this try.
                Map<String, String> details = AppUtil.reverseGeocodeDetails(appContext, location.getLatitude(), location.getLongitude());
                street = street != null ? street : details.get("formatted_address");
                foundCity = foundCity != null ? foundCity : details.get("addressCity");
            } catch (Exception e) {
                // Without an address the position alone is kept.
            }
        }
        AppSettings settings = new AppSettings(appContext);
        settings.setGpsLocation(gpsLocation);
        // A blank street is saved as "Current location" and a missing city as "", so neither is
        // saved as null.
        settings.saveCoordinates(AppUtil.isBlank(street) ? "Current location" : street, location.getLatitude(), location.getLongitude(),
                foundCity == null ? "" : foundCity);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog is dismissed only while it is still showing and the activity is not
        // finishing, since dismissing the dialog of a finishing activity can fail.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        // The callback runs even when geocoding failed, because the coordinates were saved either
        // way.
        if (callback != null) {
            callback.onLocationChanged();
        }
    }
}
