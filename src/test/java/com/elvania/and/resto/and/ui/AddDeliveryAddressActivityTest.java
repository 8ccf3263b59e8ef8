/*
 * Checks the add-address form under Robolectric with rules for the database, the stub server and
 * background work, each test starting signed in with restaurant 1 saved in settings. The tests
 * drive the form's own pieces by hand: the autocomplete filter, the item click listener and the
 * save button. After each save, background work is settled before the form's state or the stub
 * server's "addresses" table is read. The last test runs a round trip: the address list starts the
 * form for a result, and that result is handed back to the list.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

@RunWith(RobolectricTestRunner.class)
public class AddDeliveryAddressActivityTest {

    /**
     * JUnit applies each rule field around every test; the background rule is also called
     * directly, through settle(), after each save.
     */
    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test starts with a signed-in session and restaurant id 1
     * already stored when its screen is built.
     */
    @Before
    public void signedInAtLuigis() {
        server.signIn();
        new AppSettings(app).saveRestaurantId(1);
    }

    /** Typed words bring place suggestions; the one picked fills the form, which is saved with Ada's phone. */
    @Test
    public void aPickedSuggestionFillsTheFormAndIsSaved() throws InterruptedException {
        AddDeliveryAddressActivity form = Robolectric.buildActivity(AddDeliveryAddressActivity.class).setup().get();
        AutoCompleteTextView street = form.findViewById(R.id.autoCompleteAddress);
        // The view's filter looks the typed words up off the main thread.
        Filter suggestions = ((Filterable) street.getAdapter()).getFilter();
        // Calling filter on a second thread and joining it means the lookup has returned before
        // the adapter's count is read on the next lines.
        Thread typing = new Thread(() -> suggestions.filter("oak spring"));
        typing.start();
        typing.join();
        assertEquals(1, street.getAdapter().getCount());

        // A bare ListView stands in for the dropdown, because the listener takes the picked
        // prediction from the parent's adapter; the second test shows this by passing a different
        // adapter.
        ListView dropDown = new ListView(form);
        dropDown.setAdapter(street.getAdapter());
        street.getOnItemClickListener().onItemClick(dropDown, street, 0, 0);
        // The place details arrive through a main-looper post, so the zip field is only filled
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("62704", ((EditText) form.findViewById(R.id.editTxtZipcode)).getText().toString());

        form.findViewById(R.id.btnSaveAddress).performClick();
        // Without settling, the save would still be pending, the activity would not be finishing
        // yet and the table would have no new row.
        background.settle();
        assertTrue(form.isFinishing());
        List<Map<String, String>> addresses = server.server.backend().table("addresses");
        // The newest row is the last one, so this reads the address just saved even when the table
        // already holds others.
        Map<String, String> saved = addresses.get(addresses.size() - 1);
        assertEquals("40,Oak Avenue", saved.get("addressLine1"));
        assertEquals("Springfield", saved.get("city"));
        // The phone is never typed into the form; it comes from the signed-in account.
        assertEquals("5551234567", saved.get("phone1"));
    }

    /** A suggestion whose place lookup fails takes the loading dialog down again. */
    @Test
    public void aFailedPlaceLookupClosesTheLoadingDialog() {
        AddDeliveryAddressActivity form = Robolectric.buildActivity(AddDeliveryAddressActivity.class).setup().get();
        AutoCompleteTextView street = form.findViewById(R.id.autoCompleteAddress);
        ListView dropDown = new ListView(form);
        // A layout resource of 0 is enough here, because the listener only reads the item at
        // position 0 and never inflates a row.
        dropDown.setAdapter(new ArrayAdapter<>(form, 0, Collections.singletonList(
                AutocompletePrediction.builder("place-9").setFullText("9 Gone Lane").build())));
        street.getOnItemClickListener().onItemClick(dropDown, street, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the loading dialog the click opened; the failed lookup must dismiss
        // it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An address added from My Addresses is in the list as soon as the form closes. */
    @Test
    public void anAddedAddressShowsInMyAddressesAtOnce() {
        // The list loads in the background, so the count is only read after settle; one address is
        // already stored for this account.
        DeliveryAddressActivity myAddresses = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get();
        background.settle();
        ListView list = myAddresses.findViewById(R.id.listviewAddressList);
        assertEquals(1, list.getCount());

        myAddresses.findViewById(R.id.btnAddNewAddress).performClick();
        // The form is started for a result; its intent is kept so the same request can carry the
        // result back below.
        Intent formIntent = shadowOf(myAddresses).getNextStartedActivityForResult().intent;
        AddDeliveryAddressActivity form = Robolectric.buildActivity(AddDeliveryAddressActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.autoCompleteAddress)).setText("9 Lake Road");
        ((EditText) form.findViewById(R.id.editTxtCity)).setText("Chatham");
        ((EditText) form.findViewById(R.id.editTxtState)).setText("IL");
        ((EditText) form.findViewById(R.id.editTxtZipcode)).setText("62629");
        form.findViewById(R.id.btnSaveAddress).performClick();
        background.settle();

        // No settle runs between handing back the result and counting, so the list must show the
        // new address from the result alone, going from 1 to 2 rows.
        shadowOf(myAddresses).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(2, list.getCount());
    }
}
