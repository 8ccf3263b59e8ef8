/*
 * Builds carts the way a customer does, through item screens, and checks the stored order's
 * totals, how lines are edited, the item checks and delivery against the restaurant's charge
 * tiers. The static helpers and the static app field are shared with CheckoutTest.
 * signedInAtLuigis must run first, because every other helper uses the app it sets and the data it
 * downloads. Item screens are opened and tapped on the main looper, and each step idles that
 * looper so fragments, toasts and dialogs exist before they are checked. The delivery test pauses
 * AsyncTasks on an executor, so each server check runs only when runAll is called.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.account.AppSettings;
import app.account.DeliveryAddressService;
import app.account.MenuOptionRepo;
import app.account.MenuRepo;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.account.PriceLabelRepo;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.DeliveryAddress;
import app.model.Order;
import app.model.OrderDetail;
import app.model.UserProfile;
import app.service.StubServerRule;
import app.session.AppPrefs;
import com.imenu4u.us.masterapp.R;

/**
 * A signed-in customer at Luigi's fills the cart from the item screens, reviews it and picks
 * delivery with an address the restaurant's charge tiers accept or refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Null until signedInAtLuigis sets it; CheckoutTest reads it through CartTest.app.
     */
    static Application app;

    /** Signed in at Luigi's with its settings, menu and options downloaded, as the app loads them. */
    static void signedInAtLuigis() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.initialize(app);
        new AppSettings(app).saveLogin(101, "ada@example.com", "secret1", "N");
        new AppSettings(app).saveRestaurantId(1);
        new RestaurantSettingsService(app).getPaymentSettingsList(0);
        // Fetches data for restaurant id 1, the one that was just saved as chosen.
        new RestaurantSync(app).refreshRestaurantData(1, true);
        new PriceLabelRepo(app).refresh();
        new MenuRepo(app).loadMenu(0);
        new MenuOptionRepo(app).loadOptions(0);
        // Called last, after every save and download above.
        AppPrefs.flushSession(app);
    }

    static MenuItemFragment openItem(int menuId, String priceLabel, float price) {
        // Add2OrderActivity reads the item from these three extras; a null price label is passed
        // for items sold at a single price, such as 502.
        return open(new Intent(app, Add2OrderActivity.class).putExtra("menuId", menuId)
                .putExtra("priceLabel", priceLabel).putExtra("price", price));
    }

    static MenuItemFragment open(Intent intent) {
        Add2OrderActivity activity = Robolectric.buildActivity(Add2OrderActivity.class, intent).setup().get();
        // The item fragment is added by a transaction posted to the main looper, so without this
        // idle findFragmentById would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (MenuItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.add2OrderContainer);
    }

    static void add(MenuItemFragment item) {
        // The idle after the click lets the toast or alert that the add produces appear before
        // callers assert on it.
        item.getView().findViewById(R.id.btnAddToOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A margherita with extra cheese and a carbonara, as the customer adds them. */
    static Order pizzaAndPasta() {
        MenuItemFragment pizza = openItem(501, "Regular", 12f);
        // singleOptionMap is keyed by option group id and then by option name; ticking this one
        // adds 1.50 to the 12.00 base.
        pizza.singleOptionMap.get(31).get("Extra Cheese").setSelected(true);
        add(pizza);
        assertEquals("Margherita Pizza added", ShadowToast.getTextOfLatestToast());
        add(openItem(502, null, 14.5f));
        // The order is found by the id the add stored in settings; the remaining arguments are the
        // same in every lookup in these tests.
        return new OrderManager(app).findOrder(AppSettings.getInstance(app).getOrderId(), null, -1, false, 0);
    }

    private static String latestMessage() {
        // The item checks report through an alert dialog, so its message view holds the text to
        // compare.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        signedInAtLuigis();
    }

    @Test
    public void itemsWithOptionsMakeTheOrdersTotals() {
        Order order = pizzaAndPasta();

        // 12.00 + 1.50 cheese + 14.50, with Luigi's 8% tax
        assertEquals(28f, order.getSubtotal(), 0.001f);
        assertEquals(28f, order.getPayableAmount(), 0.001f);
        // 28.00 × 0.08 = 2.24, and 28.00 + 2.24 gives the 30.24 total on the next line.
        assertEquals(2.24f, order.getTaxAmount(), 0.001f);
        assertEquals(30.24f, order.getTotalAmount(), 0.001f);
        // No coupon was entered, which is also why the payable amount above equals the subtotal.
        assertNull(order.getCouponCode());
    }

    @Test
    public void aCartLineReopensWithItsOptionsAndKeepsThemOnUpdate() {
        MenuItemFragment pizza = openItem(501, "Regular", 12f);
        pizza.singleOptionMap.get(31).get("Extra Cheese").setSelected(true);
        // Thin, the crust question's first answer, picked with a tap.
        ArrayList<View> thin = new ArrayList<>();
        // findViewsWithText collects every view showing that text; the first match is the crust
        // answer.
        pizza.getView().findViewsWithText(thin, "Thin", View.FIND_VIEWS_WITH_TEXT);
        thin.get(0).performClick();
        add(pizza);
        ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class).setup().get();
        // Tapping the first cart line starts Add2OrderActivity again, and its intent is reused to
        // open the line.
        review.itemsListView.performItemClick(null, 0, 0);
        MenuItemFragment line = open(shadowOf(review).getNextStartedActivity());
        // 12.00 + 1.50 cheese = 13.50, so picking Thin adds nothing to the price.
        assertEquals("Total: $13.50", ((TextView) line.getView().findViewById(R.id.txtViewTotalPrice)).getText().toString());
        // Group 33 is the crust question; the reopened line still has Thin ticked.
        assertTrue(line.singleOptionMap.get(33).get("Thin").isSelected());

        add(line);
        assertEquals("Order is updated", ShadowToast.getTextOfLatestToast());
        // Still 13.50 rather than 27.00, so adding the reopened line replaced it instead of adding
        // a second one.
        assertEquals(13.5f, new OrderManager(app).findOrder(review.orderId, null, -1, false, 0).getSubtotal(), 0.001f);
    }

    @Test
    public void anItemsOwnChecksStopTheAdd() {
        // Tiramisu is sold from 2 and asks its dusting per dish.
        MenuItemFragment tiramisu = openItem(503, null, 6f);
        // The fragment starts the quantity at the item's minimum of 2.
        assertEquals(2, tiramisu.quantity);
        add(tiramisu);
        // At quantity 2 the missing dusting option is reported first; the quantity check only
        // shows up once the option check is not the one failing.
        assertEquals("Please select dish option for Dusting", latestMessage());

        // Set straight on the field to go below the minimum, which is what the next message
        // refuses.
        tiramisu.quantity = 1;
        add(tiramisu);
        assertEquals("You need to select minimum 2 quantity for this menu.", latestMessage());
    }

    @Test
    public void deliveryNeedsAnAddressTheChargeTiersAccept() {
        pizzaAndPasta();
        ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class).setup().get();
        // Position 2 of the type list is the delivery type, stored as "H" as the asserts below
        // show.
        new OrderTypeDialog(new OrderCallback() { }, "T").open(review);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // With delivery chosen, proceeding starts the address picker rather than checkout.
        review.findViewById(R.id.btnProceedOrder).performClick();
        Intent pick = shadowOf(review).getNextStartedActivity();
        assertEquals(DeliveryAddressActivity.class.getName(), pick.getComponent().getClassName());

        // Luigi's checks each address with the server: its zip is one the restaurant delivers to.
        PausedExecutorService background = new PausedExecutorService();
        // From here on AsyncTasks wait on this executor; each runAll is followed by an idle so
        // their results are posted and handled on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        DeliveryAddressActivity picker = Robolectric.buildActivity(DeliveryAddressActivity.class, pick).setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.listviewAddressList);
        // The row is built straight from the adapter because the list is never laid out; clicking
        // it starts the server check for that address.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delivery charges $3.50 will be added. \n",
                ((TextView) row.findViewById(R.id.txtViewDelChargesInfo)).getText().toString());
        // The charges info shows the distance tier in miles.
        picker.onClickOfShowDelChrgesInfoBtn(null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiers = ShadowDialog.getLatestDialog().findViewById(R.id.rvDeliveryCharges);
        // Scrolling to position 6 gets that holder bound, since findViewHolderForAdapterPosition
        // returns null for positions not on screen.
        tiers.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        View tier = tiers.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("5.00 mi", ((TextView) tier.findViewById(R.id.txtviewDelChargeBy)).getText().toString());

        DeliveryAddressService service = new DeliveryAddressService(app);
        DeliveryAddress home = address("25 Elm Street", "Springfield", "62702");
        // A null result means the address is accepted; the check also stores the 3.50 charge on
        // the address object that the next line reads.
        assertNull(service.validateDeliveryAddress(home, true));
        assertEquals(3.5f, home.getDeliveryCharge(), 0.001f);
        assertEquals("We don't provide delivery for this address.Sorry for inconvenience!!",
                service.validateDeliveryAddress(address("9 Lake Road", "Chatham", "62629"), true));
        // 40 Oak Avenue has no zip tier, and is within the 5 mi one.
        assertNull(service.validateDeliveryAddress(address("40 Oak Avenue", "Springfield", "62704"), true));

        // The picker's result is handed to the review screen by hand, carrying address 201 and the
        // 3.50 charge.
        shadowOf(review).receiveResult(new Intent(review, DeliveryAddressActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selectedAddressId", 201).putExtra("deliveryCharges", home.getDeliveryCharge()));
        Order order = new OrderManager(app).findOrder(AppSettings.getInstance(app).getOrderId(), null, -1, false, 0);
        assertEquals("H", order.getOrderType());
        assertEquals("H", AppSettings.getInstance(app).getOrderType());
        // 30.24 + 3.50 delivery = 33.74.
        assertEquals(33.74f, order.getTotalAmount(), 0.001f);
        // Luigi's tapped again in the list keeps the delivery and its address.
        UserProfile ada = new UserProfile();
        ada.setPersonId(101);
        // The restaurant list is opened with a profile stored for person 101, the signed-in id.
        DatabaseProvider.getContainer(app).getUserDao().saveUser(ada);
        RestaurantSelectionActivity restaurants = Robolectric.buildActivity(RestaurantSelectionActivity.class).setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) restaurants.findViewById(R.id.listViewRestaurants)).performItemClick(0);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the same restaurant again leaves address 201 on the order and the order type
        // unchanged.
        assertEquals(201, new OrderManager(app).findOrder(order.getId(), null, -1, false, 0).getAddressId());
        assertEquals("H", AppSettings.getInstance(app).getOrderType());
        FinalizeOrderActivity checkout = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
        checkout.showSummary();
        shadowOf(Looper.getMainLooper()).idle();
        // Blank where the address has no area or landmark; the country is the one stored with it.
        assertEquals("Delivery Address : Springfield, , , 62702, USA",
                ((TextView) checkout.findViewById(R.id.txtViewLblCustomerAddress)).getText().toString());

        // Carry out instead, as the summary's type icon offers: no delivery address or charge stays.
        new OrderTypeDialog(new OrderCallback() { }, "H").open(review);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        order = new OrderManager(app).findOrder(order.getId(), null, -1, false, 0);
        assertEquals(0, order.getAddressId());
        // Address 0 and 33.74 - 3.50 = 30.24, so both the address and its charge were removed.
        assertEquals(30.24f, order.getTotalAmount(), 0.001f);

        // Without the pizza the order is below the tier's minimum, and the customer is told how much to add.
        for (OrderDetail line : new OrderItemService(app).getOrderItemList(order.getId())) {
            if (line.getMenuId() == 501) {
                // Removes every line of item 501, which leaves only the 14.50 carbonara.
                new OrderItemService(app).removeItem(line.getId(), order.getId(), false);
            }
        }
        // 15.00 - 14.50 = 0.50, the amount the message asks for.
        assertEquals("Minimum $15.00 order is required to request delivery for this location. Please add $0.50 to make $15.00",
                service.validateDeliveryAddress(home, true));
    }

    private static DeliveryAddress address(String line1, String city, String pin) {
        DeliveryAddress address = new DeliveryAddress();
        address.setAddressLine1(line1);
        address.setCity(city);
        address.setPin(pin);
        // Restaurant 1's tiers are the ones every address is checked against.
        address.setRestaurantId(1);
        return address;
    }
}
