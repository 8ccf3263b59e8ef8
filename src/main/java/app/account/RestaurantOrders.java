/*
 * Manages banner and notification rows in the local OrderStore and assembles the banner list shown
 * for a restaurant. syncBanners downloads banner records, empties the banner cache folder, updates
 * or inserts each record and broadcasts "RefreshBanner". getOrderBanners puts a test-mode banner
 * first, then banners built from current orders, then stored banners. insertNotification and
 * storeNotification write notification rows that use the caller's code as type, while banner rows
 * use "NB".
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.core.text.format.StringUtils;
import app.database.DatabaseProvider;
import app.database.table.OrderStore;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.Order;
import app.model.OrderItem;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;

public class RestaurantOrders extends BaseService {

    public RestaurantOrders(Context context) {
        super(context);
    }

    private void clearCacheFiles() {
        String cachePath = AppUtil.getBannersPath(context);
        File folder = new File(cachePath);
        // listFiles returns null when the path isn't a readable directory, so there is nothing to
        // delete; individual delete failures are ignored.
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Builds an in-memory banner, not a stored one, with fixed priority 20, white background,
     * black text and height 90; start and end times are kept as given.
     */
    private OrderItem createBanner(String title, String description, String imageUrl, String code,
            long startTime, long endTime) {
        OrderItem item = new OrderItem();
        item.setTitle(title);
        item.setDescription(description);
        item.setPriority(20);
        item.setBgColor("FFFFFF");
        item.setTextColor("000000");
        item.setImageUrl(imageUrl);
        item.setImageHeight(90);
        item.setCode(code);
        item.setStartTime(startTime);
        item.setEndTime(endTime);
        item.setType("NB");
        return item;
    }


    /**
     * Returns whatever OrderStore.insert returns. Each new row gets flag "N", order id 0 and the
     * current time from DateUtils.
     */
    public int insertNotification(int restaurantId, String title, String description, String code) {
        OrderItem item = new OrderItem();

        item.setRestaurantId(restaurantId);
        item.setType(code);
        item.setTitle(title);
        item.setDescription(description);
        item.setCreatedAt(DateUtils.getCurrentDate(context).getTime());
        item.setFlag("N");
        item.setOrderId(0);

        return DatabaseProvider.getContainer(context).getOrderStore().insert(item);
    }

    /**
     * Same row as insertNotification, but the store's insert result is discarded.
     */
    public void storeNotification(int restaurantId, String title, String description, String code) {
        OrderItem item = new OrderItem();

        item.setRestaurantId(restaurantId);
        item.setType(code);
        item.setTitle(title);
        item.setDescription(description);
        item.setCreatedAt(DateUtils.getCurrentDate(context).getTime());
        item.setFlag("N");
        item.setOrderId(0);

        DatabaseProvider.getContainer(context).getOrderStore().insert(item);
    }


    /**
     * Columns are 0 id, 1 order id, 2 menu id, 3 created time, 4 status, 5 title, 6 description, 7
     * image URL, 8 background colour, 9 text colour, 10 sort order, 11 priority, 12 link URL, 13
     * image height. The restaurant id comes from the argument and the type is always "NB".
     */
    public OrderItem parseBanner(String[] cols, int restaurantId) {

        OrderItem item = new OrderItem();

        item.setId(StringUtils.getInt(cols, 0));
        item.setOrderId(StringUtils.parseLong(cols, 1));
        item.setMenuId(StringUtils.parseLong(cols, 2));
        item.setCreatedAt(StringUtils.parseLong(cols, 3));
        item.setStatus(StringUtils.getString(cols, 4));
        item.setTitle(StringUtils.getString(cols, 5));
        item.setDescription(StringUtils.getString(cols, 6));
        item.setImageUrl(StringUtils.getString(cols, 7));
        item.setBgColor(StringUtils.getString(cols, 8));
        item.setTextColor(StringUtils.getString(cols, 9));
        item.setSortOrder(StringUtils.parseLong(cols, 10));
        item.setPriority(StringUtils.getInt(cols, 11));
        item.setLinkUrl(StringUtils.getString(cols, 12));
        item.setImageHeight(StringUtils.getFloat(cols, 13));
        item.setRestaurantId(restaurantId);
        item.setType("NB");

        return item;
    }


    /**
     * Returns false on every path that doesn't throw. The banner flag is raised inside try and
     * lowered in finally. Cached banner files are cleared only when records come back, before any
     * row is written.
     */
    public boolean syncBanners() throws AppException {
        Map<String, String> params = this.addCommonParams(AppSettings.getParams(context));
        int restaurantId = AppSettings.get(context).getRestaurantId();
        params.put("restaurantId", String.valueOf(restaurantId));
        try {
            new ChangeFlags(context).setFlag("hasChangesForBanner", true);
            ApiRecordList records = request(params, "a1019", "s2083").getRecords();
            if (!records.isEmpty()) {
                HashMap<String, String> data = records.getRecord(0);
                Iterator<String> itr = data.keySet().iterator();
                OrderStore store = DatabaseProvider.getContainer(context).getOrderStore();
                clearCacheFiles();
                while (itr.hasNext()) {
                    String key = itr.next();

                    String value = data.get(key);
                    if ("status".equals(key)) {
                        // The "status" entry is dropped through the iterator rather than the map,
                        // which keeps the iteration valid, and it is not parsed as a banner.
                        itr.remove();
                        continue;
                    }

                    // Each record is a "~"-separated list of banner columns
                    OrderItem item = parseBanner(value.split("~"), restaurantId);

                    // Existing rows are updated with their flag untouched; only new rows get flag
                    // "N".
                    if (store.exists(item.getId()))
                        store.update(item);
                    else {
                        item.setFlag("N");
                        store.insert(item);
                    }
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RefreshBanner"));
            }
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForBanner", false);
        }
        return false;
    }


    /**
     * The list order is test-mode banner at index 0, then one banner per order when banners are
     * enabled, then stored banners that getBanners returns for currentTime.
     */
    public ArrayList<OrderItem> getOrderBanners(int restaurantId, long currentTime) {
        ArrayList<OrderItem> orders = new ArrayList<>();

        if ("Y".equals(AppSettings.get(context).getTestFlag())) {
            String title = "Coming Soon !!!";
            String description = "App is running in test mode and not ready to take real orders.";
            orders.add(0, createBanner(title, description, "test", "TM", 0, 0));
        }
        String isBannersEnabled = AppSettings.get(context).isBannersEnabled();
        if ("Y".equals(isBannersEnabled)) {
            ArrayList<Order> records = DatabaseProvider.getContainer(context).getOrderDao().getOrders(restaurantId);
            if (records.size() > 0) {
                SimpleDateFormat dateFormat = DateUtils.getDateFormat(context, "hh:mm a MMM dd");
                for (Order order : records) {
                    String title = "Order Id " + order.getDisplayOrderId();
                    String description;
                    int minutes = order.getDelay();
                    // A positive delay pushes the ready time: expected delivery 12:00 with a
                    // 15-minute delay gives a ready time of 12:15. With no delay the ready time
                    // equals the expected delivery.
                    long readyTime = minutes > 0 ? AppUtil.addMinutes(context, order.getExpDelivery(), minutes): order.getExpDelivery();
                    String timeRemaining = AppUtil.getTimeRemaining(context, readyTime);
                    // A blank remaining time produces the delayed message stating the estimated
                    // ready time.
                    if (AppUtil.isBlank(timeRemaining)) {
                        description = "Getting delayed. Sorry for inconvenience. Estimated time was " + dateFormat.format(new Date(readyTime));
                    } else {
                        description = minutes > 0 ?
                            "Getting delayed. Now order will be ready by " + dateFormat.format(new Date(readyTime)) :
                                " Order will be ready by " + dateFormat.format(new Date(order.getExpDelivery()));
                    }
                    // Each order banner gets the ready time as its start and the order's expiry as
                    // its end.
                    orders.add(createBanner(title, description, "", "OW", readyTime, order.getExpiry()));
                }
            }
        }
        orders.addAll(DatabaseProvider.getContainer(context).getOrderStore().getBanners(restaurantId, currentTime));
        return orders;
    }

    /**
     * Delegates to OrderStore.count with the same restaurant and time.
     */
    public int countBanners(int restaurantId, long currentTime) {
        return DatabaseProvider.getContainer(context).getOrderStore().count(restaurantId, currentTime);
    }

    /**
     * Removes one OrderStore row by its id string.
     */
    public void removeItem(String id) {
        DatabaseProvider.getContainer(context).getOrderStore().remove(id);
    }
}
