/*
 * Checks that SendOrderTask sends the restaurant a contact comment about an address it does not
 * deliver to. The comment carries the restaurant id saved in AppSettings and a text built from the
 * address and the given message.
 */
package app.async;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.database.FreshDatabase;
import app.model.DeliveryAddress;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SendOrderTaskTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anAddressWithoutDeliveryIsReportedToTheRestaurant() throws Exception {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
        DeliveryAddress address = new DeliveryAddress();
        address.setAddressLine1("9 Lake Road");
        address.setCity("Chatham");
        address.setPin("62629");
        // get() blocks until the task finishes, so the server's contactComments table is filled
        // before the checks run.
        new SendOrderTask(context, address, "Luigi's does not deliver to this address.").execute().get();

        List<Map<String, String>> comments = rule.server.backend().table("contactComments");
        assertEquals(1, comments.size());
        assertEquals("1", comments.get(0).get("restaurantId"));
        assertEquals("Delivery asked for 9 Lake Road, Chatham 62629: Luigi's does not deliver to this address.", comments.get(0).get("comments"));
    }
}
