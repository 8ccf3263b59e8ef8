package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.account.AppSettings;
import app.database.DatabaseProvider;
import app.model.UserProfile;
import app.session.AppPrefs;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void runTasksOnDemand() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** A logged-in customer sees the orders the server keeps for them, with their status. */
    @Test
    public void aLoggedInUserSeesTheOrderHistoryFromTheServer() {
        UserProfile user = new UserProfile();
        user.setPersonId(101);
        user.setName("Ada Park");
        DatabaseProvider.getContainer(app).getUserDao().saveUser(user);
        AppPrefs.initialize(app);
        new AppSettings(app).saveCartExtras(101, "5551234567", "secret1", "N");

        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        ListView orders = activity.findViewById(R.id.listViewOrders);
        assertEquals(0, orders.getCount());

        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, orders.getCount());
        TextView row = (TextView) orders.getAdapter().getView(0, null, orders).findViewById(android.R.id.text1);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("Order Id 9001"));
        TextView status = (TextView) orders.getAdapter().getView(0, null, orders).findViewById(android.R.id.text2);
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Cancelled"));
    }
}
