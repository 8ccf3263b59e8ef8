/*
 * Downloads price labels, menu items and menu options from the stub server for restaurant 1, in
 * that order. It then checks what the repos read back: categories, one item with its price label
 * and category, and the options of that item.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model.MenuData;
import app.model.MenuOption;
import app.model.PriceLabelInfo;
import app.service.StubServerRule;

/**
 * The start-up menu download (categories, items, options) and the reads the menu screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRepoTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDownloadedMenuIsReadBack() {
        new AppSettings(context).saveRestaurantId(1);
        // The price labels load before the menu, whose items refer to them by price label id.
        new PriceLabelRepo(context).refresh();
        new MenuRepo(context).loadMenu(0);
        new MenuOptionRepo(context).loadOptions(0);

        // Price labels of type "N" are the three categories.
        ArrayList<PriceLabelInfo> categories = new PriceLabelRepo(context).getByType("N");
        assertEquals(3, categories.size());
        // Item 501 is read as of the current time.
        MenuData pizza = new MenuRepo(context).getMenu(501, System.currentTimeMillis());
        assertEquals("Margherita Pizza", pizza.getMenuName());
        assertEquals("Pizza", pizza.getCategoryName());
        assertEquals(12.0f, pizza.getPrice1(), 0.001f);
        // The pizza's price label resolves to the first category.
        assertEquals(categories.get(0).getId(), new PriceLabelRepo(context).getPriceLabelInfo(pizza.getPriceLabelId()).getId());
        assertEquals("Tiramisu", new MenuRepo(context).findMenuItem(503, null).getName());

        // Item 501 has two options, and "Extra Cheese" comes first.
        ArrayList<MenuOption> options = new MenuOptionRepo(context).getMenuOptions(501, null);
        assertEquals(2, options.size());
        assertEquals("Extra Cheese", options.get(0).getOptionName1());
        // Option 31 is found with the name given in lower case.
        assertEquals("Toppings", new MenuOptionRepo(context).getMenuOption(31, "extra cheese").getQuestionText());
        assertFalse(new MenuOptionRepo(context).hasModifiableOption(501));
        // The download brings no local coupons.
        assertTrue(new MenuRepo(context).getLocalCoupons().isEmpty());
    }
}
