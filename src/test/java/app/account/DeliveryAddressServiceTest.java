/*
 * Tests DeliveryAddressService for person 101 at restaurant 1. The tests cover saving an address
 * on the stub server and listing it back, the server's deliverability answer, and the local zip
 * check. Stored rows are read straight from the backend tables.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.database.FreshDatabase;
import app.model.DeliveryAddress;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveLogin(101, "ada@example.com", "secret1", "N");
        new AppSettings(context).saveRestaurantId(1);
    }

    @Test
    public void aNewAddressIsSavedOnTheServerAndListedBack() {
        DeliveryAddressService service = new DeliveryAddressService(context);
        DeliveryAddress address = new DeliveryAddress();
        address.setTitle("Office");
        address.setAddressLine1("300 Monroe Street");
        address.setCity("Springfield");
        address.setPin("62701");
        address.setRestaurantId(1);

        // saveAddress returns true and sets the address id the server gave it, which must match
        // the last row of the table.
        assertTrue(service.saveAddress(address));

        List<Map<String, String>> stored = rule.server.backend().table("addresses");
        Map<String, String> row = stored.get(stored.size() - 1);
        assertEquals(String.valueOf(address.getAddressId()), row.get("id"));
        // The customer id comes from the login, not from the address.
        assertEquals("101", row.get("customerId"));
        ArrayList<String> titles = new ArrayList<>();
        for (DeliveryAddress a : service.listAddresses()) {
            titles.add(a.getTitle());
        }
        // The list holds the new address plus one already there, two in all.
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Office"));
    }

    @Test
    public void theServerSaysWhereTheRestaurantDelivers() {
        DeliveryAddressService service = new DeliveryAddressService(context);

        // Address 201 with an amount of 20 is deliverable. A typed address with no id is refused.
        // Address 201 with an amount of 5 is also refused, so the amount matters too.
        assertTrue(service.isDeliverable(1, 201, 20f, 0, null, null, null, null, null));
        assertFalse(service.isDeliverable(1, 0, 20f, 0, "Chatham", "IL", "Lake Road", "62629", "9 Lake Road"));
        assertFalse(service.isDeliverable(1, 201, 5f, 0, null, null, null, null, null));
    }

    @Test
    public void aZipTheRestaurantServesIsDeliverableWithNoOrderOpen() {
        // Fetched first so that the zip check has the restaurant's settings to read.
        new RestaurantSettingsService(context).getPaymentSettingsList(0);
        DeliveryAddress home = new DeliveryAddress();
        home.setPin("62702");

        // Null means no error: zip 62702 passes with the second argument true.
        assertNull(new DeliveryAddressService(context).validateDeliveryAddress(home, true));
    }
}
