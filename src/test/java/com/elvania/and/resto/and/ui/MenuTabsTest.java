/*
 * Robolectric tests of the menu's tabs and the screens they lead to: the item list and its search,
 * the cart, adding a coupon by code, and the More tab's rows. Most tests sign in on the stub
 * server, open its first restaurant and build MenuListActivity with the isFromRestaurantSelection
 * extra. They then switch tabs with AHBottomNavigation.setCurrentItem. Rows are read from adapter
 * views built with a null convertView, and each step that starts work is followed by
 * background.settle(), so the assertions see its result.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.AppSettings;
import app.account.MenuRepo;
import app.account.OrderItemService;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTabsTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new view for the position and reads one TextView in it. The text is what the
     * adapter renders, whether or not the list has been laid out.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The extra marks the menu as opened from the restaurant selection, and settling lets its
     * first load finish before the caller looks.
     */
    private MenuListActivity openMenu() {
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class,
                new Intent(app, MenuListActivity.class).putExtra("isFromRestaurantSelection", true)).setup().get();
        background.settle();
        return menu;
    }

    /**
     * The positions used below are 2 for the coupon list and 3 for the More list. The caller gets
     * a signed-in menu already on that tab.
     */
    private MenuListActivity atTab(int position) {
        server.signIn();
        server.openLuigis();
        MenuListActivity menu = openMenu();
        ((AHBottomNavigation) menu.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        background.settle();
        return menu;
    }

    /** Taps the row of the More list that shows this title. */
    private void tap(MenuListActivity menu, int list, String title) {
        ListView rows = menu.findViewById(list);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView shown = row.findViewById(R.id.txtMoreMenuTitle);
            if (shown != null && title.equals(shown.getText().toString())) {
                row.performClick();
                background.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** J28: Luigi's menu lists its items; the item search narrows it; a tap opens the item. */
    @Test
    public void theRestaurantsMenuIsListedAndSearched() {
        server.signIn();
        server.openLuigis();
        MenuListActivity menu = openMenu();

        // Three items are listed before the search. Typing "tira" alone filters the list, with no
        // submit, leaving one row whose second line is the item's description.
        ListView items = menu.findViewById(R.id.listViewMenuItems);
        assertEquals(3, items.getCount());
        assertEquals("Margherita Pizza   $12.00", text(items, 0, android.R.id.text1));
        menu.findViewById(R.id.btnSearchItem).performClick();
        ((EditText) menu.findViewById(R.id.editTextSearchItem)).setText("tira");
        assertEquals(1, items.getCount());
        assertEquals("Coffee and mascarpone.", text(items, 0, android.R.id.text2));

        // The click uses position 0 of the filtered list.
        shadowOf(items).performItemClick(0);
        assertEquals(Add2OrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** J30: the cart lists its lines with the total; removing the last line empties it. */
    @Test
    public void theCartShowsItsLinesAndLosesARemovedOne() {
        server.signIn();
        server.openLuigis();
        // Adds two of menu item 501 with order type "T" directly through the service, so the cart
        // already has one line when it opens.
        new OrderItemService(app).addItem(new MenuRepo(app).getMenu(501, System.currentTimeMillis()), "T", 2);
        ReviewOrderActivity cart = Robolectric.buildActivity(ReviewOrderActivity.class).setup().get();

        ListView lines = cart.findViewById(R.id.listViewOrderItems);
        assertTrue(text(lines, 0, android.R.id.text1), text(lines, 0, android.R.id.text1).startsWith("2 x Margherita Pizza"));
        // Two at $12.00 each, as listed on the menu, gives the $24.00 total.
        assertTrue(((TextView) cart.findViewById(R.id.txtViewOrderTotal)).getText().toString().endsWith("$24.00"));

        // The long-press listener is called directly with a null view. Removing the only line
        // toasts the item's name, empties the list and disables the proceed button.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        assertEquals(app.getString(R.string.screens_item_removed, "Margherita Pizza"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lines.getCount());
        assertTrue(!cart.findViewById(R.id.btnProceedOrder).isEnabled());
    }

    /** J52: a code the server doesn't know is refused; a known one joins Ada's offers. */
    @Test
    public void aCouponAddedByCodeIsListed() {
        MenuListActivity menu = atTab(2);
        ListView offers = menu.findViewById(R.id.listViewCouponList);
        // Counted before adding, so the final check does not depend on how many offers the
        // customer already had.
        int listed = offers.getCount();
        menu.findViewById(R.id.fabAddCoupon).performClick();
        background.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code field is found by walking the dialog's view tree for its first EditText.
        EditText code = findEditText(dialog.getWindow().getDecorView());
        code.setText("NOPE");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        background.settle();
        // A refused code leaves the dialog open with an error on the field, so the same field and
        // button are reused for the second try.
        assertEquals("This coupon code is not valid.", code.getError().toString());

        code.setText("LIKE10");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        background.settle();

        // A known code closes the dialog and adds exactly one row.
        assertTrue(!dialog.isShowing());
        assertEquals(listed + 1, offers.getCount());
    }

    /**
     * Depth-first search in child order that returns the first EditText, or null when the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** J61 and J62: the More tab calls the restaurant, shows its hours and asks for a map app to show the way. */
    @Test
    public void theMoreTabCallsShowsHoursAndDirections() {
        MenuListActivity menu = atTab(3);
        // Call opens the dialer rather than placing the call: ACTION_DIAL with the number as a
        // tel: URI.
        tap(menu, R.id.listview, "Call");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550111", call.getDataString());

        // Direction shows the msgInstallGMap text in a dialog here instead of starting an
        // activity.
        tap(menu, R.id.listview, "Direction");
        assertEquals(app.getString(R.string.msgInstallGMap), dialogText(android.R.id.message));

        tap(menu, R.id.listview, "Restaurant Hours");
        // The hours screen is built from the intent the row started; it lists two day rows, and
        // the first shows 11:00 AM to 10:00 PM.
        RestoCalenderActivity hours = Robolectric.buildActivity(RestoCalenderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView days = hours.findViewById(R.id.listViewRestaurantHrs);
        assertEquals(2, days.getCount());
        assertTrue(String.valueOf(days.getItemAtPosition(0)), String.valueOf(days.getItemAtPosition(0)).contains("11:00 AM to 10:00 PM"));
    }

    /** J28: the menu recreated after a rotation shows one screen, not two on top of each other. */
    @Test
    public void aRotatedMenuShowsOneScreen() {
        server.signIn();
        server.openLuigis();
        // recreate() destroys and rebuilds the activity as a rotation does. A single fragment
        // afterwards shows that the first one was not added a second time.
        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class).setup().recreate().get();
        background.settle();
        assertEquals(1, menu.getSupportFragmentManager().getFragments().size());
    }

    /** J62: after the login prompt's OK, the restaurant prompt's "Select Restaurant" opens the restaurant selection. */
    @Test
    public void theRestaurantPromptOpensTheRestaurantSelection() {
        // No signIn here, so Gift A Meal first shows the login prompt, and its OK is pressed.
        server.openLuigis();
        MenuListActivity menu = openMenu();
        ((AHBottomNavigation) menu.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        background.settle();
        tap(menu, R.id.listview, "Gift A Meal");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the saved restaurant id cleared to 0, Call shows the restaurant prompt, whose
        // negative button is "Select Restaurant".
        new AppSettings(app).saveRestaurantId(0);
        tap(menu, R.id.listview, "Call");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        background.settle();
        assertEquals(RestaurantSelectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
