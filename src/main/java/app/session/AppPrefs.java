/*
 * Keeps one process-wide copy of the settings row and the profile row in static fields, loaded
 * lazily and reloaded on demand. Every accessor returns a fresh instance, and the static fields
 * are the only state those instances share. The cached readers load a row on first use.
 * commitSession and flushSession replace the settings row and the profile row after a write. All
 * loading passes through forApplication, which drops both rows whenever a different application
 * context arrives.
 */
package app.session;

import android.content.Context;

import app.model.Profile;
import app.model.AppConfig;

/**
 * The session: the settings row and the profile row as last loaded, which every settings reader
 * shares. Writes through the settings DAO are followed by commitSession and writes through the
 * profile DAO by flushSession, each reloading its row. The rows belong to one application; a new
 * application (a new process) loads them afresh.
 */
public class AppPrefs extends app.account.AppSettings {

    /**
     * loadedFor names the application context that the two cached rows belong to. A call from
     * another application context clears both rows before anything is read.
     */
    private static Context loadedFor;
    private static AppConfig settings;
    private static Profile profile;

    public AppPrefs(Context context) {
        super(context);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public static AppPrefs getSessionData(Context context) {
        return new AppPrefs(context);
    }

    public static AppPrefs getAccountConfig(Context context) {
        return new AppPrefs(context);
    }

    /**
     * On first start this creates the default settings and profile rows and loads them.
     */
    public static void initialize(Context context) {
        // Settings load first, then the profile. Each call creates its row when none exists yet.
        commitSession(context);
        flushSession(context);
    }

    /**
     * Static synchronized methods all lock on the class. A reset in forApplication therefore
     * cannot interleave with a load or a cached read and leave one row old and the other new.
     */
    public static synchronized void commitSession(Context context) {
        forApplication(context);
        settings = new app.account.AppSettings(context).getOrCreateSettings();
    }

    public static synchronized void flushSession(Context context) {
        forApplication(context);
        profile = new app.account.AppSettings(context).getOrCreateProfile();
    }

    /**
     * The first read loads the row. After a write, the caller must call commitSession first, or
     * this method keeps returning the row loaded earlier.
     */
    public static synchronized AppConfig cachedSettings(Context context) {
        forApplication(context);
        if (settings == null) {
            commitSession(context);
        }
        return settings;
    }

    public static synchronized Profile cachedProfile(Context context) {
        forApplication(context);
        if (profile == null) {
            flushSession(context);
        }
        return profile;
    }

    private static void forApplication(Context context) {
        // Compares by identity, not equals. Only a different application context object counts as
        // a change.
        if (loadedFor != context.getApplicationContext()) {
            loadedFor = context.getApplicationContext();
            settings = null;
            profile = null;
        }
    }

    /** The names under which the code reaches the session's readers. */
    public static class AppSettings extends AppPrefs {
        private AppSettings(Context context) {
            super(context);
        }
    }

    public static class Cache extends AppPrefs {
        private Cache(Context context) {
            super(context);
        }
    }

    public static class UserPrefs extends AppPrefs {
        private UserPrefs(Context context) {
            super(context);
        }
    }
}
