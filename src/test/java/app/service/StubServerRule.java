/*
 * Gives each test its own StubServer on a free port and points the app's server URL and maps API
 * URL preferences at it. It starts the server before the test and stops it afterward. signIn and
 * openLuigis are optional helpers that replay the app's own calls, so a test can begin signed in
 * or with one restaurant's data downloaded. openLuigis performs the same downloads as the
 * restaurant screen's loading task, in the same order.
 */
package app.service;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.account.AppSettings;
import app.account.MenuOptionRepo;
import app.account.MenuRepo;
import app.account.MenuSyncManager;
import app.account.OpeningHours;
import app.account.PriceLabelRepo;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.account.UserAccountService;
import app.account.WeekdayMatcher;
import app.session.AppPrefs;
import dinehub.server.StubServer;

/**
 * Starts the replacement server (stubs/server) on a free port for one test and points the app's
 * server and Google web API settings at it.
 */
public class StubServerRule extends ExternalResource {

    /**
     * Public so that a test can stop the server early, as the unreachable-server test does.
     */
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take any free port, so tests do not clash over a fixed one.
        server = StubServer.start(0);
        // commit writes synchronously, so the URLs are in place before the test body starts its
        // first request.
        RuntimeEnvironment.getApplication().getSharedPreferences("iMenu4u", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.serverUrl())
                .putString("mapsApiUrl", server.mapsApiUrl())
                .commit();
    }

    /** Ada, the seed's user 101, signs in with her password as the sign-in screen does. */
    public void signIn() {
        // AppPrefs is initialized before login, which runs through the app's session code.
        AppPrefs.initialize(RuntimeEnvironment.getApplication());
        new UserAccountService(RuntimeEnvironment.getApplication()).login("ada@example.com", "secret1", "reg-key");
    }

    /**
     * She has picked Luigi's (restaurant 1) in the list: the restaurants, its settings, menu,
     * options, hours and configuration are downloaded as the restaurant screen's loading task does.
     */
    public void openLuigis() {
        Context app = RuntimeEnvironment.getApplication();
        // The restaurant list is downloaded first, before restaurant 1 is chosen from it.
        new MenuSyncManager(app).fetchItemsFromServer(null, 0);
        new AppSettings(app).saveOrganizationFacility(1, 2, "Luigi's Trattoria");
        new RestaurantSettingsService(app).getPaymentSettingsList(1);
        // Restaurant 1 is recorded as the current restaurant before the menu, option, weekday and
        // schedule downloads below.
        new AppSettings(app).saveRestaurantId(1);
        new PriceLabelRepo(app).refresh();
        new MenuRepo(app).loadMenu(0);
        new MenuOptionRepo(app).loadOptions(0);
        new WeekdayMatcher(app).syncWeekdays(1, "", false);
        new OpeningHours(app).syncSchedules();
        new RestaurantSync(app).refreshRestaurantData(1, true);
    }

    @Override
    protected void after() {
        // Stopped after every test, so the next test starts a new server.
        server.stop();
    }
}
