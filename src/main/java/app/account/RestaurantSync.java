/*
 * Fetches configuration from the server and stores it as config rows keyed by brand, outlet,
 * restaurant and name. refreshRestaurantData pulls one restaurant's settings and replaces that
 * restaurant's rows. It also deletes the files under the dash path and stores each value with its
 * parsed colour, and a change flag stays set for the whole refresh. syncMasterConfig adds rows
 * with 0 for outlet and restaurant, and getConfigValue reads a row back as stored.
 */
package app.account;

import android.content.Context;
import android.graphics.Color;

import java.io.File;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.AppConfigMapDao;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.service.BaseService;
import app.session.AppPrefs;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.core.text.format.StringUtils;

public class RestaurantSync extends BaseService {

    public RestaurantSync(Context context) {
        super(context);
    }

    public void refreshRestaurantData(int restaurantId, boolean usePost) throws AppException {

        ApiRecordList records;
        Map<String, String> params = buildParams(AppPrefs.getInstance(context));

        params.put("restaurantId", String.valueOf(restaurantId));

        try {

            // marks the app config as being rewritten until the finally block clears it
            new ChangeFlags(context).setFlag("hasChangesForAppConfig", true);

            ApiResponse response;

            // The same action and service codes are sent by POST or GET, as the caller chooses.
            if (usePost) {
                response = postRequest(params, "a1019", "s2071");
            } else {
                response = getRequest(params, "a1019", "s2071");
            }

            // Runs after the request but before the empty check, so it runs even when no records
            // come back.
            CustomizationUtil.applyCustomization();
            records = response.getRecords();

            // An empty reply returns before the delete, so the restaurant keeps its old rows; the
            // finally block still clears the flag.
            if (records.isEmpty()) {
                return;
            }

            AppConfigMapDao dao = DatabaseProvider.getContainer(context).getConfigMapDao();

            // Old rows are deleted first so that keys missing from the new reply do not linger.
            dao.deleteByRestaurant(restaurantId);

            // Only the first record is used, and each of its keys becomes one row.
            Map<String, String> map = records.getRecord(0);

            try {

                // drop the cached files so they are rebuilt from the new config
                File dashPath = new File(AppUtil.getDashPath(context));
                File[] files = dashPath.listFiles();
                // listFiles returns null when the path is not a readable directory, and then
                // nothing is deleted.
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            } catch (Exception ignored) {
            }

            for (String key : map.keySet()) {

                String val = map.get(key);
                int brandId = AppPrefs.getInstance(context).getBrandId();
                int outletId = AppPrefs.getInstance(context).getOutletId();
                int col = 0;
                // values that are not colours are stored with colour 0
                try {
                    // Example: "#FF0000" parses to a colour int, "Yes" throws and leaves 0, and an
                    // empty value gives 0 without parsing.
                    col = !StringUtils.isEmpty(val) ? Color.parseColor(val) : 0;
                } catch (Exception ignored) {
                }

                dao.insertConfig(brandId, outletId, restaurantId, key, col, val);
            }

        } finally {
            new ChangeFlags(context).setFlag("hasChangesForAppConfig", false);
        }
    }

    /**
     * Inserts rows with colour 0 and without deleting earlier ones. It returns the insertConfig
     * result for the last key, or 0 when the reply is empty.
     */
    public int syncMasterConfig() throws AppException {

        Map<String, String> params = buildParams(AppPrefs.getInstance(context));

        ApiResponse response = getRequest(params, "a1047", "s2556");
        ApiRecordList records = response.getRecords();

        if (records.isEmpty()) {
            return 0;
        }

        AppConfigMapDao dao = DatabaseProvider.getContainer(context).getConfigMapDao();
        Map<String, String> map = records.getRecord(0);
        int retval = 0;

        for (String key : map.keySet()) {

            String val = map.get(key);
            retval = dao.insertConfig(AppPrefs.getInstance(context).getBrandId(), 0, 0, key, 0, val);
        }

        return retval;
    }

    /**
     * Returns the stored text as is, with no colour parsing or default applied.
     */
    public String getConfigValue(int brandId, int restId, int itemId, String name) {
        AppConfigMapDao dao = DatabaseProvider.getContainer(context).getConfigMapDao();
        return dao.getConfigRawValue(brandId, restId, itemId, name);
    }
}
