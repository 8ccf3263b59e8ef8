/*
 * Runs the favourite-orders flow end to end against a stubbed server and a fresh database. A long
 * press in My Orders sets the first server order's favourite flag to "Y". The favourites screen
 * then lists that one order, and tapping it opens a cart with two lines. Setup first signs in,
 * saves restaurant id 1 and loads the menu. After each step that starts asynchronous work,
 * background.settle is called so the next assertions see its result. The second test clears the
 * login id and expects the screen's no-data layout to be visible.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AppSettings;
import app.account.MenuRepo;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import app.session.AppPrefs;
import com.imenu4u.us.masterapp.R;

@RunWith(RobolectricTestRunner.class)
public class FavouriteOrdersActivityTest {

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
        new MenuRepo(app).loadMenu(0);
    }

    /**
     * An order from the server's history, marked a favourite in My Orders, is listed in Favourite
     * Orders; a tap on it makes a cart of its lines, which this device never had. "Start a new
     * order" opens the menu instead.
     */
    @Test
    public void aFavouriteMarkedInMyOrdersIsOrderedAgain() {
        MyOrdersActivity myOrders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        background.settle();
        ListView orders = myOrders.findViewById(R.id.listViewOrders);
        // The listener is called directly, with a null view, for position 0, the first order
        // listed. The assertion below reads row 0 of the server's orders table to confirm the flag
        // was stored there.
        orders.getOnItemLongClickListener().onItemLongClick(orders, null, 0, 0);
        background.settle();
        assertEquals("Y", server.server.backend().table("orders").get(0).get("favouriteOrder"));

        myOrders.findViewById(R.id.btnFavouriteOrders).performClick();
        // The intent started by the favourites button is passed into the new controller, so the
        // favourites screen is built with the same extras the button gave it.
        Intent next = shadowOf(app).getNextStartedActivity();
        FavouriteOrdersActivity favourites = Robolectric.buildActivity(FavouriteOrdersActivity.class, next).setup().get();
        background.settle();
        ListView list = favourites.findViewById(R.id.listViewMyOrders);
        assertEquals(1, list.getCount());

        // Position 0 is the only listed favourite. The next started activity is then the cart,
        // which is built from that intent.
        list.performItemClick(null, 0, 0);
        ReviewOrderActivity cart = Robolectric.buildActivity(ReviewOrderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) cart.findViewById(R.id.listViewOrderItems)).getCount());
        // The time step takes the reordered delivery's type.
        assertEquals("H", AppSettings.getInstance(app).getOrderType());

        // "Start a new order" opens the menu, as the cart's "Add Items" does.
        favourites.findViewById(R.id.btnStartNewOrder).performClick();
        // getNextStartedActivity removes each intent as it is read, and the cart's intent was
        // already taken above, so this reads the one started by the new-order button.
        assertEquals(MenuListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed out, with no favourites on this device, the screen says there are none. */
    @Test
    public void aSignedOutPersonIsToldThereAreNoFavourites() {
        // The login id is cleared before the activity is built, so the screen sees the signed-out
        // state from its first creation.
        AppPrefs.cachedSettings(app).setUserLoginId("");
        FavouriteOrdersActivity favourites = Robolectric.buildActivity(FavouriteOrdersActivity.class).setup().get();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.layoutDataNA).getVisibility());
    }
}
