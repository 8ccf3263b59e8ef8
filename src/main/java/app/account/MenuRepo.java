/*
 * Keeps the restaurant's menu items and their prices in two local tables, the one behind MenuDao
 * and MenuItemPriceTable, and answers reads from them. loadMenu clears both tables and refills
 * them from the same server rows, keyed by menu id, so an item and its prices are replaced
 * together. A change flag is raised for the duration of the load and lowered in a finally block,
 * so it drops even when the request fails.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.MenuDao;
import app.database.table.MenuItemPriceTable;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.Coupon;
import app.model.MenuData;
import app.model.MenuItem2;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * The menu items of the current restaurant with their prices (MENUITEM_MASTER and
 * MENUITEM_PRICE_MASTER): downloaded from the server and read by the menu screens. Items of
 * coupon categories are the restaurant's local coupons.
 */
public class MenuRepo extends BaseService {

    public MenuRepo(Context context) {
        super(context);
    }

    /**
     * The item with the prices valid at the time; null when it has none.
     */
    public MenuData getMenu(int menuId, long time) {
        // The price label is passed as null; which label rows come back is left to findMenuData,
        // and the time selects among the validity ranges.
        return DatabaseProvider.getContainer(context).getMenuItemPriceTable().findMenuData(menuId, null, time);
    }

    /**
     * The item's id and name; null when it is not stored. Items have one name whatever the price
     * label.
     */
    public MenuItem2 findMenuItem(int menuId, String priceLabel) {
        return DatabaseProvider.getContainer(context).getMenuMasterDao().getItem(menuId);
    }

    /**
     * The current restaurant's coupons kept in the menu (items of coupon categories). Screens put
     * them ahead of the coupons the server lists.
     */
    public ArrayList<Coupon> getLocalCoupons() {
        // Reads the restaurant id from AppSettings on each call, so the result follows the
        // currently selected restaurant.
        return DatabaseProvider.getContainer(context).getMenuMasterDao().getCouponItems(AppSettings.getInstance(context).getRestaurantId());
    }

    /**
     * Row layout (a1019/s2073): 0 menu id, 1 category id, 2 name, 3 actual value, 4 description,
     * 5 image file, 6 label 1, 7 price 1, 8 label 2, 9 price 2, 10 price 3, 11 valid from, 12 valid
     * to (0: open-ended). lastUpdated 0 asks for the whole menu. An empty reply keeps the stored
     * menu.
     */
    public void loadMenu(int lastUpdated) throws AppException {
        Map<String, String> params = addCommonParams(AppSettings.getParams(context));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("lastUpdated", String.valueOf(lastUpdated));
        // Raised before the request and lowered in the finally block below, whatever happens.
        new ChangeFlags(context).setFlag("hasChangesForMenuItem", true);
        try {
            ApiRecordList records = request(params, "a1019", "s2073").getRecords();
            // Neither table is touched until the reply has records, so an empty reply or a thrown
            // AppException leaves the stored menu as it was.
            if (records.isEmpty()) {
                return;
            }
            MenuDao items = DatabaseProvider.getContainer(context).getMenuMasterDao();
            MenuItemPriceTable prices = DatabaseProvider.getContainer(context).getMenuItemPriceTable();
            // Both tables are cleared together so no price row outlives its item; the loop below
            // refills them.
            items.clearItems();
            prices.clear();
            // Only the first record is read. Every value in it is one "~"-separated row, and the
            // keys are used only to reach the values.
            HashMap<String, String> data = records.getRecord(0);
            for (String key : data.keySet()) {
                String[] cols = data.get(key).split("~");
                // The menu id from column 0 ties the item row to its price row. Short rows are
                // read through AppUtil.getStringAt and parsed by AppUtil, whatever value that
                // gives.
                int menuId = AppUtil.parseInt(AppUtil.getStringAt(cols, 0));
                items.insertItem(menuId, AppUtil.parseInt(AppUtil.getStringAt(cols, 1)), AppUtil.getStringAt(cols, 2),
                        AppUtil.parseFloat(AppUtil.getStringAt(cols, 3)), AppUtil.getStringAt(cols, 4), AppUtil.getStringAt(cols, 5));
                // After the validity times at 11 and 12, the price row also takes columns 13 and
                // 14 as integers.
                prices.insertPrice(menuId, AppUtil.getStringAt(cols, 6), AppUtil.parseFloat(AppUtil.getStringAt(cols, 7)),
                        AppUtil.getStringAt(cols, 8), AppUtil.parseFloat(AppUtil.getStringAt(cols, 9)),
                        AppUtil.parseFloat(AppUtil.getStringAt(cols, 10)), AppUtil.parseLong(AppUtil.getStringAt(cols, 11)),
                        AppUtil.parseLong(AppUtil.getStringAt(cols, 12)), AppUtil.parseInt(AppUtil.getStringAt(cols, 13)),
                        AppUtil.parseInt(AppUtil.getStringAt(cols, 14)));
            }
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForMenuItem", false);
        }
    }

    /**
     * The item's image was renamed on the server (push "MIT").
     */
    public void updateFileName(int objectId, String fileName) {
        // Only the stored image file name changes; the item's other columns stay.
        DatabaseProvider.getContainer(context).getMenuMasterDao().updateItemImage(objectId, fileName);
    }
}
