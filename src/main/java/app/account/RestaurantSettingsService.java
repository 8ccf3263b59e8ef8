/*
 * Downloads the restaurants' settings from the server, stores them and their delivery charges
 * through the DAOs, and reads them back. getPaymentSettingsList does the download and storing, and
 * syncRestaurants wraps it for every restaurant under its own flag. callRestaurant and
 * WeekdayMatcher read what it stored. After each download the session's profile is flushed so it
 * picks up the new values.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseProvider;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.PaymentSettings;
import app.model.ResponseRecord;
import app.service.BaseService;
import app.session.AppPrefs;
import app.util.AppUtil;

/**
 * The restaurants' settings (name, address, phone, times, tax, payment): kept locally, downloaded
 * from the server, and the restaurant's phone for a call.
 */
public class RestaurantSettingsService extends BaseService {

    public RestaurantSettingsService(Context context) {
        super(context);
    }

    /**
     * The stored settings of the restaurant, or null when none are stored.
     */
    public PaymentSettings getPaymentSettings(int restaurantId) {
        return DatabaseProvider.getContainer(context).getPaymentSettingsDao().findSettings(restaurantId);
    }

    /**
     * The settings of every stored restaurant.
     */
    public ArrayList<PaymentSettings> getAllPaymentSettings() {
        return DatabaseProvider.getContainer(context).getPaymentSettingsDao().getAllSettings();
    }

    /**
     * Downloads the settings of one restaurant, or of every restaurant when restaurantId is 0 or
     * less, and stores them. Returns the downloaded settings (empty when the server has none). A
     * single restaurant is fetched when it is new to the app, which the flag tells while it runs.
     */
    public ArrayList<PaymentSettings> getPaymentSettingsList(int restaurantId) throws AppException {
        Map<String, String> params = new HashMap<>();
        // Unlike the other downloads, the parameters are built from scratch rather than from
        // AppSettings.getParams and addCommonParams.
        params.put("organizationId", String.valueOf(2));
        params.put("restaurantId", String.valueOf(restaurantId));
        // For restaurantId 0 or less this sets the flag false, so a sync of all restaurants never
        // reports a new one.
        new ChangeFlags(context).setFlag("hasNewRestaurant", restaurantId > 0);
        try {
            ApiRecordList records = request(params, "a1047", "s2558").getRecords();

            ArrayList<PaymentSettings> list = new ArrayList<PaymentSettings>();
            Gson gson = new Gson();
            // Every record is one restaurant. An empty reply returns an empty list and stores
            // nothing, but the session is still flushed.
            for (ResponseRecord record : records) {
                // Each record holds the settings under their field names; blank values keep the
                // field's default.
                Map<String, String> values = new HashMap<>();
                for (String key : record.keySet()) {
                    if (!AppUtil.isBlank(record.get(key))) {
                        values.put(key, record.get(key));
                    }
                }
                // The filtered map becomes a JSON tree that Gson binds to PaymentSettings fields
                // by name; Gson skips keys with no matching field.
                PaymentSettings settings = gson.fromJson(gson.toJsonTree(values), PaymentSettings.class);
                DatabaseProvider.getContainer(context).getPaymentSettingsDao().saveSettings(settings);
                // The charges are passed as the record's raw "deliveryCharges" value, blank or
                // not. They are keyed by the restaurant id just read from the record.
                DatabaseProvider.getContainer(context).getDeliveryChargeDao().saveCharges(settings.getRestaurantId(), record.get("deliveryCharges"));
                list.add(settings);
            }
            // the session's profile copies the current restaurant's settings, so it reloads them
            AppPrefs.flushSession(context);
            return list;
        } finally {
            new ChangeFlags(context).setFlag("hasNewRestaurant", false);
        }
    }

    /**
     * Refreshes the settings of every restaurant. The change flag stays raised while this runs,
     * so screens that need the settings wait for the update.
     */
    public void syncRestaurants() throws AppException {
        // Raised around the nested call, which manages "hasNewRestaurant" on its own; both flags
        // are lowered in finally blocks even when the download throws.
        new ChangeFlags(context).setFlag("hasChangesForRestaurant", true);
        try {
            getPaymentSettingsList(0);
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForRestaurant", false);
        }
    }

    /**
     * Opens the dialer with the current restaurant's phone number.
     */
    public void callRestaurant(Activity activity) {
        PaymentSettings settings = getPaymentSettings(AppSettings.getInstance(context).getRestaurantId());
        // With no stored settings or a blank phone number the method returns silently and no
        // dialer opens.
        if (settings == null || AppUtil.isBlank(settings.getPhoneNumber())) {
            return;
        }
        // ACTION_DIAL fills in the number in the dialer without placing the call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + settings.getPhoneNumber()));
        activity.startActivity(intent);
    }
}
