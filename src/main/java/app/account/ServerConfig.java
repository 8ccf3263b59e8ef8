/*
 * Resolves the server and maps API addresses, preferring non-blank values in the "iMenu4u"
 * preferences and falling back to string resources. getBaseUrl cuts the server address down to its
 * scheme and host.
 */
package app.account;

import android.content.Context;

import com.imenu4u.us.masterapp.R;

/**
 * Where the app's server and Google's web APIs are. Both are settings in the "iMenu4u"
 * preferences ("serverUrl", "mapsApiUrl"); unset, they fall back to the string resources
 * server_url and maps_api_url. Each address ends in "/".
 */
public class ServerConfig {

    private final Context context;

    public ServerConfig(Context context) {
        this.context = context;
    }

    /** For example "https://dinehub.example/rweb/". */
    public String getServerUrl() {
        return setting("serverUrl", R.string.server_url);
    }

    /** The scheme and host of the server address: "https://dinehub.example/". */
    public String getBaseUrl() {
        String url = getServerUrl();
        // For an "https" address, "://" sits at index 5, so the host starts at 8 and the next "/"
        // ends it; that slash is kept.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        // With no "/" after the host, a slash is appended so the result still ends in one.
        return pathStart < 0 ? url + "/" : url.substring(0, pathStart + 1);
    }

    /** The base of the geocoding and directions calls: "https://maps.googleapis.com/maps/api/". */
    public String getMapsApiUrl() {
        return setting("mapsApiUrl", R.string.maps_api_url);
    }

    private String setting(String key, int defaultRes) {
        String url = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE).getString(key, null);
        // A stored value is trimmed; one that is null or only spaces counts as unset.
        return (url == null || url.trim().isEmpty()) ? context.getString(defaultRes) : url.trim();
    }
}
