/*
 * Follows the path from the delivery-address form to the map picker and back. The form's
 * pick-on-map button starts PickAddressFrmMapActivity for a result. The test adds a latlng extra,
 * builds the map from that intent, taps points through map.googleMap, and presses Pick. The
 * result's extras are then fed back to the form with receiveResult, and the form's address field
 * is checked.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;
import com.imenu4u.us.masterapp.R;

/**
 * A point tapped on the map comes back to the address form as its street, city, state and
 * zip code.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAddressFrmMapActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    @Test
    public void aPickedPointReturnsItsAddress() {
        // The point whose lookup gives the Springfield address asserted at the end.
        LatLng elmStreet = new LatLng(39.8100, -89.6440);
        AppPrefs.initialize(RuntimeEnvironment.getApplication());
        AddDeliveryAddressActivity form = Robolectric.buildActivity(AddDeliveryAddressActivity.class).setup().get();
        form.findViewById(R.id.btnPickOnMap).performClick();
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent.putExtra("latlng", elmStreet);
        PickAddressFrmMapActivity map = Robolectric.buildActivity(PickAddressFrmMapActivity.class, open).setup().get();
        background.settle();
        map.findViewById(R.id.btnPickLocation).performClick();
        // Pick before any tap only shows this toast and leaves the map open.
        assertEquals("Please select location first.", ShadowToast.getTextOfLatestToast());
        // A point that is looked up but not found is not picked with an earlier point's address.
        map.googleMap.tap(elmStreet);
        background.settle();
        map.googleMap.tap(new LatLng(0, 0));
        background.settle();
        map.findViewById(R.id.btnPickLocation).performClick();
        assertFalse(map.isFinishing());

        // A tap there: the app puts its marker and looks the point up.
        map.googleMap.tap(elmStreet);
        background.settle();
        map.findViewById(R.id.btnPickLocation).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals("62702", picked.getStringExtra("addressPin"));
        assertEquals("Springfield", picked.getStringExtra("addressCity"));
        assertEquals("IL", picked.getStringExtra("addressState"));
        // addressLine holds the lookup's lines, each followed by a newline.
        assertEquals("25\nElm Street\n", picked.getStringExtra("addressLine"));
        // The form takes the street as one line.
        shadowOf(form).receiveResult(open, Activity.RESULT_OK, picked);
        assertEquals("25 Elm Street", ((TextView) form.findViewById(R.id.autoCompleteAddress)).getText().toString());
    }
}
