/*
 * JUnit rule that sends AsyncTask work to a paused executor when a test starts. Tasks then wait
 * until settle runs them together with the main looper.
 */
package app.async;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Holds the screens' background tasks (AsyncLoader) until the test lets them run.
 */
public class Background extends ExternalResource {

    private final PausedExecutorService tasks = new PausedExecutorService();

    @Override
    protected void before() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Runs the waiting tasks and what they hand to the main thread, until both are quiet. */
    public void settle() {
        do {
            // Tasks may post results to the main looper, and main-thread code may start new tasks.
            // Both are drained in turn until a pass runs no task.
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }
}
