/*
 * Keeps the local restaurant item table in step with the server and answers lookups from it.
 * checkForChanges is the entry point: it sends the last sync time kept in shared preferences,
 * syncs the server clock, and then acts on the server's change flags. It either runs a full
 * fetchItemsFromServer, clears banner caches and syncs restaurants, or falls back to refreshData
 * for open and closed status only. fetchItemsFromServer parses '~'-separated rows into MenuItem2
 * objects, writes them through RestaurantDao and saves settings gathered from the rows. Most other
 * public methods pass straight through to RestaurantDao.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import app.core.text.format.StringUtils;
import app.session.AppPrefs;
import app.database.DatabaseProvider;
import app.database.table.UserDao;
import app.database.table.RestaurantDao;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.model.MenuItem2;
import app.model.UserProfile;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;

public class MenuSyncManager extends BaseService {

    public MenuSyncManager(Context context) {
        super(context);
    }

    /**
     * Returns the stored lastCyncTime, or -1 when none was stored. A stored zero, or a negative
     * other than -1, is replaced by the current corrected time and saved, so 0 becomes now, while
     * -1 is returned unchanged.
     */
    private long getLastSyncTime() {
        long lastSyncTime;
        // This reader and setLastSyncTime share the iMenu4u preferences file and the lastCyncTime
        // key.
        SharedPreferences devSettings = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        lastSyncTime = devSettings.getLong("lastCyncTime", -1);
        if (lastSyncTime <= 0 && lastSyncTime != -1) {
            lastSyncTime = DateUtils.getCurrentDate(context).getTime();
            setLastSyncTime (lastSyncTime);
        }
        return lastSyncTime;
    }

    public boolean checkForChanges() {
        Map<String, String> mapAndroidServiceProperty = new HashMap<>();
        mapAndroidServiceProperty.put("organizationId", String.valueOf(2));
        // The time is sent as the decimal string of its millisecond value, for example -1 before
        // any sync has been stored.
        mapAndroidServiceProperty.put("lastCyncTime", String.valueOf(getLastSyncTime()));
        ApiResponse response = sendRequest(mapAndroidServiceProperty, "a1047", "s2026");
        boolean hasChanges = false;
        HashMap<String, String> actionRecordMap = null;
        // Only the first record map is read. A null response or an empty record list leaves it
        // null, so no flag is acted on and the method falls through to refreshData.
        if (response != null && response.getRecords() != null && response.getRecords().size() > 0) {
            actionRecordMap = response.getRecords().get(0);
        }

        if (actionRecordMap != null) {
            // The server clock is synced first, so the getCurrentDate calls below use the corrected
            // time.
            DateUtils.syncServerTime(context, actionRecordMap.get("currentServerTime"));
            // Changed technical properties are applied by the menu screen, now or when it opens.
            if ("Y".equalsIgnoreCase(actionRecordMap.get("hasChangesForTechProp"))) {
                new ChangeFlags(context).setFlag("hasChangesForTechProp", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OnTechPropChange"));
            }
            if ("Y".equalsIgnoreCase(actionRecordMap.get("hasChanges4Rest4MasterApp"))) {
                // itemId 0 asks for every item and clears the table first. The sync time is saved
                // only after this fetch returns without throwing.
                new MenuSyncManager(context).fetchItemsFromServer(null, 0);
                setLastSyncTime(DateUtils.getCurrentDate(context).getTime());
                hasChanges = true;
                downloadBanners();
                // Banner caches are cleared and restaurants synced only on the master-app change
                // flag, after the item table has been refilled.
                new RestaurantSettingsService(context).syncRestaurants();
            }
        }
        // Without changes only the open/close status gets refreshed
        if (!hasChanges) {
            // The result is true either after a full fetch or when refreshData got records back.
            hasChanges = refreshData();
        }
        return hasChanges;
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void setLastSyncTime(long lastSyncTime) {
        SharedPreferences devSettings = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = devSettings.edit();
        editor.putLong("lastCyncTime", lastSyncTime);
        editor.commit();
    }

    public void updateAvgRating(int itemId, float itemAvgRating) {
        DatabaseProvider.getInstance(context).getRestaurantDao().updateAvgRating(itemId, itemAvgRating);
    }

    public void updateReviewCount(int itemId, long reviewTime, int reviewCount) {
        DatabaseProvider.getInstance(context).getRestaurantDao().updateReviewCount(itemId, reviewTime, reviewCount);
    }

    public ArrayList<MenuItem2> findItemsByKey(String searchText) {
        ArrayList<MenuItem2> itemList = DatabaseProvider.getInstance(context).getRestaurantDao().findByKey(searchText);
        return itemList;
    }

    public MenuItem2 getItemById(int id) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().getItem(id);
    }

    /**
     * Passes straight through to RestaurantDao. fetchItemById and getCachedItemById call it with
     * only the id and null for every filter.
     */
    public ArrayList<MenuItem2> queryItems(int itemId, String androidCriteria, SortedSet<String> cuisinesConfigured, Set<String> currentCuisineCategoriesSet, String searchText) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().queryItems(itemId, androidCriteria, cuisinesConfigured, currentCuisineCategoriesSet, searchText);
    }

    /**
     * Tries the local table first and asks the server for this id only when nothing is cached.
     * Returns null when neither source has the item.
     */
    public MenuItem2 fetchItemById(int itemId) {
        MenuItem2 item = null;
        ArrayList<MenuItem2> items = queryItems(itemId, null, null, null, null);
        if (items != null && items.size() > 0) {
            item = items.get(0);
        }

        if (item == null) {
            // The server's answer for this id is added to the cached items.
            items = fetchItemsFromServer(null, itemId);
            if (items != null && items.size() > 0) {
                item = items.get(0);
            }
        }
        return item;
    }

    /**
     * Works like fetchItemById but never contacts the server.
     */
    public MenuItem2 getCachedItemById(int itemId) {
        MenuItem2 item = null;
        ArrayList<MenuItem2> items = queryItems(itemId, null, null, null, null);
        if (items != null && items.size() > 0) {
            item = items.get(0);
        }
        return item;
    }

    /**
     * Replaces the item table with the server's rows (itemId 0) or adds the one item's rows, and
     * saves cuisines, payment keys and master features. Returns null when no records come back.
     */
    public ArrayList<MenuItem2> fetchItemsFromServer(String categoryName, int itemId) {
        // categoryName may be null and is sent as it is. restaurantId carries itemId, where 0 asks
        // for the full list.
        Map<String, String> mapAndroidServiceProperty = new HashMap<>();
        mapAndroidServiceProperty.put("organizationId", String.valueOf(2));
        mapAndroidServiceProperty.put("filter", categoryName);
        mapAndroidServiceProperty.put("groupName", "");
        mapAndroidServiceProperty.put("restaurantId", String.valueOf(itemId));
        boolean syncRequired = false;
        UserProfile userProfile;
        // In delivery mode the current user's email, phone and social key go with the request. A
        // user with no person id yet also sends the common user id and sets syncRequired, so a
        // person id is stored once the rows are read.
        if (AppUtil.isDeliveryMode(context)) {
           UserAccountService userAccountService = new UserAccountService(context);
           userProfile = userAccountService.getCurrentUser();
           mapAndroidServiceProperty.put("emailId", userProfile.getEmail());
           mapAndroidServiceProperty.put("phoneNo", userProfile.getPhone());
           mapAndroidServiceProperty.put("socialKey", userProfile.getSocialKey());
           if (userProfile.getPersonId() <= 0) {
               mapAndroidServiceProperty.put("pId4CmnUsrId", String.valueOf(userProfile.getCommonUserId()));
               syncRequired = true;
           }
        }
        mapAndroidServiceProperty.put("validationTime", String.valueOf(DateUtils.getCurrentDate(context).getTime()));
        mapAndroidServiceProperty.put("_test", new AppSettings(context).getTestFlag());

        ArrayList<MenuItem2> cuisineList = null;
        // A single-item fetch adds its cuisines to those already configured. A full fetch starts
        // from an empty set, so the saved set is rebuilt from the returned rows only.
        SortedSet<String> currentCuisineCategoriesSet = itemId > 0 ? new AppSettings(context).getConfiguredCuisines() : new TreeSet<String>();

        // The flag stays true for the whole request and parse, and the finally block clears it
        // even when something throws.
        new ChangeFlags(context).setFlag("hasChanges4Rest4MasterApp", true);
        try {
            // Only the first record is read. It maps each uid to one row whose fields are
            // separated by '~', for example field 0 as the item id and field 5 as the category
            // name.
            ApiRecordList recordList = sendRequest(mapAndroidServiceProperty, "a1047", "s2001").getRecords();
            if (recordList.isEmpty() == false) {
                ArrayList<Long> idList = new ArrayList<Long>();
                HashMap<String, String> uidKeyedMap = recordList.getRecord(0);
                cuisineList = new ArrayList<MenuItem2>();
                MenuItem2 item = null;
                // Rows are processed in the map's iteration order, which decides which row counts
                // as first or last below.
                Iterator<String> iterator = uidKeyedMap.keySet().iterator();

                String publicKey = null, paymentProcessor = null, buyGiftCard = null;
                int forceUpgradeVersionCode = -1,lastUpdated = 0;
                long referralEndDate = 0;
                String masterReferralFeature = null, paymentGateway = null, buffet = null;
                RestaurantDao menuItemDao = DatabaseProvider.getInstance(context).getRestaurantDao();
                // A full fetch clears the table before any insert, so a failure partway through
                // leaves it partly filled.
                if (itemId <= 0) {
                    menuItemDao.deleteItems();
                }
                while (iterator.hasNext()) {
                    String uid = iterator.next();
                    String rowText = uidKeyedMap.get(uid);
                    String[] rowValues = rowText.split("~");
                    item = new MenuItem2();

                    // Fields 0 to 20 are copied onto the item in index order, and numeric fields
                    // go through the StringUtils parsers.
                    item.setId(StringUtils.getInt(rowValues, 0));
                    item.setOrgId(StringUtils.getInt(rowValues, 1));
                    item.setTypeId(StringUtils.getInt(rowValues, 2));
                    item.setName(StringUtils.getString(rowValues, 3));
                    item.setCategoryId(StringUtils.getInt(rowValues, 4));
                    item.setCategoryName(StringUtils.getString(rowValues, 5));


                    item.setDisplayOrder(StringUtils.getInt(rowValues, 6));
                    item.setDescription(StringUtils.getString(rowValues, 7));
                    item.setAddress(StringUtils.getString(rowValues, 8));
                    item.setPhone(StringUtils.getString(rowValues, 9));

                    item.setWebsite(StringUtils.getString(rowValues, 10));
                    item.setLatitude(StringUtils.getDecimal(rowValues, 11));
                    item.setLongitude(StringUtils.getDecimal(rowValues, 12));
                    item.setCity(StringUtils.getString(rowValues, 13));
                    item.setState(StringUtils.getString(rowValues, 14));
                    item.setZipCode(StringUtils.getString(rowValues, 15));
                    item.setCountry(StringUtils.getString(rowValues, 16));

                    item.setLastModified(StringUtils.parseLong(rowValues, 17));
                    item.setTimeZone(StringUtils.getString(rowValues, 18));
                    item.setCuisines(StringUtils.getString(rowValues, 19));
                    item.setStatus(StringUtils.getString(rowValues, 20));
                    // The payment keys and features come from the first row in which they are
                    // non-blank. The version stops at the first value other than -1.
                    if (AppUtil.isBlank(publicKey)) {
                        publicKey = StringUtils.getString(rowValues, 21);
                    }
                    if (AppUtil.isBlank(paymentProcessor)) {
                        paymentProcessor = StringUtils.getString(rowValues, 22);
                    }
                    if (AppUtil.isBlank(buyGiftCard)) {
                        buyGiftCard = StringUtils.getString(rowValues, 23);
                    }
                    if (forceUpgradeVersionCode == -1) {
                        forceUpgradeVersionCode = StringUtils.getInt(rowValues, 25);
                    }
                    item.setTags(StringUtils.getString(rowValues, 26));
                    item.setOpenHours(StringUtils.getString(rowValues, 27));
                    item.setClosedMessage(StringUtils.getString(rowValues, 30));
                    item.setOptions(StringUtils.getString(rowValues, 31));

                    // These five values are overwritten on every row, so the last row read
                    // supplies them, unlike the first-found payment keys above.
                    masterReferralFeature = StringUtils.getString(rowValues, 32);
                    lastUpdated = StringUtils.getInt(rowValues, 33);
                    item.setExtraInfo(StringUtils.getString(rowValues, 34));
                    referralEndDate = StringUtils.parseLong(rowValues, 35);
                    paymentGateway = StringUtils.getString(rowValues, 36);
                    buffet = StringUtils.getString(rowValues, 37);

                    // Each item is inserted as soon as it is parsed. The value insertItem returns
                    // is stored on the item before the item joins the returned list.
                    item.setCartItem(menuItemDao.insertItem(item));
                    cuisineList.add(item);

                    String[] itemCuisines = null;
                    // Cuisines are split on commas, trimmed and added to a sorted set, so "Thai,
                    // Indian" adds Indian and Thai once each. A blank field adds nothing.
                    if (! AppUtil.isBlank(item.getCuisines())) {
                        itemCuisines = item.getCuisines().split(",");
                    }
                    int categoryCount = itemCuisines != null ? itemCuisines.length : 0;
                    for (int i = 0; i < categoryCount; i++) {
                        currentCuisineCategoriesSet.add(itemCuisines[i].trim());
                    }

                    // Drop the cached receipt logo so it is loaded again
                    try {
                        String imgUrlSuffix = item.getId()+"_logo.png";
                        String url = "https://files.example/rweb/FileRendererServlet?fileName="+imgUrlSuffix+"&imgLoc=receipt_images";

                        // The URL is built from the item id. Eviction errors are swallowed below,
                        // so one item cannot stop the row loop.
                        ImageLoader imageConfig = ImageLoader.getInstance();
                        MemoryCacheUtils.removeFromCache(url, imageConfig.getMemoryCache());
                        DiskCacheUtils.removeFromCache(url, imageConfig.getDiskCache());
                    } catch (Exception ignored) {
                    }
                }

                AppSettings appSettings = new AppSettings(context);
                // Settings are written only after every row has been stored, and only when the
                // record list was non-empty.
                appSettings.setConfiguredCuisines(currentCuisineCategoriesSet);
                // A completed fetch also sets the open/close status flag, the same flag that
                // refreshData sets.
                appSettings.setRestOpenCloseStatus(true);
                // syncPaymentKeys writes the same payment keys, so whichever of the two runs
                // later wins.
                appSettings.savePaymentKeys(publicKey, paymentProcessor);
                appSettings.saveMasterFeatures(buyGiftCard, forceUpgradeVersionCode, masterReferralFeature, paymentGateway, buffet, referralEndDate);
                // lastUpdated holds field 33 of the last row read, and that value is stored as the
                // user's person id.
                if (syncRequired) {
                    new UserDao(context).updatePersonId(lastUpdated);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            new ChangeFlags(context).setFlag("hasChanges4Rest4MasterApp", false);
        }
        // The list holds every parsed item, not just cuisines, and is null when no records came
        // back.
        return cuisineList;
    }

    public Map<Integer, String> getIdNameMap() {
        return DatabaseProvider.getInstance(context).getRestaurantDao().getIdNameMap();
    }

    /**
     * Sends the corrected current time and updates only each item's status and closed message,
     * from rows made of item id, status JSON and closed-message JSON. Returns true whenever the
     * first record map exists, even if it has no rows, and then sets the open/close status flag.
     */
    public boolean refreshData() {
        boolean success = false;
        Map<String, String> mapAndroidServiceProperty = new HashMap<>();
        mapAndroidServiceProperty.put("organizationId", String.valueOf(2));
        mapAndroidServiceProperty.put("validationTime", String.valueOf(DateUtils.getCurrentDate(context).getTime()));
        // This request uses postRequest, while checkForChanges and fetchItemsFromServer use
        // sendRequest.
        ApiRecordList recordList = postRequest(mapAndroidServiceProperty, "a1047", "s2142").getRecords();
        if (recordList.isEmpty() == false) {
            HashMap<String, String> uidKeyedMap = recordList.getRecord(0);
            Iterator<String> iterator = uidKeyedMap.keySet().iterator();
            String uid = null;
            String rowText = null;
            RestaurantDao menuItemDao = DatabaseProvider.getInstance(context).getRestaurantDao();
            while (iterator.hasNext()) {
                uid = iterator.next();
                rowText = uidKeyedMap.get(uid);
                String[] rowValues = rowText.split("~");
                int itemId = StringUtils.getInt(rowValues, 0);
                String jsonOfStatus = StringUtils.getString(rowValues, 1);
                String closedMsgJson = StringUtils.getString(rowValues, 2);
                menuItemDao.updateStatus(itemId, jsonOfStatus, closedMsgJson);
            }
            new AppSettings(context).setRestOpenCloseStatus(true);
            success = true;
        }
        return success;
    }

    public String getNameById(int itemId) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().getName(itemId);
    }

    public int getCountById(int itemId) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().getCount(itemId);
    }

    public String getCodeById(int itemId) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().getCode(itemId);
    }

    public String getTypeById(int itemId) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().getType(itemId);
    }

    public ArrayList<MenuItem2> findItemsByName(String itemName) {
        return DatabaseProvider.getInstance(context).getRestaurantDao().findByName(itemName);
    }

    public boolean hasCachedData() {
        return DatabaseProvider.getInstance(context).getRestaurantDao().hasData();
    }

    /**
     * clearItems empties the item table that fetchItemsFromServer fills. clearRecords calls a
     * separate delete on the DAO.
     */
    public void clearItems() {
        DatabaseProvider.getInstance(context).getRestaurantDao().deleteItems();
    }

    public void clearRecords() {
        DatabaseProvider.getInstance(context).getRestaurantDao().deleteRecords();
    }

    /**
     * On status Y, stores publicKey and paymentProcessor as the payment keys that
     * fetchItemsFromServer also fills from fields 21 and 22.
     */
    public boolean syncPaymentKeys() {
        boolean success = false;
        // Request parameters come from the app config rather than from the fixed organization id
        // the other requests send.
        Map<String, String> mapAndroidServiceProperty = buildRequestParams(AppPrefs.getAppConfig(context));
        ApiResponse response = postRequest(mapAndroidServiceProperty, "a1047", "s2163");
        HashMap<String, String> actionRecordMap = null;
        if (response != null) {
            ApiRecordList recordList = response.getRecords();
            if (recordList != null && recordList.size() > 0) {
                actionRecordMap = recordList.get(0);
            }
        }

        // Returns false and saves nothing when the response, the records or a status of Y is
        // missing. The status check ignores case.
        if (actionRecordMap != null) {
            String status = actionRecordMap.get("status");
            if ("Y".equalsIgnoreCase(status)) {
                success = true;
                new AppSettings(context).savePaymentKeys(actionRecordMap.get("publicKey"), actionRecordMap.get("paymentProcessor"));
            }
        }
        return success;
    }

    /**
     * Only evicts three fixed banner URLs from the image loader's memory and disk caches, so the
     * loader fetches them again the next time they are shown.
     */
    public void downloadBanners() {
        List<String> banners = new ArrayList<String>();
        banners.add("master_banner_new_3.jpeg");
        banners.add("master_banner_new_2.jpeg");
        banners.add("master_banner_new_1.jpeg");

        for (String imgUrlSuffix : banners) {
            // Each URL puts 47_ before the banner file name. Errors are ignored, so one failure
            // does not skip the remaining banners.
            String url = "https://files.example/rweb/FileRendererServlet?fileName=47_"+imgUrlSuffix+"&imgLoc=misc";
            try {
                ImageLoader imageConfig = ImageLoader.getInstance();
                MemoryCacheUtils.removeFromCache(url, imageConfig.getMemoryCache());
                DiskCacheUtils.removeFromCache(url, imageConfig.getDiskCache());
            } catch (Exception ignored) {
            }
        }
    }
}
