/*
 * Tests the restaurant selection screen's location dialog and drawer rows. By default screens
 * launch with the fromLaunch extra, otherwise from an intent an earlier call recorded, and
 * background work is drained after each launch. The location tests feed a fixed position through
 * FusedLocationProviderClient's static setFix, which the @After hook resets to null so no later
 * test inherits it. The drawer and offers tests sign in through the stub server first.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.imenu4u.us.masterapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.account.AppSettings;
import app.account.CouponService;
import app.async.Background;
import app.database.FreshDatabase;
import app.model.Coupon;
import app.model.DrawerItem;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * The restaurant selection's location dialog and drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantSelectionActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prefsReady() {
        // Prepares AppPrefs before any screen is launched or settings are read.
        AppPrefs.initialize(app);
    }

    @After
    public void dropTheFix() {
        // The fix is held statically, so clearing it after each test keeps it out of later ones.
        FusedLocationProviderClient.setFix(null);
    }

    private RestaurantSelectionActivity launch() {
        // Launches as from app start, with fromLaunch true; the location tests then expect the Set
        // Location dialog to be showing.
        return launch(new Intent(app, RestaurantSelectionActivity.class).putExtra("fromLaunch", true));
    }

    private RestaurantSelectionActivity launch(Intent intent) {
        // setup() and then settle(), so location and restaurant loading finish before the caller
        // reads any view.
        RestaurantSelectionActivity activity = Robolectric.buildActivity(RestaurantSelectionActivity.class, intent).setup().get();
        background.settle();
        return activity;
    }

    /** J22: without a saved location, choosing the current location saves the device's position. */
    @Test
    public void theCurrentLocationChoiceSavesTheDevicesFix() {
        // Fine location permission is granted so the current-location choice can read the device
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location("gps");
        fix.setLatitude(39.7990);
        // The assertions below expect these coordinates to resolve to Springfield and a street
        // beginning 12 Main Street.
        fix.setLongitude(-89.6440);
        FusedLocationProviderClient.setFix(fix);
        // A new user, who has not chosen GPS (the app's preferences outlive a test).
        new AppSettings(app).setGpsLocation(false);
        RestaurantSelectionActivity activity = launch();

        // The location dialog is found by its fragment tag, Set Location.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Set Location");
        dialog.getDialog().findViewById(R.id.btnUseCurrentLocation).performClick();
        background.settle();

        AppSettings settings = new AppSettings(app);
        assertTrue(settings.isGpsLocation());
        assertEquals("Springfield", settings.getCity());
        // The street is checked only by prefix and is passed as the failure message, so a mismatch
        // shows the full street.
        assertTrue(settings.getStreet(), settings.getStreet().startsWith("12 Main Street"));

        // A second request on the same screen takes the device's new position.
        fix.setLatitude(39.7700);
        // The Location object already passed to setFix is changed in place rather than set again.
        fix.setLongitude(-89.6700);
        // The location button reopens the dialog, and the same fragment's dialog is used for the
        // second request.
        activity.findViewById(R.id.btnLocation).performClick();
        background.settle();
        dialog.getDialog().findViewById(R.id.btnUseCurrentLocation).performClick();
        background.settle();
        assertTrue(settings.getStreet(), settings.getStreet().startsWith("40 Oak Avenue"));
    }

    /** J22: a location set by address puts the nearest restaurant first in the near-by list. */
    @Test
    public void theNearestRestaurantHeadsTheListOnceALocationIsSet() {
        // As in the first test, the saved GPS choice is cleared first, because preferences carry
        // over between tests.
        new AppSettings(app).setGpsLocation(false);
        RestaurantSelectionActivity activity = launch();
        ListView list = activity.findViewById(R.id.listViewRestaurants);
        // Before any location is set, the first restaurant heads the list.
        assertEquals("Luigi's Trattoria", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Set Location")).getDialog();
        ((EditText) dialog.findViewById(R.id.editTxtLocation)).setText("40 Oak Avenue");
        // Setting the address reorders the same list view, so the reference taken above now sees
        // restaurant 2 first.
        dialog.findViewById(R.id.btnSetLocation).performClick();
        background.settle();

        assertEquals("Saffron House", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
    }

    /** J54: a logged-in user's drawer has My Credits, which opens the credits screen. */
    @Test
    public void theCreditsRowOpensMyCredits() {
        server.signIn();
        RestaurantSelectionActivity activity = launch();

        ListView drawer = activity.findViewById(R.id.left_drawer);
        int row = 0;
        // Searches the adapter by item type; the loop has no bound, so the CREDIT row must be in a
        // logged-in user's drawer.
        while (((DrawerItem) drawer.getAdapter().getItem(row)).getType() != MoreMenuItemType.CREDIT) {
            row++;
        }
        assertEquals("My Credits", ((DrawerItem) drawer.getAdapter().getItem(row)).getTitle());
        // Passing a row view from getView with position and id both set to the row reaches the
        // list's item click listener.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);

        assertEquals(Credits4MasterAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J51: the drawer's coupons open the offers of every restaurant and a coupon's details; with none, it says so. */
    @Test
    public void theOffersShowACouponsDetailsAndAnEmptyListSaysNoOfferFound() {
        server.signIn();
        // The call starts a new selection screen rather than changing one in place; launch then
        // builds it from the intent the application's shadow recorded.
        new CouponService(app).showOtherRestaurantOffers(false);
        ListView coupons = launch(shadowOf(app).getNextStartedActivity()).findViewById(R.id.listViewCouponList);
        for (int i = 0; i < coupons.getAdapter().getCount(); i++) {
            // Only the FREEDEL coupon's row is clicked; the other rows are left alone.
            if ("FREEDEL".equals(((Coupon) coupons.getAdapter().getItem(i)).getCouponCode())) {
                coupons.getAdapter().getView(i, null, coupons).performClick();
            }
        }
        // Idling the main looper lets the coupon details dialog show before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains("Discount: free delivery"));

        // Emptying the backend's coupons table makes the second request return no offers.
        server.server.backend().table("coupons").clear();
        new CouponService(app).showOtherRestaurantOffers(false);
        RestaurantSelectionActivity activity = launch(shadowOf(app).getNextStartedActivity());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDataNA).getVisibility());
        assertEquals("No Offer Found", ((TextView) activity.findViewById(R.id.btnNALogo)).getText().toString());
    }
}
