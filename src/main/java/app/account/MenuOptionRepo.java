/*
 * Keeps the restaurant's menu option groups in the local MenuOptionTable and answers lookups from
 * it. The lookup methods go straight to the table through DatabaseProvider's container, and
 * hasModifiableOption builds on getAllMenuOptions. loadOptions replaces the whole table from one
 * server reply. It raises the "hasChangesForMenuOption" flag for as long as it runs and lowers it
 * in a finally block, even when the request throws.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.MenuOptionTable;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.MenuOption;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * The option groups of the current restaurant's menu items (MENUITEM_OPTION_MASTER): downloaded
 * from the server and read by the item screen and the cart.
 */
public class MenuOptionRepo extends BaseService {

    public MenuOptionRepo(Context context) {
        super(context);
    }

    /**
     * The option group; with a non-empty name, only if it has a choice of that name. Null
     * otherwise.
     */
    public MenuOption getMenuOption(int groupId, String name) {
        return DatabaseProvider.getContainer(context).getMenuOptionTable().findOption(groupId, name);
    }

    /**
     * The item's option groups for the price label (and those for every label).
     */
    public ArrayList<MenuOption> getMenuOptions(int menuId, String priceLabel) {
        // A blank label, null included, is passed as "", while getAllMenuOptions passes null for
        // every label, so the two calls stay distinct.
        return DatabaseProvider.getContainer(context).getMenuOptionTable().getOptions(menuId, AppUtil.isBlank(priceLabel) ? "" : priceLabel);
    }

    /**
     * All of the item's option groups, whatever their price label.
     */
    public ArrayList<MenuOption> getAllMenuOptions(int menuId) {
        return DatabaseProvider.getContainer(context).getMenuOptionTable().getOptions(menuId, null);
    }

    /**
     * True when the item has a question asked per dish.
     */
    public boolean hasModifiableOption(int menuId) {
        // Stops at the first group with a dish count above zero; an item with no stored groups
        // gives false.
        for (MenuOption option : getAllMenuOptions(menuId)) {
            if (option.getDishCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row layout (a1019/s2074): 0 group id, 1 menu id, 2 price label (blank: all), 3 question,
     * 4 single selection "Y"/"N", 5 dish count, then up to 25 pairs of choice name and price.
     * lastUpdated 0 asks for every group. An empty reply keeps the stored options.
     */
    public void loadOptions(int lastUpdated) throws AppException {
        Map<String, String> params = addCommonParams(AppSettings.getParams(context));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("lastUpdated", String.valueOf(lastUpdated));
        // Raised before the request so readers see an update in progress for the whole download
        // and rewrite.
        new ChangeFlags(context).setFlag("hasChangesForMenuOption", true);
        try {
            ApiRecordList records = request(params, "a1019", "s2074").getRecords();
            // The table is cleared only after a non-empty reply, so a failed request or an empty
            // reply leaves the stored options in place.
            if (records.isEmpty()) {
                return;
            }
            MenuOptionTable table = DatabaseProvider.getContainer(context).getMenuOptionTable();
            table.clear();
            // Only the first record is read. Each of its values is one "~"-separated row, and the
            // keys serve only to reach them, so rows go in in the HashMap's unspecified order.
            HashMap<String, String> data = records.getRecord(0);
            for (String key : data.keySet()) {
                String[] cols = data.get(key).split("~");
                // From column 6 on, columns come in name/price pairs, and a trailing name without
                // a price still counts. With 11 columns, (11 - 6 + 1) / 2 = 3 choices: names at 6,
                // 8 and 10, prices at 7, 9 and 11, the last read through AppUtil.getStringAt past
                // the row's end. With 3 columns the formula gives -1 and Math.max lifts it to 0;
                // more than 25 pairs are cut to 25.
                int choices = Math.max(0, Math.min(25, (cols.length - 6 + 1) / 2));
                String[] names = new String[choices];
                float[] prices = new float[choices];
                for (int i = 0; i < choices; i++) {
                    names[i] = AppUtil.getStringAt(cols, 6 + 2 * i);
                    prices[i] = AppUtil.parseFloat(AppUtil.getStringAt(cols, 7 + 2 * i));
                }
                table.insertOption(AppUtil.parseInt(AppUtil.getStringAt(cols, 0)), AppUtil.parseInt(AppUtil.getStringAt(cols, 1)),
                        AppUtil.getStringAt(cols, 2), AppUtil.getStringAt(cols, 3), AppUtil.getStringAt(cols, 4),
                        AppUtil.parseInt(AppUtil.getStringAt(cols, 5)), names, prices);
            }
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForMenuOption", false);
        }
    }
}
