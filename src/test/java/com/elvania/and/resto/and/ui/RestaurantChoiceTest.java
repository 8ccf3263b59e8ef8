/*
 * Covers the ways a signed-in user picks a restaurant, plus the drawer and profile actions on the
 * selection screen. Every test starts signed in through the stub server's signIn and opens
 * RestaurantSelectionActivity with open(), which drains background loading. The test then acts
 * through list clicks, drawer rows, the map fragment, the search screen or dialogs. Outcomes are
 * read from the next started activity, the restaurant id saved in AppSettings, toasts, dialogs and
 * the stub backend's tables.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.AppSettings;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.async.Background;
import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.DrawerItem;
import app.model.Order;
import app.model.OrderDetail;
import app.model.UserProfile;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

@RunWith(RobolectricTestRunner.class)
public class RestaurantChoiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(), so every test must call open() before touching it.
     */
    private RestaurantSelectionActivity selection;

    @Before
    public void signedIn() {
        server.signIn();
    }

    private void open() {
        // setup() runs create through resume; settle() then lets the restaurant download finish so
        // the list is filled before it is read.
        selection = Robolectric.buildActivity(RestaurantSelectionActivity.class).setup().get();
        background.settle();
    }

    /**
     * Pops the next started intent from the application's shadow, so each call consumes one
     * launch; if nothing was started it returns null and getComponent throws.
     */
    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Finds the drawer row by its item type rather than by a fixed position. The loop has no upper
     * bound, so the requested type must be in the drawer.
     */
    private void tapDrawerRow(MoreMenuItemType type) {
        ListView drawer = selection.findViewById(R.id.left_drawer);
        int row = 0;
        while (((DrawerItem) drawer.getItemAtPosition(row)).getType() != type) {
            row++;
        }
        // performItemClick goes through the list's item click listener as a tap would, and
        // settle() lets any work it starts finish.
        shadowOf(drawer).performItemClick(row);
        background.settle();
    }

    /** J21: the downloaded restaurants are listed; tapping one loads it and opens its menu. */
    @Test
    public void aTappedRestaurantOpensItsMenu() {
        open();
        ListView list = selection.findViewById(R.id.listViewRestaurants);
        // List items are maps keyed by field name; row 0 is expected to be the first downloaded
        // restaurant.
        assertEquals("Luigi's Trattoria", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("name"));

        shadowOf(list).performItemClick(0);
        background.settle();

        assertEquals(MenuListActivity.class.getName(), nextScreen());
        // Tapping row 0 saves restaurant id 1.
        assertEquals(1, AppSettings.getInstance(app).getRestaurantId());
    }

    /** J21: on the map, tapping a restaurant marker's info window opens its menu. */
    @Test
    public void aMarkersInfoWindowOpensItsMenu() {
        open();
        // Choosing the map row makes the map screen the current fragment. The next statement looks
        // up the map fragment inside it and taps an info window by its title.
        tapDrawerRow(MoreMenuItemType.MAP);
        ((SupportMapFragment) selection.currentFragment.getChildFragmentManager().findFragmentById(R.id.restaurantMapContainer))
                .getMapAsync(map -> map.tapInfoWindow("Saffron House"));
        background.settle();

        assertEquals(MenuListActivity.class.getName(), nextScreen());
        // The tapped marker belongs to restaurant id 2, which is now saved.
        assertEquals(2, AppSettings.getInstance(app).getRestaurantId());
    }

    /** J24: the search screen returns the restaurant found by name, which then opens. */
    @Test
    public void aRestaurantFoundBySearchOpens() {
        open();
        // The search action starts SearchRestaurantActivity for a result. The recorded intent is
        // used both to build that screen and to hand its result back.
        shadowOf(selection).clickMenuItem(R.id.action_search_rest);
        Intent search = shadowOf(selection).getNextStartedActivityForResult().intent;
        SearchRestaurantActivity screen = Robolectric.buildActivity(SearchRestaurantActivity.class, search).setup().get();
        SearchView box = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // A query with no match first shows the no-result message in txtItemNA.
        box.setQuery("Nothing like it", true);
        background.settle();
        assertEquals(app.getString(R.string.msgNoResultFound), ((TextView) screen.findViewById(R.id.txtItemNA)).getText().toString());

        box.setQuery("Saffron", true);
        background.settle();
        ListView found = screen.findViewById(R.id.listViewRestoList);
        shadowOf(found).performItemClick(0);
        // Robolectric does not pass results between activities on its own, so the search screen's
        // result code and intent are delivered to the selection screen by hand.
        shadowOf(selection).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        background.settle();

        // The result names the chosen restaurant under deploymentId; the 0 is only the getter's
        // fallback when the extra is missing.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("deploymentId", 0));
        assertEquals(MenuListActivity.class.getName(), nextScreen());
    }

    /** J26: a placed order shows as the active order; its tracker needs a browser. */
    @Test
    public void thePlacedOrderIsTracked() {
        // The order is written straight into the local DAOs: an order for restaurant 1 due one
        // hour ahead (3600000 ms), then one detail line for menu item 501, then placed through
        // OrderManager.
        new AppSettings(app).saveRestaurantId(1);
        Order order = new Order();
        order.setRestaurantId(1);
        order.setOrderType("T");
        order.setTotalAmount(12.96f);
        order.setExpDelivery(System.currentTimeMillis() + 3600000);
        // addOrder's return value becomes the order's id, so the detail line below can refer to
        // it.
        order.setId(DatabaseProvider.getContainer(app).getFacilityDao().addOrder(order));
        OrderDetail line = new OrderDetail();
        line.setOrderId(order.getId());
        line.setMenuId(501);
        line.setQuantity(1);
        line.setPrice(12f);
        DatabaseProvider.getContainer(app).getOrderDetailDao().addOrderDetail(line);
        new OrderManager(app).placeOrder(order, false);

        open();
        // loadActiveOrder is called again after open() so the order placed above is picked up;
        // settle() lets that load finish.
        selection.loadActiveOrder();
        background.settle();

        assertEquals(View.VISIBLE, selection.findViewById(R.id.layoutActiveOrder).getVisibility());
        assertEquals("Luigi's Trattoria", ((TextView) selection.findViewById(R.id.tvRestName)).getText().toString());
        selection.findViewById(R.id.txtViewShowReceipt).performClick();
        // No activity in the test environment can open the receipt link, so the screen falls back
        // to this toast.
        assertEquals("Could not open the URL. Browser app not found.", ShadowToast.getTextOfLatestToast());
    }

    /** J20: the drawer's Log Out, once confirmed, deactivates Ada on the server before it ends her session. */
    @Test
    public void theDrawersLogOutDeactivatesTheAccount() {
        open();
        // Log Out first shows a confirmation dialog, and its positive button is pressed next.
        tapDrawerRow(MoreMenuItemType.LOGOUT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        background.settle();

        // The first users row on the backend is the signed-in account; its status becomes D and
        // the locally saved person id drops to 0.
        assertEquals("D", server.server.backend().table("users").get(0).get("status"));
        assertEquals(app.getString(R.string.msgLogoutSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppSettings.getInstance(app).getPersonId());
    }

    /** J20: a Google account's Log Out on the profile tab runs again after a first try failed. */
    @Test
    public void aGoogleAccountsFailedLogOutCanBeTriedAgain() {
        // Setting social source GP on the stored profile makes the profile tab treat the account
        // as a Google account when Log Out is chosen.
        UserProfile ada = new UserAccountService(app).getCurrentUser();
        ada.setSocialSource("GP");
        new UserAccountService(app).saveUserProfile(ada);
        open();
        selection.bottomNavigation.setSelectedItemId(R.id.bottomNavigationMyProfile);
        background.settle();
        // With the stub server stopped, every Log Out attempt fails.
        server.server.stop();
        // Two rounds are run: after each one the confirmation dialog must be closed, and the
        // second round shows that the failed first attempt left Log Out usable.
        for (int attempt = 0; attempt < 2; attempt++) {
            ((UserProfileFragment) selection.currentFragment).onMenuItemSelected(MoreMenuItemType.LOGOUT);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            background.settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** J53: the drawer's loyalty row shows Ada's points and that she can redeem them. */
    @Test
    public void theDrawerShowsTheLoyaltyPoints() {
        open();
        tapDrawerRow(MoreMenuItemType.LOYALTY_POINT);

        Dialog points = ShadowDialog.getLatestDialog();
        // The available points and the redeem message are read from the dialog's own views.
        assertEquals("240", ((TextView) points.findViewById(R.id.txtViewAvailablePoint)).getText().toString());
        assertEquals("You can now redeem these points to get free food.", ((TextView) points.findViewById(R.id.txtLblLPMsg)).getText().toString());
    }
}
