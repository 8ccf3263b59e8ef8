/*
 * Reads per-restaurant settings from config rows looked up by brand id, outlet id and restaurant
 * id, and caches parsed colours in a static map. getColor first checks the cache. On a miss it
 * parses the stored text, or falls back to a default colour resource for that key, and caches
 * whichever result it got. applyCustomization empties the cache so the next getColor reads the
 * config again. Both colour methods are synchronized on the class, so the map is never read and
 * written at the same time.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;

import com.imenu4u.us.masterapp.R;

import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.account.RestaurantSync;
import app.session.AppPrefs;

/**
 * The restaurant's own look (APP_CUST_THEME_COLOR, APP_CUST_HEADER_TEXT_COLOR, ...) and other
 * per-restaurant settings, read from the config rows RestaurantSync stores for the current
 * restaurant. Colours are kept in memory once read; applyCustomization drops them when a new
 * config arrives.
 */
public class CustomizationUtil {

    /**
     * Keyed by config key. Fallback colours are cached too, so a value that failed to parse is not
     * retried until the cache is cleared.
     */
    private static final Map<String, Integer> colors = new HashMap<>();

    public static synchronized void applyCustomization() {
        colors.clear();
    }

    /**
     * The stored colour for key, or the app's default for that key when the restaurant has none
     * or the stored text is not a colour.
     */
    public static synchronized int getColor(Context context, String key) {
        Integer color = colors.get(key);
        if (color == null) {
            try {
                // An empty or unparsable value makes Color.parseColor throw, and the catch
                // supplies the default; "#FF5722" would parse directly.
                color = Color.parseColor(getConfigValue(context, key).trim());
            } catch (Exception e) {
                color = context.getResources().getColor(getDefaultColor(key));
            }
            colors.put(key, color);
        }
        return color;
    }

    /**
     * The raw stored value of key for the current restaurant, "" when there is none.
     */
    public static String getConfigValue(Context context, String key) {
        // Not cached: every call builds a new RestaurantSync and reads the three ids again, so it
        // always follows the current brand, outlet and restaurant.
        return new RestaurantSync(context).getConfigValue(AppPrefs.getInstance(context).getBrandId(),
                AppPrefs.getInstance(context).getOutletId(), AppSettings.getUserPrefs(context).getRestaurantId(), key);
    }

    /**
     * Any key not listed, APP_CUST_THEME_COLOR included, gets the theme colour resource.
     */
    private static int getDefaultColor(String key) {
        switch (key) {
            case "APP_CUST_THEME_COLOR_ALT": return R.color.core_cust_theme_alt;
            case "APP_CUST_HEADER_TEXT_COLOR": return R.color.core_cust_header_text;
            case "APP_CUST_BODY_TEXT_COLOR": return R.color.core_cust_body_text;
            case "APP_CUST_BACKGROUND_COLOR": return R.color.core_cust_background;
            default: return R.color.core_cust_theme;
        }
    }
}
