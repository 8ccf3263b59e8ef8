/*
 * Launches the app's launcher activity and checks which screen comes next. On a fresh install the
 * login screen opens. When a user and a restaurant are stored, the menu list opens, whether or not
 * the launch sync reaches the server. AsyncTask work goes to a paused executor, so launch() runs
 * all queued tasks and then drains the main looper before the test inspects started activities or
 * stored settings.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.account.AppSettings;
import app.account.ChangeFlags;
import app.account.PrefsHolder;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.UserProfile;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds AsyncTask work until runAll(), so tasks run at a known point rather than while the
     * activity is being set up.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void runTasksOnDemand() {
        // Installed before each test builds an activity, so the tasks the splash queues land on
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Launches the manifest's launcher activity and lets its background tasks finish. */
    private ActivityController<SplashActivity> launch() {
        // Uses the package's launch intent, so the test starts the same activity the launcher
        // would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Background tasks run first; their results are posted to the main thread, which idle()
        // then processes before any started activity is read.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void aFreshInstallOpensTheLoginScreen() {
        ActivityController<SplashActivity> splash = launch();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MasterAppUserLoginActivityNew.class.getName(), next.getComponent().getClassName());
        // The login screen is told it was opened from launch.
        assertTrue(next.getBooleanExtra("fromLaunch", false));
        // The splash must be finishing once it has handed off to the login screen.
        assertTrue(splash.get().isFinishing());
        MasterAppUserLoginActivityNew login = Robolectric.buildActivity(MasterAppUserLoginActivityNew.class, next).setup().get();
        assertEquals("Log In", login.getSupportActionBar().getTitle());
    }

    @Test
    public void aFailedSyncStillOpensTheMenuAndClearsTheChangeFlags() {
        Context context = app;
        // A stored user and a saved restaurant make this a returning user's launch.
        UserProfile user = new UserProfile();
        user.setPersonId(101);
        user.setName("Ada Park");
        DatabaseProvider.getContainer(context).getUserDao().saveUser(user);
        new AppSettings(context).saveRestaurantId(1);
        // The menu-item change flag is set so that its clearing can be checked after the launch.
        new ChangeFlags(context).setFlag("hasChangesForMenuItem", true);
        // Stopping the stub server makes the launch sync fail.
        server.server.stop();

        launch();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
        // The change flag is cleared even though the sync failed.
        assertFalse(PrefsHolder.getInstance(context).getBoolean("hasChangesForMenuItem", false));
    }

    /** J07: a returning user's launch brings the restaurants' settings and the app's configuration. */
    @Test
    public void aLaunchSyncsTheRestaurantsAndTheConfiguration() {
        // Signing in on the running stub server gives a returning user whose launch sync succeeds.
        server.signIn();
        new AppSettings(app).saveRestaurantId(1);

        launch();

        assertEquals(MenuListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The payment settings for restaurant 1 were fetched and stored by the launch sync.
        assertEquals("5550111", new RestaurantSettingsService(app).getPaymentSettings(1).getPhoneNumber());
        // The config value is looked up by the stored brand id, with 0 for the two middle
        // arguments.
        assertEquals("dinehub-maps-key", new RestaurantSync(app).getConfigValue(AppPrefs.getUserPrefs(app).getBrandId(), 0, 0,
                "MASTERAPP_CONFIG_GCM_SERVER_API_KEY"));
    }
}
