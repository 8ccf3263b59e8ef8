/*
 * Tracks boolean change flags stored in PrefsHolder and reports whether any relevant one is set.
 * Other services raise a flag with setFlag before a server request and lower it afterwards.
 * hasPendingChanges also records in AppSettings when a change was first seen. Once the flags have
 * stayed set for more than 30 minutes, it clears them all through clearAllFlags and reports no
 * change.
 */
package app.account;

import android.content.Context;

import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;

public class ChangeFlags extends BaseService {

    public ChangeFlags(Context context) {
        super(context);
    }

    /**
     * The three restaurant-level flags are combined first, but each of the three special names
     * replaces that result rather than adding to it; any other name, such as
     * "hasChangesForBanner", gets the restaurant-level result. For example, hasNewRestaurant true
     * with flag "hasChangesForRestCal" unset returns false. flag must not be null, since equals is
     * called on it.
     */
    public boolean hasPendingChanges(String flag) {
        boolean isChanged = PrefsHolder.getInstance(context).getBoolean("hasNewRestaurant", false);
        isChanged = isChanged || PrefsHolder.getInstance(context).getBoolean("hasChangesForTechProp", false);
        isChanged = isChanged || PrefsHolder.getInstance(context).getBoolean("hasChangesForRestaurant", false);
        if (flag.equals("hasChanges4Rest4MasterApp")) {
            isChanged = PrefsHolder.getInstance(context).getBoolean("hasChanges4Rest4MasterApp", false);
        }
        if (flag.equals("hasChangesForMenuItem")) {
            isChanged = PrefsHolder.getInstance(context).getBoolean("hasChangesForMenuItem", false) ||
                    PrefsHolder.getInstance(context).getBoolean("hasChangesForMenuCategory", false) ||
                    PrefsHolder.getInstance(context).getBoolean("hasChangesForMenuOption", false) ||
                    PrefsHolder.getInstance(context).getBoolean("hasChangesForCalCatAssociation", false) ||
                    PrefsHolder.getInstance(context).getBoolean("hasChangesForDelAddrConfig", false);
        }
        if (flag.equals("hasChangesForRestCal")) {
            isChanged = PrefsHolder.getInstance(context).getBoolean("hasChangesForRestCal", false);
        }
        // A stored time of 0 means nothing is being timed. The first true result stamps the
        // current time and the first false result resets it, so timing runs from the first check
        // that saw the change, not from when the flag was set.
        long changeTime = new AppSettings(context).getLastFlagChangeTime();
        if (isChanged && changeTime == 0) {
            new AppSettings(context).setLastFlagChangeTime(DateUtils.getCurrentDate(context).getTime());
            // The value is re-read so the staleness check below compares against what was actually
            // stored.
            changeTime = new AppSettings(context).getLastFlagChangeTime();
        } else if (!isChanged && changeTime != 0) {
            new AppSettings(context).setLastFlagChangeTime(0);
        }
        // Flags that stay set for too long are treated as stale and cleared
        if (isChanged && AppUtil.minutesBetween(DateUtils.getCurrentDate(context).getTime(), changeTime) > 30) {
            // Example: stamped at 10:00 and checked at 10:31, the 31 minutes exceed 30, so every
            // flag is cleared and false is returned; exactly 30 minutes still counts as pending.
            clearAllFlags();
            new AppSettings(context).setLastFlagChangeTime(0);
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Resets twelve keys, including banner and app-config flags that hasPendingChanges never
     * reads. The stored change time is left alone, so callers reset it themselves, as
     * hasPendingChanges does right after.
     */
    public void clearAllFlags() {
        setFlag("hasChangesForMenuItem", false);
        setFlag("hasChangesForMenuCategory", false);
        setFlag("hasChangesForMenuOption", false);
        setFlag("hasChangesForCalCatAssociation", false);
        setFlag("hasChangesForRestCal", false);
        setFlag("hasChangesForTechProp", false);
        setFlag("hasChangesForRestaurant", false);
        setFlag("hasNewRestaurant", false);
        setFlag("hasChangesForBanner", false);
        setFlag("hasChangesForAppConfig", false);
        setFlag("hasChangesForDelAddrConfig", false);
        setFlag("hasChanges4Rest4MasterApp", false);
    }

    public void setFlag(String key, boolean value) {
        PrefsHolder.getInstance(context).setBoolean(key, value);
    }
}
