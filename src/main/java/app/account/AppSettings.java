/*
 * Keeps the app's stored settings in one service class that declares no fields of its own, so
 * every value is read again from its store on each call. Simple flags and filter sets live in the
 * shared preferences through PrefsHolder. Login and master values live in the settings row
 * (AppConfigDao), and the selected restaurant and cart live in the profile row (ProfileDao).
 * Restaurant switches come from config rows through CustomizationUtil. Each write through the
 * settings DAO is followed by AppPrefs.commitSession and each write through the profile DAO by
 * AppPrefs.flushSession, a pairing every writer here keeps. saveCartDetails and saveOrderType also
 * reach the open order through OrderManager and the facility DAO.
 */
package app.account;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import app.database.DatabaseProvider;
import app.database.table.FacilityDao;
import app.model.AppConfig;
import app.model.Coupon;
import app.model.Order;
import app.model.PaymentSettings;
import app.model.Profile;
import app.service.BaseService;
import app.session.AppPrefs;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.core.text.format.StringUtils;

public class AppSettings extends BaseService {

    public AppSettings(Context context) {
        super(context);
    }

    /**
     * The read side. Screens reach the settings through these accessors under several names; each
     * gives a reader for the context, whose getters read the value where its writer stores it:
     * the settings and profile rows of the session (AppPrefs), or the preferences.
     */
    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    /**
     * Like every factory here, this builds a new instance and caches nothing, so two calls never
     * share an object.
     */
    public static AppSettings get(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getSettings(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getPrefs(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getUserSettings(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getSharedSettings(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getGatewayConfig(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getGatewaySettings(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getRestaurantSettings(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getUserPrefs(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getAppConfig(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getParams(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getSessionInfo(Context context) {
        return new AppSettings(context);
    }

    public static AppSettings getProfile(Context context) {
        return new AppSettings(context);
    }

    /**
     * True only when the stored doNotAskAgin flag is true and the version asked about is no newer
     * than the one saved with it. The appVersion default of 0 means nothing counts as dismissed
     * before saveUpdatePrefs runs. Example: after saveUpdatePrefs(true, 42), version 42 is
     * dismissed, but 43 is not because 43 <= 42 fails, so a newer release is offered again.
     */
    private boolean isUpdateDismissed(int version) {
        return PrefsHolder.getInstance(context).getBoolean("doNotAskAgin", false) && (version <= PrefsHolder.getInstance(context).getInt("appVersion"));
    }

    /**
     * Stored as JSON by setConfiguredCuisines. An unset key, or a null set saved as the text
     * "null", comes back as a new empty TreeSet, so callers never get null. The set is rebuilt
     * from the stored text on each call, so changes made to it stay unsaved until it is passed
     * back to the setter.
     */
    public SortedSet<String> getConfiguredCuisines() {
        SortedSet<String> set = PrefsHolder.getInstance(context).getCollection("configuredCuisions", TreeSet.class);
        return set == null ? new TreeSet<String>() : set;
    }

    /**
     * Same rules as getConfiguredCuisines but under the key saveFilters writes; the two sets are
     * stored apart, so changing a filter never changes the configured list.
     */
    public SortedSet<String> getCuisineFilters() {
        SortedSet<String> set = PrefsHolder.getInstance(context).getCollection("cuisionFilters", TreeSet.class);
        return set == null ? new TreeSet<String>() : set;
    }

    /**
     * 0 until setLastFlagChangeTime stores a time, because PrefsHolder.getLong defaults to 0.
     */
    public long getLastFlagChangeTime() {
        return PrefsHolder.getInstance(context).getLong("lastFlagChangeTime");
    }

    /**
     * A HashSet, so unlike the cuisine sets it keeps no order; an unset key gives an empty set
     * rather than null.
     */
    public Set<String> getOrderTypeFilter() {
        Set<String> set = PrefsHolder.getInstance(context).getCollection("orderTypeFilter", HashSet.class);
        return set == null ? new HashSet<String>() : set;
    }

    /**
     * The order's type for a restaurant offering these types, kept for the cart: the open order's
     * where the restaurant offers it, else the list's order-type filter where the restaurant offers
     * it, else the first type it offers.
     */
    public String saveOrderType(String options) {
        // Spaces are removed before splitting, so "A, B" gives [A, B]. A null or empty list gives
        // [""], which makes the fallback type an empty string, and saveCartDetails then skips the
        // order writes.
        String[] offered = (options == null ? "" : options).replace(" ", "").split(",");
        // open stays null when the cached profile holds no order id above 0, and the type check
        // below then leaves the filter's choice in place.
        Order open = getOrderId() > 0 ? new OrderManager(context).findOrder(getOrderId(), null, -1, false, 0) : null;
        String orderType = offered[0];
        // Each offered type found in the filter overwrites the choice, so the last match in
        // offered order wins. Offered [A, B, C] with filter {A, B} picks B, and with an empty
        // filter A stays.
        for (String type : offered) {
            if (getOrderTypeFilter().contains(type)) {
                orderType = type;
            }
        }
        // Checked after the filter so the open order's type overrides it, but only when this
        // restaurant offers that type. With the open order at C and offered [A, B], the filter's
        // pick stands.
        if (open != null && Arrays.asList(offered).contains(open.getOrderType())) {
            orderType = open.getOrderType();
        }
        // Passing 0, "" and 0 resets the three cart values in the profile row. When an order is
        // open and the type is not empty, this also rewrites that order's details.
        saveCartDetails(orderType, 0, "", 0);
        return orderType;
    }

    public boolean isRestaurantOpen() {
        return PrefsHolder.getInstance(context).getBoolean("RestOpenCloseStatus", false);
    }

    public boolean isClosingDealPopupShown() {
        return PrefsHolder.getInstance(context).getBoolean("isClosingDealPopupShown", false);
    }

    /**
     * True when either the order-type filter or the cuisine filter holds at least one entry. Order
     * types are checked first, so the cuisine set is read only when they are empty; unset keys
     * count as empty.
     */
    public boolean hasFilters() {

        Set<String> orderTypes = getOrderTypeFilter();

        if (orderTypes != null && orderTypes.size() > 0) {
            return true;
        }

        SortedSet<String> cuisineFilters = getCuisineFilters();

        if ((orderTypes != null && orderTypes.size() > 0) || (cuisineFilters != null && cuisineFilters.size() > 0)) {
            return true;
        }
        return false;
    }

    public boolean isGpsLocation() {
        return PrefsHolder.getInstance(context).getBoolean("isGpsLocation", false);
    }

    /**
     * True when either the street or the city is not blank, so one of them alone counts as a saved
     * location.
     */
    public boolean hasSavedLocation() {
        return !AppUtil.isBlank(AppPrefs.getSessionData(context).getStreet()) || !AppUtil.isBlank(AppPrefs.getSessionData(context).getCity());
    }

    public String getNewUserFlag() {
        return PrefsHolder.getInstance(context).getString("isNewUser");
    }

    public String getTestFlag() {
        return PrefsHolder.getInstance(context).getString("testFlag");
    }

    /**
     * Defaults to true, unlike the other flags here, so it reads as enabled until
     * setWifiEnabled(false) is saved.
     */
    public boolean isWifiEnabled() {
        return PrefsHolder.getInstance(context).getBoolean("isWifiEnabled", true);
    }

    /**
     * Clears the login through the settings DAO and commits the session; this method itself writes
     * nothing to the profile row or the open order.
     */
    public void clearOrderData() {
        DatabaseProvider.getContainer(context).getAppConfigDao().clearLogin();
        AppPrefs.commitSession(context);
    }

    /**
     * Writes both filters at once. A null set is stored as the text "null" and reads back as an
     * empty set, so passing null clears that filter.
     */
    public void saveFilters(Set<String> orderTypes, SortedSet<String> cuisines) {

        PrefsHolder.getInstance(context).setCollection("orderTypeFilter", orderTypes);
        PrefsHolder.getInstance(context).setCollection("cuisionFilters", cuisines);
    }

    public void setClosingDealPopupShown(boolean isShown) {
        PrefsHolder.getInstance(context).setBoolean("isClosingDealPopupShown", isShown);
    }

    public void setConfiguredCuisines(SortedSet<String> cuisines) {
        PrefsHolder.getInstance(context).setCollection("configuredCuisions", cuisines);
    }

    public void setGpsLocation(boolean flag) {
        PrefsHolder.getInstance(context).setBoolean("isGpsLocation", flag);
    }

    public void setNewUserFlag(String newUserFlag) {
        PrefsHolder.getInstance(context).setString("isNewUser", newUserFlag);
    }

    public void setTestFlag(String testFlag) {
        PrefsHolder.getInstance(context).setString("testFlag", testFlag);
    }

    public void setLastFlagChangeTime(long time) {
        PrefsHolder.getInstance(context).setLong("lastFlagChangeTime", time);
    }

    public void setRestOpenCloseStatus(boolean isOpen) {
        PrefsHolder.getInstance(context).setBoolean("RestOpenCloseStatus", isOpen);
    }

    public void setSortOption(String option) {
        PrefsHolder.getInstance(context).setString("sortOption", option);
    }

    /**
     * The stored flag is negated, so an unset key shows it, and it stays hidden once
     * setUserFbLikePref(true) is saved.
     */
    public boolean shouldShowFbLike() {
        return !PrefsHolder.getInstance(context).getBoolean("userFBLikePref", false);
    }

    public void saveMasterFeatures(String buyGiftCard, int forceUpgradeVersionCode, String masterReferralFeature, String paymentGateway, String buffet, long fromMillis) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveMasterFeatures(buyGiftCard, forceUpgradeVersionCode, masterReferralFeature, paymentGateway, buffet, fromMillis);
        AppPrefs.commitSession(context);
    }

    public void saveMasterReferralFeature(String masterReferralFeature) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveMasterReferralFeature(masterReferralFeature);
        AppPrefs.commitSession(context);
    }

    public void setWifiEnabled(boolean flag) {
        PrefsHolder.getInstance(context).setBoolean("isWifiEnabled", flag);
    }

    /**
     * Stores the app-level key and processor that getGatewayKey and getGatewayAccount read. These
     * are separate from the per-restaurant key that getPaymentPublishableKey reads from the
     * profile.
     */
    public void savePaymentKeys(String publicKey, String paymentProcessor) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveAdhocKeys(publicKey, paymentProcessor);
        AppPrefs.commitSession(context);
    }

    public void saveOrganizationFacility(int organizationId, int facilityId, String configUrl) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveOrganizationFacility(organizationId, facilityId, configUrl);
        AppPrefs.commitSession(context);
    }

    /**
     * Notes in the lifecycle log that the user's session started or ended.
     */
    public void setActive(boolean active) {
        DatabaseProvider.getContainer(context).getAppLifecycleDao().insertLifecycleLog(active ? "Session started" : "Session ended", "SESSION");
    }

    /**
     * Pairs with isUpdateDismissed. The flag and the version are saved together, so a later,
     * higher pending version is not covered by this dismissal.
     */
    public void saveUpdatePrefs(boolean flag, int version) {

        PrefsHolder.getInstance(context).setBoolean("doNotAskAgin", flag);
        PrefsHolder.getInstance(context).setInt("appVersion", version);
    }

    /**
     * getOrCreateProfile sets its own order id on the profile it returns, taken from the order it
     * finds for the profile (0 when none), rather than the value stored here.
     */
    public void saveOrderId(int orderId) {
        DatabaseProvider.getContainer(context).getProfileDao().updateOrderId(orderId);
        AppPrefs.flushSession(context);
    }

    public void saveFacilityName(String name) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveFacilityName(name);
        AppPrefs.commitSession(context);
    }

    public void setUserFbLikePref(boolean flag) {
        PrefsHolder.getInstance(context).setBoolean("userFBLikePref", flag);
    }

    public void saveDebugMode(String debugMode) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveDebugMode(debugMode);
        AppPrefs.commitSession(context);
    }

    public void saveCoordinates(String phone, double lat, double lon, String city) {
        DatabaseProvider.getContainer(context).getProfileDao().updateCoordinates(phone, lat, lon, city);
        AppPrefs.flushSession(context);
    }

    public void saveGcmRegId(String regId) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveGcmRegId(regId);
        AppPrefs.commitSession(context);
    }

    public void saveTimestamp(long timestamp) {
        DatabaseProvider.getContainer(context).getProfileDao().updateTimestamp(timestamp);
        AppPrefs.flushSession(context);
    }

    /**
     * For an order id above 0, this also stores order details through the facility DAO; a blank type
     * (a reset of the session) leaves the open order's type and address as they are. Only order
     * type "H" keeps the order's discount id and value; every other type stores 0 and 0.
     */
    public void saveCartDetails(String orderType, int restId, String restName, int deliveryCharge) {
        // The profile row is always updated first, even when no order is open or orderType is
        // empty.
        DatabaseProvider.getContainer(context).getProfileDao().updateCartDetails(orderType, restId, restName, deliveryCharge);

        // The session's order id is read on each use. This block runs only with an order id above
        // 0 and a non-empty type.
        if (AppPrefs.getSessionData(context).getOrderId() > 0 && !StringUtils.isEmpty(orderType)) {

            OrderManager orderManager = new OrderManager(context);
            // The order is loaded before any of the writes below, so order keeps the values it had
            // on entry: its discount, its coupon and its old type.
            Order order = orderManager.findOrder(AppPrefs.getSessionData(context).getOrderId(), null, -1, false, 0);

            if ("H".equalsIgnoreCase(orderType)) {
                FacilityDao dao = DatabaseProvider.getContainer(context).getFacilityDao();
                dao.saveDetails(AppPrefs.getSessionData(context).getOrderId(), orderType, restId, order.getDiscountId(), order.getDiscountValue());

            } else {
                FacilityDao dao = DatabaseProvider.getContainer(context).getFacilityDao();
                dao.saveDetails(AppPrefs.getSessionData(context).getOrderId(), orderType, restId, 0, 0);
                // A type other than delivery carries no delivery address or charge.
                dao.updateAddress(AppPrefs.getSessionData(context).getOrderId(), 0, 0, 0);

            }

            // This tests the type the order had on entry, not the new orderType, because order was
            // loaded before saveDetails. For example, moving an order from type H to another type
            // skips this coupon step in this call.
            if (order.getCouponId() > 0 && !"H".equalsIgnoreCase(order.getOrderType())) {
                CouponService service = new CouponService(context);
                Coupon coupon = service.findCoupon(order.getCouponId());

                // A coupon id with no coupon found is skipped. Only a coupon whose type is "FD"
                // zeroes the order's charges.
                if (coupon != null) {
                    if ("FD".equalsIgnoreCase(coupon.getType())) {
                        FacilityDao dao = DatabaseProvider.getContainer(context).getFacilityDao();
                        dao.updateCharges(AppPrefs.getSessionData(context).getOrderId(), 0, 0);
                    }
                }
            }
        }
        // The profile is flushed once at the end, after the order writes, as the other profile-row
        // writers do.
        AppPrefs.flushSession(context);
    }

    public void saveRestaurantId(int restId) {
        DatabaseProvider.getContainer(context).getProfileDao().updateRestaurantId(restId);
        AppPrefs.flushSession(context);
    }

    public void saveRestaurantName(String name) {
        DatabaseProvider.getContainer(context).getProfileDao().updateRestaurantName(name);
        AppPrefs.flushSession(context);
    }

    public void saveLogin(int personId, String loginId, String password, String debugMode) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveLogin(personId, loginId, password, debugMode);
        AppPrefs.commitSession(context);
    }

    public void saveLoginPassword(String password) {
        DatabaseProvider.getContainer(context).getAppConfigDao().saveLoginPassword(password);
        AppPrefs.commitSession(context);
    }

    public boolean hasPendingUpdate() {

        // A blank pending version counts as 0, and 0 or below returns false before the installed
        // version is even read.
        int latestVersion = !AppUtil.isBlank(AppPrefs.getSessionData(context).getPendingVersion()) ? StringUtils.toInt(AppPrefs.getSessionData(context).getPendingVersion()) : 0;

        if (latestVersion <= 0) {
            return false;
        }

        // The installed version is taken from index 1 of the version info.
        String[] info = AppUtil.getAppVersionInfo(context);
        int appVersion = StringUtils.toInt(info[1]);

        // A dismissal covers the version saved with it and any lower one.
        if (isUpdateDismissed(latestVersion) == true) {
            return false;
        }

        // Example: with pending "57", installed 55 and no dismissal, 57 > 55 gives true. After
        // saveUpdatePrefs(true, 57) it stays false until a pending 58 arrives.
        return latestVersion > appVersion;
    }

    /**
     * Works like hasPendingUpdate but ignores any dismissal, so it stays true for a dismissed
     * newer version; a pending version of 0 or below gives false.
     */
    public boolean hasNewerVersion() {

        int latestVersion = StringUtils.toInt(AppPrefs.getInstance(context).getPendingVersion());
        if (latestVersion <= 0) {
            return false;
        }

        String[] info = AppUtil.getAppVersionInfo(context);
        int appVersion = StringUtils.toInt(info[1]);

        return appVersion < latestVersion;
    }

    /**
     * Returns the stored settings row. The first time there is none, it builds a default one:
     * organization id 2, login person 0, empty login, password and push token, and debug mode "N".
     */
    public AppConfig getOrCreateSettings() {

        AppConfig settings = DatabaseProvider.getContainer(context).getAppConfigDao().loadConfig();
        if (settings == null) {
            settings = new AppConfig();
            settings.setOrganizationId(2);
            settings.setCurrentLoginPersonId(0);
            settings.setUserLoginId("");
            settings.setUserLoginPassword("");
            settings.setDebugMode("N");
            settings.setGcmAppRegId("");
            // Saved before returning, so the next call loads this row instead of building another
            // default.
            DatabaseProvider.getContainer(context).getAppConfigDao().saveConfig(settings);
        }
        return settings;
    }

    /**
     * Builds the session profile from three sources. First the stored row, or a new empty one
     * saved on first use. Then the open order found for it. Then, when its id is above 0, the
     * restaurant's payment settings copied in field by field.
     */
    public Profile getOrCreateProfile() {

        Profile profile = DatabaseProvider.getContainer(context).getProfileDao().getProfile();
        if (profile == null) {
            profile = new Profile();
            profile.setName("");
            profile.setProfileType(0);
            profile.setLabel("");
            DatabaseProvider.getContainer(context).getProfileDao().saveProfile(profile);
        }

        // The order is looked up afresh on each call. Its id is set only on the returned object;
        // this method writes nothing back to the profile row.
        Order order = DatabaseProvider.getContainer(context).getFacilityDao().getOrder(-1, "OIP", -1, false, profile.getProfileId());
        profile.setOrderId(order != null ? order.getId() : 0);

        // The profile id is the restaurant id that getRestaurantId returns. At 0 there are no
        // payment settings to read, so the profile returns with only its order id set.
        if (profile.getProfileId() > 0) {

            RestaurantSettingsService helper = new RestaurantSettingsService(context);
            PaymentSettings payment = helper.getPaymentSettings(profile.getProfileId());

            // Without payment settings, the profile keeps whatever payment values it was loaded
            // with.
            if (payment == null) {
                return profile;
            }

            // The copy is written out by hand and some names differ, such as getTaxPercent into
            // setTaxRate and getPaymentProcessor into setPaymentProvider. A new payment field
            // therefore needs its own line here to reach the profile.
            profile.setSettingsId(payment.getSettingsId());
            profile.setPaymentType(payment.getPaymentType());
            profile.setCardEnabled(payment.getCardEnabled());
            profile.setCashEnabled(payment.getCashEnabled());
            profile.setOnlineEnabled(payment.getOnlineEnabled());
            profile.setWalletEnabled(payment.getWalletEnabled());
            profile.setCreditEnabled(payment.getCreditEnabled());
            profile.setVoucherEnabled(payment.getVoucherEnabled());
            profile.setGiftEnabled(payment.getGiftEnabled());
            profile.setMinimumOrder(payment.getMinimumOrder());
            profile.setServiceCharge(payment.getServiceCharge());
            profile.setTaxRate(payment.getTaxPercent());
            profile.setDeliveryFee(payment.getDeliveryFee());
            profile.setDiscountRate(payment.getDiscountRate());
            profile.setCurrency(payment.getCurrency());
            profile.setCountry(payment.getCountry());
            profile.setTipEnabled(payment.getTipEnabled());
            profile.setTipAmount(payment.getTipAmount());
            profile.setMaxTip(payment.getMaxTip());
            profile.setServiceAvailable(payment.getServiceAvailable());
            profile.setDiscountAvailable(payment.getDiscountAvailable());
            profile.setPaymentProvider(payment.getPaymentProcessor());
            profile.setPaymentKey(payment.getPaymentKey());
            profile.setPickupEnabled(payment.getPickupEnabled());
            profile.setPaymentMode(payment.getPaymentMode());
            profile.setCashLimit(payment.getCashLimit());
            profile.setLoyaltyEnabled(payment.getLoyaltyEnabled());
            profile.setOrderLimit(payment.getOrderLimit());
            profile.setDefaultCurrency(payment.getDefaultCurrency());
            profile.setPaymentTimeout(payment.getPaymentTimeout());
            profile.setRefundEnabled(payment.getRefundEnabled());
            profile.setVatRate(payment.getVatRate());
            profile.setVatNumber(payment.getVatNumber());
            profile.setShippingFee(payment.getShippingFee());
            profile.setAllowGuest(payment.getAllowGuest());
            profile.setCheckoutMode(payment.getCheckoutMode());
            profile.setMinAmount(payment.getMinAmount());
            profile.setMaxAmount(payment.getMaxAmount());
            profile.setSurchargeRate(payment.getSurchargeRate());
            profile.setSurchargeFlat(payment.getSurchargeFlat());
            profile.setRoundingMode(payment.getRoundingMode());
            profile.setRoundingDigits(payment.getRoundingDigits());
            profile.setCurrencyCode(payment.getCurrencyCode());
            profile.setCheckoutUrl(payment.getCheckoutUrl());
            profile.setMerchantId(payment.getMerchantId());
            profile.setMerchantKey(payment.getMerchantKey());
            profile.setPartnerId(payment.getPartnerId());
            profile.setPartnerKey(payment.getPartnerKey());
            profile.setCallbackUrl(payment.getCallbackUrl());
            profile.setEnvironment(payment.getEnvironment());
            profile.setSandboxMode(payment.getSandboxMode());
            profile.setTimeoutSeconds(payment.getTimeoutSeconds());
            profile.setRetryCount(payment.getRetryCount());
            profile.setLogLevel(payment.getLogLevel());
            profile.setProxyHost(payment.getProxyHost());
            profile.setProxyPort(payment.getProxyPort());
            profile.setReturnUrl(payment.getReturnUrl());
            profile.setCancelUrl(payment.getCancelUrl());
            profile.setNotifyUrl(payment.getNotifyUrl());
            profile.setWebhookSecret(payment.getWebhookSecret());
            profile.setApiVersion(payment.getApiVersion());
            profile.setUseTls(payment.getUseTls());
            profile.setCertPath(payment.getCertPath());
            profile.setCertPassword(payment.getCertPassword());
            profile.setLocale(payment.getLocale());
            profile.setTimezone(payment.getTimezone());
            profile.setDateFormat(payment.getDateFormat());
            profile.setTimeFormat(payment.getTimeFormat());
            profile.setLogPath(payment.getLogPath());
            profile.setCacheDir(payment.getCacheDir());
            profile.setTempDir(payment.getTempDir());
            profile.setUploadLimit(payment.getUploadLimit());
            profile.setDownloadLimit(payment.getDownloadLimit());
            profile.setMaxRetries(payment.getMaxRetries());
            profile.setBatchSize(payment.getBatchSize());
            profile.setPageSize(payment.getPageSize());
            profile.setSyncInterval(payment.getSyncInterval());
            profile.setAuthToken(payment.getAuthToken());
            profile.setRefreshToken(payment.getRefreshToken());
            profile.setSessionKey(payment.getSessionKey());
            profile.setDeviceId(payment.getDeviceId());
            profile.setAppId(payment.getAppId());
            profile.setRegion(payment.getRegion());
            profile.setLanguage(payment.getLanguage());
            profile.setTheme(payment.getTheme());
            profile.setFontSize(payment.getFontSize());
        }

        return profile;
    }

    /**
     * Reloads the session's settings and profile rows.
     */
    public void loadSettings() {
        AppPrefs.commitSession(context);
        AppPrefs.flushSession(context);
    }

    /**
     * Returns null when the key was never written, because PrefsHolder.getString has no default.
     */
    public String getMobileNumber() {
        return PrefsHolder.getInstance(context).getString("phoneNo");
    }

    // The login, device and master settings, as the settings DAO (AppConfigDao) stores them.

    public int getPersonId() {
        // 0 in the default settings row that getOrCreateSettings creates.
        return AppPrefs.cachedSettings(context).getCurrentLoginPersonId();
    }

    /**
     * Empty in the default settings row until a login is saved.
     */
    public String getMemberLoginId() {
        return AppPrefs.cachedSettings(context).getUserLoginId();
    }

    /**
     * Saved at login and again by saveLoginPassword when the password changes.
     */
    public String getPassword() {
        return AppPrefs.cachedSettings(context).getUserLoginPassword();
    }

    /**
     * The push token, which saveGcmRegId stores.
     */
    public String getGcmKey() {
        return AppPrefs.cachedSettings(context).getGcmAppRegId();
    }

    /**
     * Reads the organization id, which is 2 in the default row getOrCreateSettings saves.
     * getMapsApiKey uses it to find the master config rows.
     */
    public int getBrandId() {
        return AppPrefs.cachedSettings(context).getOrganizationId();
    }

    public int getOutletId() {
        return AppPrefs.cachedSettings(context).getFacilityId();
    }

    public String getStorageFolderName() {
        return AppPrefs.cachedSettings(context).getAppConfigUrl();
    }

    /**
     * The app-level payment key and processor that syncPaymentKeys stores.
     */
    public String getGatewayKey() {
        return AppPrefs.cachedSettings(context).getAdhocPublicKey();
    }

    /**
     * Reads the processor that savePaymentKeys stores in the same call as the key.
     */
    public String getGatewayAccount() {
        return AppPrefs.cachedSettings(context).getAdhocPaymentProcessor();
    }

    /**
     * The newest app version, which the restaurant list sync stores; "0" while none is known.
     */
    public String getPendingVersion() {
        return String.valueOf(AppPrefs.cachedSettings(context).getForceUpgradeVersionCode());
    }

    // The session on the selected restaurant, as the profile DAO stores it.

    public int getRestaurantId() {
        // The profile id doubles as the selected restaurant id. getOrCreateProfile copies payment
        // settings only when it is above 0.
        return AppPrefs.cachedProfile(context).getProfileId();
    }

    public String getRestaurantName() {
        return AppPrefs.cachedProfile(context).getName();
    }

    /**
     * The order in progress, which getOrCreateProfile looks up for the profile.
     */
    public int getOrderId() {
        return AppPrefs.cachedProfile(context).getOrderId();
    }

    /**
     * Returns the same value as getOrderId.
     */
    public int getCurrentOrderId() {
        return AppPrefs.cachedProfile(context).getOrderId();
    }

    // OrderManager saves the cart details as (delivery type, dine-in guests, location based
    // delivery flag, restaurant type id).

    public String getOrderType() {
        // Holds the type that saveOrderType chooses and saveCartDetails writes into the profile
        // row.
        return AppPrefs.cachedProfile(context).getOrderType();
    }

    public int getGuestCount() {
        return AppPrefs.cachedProfile(context).getCartRestaurantId();
    }

    public String getLocationBasedDelivery() {
        return AppPrefs.cachedProfile(context).getCartRestaurantName();
    }

    public int getRestaurantTypeId() {
        return AppPrefs.cachedProfile(context).getDeliveryCharge();
    }

    // The saved location: saveCoordinates stores the street address in its first argument.

    public String getStreet() {
        return AppPrefs.cachedProfile(context).getPhone();
    }

    public String getCity() {
        return AppPrefs.cachedProfile(context).getCity();
    }

    // The payment settings of the restaurant, as getOrCreateProfile copies them into the profile.

    public String getCurrencySymbol() {
        // Falls back to the symbol AppUtil gives for the context when the profile's currency is
        // blank. A stored "$" is returned as is.
        String currency = AppPrefs.cachedProfile(context).getCurrency();
        return AppUtil.isBlank(currency) ? AppUtil.getCurrencySymbol(context) : currency;
    }

    public String getCountryCode() {
        return AppPrefs.cachedProfile(context).getCountry();
    }

    public String getPaymentType() {
        return AppPrefs.cachedProfile(context).getPaymentType();
    }

    /**
     * "PM" is production; anything else runs payments in test.
     */
    public String getPaymentMode() {
        return AppPrefs.cachedProfile(context).getPaymentMode();
    }

    /**
     * The restaurant's own key from the profile, not the app-level key that getGatewayKey returns.
     */
    public String getPaymentPublishableKey() {
        return AppPrefs.cachedProfile(context).getPaymentKey();
    }

    /**
     * Reads the profile's wallet flag, as a string rather than a boolean.
     */
    public String getAndroidPayEnabled() {
        return AppPrefs.cachedProfile(context).getWalletEnabled();
    }

    /**
     * Reads the profile's cash limit, copied from the payment settings.
     */
    public float getPayAtRestaurantLimit() {
        return AppPrefs.cachedProfile(context).getCashLimit();
    }

    /**
     * Reads the profile's minimum amount, a different field from the minimum order that
     * getDeliveryThreshold reads.
     */
    public float getMinCreditAmount() {
        return AppPrefs.cachedProfile(context).getMinAmount();
    }

    public float getMaxTipAmount() {
        return AppPrefs.cachedProfile(context).getMaxTip();
    }

    /**
     * The fee added to a delivery whose subtotal is below getDeliveryThreshold.
     */
    public float getDeliveryFee() {
        return AppPrefs.cachedProfile(context).getDeliveryFee();
    }

    public float getDeliveryThreshold() {
        return AppPrefs.cachedProfile(context).getMinimumOrder();
    }

    /**
     * Reads the profile's shipping fee, a separate field from the delivery fee above.
     */
    public float getDefaultDeliveryCharge() {
        return AppPrefs.cachedProfile(context).getShippingFee();
    }

    // What the app saves on the order in progress: the address chosen for it (ReviewOrderActivity)
    // and its table.

    public int getSelectedAddressId() {
        // Both this and getTableNumber read from a fresh lookup of the open order, so they return
        // the defaults of a new Order when no order is open.
        return currentOrder().getAddressId();
    }

    public String getTableNumber() {
        return currentOrder().getTableNumber();
    }

    /**
     * Never returns null. An order id of 0, or a lookup that finds nothing, gives a new empty
     * Order, and that Order is not saved.
     */
    private Order currentOrder() {
        Order order = getOrderId() > 0 ? new OrderManager(context).findOrder(getOrderId(), null, -1, false, 0) : null;
        return order != null ? order : new Order();
    }

    /**
     * The Google key of the app, from the master config rows that RestaurantSync.syncMasterConfig stores.
     */
    public String getMapsApiKey() {
        // syncMasterConfig stores its rows with 0 in place of outlet and restaurant, and this
        // lookup likewise passes 0 for its restaurant and item ids. The value comes back as the
        // raw stored text.
        return new RestaurantSync(context).getConfigValue(getBrandId(), 0, 0, "MASTERAPP_CONFIG_GCM_SERVER_API_KEY");
    }

    // The restaurant's settings and switches, from its config rows as RestaurantSync stores them
    // ("" when the restaurant sends none).

    public String getDistanceUnit() {
        return CustomizationUtil.getConfigValue(context, "DISTANCE_UNIT");
    }

    public String getDeliveryCheckFlag() {
        return CustomizationUtil.getConfigValue(context, "DELIVERY_CHECK_FLAG");
    }

    /**
     * Config text sent by the restaurant, distinct from the order type that getOrderType reads
     * from the profile.
     */
    public String getDeliveryType() {
        return CustomizationUtil.getConfigValue(context, "DELIVERY_TYPE");
    }

    public String getShowMenuImages() {
        return CustomizationUtil.getConfigValue(context, "SHOW_MENU_IMAGES");
    }

    public String getMenuTypePreference() {
        return CustomizationUtil.getConfigValue(context, "MENU_TYPE_PREFERENCE");
    }

    public String getMenuTypeDisplayMode() {
        return CustomizationUtil.getConfigValue(context, "MENU_TYPE_DISPLAY_MODE");
    }

    public String getHideImagePopupMessage() {
        return CustomizationUtil.getConfigValue(context, "HIDE_IMAGE_POPUP_MESSAGE");
    }

    public String getOrderingDisabled() {
        return CustomizationUtil.getConfigValue(context, "ORDERING_DISABLED");
    }

    public String getOrderingDisabledMessage() {
        return CustomizationUtil.getConfigValue(context, "ORDERING_DISABLED_MESSAGE");
    }

    public String getShowTempMenuCoupons() {
        return CustomizationUtil.getConfigValue(context, "SHOW_TEMP_MENU_COUPONS");
    }

    public String getMenuUrl() {
        return CustomizationUtil.getConfigValue(context, "MENU_URL");
    }

    public String getAppType() {
        return CustomizationUtil.getConfigValue(context, "APP_TYPE");
    }

    public String getAppTitle() {
        return CustomizationUtil.getConfigValue(context, "APP_TITLE");
    }

    public String getFacebookPageUrl() {
        return CustomizationUtil.getConfigValue(context, "FACEBOOK_PAGE_URL");
    }

    /**
     * The restaurant's config switch. It is separate from the stored preference behind
     * shouldShowFbLike.
     */
    public String getFbLikeFlag() {
        return CustomizationUtil.getConfigValue(context, "FB_LIKE_FLAG");
    }

    public String getShareMessage() {
        return CustomizationUtil.getConfigValue(context, "SHARE_MESSAGE");
    }

    public String getShareUrl() {
        return CustomizationUtil.getConfigValue(context, "SHARE_URL");
    }

    public String getUpgradeUrl() {
        return CustomizationUtil.getConfigValue(context, "UPGRADE_URL");
    }

    public String getScheduleMode() {
        return CustomizationUtil.getConfigValue(context, "SCHEDULE_MODE");
    }

    /**
     * The interval TimeSelectorFragment starts with, 20 minutes when the restaurant sends none.
     */
    public int getSlotIntervalMinutes() {
        String minutes = CustomizationUtil.getConfigValue(context, "SLOT_INTERVAL_MINUTES");
        // Example: "15" gives 15, and an empty value gives 20.
        return AppUtil.isBlank(minutes) ? 20 : StringUtils.toInt(minutes);
    }

    /**
     * Returns the raw config text, not a boolean, so callers compare it themselves; "" means the
     * restaurant sent none. isDeliveryEnabled and isBannersEnabled below work the same way.
     */
    public String isCarryOutEnabled() {
        return CustomizationUtil.getConfigValue(context, "CARRY_OUT_ENABLED");
    }

    public String isDeliveryEnabled() {
        return CustomizationUtil.getConfigValue(context, "DELIVERY_ENABLED");
    }

    public String getHeadCountFlag() {
        return CustomizationUtil.getConfigValue(context, "HEAD_COUNT_FLAG");
    }

    public String getDiscountOnCreditCardOnly() {
        return CustomizationUtil.getConfigValue(context, "DISCOUNT_ON_CREDIT_CARD_ONLY");
    }

    public String getAllowMultipleOffers() {
        return CustomizationUtil.getConfigValue(context, "ALLOW_MULTIPLE_OFFERS");
    }

    public String getAllowCouponWithFreeDeals() {
        return CustomizationUtil.getConfigValue(context, "ALLOW_COUPON_WITH_FREE_DEALS");
    }

    public String getPaymentCharge() {
        return CustomizationUtil.getConfigValue(context, "PAYMENT_CHARGE");
    }

    public String getZipcodeRequired() {
        return CustomizationUtil.getConfigValue(context, "ZIPCODE_REQUIRED");
    }

    public String getHidePayAtRestaurantOnCredit() {
        return CustomizationUtil.getConfigValue(context, "HIDE_PAY_AT_RESTAURANT_ON_CREDIT");
    }

    public String getFeeLabel() {
        return CustomizationUtil.getConfigValue(context, "FEE_LABEL");
    }

    /**
     * The restaurant's config text. It is separate from the profile's service charge that
     * getOrCreateProfile copies from the payment settings.
     */
    public String getServiceCharge() {
        return CustomizationUtil.getConfigValue(context, "SERVICE_CHARGE");
    }

    public String getServiceChargeMsg() {
        return CustomizationUtil.getConfigValue(context, "SERVICE_CHARGE_MSG");
    }

    public String getTipLabel() {
        return CustomizationUtil.getConfigValue(context, "TIP_LABEL");
    }

    public String getTipDisplayMessage() {
        return CustomizationUtil.getConfigValue(context, "TIP_DISPLAY_MESSAGE");
    }

    public String getTipPlan() {
        return CustomizationUtil.getConfigValue(context, "TIP_PLAN");
    }

    /**
     * Raw text, with no parsing and no fallback, unlike getSlotIntervalMinutes.
     */
    public String getDefaultTip() {
        return CustomizationUtil.getConfigValue(context, "DEFAULT_TIP");
    }

    public String getDiscountFlag() {
        return CustomizationUtil.getConfigValue(context, "DISCOUNT_FLAG");
    }

    public String getSecondaryDiscountSetting() {
        return CustomizationUtil.getConfigValue(context, "SECONDARY_DISCOUNT_SETTING");
    }

    public String getDeliveryLabel() {
        return CustomizationUtil.getConfigValue(context, "DELIVERY_LABEL");
    }

    public String getTakeawayLabel() {
        return CustomizationUtil.getConfigValue(context, "TAKEAWAY_LABEL");
    }

    public String getHomeLabel() {
        return CustomizationUtil.getConfigValue(context, "HOME_LABEL");
    }

    public String getDefaultLabel() {
        return CustomizationUtil.getConfigValue(context, "DEFAULT_LABEL");
    }

    public String getTooltipText() {
        return CustomizationUtil.getConfigValue(context, "TOOLTIP_TEXT");
    }

    public String getRewardConfig() {
        return CustomizationUtil.getConfigValue(context, "REWARD_CONFIG");
    }

    /**
     * The restaurant's network name from config, separate from the local isWifiEnabled preference.
     */
    public String getWifiSsid() {
        return CustomizationUtil.getConfigValue(context, "WIFI_SSID");
    }

    public String isBannersEnabled() {
        return CustomizationUtil.getConfigValue(context, "BANNERS_ENABLED");
    }

    public String getDisplayFlag() {
        return CustomizationUtil.getConfigValue(context, "DISPLAY_FLAG");
    }
}
