/*
 * Holds one device-side checkout profile as a flat, mutable bean of about a hundred fields, each
 * with a getter and a setter. Values go in only through the setters and come out only through the
 * getters. No method reads one field to compute another, so every value is exactly what was last
 * set. Flags such as the *Enabled fields are kept as strings, so this class leaves open what text
 * counts as on. No constructor is declared, so a new instance starts with 0, 0.0 or null in every
 * field.
 */
package app.model;

/**
 * The local checkout profile of the device (not the customer): its id, type and label, the id of its
 * order in progress, and the payment settings copied from the restaurant (AppSettings.getOrCreateProfile).
 */
public class Profile {
    /**
     * An int id that reads 0 before setProfileId is called, so 0 cannot tell an unset id apart
     * from one that was set to 0.
     */
    private int profileId;
    private String name;
    /**
     * Kept as a bare int, and the class names no allowed values, so any int, negative included, is
     * stored.
     */
    private int profileType;
    private String label;
    /**
     * Stored apart from profileId and never cleared by this class; setting a new order id just
     * replaces the old one.
     */
    private int orderId;
    private String phone;
    private String city;
    /**
     * Both coordinates default to 0.0 and have no range checks, so a value outside -90..90 or
     * -180..180 is kept as given.
     */
    private double latitude;
    private double longitude;
    private String orderType;
    /**
     * This id and cartRestaurantName are set independently, so nothing here keeps the name
     * matching the id.
     */
    private int cartRestaurantId;
    private String cartRestaurantName;
    /**
     * An int, unlike the float deliveryFee and shippingFee below, and the class does not relate
     * these three values.
     */
    private int deliveryCharge;
    private int settingsId;
    private String paymentType;
    /**
     * The seven *Enabled flags are Strings, not booleans, and they are null until set. Whether
     * "true" or "1" means on is left to whoever reads them, and comparing them needs equals, not
     * ==.
     */
    private String cardEnabled;
    private String cashEnabled;
    private String onlineEnabled;
    private String walletEnabled;
    private String creditEnabled;
    private String voucherEnabled;
    private String giftEnabled;
    /**
     * The money and rate fields below are float, which keeps only about seven significant decimal
     * digits. An amount such as 0.1 is therefore stored as the nearest binary value, not exactly.
     */
    private float minimumOrder;
    private float serviceCharge;
    private float taxRate;
    private float deliveryFee;
    /**
     * A rate is stored as given, and this class does not fix whether 10 or 0.1 stands for ten
     * percent.
     */
    private float discountRate;
    /**
     * currency, defaultCurrency and currencyCode are three separate fields, and setting one never
     * updates the others.
     */
    private String currency;
    private String country;
    private String tipEnabled;
    /**
     * tipAmount and maxTip are not related here: setTipAmount does not cap the tip at maxTip, so a
     * tipAmount of 5 with a maxTip of 3 is stored as is.
     */
    private float tipAmount;
    private float maxTip;
    private String serviceAvailable;
    private String discountAvailable;
    /**
     * paymentProvider and paymentKey are independent Strings. The class does not choose a provider
     * from the key, and it does not check that both are set.
     */
    private String paymentProvider;
    private String paymentKey;
    private String pickupEnabled;
    private String paymentMode;
    /**
     * cashLimit is independent of cashEnabled, so a limit can be set while the flag is still null.
     */
    private float cashLimit;
    private String loyaltyEnabled;
    private int orderLimit;
    private String defaultCurrency;
    /**
     * An int with no unit fixed by this class, and a value of 0 cannot be told apart from an unset
     * one.
     */
    private int paymentTimeout;
    private String refundEnabled;
    /**
     * vatRate sits beside taxRate as a separate float, and nothing here adds the two or compares
     * them.
     */
    private float vatRate;
    private String vatNumber;
    private float shippingFee;
    private String allowGuest;
    private String checkoutMode;
    /**
     * The class does not keep minAmount and maxAmount in order, so a min of 50 with a max of 20 is
     * stored without complaint.
     */
    private float minAmount;
    private float maxAmount;
    /**
     * The proportional and fixed surcharges are two separate fields, and no method here combines
     * them into one amount.
     */
    private float surchargeRate;
    private float surchargeFlat;
    /**
     * roundingMode is free text and roundingDigits is a plain int, and no method here rounds any
     * amount with them.
     */
    private String roundingMode;
    private int roundingDigits;
    private String currencyCode;
    private String checkoutUrl;
    /**
     * The merchant and partner ids and keys are plain Strings, and their getters return them as
     * stored without masking. toString is not overridden, so the inherited Object version prints
     * only the class name and hash code, not these values.
     */
    private String merchantId;
    private String merchantKey;
    private String partnerId;
    private String partnerKey;
    private String callbackUrl;
    /**
     * environment and sandboxMode are two separate strings, so setting one does not change the
     * other.
     */
    private String environment;
    private String sandboxMode;
    /**
     * timeoutSeconds, retryCount and maxRetries are three independent ints, and each is 0 until
     * set.
     */
    private int timeoutSeconds;
    private int retryCount;
    private String logLevel;
    private String proxyHost;
    /**
     * Stored as an int with no 0..65535 check, so any int is kept.
     */
    private int proxyPort;
    /**
     * returnUrl, cancelUrl, notifyUrl, checkoutUrl and callbackUrl are plain Strings, and none is
     * parsed or checked as a URL here.
     */
    private String returnUrl;
    private String cancelUrl;
    private String notifyUrl;
    /**
     * Kept as an immutable String, so the reference its getter hands out cannot be changed through
     * that reference.
     */
    private String webhookSecret;
    private String apiVersion;
    /**
     * useTls is a String flag like the *Enabled fields, not a boolean.
     */
    private String useTls;
    /**
     * certPath and certPassword are only stored, and this class opens no file with them.
     */
    private String certPath;
    private String certPassword;
    /**
     * locale, timezone, dateFormat and timeFormat are raw text. Nothing here parses them into a
     * Locale, a ZoneId or a formatter, so a bad value only shows up in code that does.
     */
    private String locale;
    private String timezone;
    private String dateFormat;
    private String timeFormat;
    /**
     * These paths are plain Strings, and no directory is created or checked here.
     */
    private String logPath;
    private String cacheDir;
    private String tempDir;
    /**
     * The limits and sizes below are ints that default to 0. A pageSize or batchSize of 0 is
     * stored as is, so any division by it is left to the reader to guard.
     */
    private int uploadLimit;
    private int downloadLimit;
    private int maxRetries;
    private int batchSize;
    private int pageSize;
    /**
     * The only long field; its unit is not fixed by this class, and int values widen into it
     * without loss.
     */
    private long syncInterval;
    /**
     * authToken, refreshToken and sessionKey are set independently, so replacing one does not
     * clear the others.
     */
    private String authToken;
    private String refreshToken;
    private String sessionKey;
    /**
     * deviceId is a String and has no link to profileId; the two are never compared here.
     */
    private String deviceId;
    private String appId;
    private String region;
    private String language;
    private String theme;
    /**
     * An int that defaults to 0 and has no lower bound.
     */
    private int fontSize;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        // A plain assignment with no check and no notification. The change is seen through every
        // reference to this same object, but there is no synchronization, so it is not promised to
        // reach other threads.
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        // Overwrites any earlier order id, and the old value is not kept anywhere in this class.
        this.orderId = orderId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        // Accepts any double, NaN and the infinities included, since it only assigns.
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getCartRestaurantId() {
        return cartRestaurantId;
    }

    public void setCartRestaurantId(int cartRestaurantId) {
        this.cartRestaurantId = cartRestaurantId;
    }

    public String getCartRestaurantName() {
        return cartRestaurantName;
    }

    public void setCartRestaurantName(String cartRestaurantName) {
        this.cartRestaurantName = cartRestaurantName;
    }

    public int getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(int deliveryCharge) {
        // Takes an int, so a fractional charge needs a cast that drops the fraction; for example,
        // 2.75 becomes 2.
        this.deliveryCharge = deliveryCharge;
    }

    public int getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(int settingsId) {
        this.settingsId = settingsId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCardEnabled() {
        // Returns null until setCardEnabled is called. Writing "true".equals(getCardEnabled())
        // avoids the NullPointerException that getCardEnabled().equals(...) would throw.
        return cardEnabled;
    }

    public void setCardEnabled(String cardEnabled) {
        this.cardEnabled = cardEnabled;
    }

    public String getCashEnabled() {
        return cashEnabled;
    }

    public void setCashEnabled(String cashEnabled) {
        this.cashEnabled = cashEnabled;
    }

    public String getOnlineEnabled() {
        return onlineEnabled;
    }

    public void setOnlineEnabled(String onlineEnabled) {
        this.onlineEnabled = onlineEnabled;
    }

    public String getWalletEnabled() {
        return walletEnabled;
    }

    public void setWalletEnabled(String walletEnabled) {
        this.walletEnabled = walletEnabled;
    }

    public String getCreditEnabled() {
        return creditEnabled;
    }

    public void setCreditEnabled(String creditEnabled) {
        this.creditEnabled = creditEnabled;
    }

    public String getVoucherEnabled() {
        return voucherEnabled;
    }

    public void setVoucherEnabled(String voucherEnabled) {
        this.voucherEnabled = voucherEnabled;
    }

    public String getGiftEnabled() {
        return giftEnabled;
    }

    public void setGiftEnabled(String giftEnabled) {
        this.giftEnabled = giftEnabled;
    }

    public float getMinimumOrder() {
        return minimumOrder;
    }

    public void setMinimumOrder(float minimumOrder) {
        // minimumOrder is a separate field from minAmount, so setting one leaves the other as it
        // was.
        this.minimumOrder = minimumOrder;
    }

    public float getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(float serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(float taxRate) {
        this.taxRate = taxRate;
    }

    public float getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(float deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public float getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTipEnabled() {
        return tipEnabled;
    }

    public void setTipEnabled(String tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public float getMaxTip() {
        return maxTip;
    }

    public void setMaxTip(float maxTip) {
        this.maxTip = maxTip;
    }

    public String getServiceAvailable() {
        return serviceAvailable;
    }

    public void setServiceAvailable(String serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
    }

    public String getDiscountAvailable() {
        return discountAvailable;
    }

    public void setDiscountAvailable(String discountAvailable) {
        this.discountAvailable = discountAvailable;
    }

    public String getPaymentProvider() {
        return paymentProvider;
    }

    public void setPaymentProvider(String paymentProvider) {
        this.paymentProvider = paymentProvider;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public String getPickupEnabled() {
        return pickupEnabled;
    }

    public void setPickupEnabled(String pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public float getCashLimit() {
        return cashLimit;
    }

    public void setCashLimit(float cashLimit) {
        this.cashLimit = cashLimit;
    }

    public String getLoyaltyEnabled() {
        return loyaltyEnabled;
    }

    public void setLoyaltyEnabled(String loyaltyEnabled) {
        this.loyaltyEnabled = loyaltyEnabled;
    }

    public int getOrderLimit() {
        return orderLimit;
    }

    public void setOrderLimit(int orderLimit) {
        this.orderLimit = orderLimit;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public int getPaymentTimeout() {
        return paymentTimeout;
    }

    public void setPaymentTimeout(int paymentTimeout) {
        this.paymentTimeout = paymentTimeout;
    }

    public String getRefundEnabled() {
        return refundEnabled;
    }

    public void setRefundEnabled(String refundEnabled) {
        this.refundEnabled = refundEnabled;
    }

    public float getVatRate() {
        return vatRate;
    }

    public void setVatRate(float vatRate) {
        this.vatRate = vatRate;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public float getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(float shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getAllowGuest() {
        return allowGuest;
    }

    public void setAllowGuest(String allowGuest) {
        this.allowGuest = allowGuest;
    }

    public String getCheckoutMode() {
        return checkoutMode;
    }

    public void setCheckoutMode(String checkoutMode) {
        this.checkoutMode = checkoutMode;
    }

    public float getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(float minAmount) {
        this.minAmount = minAmount;
    }

    public float getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public float getSurchargeRate() {
        return surchargeRate;
    }

    public void setSurchargeRate(float surchargeRate) {
        this.surchargeRate = surchargeRate;
    }

    public float getSurchargeFlat() {
        return surchargeFlat;
    }

    public void setSurchargeFlat(float surchargeFlat) {
        this.surchargeFlat = surchargeFlat;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }

    public int getRoundingDigits() {
        return roundingDigits;
    }

    public void setRoundingDigits(int roundingDigits) {
        // Any int is kept, negative included, and the class never uses it to round.
        this.roundingDigits = roundingDigits;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public void setCheckoutUrl(String checkoutUrl) {
        this.checkoutUrl = checkoutUrl;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getSandboxMode() {
        return sandboxMode;
    }

    public void setSandboxMode(String sandboxMode) {
        this.sandboxMode = sandboxMode;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getWebhookSecret() {
        return webhookSecret;
    }

    public void setWebhookSecret(String webhookSecret) {
        this.webhookSecret = webhookSecret;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getUseTls() {
        return useTls;
    }

    public void setUseTls(String useTls) {
        this.useTls = useTls;
    }

    public String getCertPath() {
        return certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(int uploadLimit) {
        this.uploadLimit = uploadLimit;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public void setDownloadLimit(int downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(long syncInterval) {
        // Stores the long as given and rejects neither 0 nor negative values.
        this.syncInterval = syncInterval;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // Like every other setter here, it only assigns, so the bean never holds a derived value
        // or any default beyond Java's initial ones.
        this.fontSize = fontSize;
    }
}
