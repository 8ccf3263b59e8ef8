/*
 * Delivers push-style data messages directly to FcmNotificationHandler, then follows each posted
 * notification's tap the way the launcher would. The content intent starts SplashActivity, which
 * forwards to another screen. Each test starts signed in with restaurant 1 saved. A message
 * carries its fields in carrierAppQueueMsg as #-separated key=value pairs, and _subAction selects
 * which kind it is.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.account.AppSettings;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.elvania.and.resto.app.service.sync.FcmNotificationHandler;

@RunWith(RobolectricTestRunner.class)
public class OrderNotificationTapTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtLuigis() {
        server.signIn();
        new AppSettings(app).saveRestaurantId(1);
    }

    /**
     * Builds the data map a push carries and hands it to the handler as if it had just been
     * received.
     */
    private void push(String subAction, String queueMessage) {
        Map<String, String> message = new HashMap<>();
        message.put("_subAction", subAction);
        message.put("carrierAppQueueMsg", queueMessage);
        new FcmNotificationHandler(app).handleNotification(message);
    }

    /** Taps the notification: the app starts at the splash screen, which opens the screen it names. */
    private Intent tap(int notificationId) {
        // Reads the intent saved in the notification's PendingIntent. getNotification returns
        // null, and this line then throws, if nothing was posted under that id.
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Intent launch = shadowOf(shadowOf(manager).getNotification(notificationId).contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        background.settle();
        // The queue is drained and the last start is kept, because the splash screen's forward to
        // the named screen comes after anything started earlier.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).peekNextStartedActivity() != null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** A comment and a status update arrive; each notification's tap opens its own screen. */
    @Test
    public void eachNotificationOpensItsOwnScreen() {
        push("s1058", "commentId=401#dOId=1001#restaurantId=1");
        push("s2005", "orderId=9001#orderStatus=OD#dOId=1001#restaurantId=1");

        // The comment message's tap opens OrderCommentActivity with dOId 1001 as displayOrderId.
        // The status update's tap opens My Orders.
        Intent comments = tap(1002);
        assertEquals(OrderCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1001, comments.getIntExtra("displayOrderId", 0));
        assertEquals(MyOrdersActivity.class.getName(), tap(1001).getComponent().getClassName());
    }
}
