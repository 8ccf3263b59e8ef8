/*
 * Feeds data pushes and a new token into the messaging service the way the host would, then checks
 * the notifications posted, the local broadcasts, the stored geofence and the sync alarm. push()
 * builds a message whose data holds a _subAction code and a carrierAppQueueMsg body of key=value
 * pairs separated by #. Each test starts signed in on the stub server, with a service created
 * through Robolectric so its onCreate has run.
 */
package com.elvania.and.resto.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.elvania.and.resto.app.service.sync.ServiceAlarmReceiver;

import app.database.FreshDatabase;
import app.service.StubServerRule;
import core.lib.app.data.account.GeofenceService;
import core.lib.app.data.account.GeofenceStore;

/**
 * Pushes and the push token of a signed-in user, from the host's calls into the messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class iMenu4uFirebaseMessagingServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private iMenu4uFirebaseMessagingService service;

    @Before
    public void signedIn() {
        server.signIn();
        service = Robolectric.buildService(iMenu4uFirebaseMessagingService.class).create().get();
    }

    /**
     * The sub-action code picks how the service handles the message; the body fields are read from
     * the #-separated pairs.
     */
    private void push(String subAction, String message) {
        service.onMessageReceived(new RemoteMessage.Builder("dinehub").addData("_subAction", subAction)
                .addData("carrierAppQueueMsg", message).build());
    }

    /**
     * Reads the content text of the notification posted under the given id.
     */
    private String notificationText(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification(id)).getContentText().toString();
    }

    /** J03: an order-status push tells the user and refreshes the order list. */
    @Test
    public void anOrderStatusPushIsShownAndRefreshesTheOrders() {
        List<Intent> refreshes = new ArrayList<>();
        // Collects RefreshOrderList local broadcasts so the refresh can be checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("RefreshOrderList"));

        push("s2005", "orderStatus=OD#orderId=9001#dOId=1001#restaurantId=1#restName=Luigi's Trattoria");
        // Local broadcasts are delivered through the main looper, so it is idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted under the dOId value, 1001, and its text names that same id.
        assertEquals("Order Id 1001 is delivered", notificationText(1001));
        // The refresh broadcast carries the dOId value as deliveredOrderId.
        assertEquals(1001, refreshes.get(0).getIntExtra("deliveredOrderId", 0));

        // Two order messages: a tap on the first still opens its own order.
        push("s2574", "orderId=9001#appNotifMsg=Ready");
        // The second message, for order 9002, gets its own notification, so the notification under
        // id 9001 still opens order 9001.
        push("s2574", "orderId=9002#appNotifMsg=Late");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(9001, shadowOf(shadowOf(manager).getNotification(9001).contentIntent).getSavedIntent().getIntExtra("orderId", 0));
    }

    /** J08: a scheduled push with a radius keeps a geofence and shows the coupon's message. */
    @Test
    public void aScheduledPushWithARadiusKeepsAGeofence() {
        // The body gives notification id 55, restaurant 1, a scheduler message, a coupon code and
        // a radius of 200 under the key geofenceRadious.
        push("s2315", "notificationId=55#restaurantId=1#schedulerMsg=Lunch special#cpnCode=WELCOME5#geofenceRadious=200");

        // The text is the scheduler message, then "use for", the coupon code and "coupon.".
        assertEquals("Lunch special use for WELCOME5 coupon.", notificationText(55));
        // Because a radius was given, a geofence is stored under restaurant id 1.
        assertNotNull(new GeofenceStore(app).getGeofence(1));
        // Storing the geofence also starts the geofence service.
        assertEquals(GeofenceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** J04: a new token is sent to the server by the sync alarm, which then stops. */
    @Test
    public void aNewTokenIsRegisteredByTheSyncAlarm() {
        // A new token does not reach the server at once; the test expects a scheduled alarm
        // instead.
        service.onNewToken("token-ada-2");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the Intent it would fire.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // The alarm is delivered to the receiver by hand, and the sync work then runs directly
        // with the same intent.
        new ServiceAlarmReceiver().onReceive(app, alarm);
        Robolectric.buildService(SyncGcmKeyService.class).create().get().onHandleWork(alarm);

        assertEquals("token-ada-2", server.server.backend().table("users").get(0).get("gcmKey"));
        // No alarm remains scheduled once the token has been sent.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
