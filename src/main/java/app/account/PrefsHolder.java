/*
 * Wraps one private SharedPreferences file behind a process-wide singleton, with typed getters and
 * setters keyed by name. The first getInstance call creates the instance under a lock. Later calls
 * return that instance and use their context only for the null check. Collections are stored as
 * Gson JSON text and rebuilt on each read. Every setter commits synchronously, so the value is
 * written when the setter returns.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Type;
import java.util.Collection;

import com.google.gson.Gson;

public class PrefsHolder {

    private static final String TAG = "PrefsHolder";
    /**
     * Set once by getInstance and never replaced; only the preferences object is kept, not the
     * context.
     */
    private static PrefsHolder instance = null;
    private SharedPreferences prefs;

    private PrefsHolder(Context context) {
        this.prefs = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
    }

    private static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public static PrefsHolder getInstance(Context context) {

        // Checked before the instance test, so a null context fails even after the instance
        // exists.
        if (context == null)
            throw new NullPointerException("Application Context is Null");

        if (instance == null) {
            synchronized (PrefsHolder.class) {
                if (instance == null)
                    instance = new PrefsHolder(context);
            }
        }
        return instance;
    }

    public boolean getBoolean(String name, boolean defaultVal) {
        return getPrefs().getBoolean(name, defaultVal);
    }

    /**
     * Returns null when the key is missing or holds the text "null", which setCollection stores
     * for a null set; a failed cast is logged and also gives null. The type goes to Gson as is, so
     * a raw class such as TreeSet.class rebuilds that container with JSON strings as String.
     */
    public <T extends Collection> T getCollection(String key, Type type) {

        T retval = null;
        String str = getPrefs().getString(key, null);

        if (str == null || "null".equalsIgnoreCase(str)) {
            return retval;
        }
        try {
            retval = (T) new Gson().fromJson(str, type);
        } catch (ClassCastException ex) {
            Log.d(TAG, "cannot convert string to collection type " + type.toString() + "\n" + ex.getMessage());
        }
        return retval;
    }

    public SharedPreferences.Editor edit() {
        return this.prefs.edit();
    }

    public float getFloat(String name, float defaultVal) {
        return getPrefs().getFloat(name, defaultVal);
    }

    /**
     * Unset int keys read as 0, which isUpdateDismissed relies on.
     */
    public int getInt(String name) {
        return getPrefs().getInt(name, 0);
    }

    /**
     * Unset long keys read as 0.
     */
    public long getLong(String name) {
        return getPrefs().getLong(name, 0);
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    /**
     * Returns null when unset; getStringOrDefault lets the caller choose the default instead.
     */
    public String getString(String name) {
        return getPrefs().getString(name, null);
    }

    public String getStringOrDefault(String name, String defaultVal) {
        return getPrefs().getString(name, defaultVal);
    }

    public void setBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = edit();
        editor.putBoolean(name, value).commit();
        editor.commit();
    }

    public <T extends Collection> void setCollection(String key, T value) {
        SharedPreferences.Editor editor = edit();
        // Gson writes a null collection as "null", which getCollection turns back into null.
        editor.putString(key, toJson(value));
        editor.commit();
    }

    public void setFloat(String name, float value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    public void setInt(String name, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void setLong(String name, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public void setString(String name, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(name, value);
        editor.commit();
    }
}
