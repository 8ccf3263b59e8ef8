/*
 * Checks the thirty-minute staleness rule of ChangeFlags. A set flag counts as pending only while
 * the last change time kept by AppSettings is within thirty minutes of the app's current date,
 * taken in milliseconds.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class ChangeFlagsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flagsPendingForOverThirtyMinutesAreClearedAsStale() {
        ChangeFlags flags = new ChangeFlags(context);
        AppSettings tracker = new AppSettings(context);
        long now = DateUtils.getCurrentDate(context).getTime();
        flags.setFlag("hasChanges4Rest4MasterApp", true);

        // 29 minutes (1,740,000 ms) before now is still inside the limit.
        tracker.setLastFlagChangeTime(now - 29 * 60000L);
        assertTrue(flags.hasPendingChanges("hasChanges4Rest4MasterApp"));

        // 31 minutes (1,860,000 ms) before now is past it, so the check reports nothing pending
        // and resets the change time to 0.
        tracker.setLastFlagChangeTime(now - 31 * 60000L);
        assertFalse(flags.hasPendingChanges("hasChanges4Rest4MasterApp"));
        assertEquals(0, tracker.getLastFlagChangeTime());
        // The reset cleared the flag itself, so the next check finds nothing pending.
        assertFalse(flags.hasPendingChanges("hasChanges4Rest4MasterApp"));
    }
}
