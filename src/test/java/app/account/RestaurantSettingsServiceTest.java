/*
 * Checks that restaurant payment settings are downloaded and stored with all their fields, and
 * that a failed restaurant sync clears its pending-change flag.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.exception.AppException;
import app.model.PaymentSettings;
import app.database.FreshDatabase;
import app.service.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class RestaurantSettingsServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadedSettingsAreStoredWithEveryField() {
        RestaurantSettingsService helper = new RestaurantSettingsService(context);
        // Nothing is cached before the download, so the lookup by id returns null.
        assertNull(helper.getPaymentSettings(1));

        // getPaymentSettingsList(0) downloads both restaurants and returns them, and the later
        // lookups by id read the stored copies.
        assertEquals(2, helper.getPaymentSettingsList(0).size());

        PaymentSettings luigi = helper.getPaymentSettings(1);
        assertEquals("Luigi's Trattoria", luigi.getRestaurantName());
        assertEquals("5550111", luigi.getPhoneNumber());
        assertEquals(8.0f, luigi.getTaxPercent(), 0.001f);
        assertEquals(3, luigi.getDeliverySlotCount());
        assertEquals("Closed for renovation until next week.", helper.getPaymentSettings(2).getCloseText());
        assertEquals(2, helper.getAllPaymentSettings().size());
    }

    @Test
    public void aFailedSyncLowersItsChangeFlag() {
        // Stopping the server makes the sync fail. fail() is reached only if syncRestaurants
        // returns without throwing AppException.
        rule.server.stop();
        try {
            new RestaurantSettingsService(context).syncRestaurants();
            fail();
        } catch (AppException expected) {
        }
        // After the failure the "hasChangesForRestaurant" flag must be down, so a failed sync
        // leaves no change pending.
        assertFalse(new ChangeFlags(context).hasPendingChanges("hasChangesForRestaurant"));
    }
}
