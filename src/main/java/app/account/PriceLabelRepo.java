/*
 * Keeps the restaurant's menu categories, with the price labels of each, in the category table
 * behind MenuDao. Readers query it by menu type or by category id. refresh always downloads the
 * full set, since it sends no lastUpdated, and replaces the stored categories only when the reply
 * has records. The "hasChangesForMenuCategory" flag is raised for the whole refresh and lowered in
 * a finally block.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.MenuDao;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.PriceLabelInfo;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * The menu categories of the current restaurant, each with the price labels of its items
 * (MENUCATEGORY_MASTER): downloaded from the server and read for the category strip and the item
 * screen.
 */
public class PriceLabelRepo extends BaseService {

    public PriceLabelRepo(Context context) {
        super(context);
    }

    /**
     * The categories of the menu type ("N" the normal menu), by category id.
     */
    public ArrayList<PriceLabelInfo> getByType(String categoryType) {
        return DatabaseProvider.getContainer(context).getMenuMasterDao().getCategories(categoryType);
    }

    /**
     * The price labels of a menu item's category (MenuData.getPriceLabelId); null when the
     * category is not stored.
     */
    public PriceLabelInfo getPriceLabelInfo(String priceLabelId) {
        // The id arrives as a string from MenuData and is parsed with AppUtil.parseInt before the
        // lookup.
        return DatabaseProvider.getContainer(context).getMenuMasterDao().getCategory(AppUtil.parseInt(priceLabelId));
    }

    /**
     * Row layout (a1019/s2072): 0 category id, 1 name, 2 usage type, 3 calendar id, 4 menu type,
     * 5-7 price labels 1 to 3, 8 image file. An empty reply keeps the stored categories.
     */
    public void refresh() throws AppException {
        Map<String, String> params = addCommonParams(AppSettings.getParams(context));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        new ChangeFlags(context).setFlag("hasChangesForMenuCategory", true);
        try {
            ApiRecordList records = request(params, "a1019", "s2072").getRecords();
            // Clearing waits for a non-empty reply, so a failure or an empty reply keeps the old
            // categories.
            if (records.isEmpty()) {
                return;
            }
            MenuDao dao = DatabaseProvider.getContainer(context).getMenuMasterDao();
            dao.clearCategories();
            // Only the first record is read. Each value in it is one "~"-separated category row,
            // inserted in the HashMap's unspecified order.
            HashMap<String, String> data = records.getRecord(0);
            for (String key : data.keySet()) {
                String[] cols = data.get(key).split("~");
                // Columns 0 and 3 are parsed as integers; the rest, price labels included, are
                // stored as text.
                dao.insertCategory(AppUtil.parseInt(AppUtil.getStringAt(cols, 0)), AppUtil.getStringAt(cols, 1),
                        AppUtil.getStringAt(cols, 2), AppUtil.parseInt(AppUtil.getStringAt(cols, 3)),
                        AppUtil.getStringAt(cols, 4), AppUtil.getStringAt(cols, 5), AppUtil.getStringAt(cols, 6),
                        AppUtil.getStringAt(cols, 7), AppUtil.getStringAt(cols, 8));
            }
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForMenuCategory", false);
        }
    }

    /**
     * The category's image was renamed on the server (push "MCT").
     */
    public void updateFileName(int objectId, String fileName) {
        DatabaseProvider.getContainer(context).getMenuMasterDao().updateCategoryImage(objectId, fileName);
    }
}
