/*
 * Holds the configuration row as a plain mutable bean: each field has one getter and one setter
 * that store and return the value unchanged, with no checks, conversions or derived values.
 * Nothing is shared between fields and no call order is required. A new object has every int and
 * the long at 0 and every String at null until its setter runs.
 */
package app.model;

/**
 * The app's configuration row (APP_CONFIG_DATA): organisation and facility, the login kept for
 * them, and the feature switches ("Y"/"N").
 */
public class AppConfig {
    /**
     * The ids are primitives, so an id that was never set reads as 0 rather than null, the same as
     * a stored 0.
     */
    private int organizationId;
    private int facilityId;
    /**
     * The login id and password are kept exactly as passed to their setters, with no
     * transformation; a setter given null stores null.
     */
    private String userLoginId;
    private String userLoginPassword;
    /**
     * An int like the ids above, so a current login that was never set also reads as 0.
     */
    private int currentLoginPersonId;
    private String facilityName;
    /**
     * Kept as an opaque string; nothing in this class reads or parses it.
     */
    private String gcmAppRegId;
    /**
     * debugMode is a String like the switches below, so it can hold null or any text; this class
     * gives it no meaning.
     */
    private String debugMode;
    private String cateringSupport;
    private String urlOfflineSupport;
    /**
     * Each switch is a String rather than a boolean, so besides "Y" and "N" it can hold null
     * (never set) or any other text. This class does not normalise case or reject other values.
     */
    private String featureOrder;
    private String featureCoupon;
    private String featureFundraiser;
    private String featureLoyaltiPoint;
    private String featureCommunication;
    private String featureOrderNotes;
    private String featureOrderComments;
    private String featurePaymentGateway;
    private String featureBuffet;
    private String featureWifi;
    private String featureReferral;
    /**
     * The URL is stored as plain text; nothing here checks that it is well formed.
     */
    private String appConfigUrl;
    /**
     * The adhoc key and processor are held as given; this class neither parses the key nor checks
     * the processor name.
     */
    private String adhocPublicKey;
    private String adhocPaymentProcessor;
    /**
     * The two master fields are String switches separate from featureReferral. Each setter changes
     * only its own field, so this class never keeps them consistent with each other.
     */
    private String masterBuyGiftcardFeature;
    /**
     * An int that this class compares with nothing; 0 until set.
     */
    private int forceUpgradeVersionCode;
    private String masterReferralFeature;
    /**
     * A long whose unit this class does not fix; 0 until set.
     */
    private long referralEndDate;

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public int getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getUserLoginPassword() {
        return userLoginPassword;
    }

    public void setUserLoginPassword(String userLoginPassword) {
        this.userLoginPassword = userLoginPassword;
    }

    public int getCurrentLoginPersonId() {
        return currentLoginPersonId;
    }

    public void setCurrentLoginPersonId(int currentLoginPersonId) {
        this.currentLoginPersonId = currentLoginPersonId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getGcmAppRegId() {
        return gcmAppRegId;
    }

    public void setGcmAppRegId(String gcmAppRegId) {
        this.gcmAppRegId = gcmAppRegId;
    }

    public String getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public String getCateringSupport() {
        return cateringSupport;
    }

    public void setCateringSupport(String cateringSupport) {
        this.cateringSupport = cateringSupport;
    }

    public String getUrlOfflineSupport() {
        return urlOfflineSupport;
    }

    public void setUrlOfflineSupport(String urlOfflineSupport) {
        this.urlOfflineSupport = urlOfflineSupport;
    }

    public String getFeatureOrder() {
        return featureOrder;
    }

    public void setFeatureOrder(String featureOrder) {
        this.featureOrder = featureOrder;
    }

    public String getFeatureCoupon() {
        return featureCoupon;
    }

    public void setFeatureCoupon(String featureCoupon) {
        this.featureCoupon = featureCoupon;
    }

    public String getFeatureFundraiser() {
        return featureFundraiser;
    }

    public void setFeatureFundraiser(String featureFundraiser) {
        this.featureFundraiser = featureFundraiser;
    }

    public String getFeatureLoyaltiPoint() {
        return featureLoyaltiPoint;
    }

    public void setFeatureLoyaltiPoint(String featureLoyaltiPoint) {
        this.featureLoyaltiPoint = featureLoyaltiPoint;
    }

    public String getFeatureCommunication() {
        return featureCommunication;
    }

    public void setFeatureCommunication(String featureCommunication) {
        this.featureCommunication = featureCommunication;
    }

    public String getFeatureOrderNotes() {
        return featureOrderNotes;
    }

    public void setFeatureOrderNotes(String featureOrderNotes) {
        this.featureOrderNotes = featureOrderNotes;
    }

    public String getFeatureOrderComments() {
        return featureOrderComments;
    }

    public void setFeatureOrderComments(String featureOrderComments) {
        this.featureOrderComments = featureOrderComments;
    }

    public String getFeaturePaymentGateway() {
        return featurePaymentGateway;
    }

    public void setFeaturePaymentGateway(String featurePaymentGateway) {
        this.featurePaymentGateway = featurePaymentGateway;
    }

    public String getFeatureBuffet() {
        return featureBuffet;
    }

    public void setFeatureBuffet(String featureBuffet) {
        this.featureBuffet = featureBuffet;
    }

    public String getFeatureWifi() {
        return featureWifi;
    }

    public void setFeatureWifi(String featureWifi) {
        this.featureWifi = featureWifi;
    }

    public String getFeatureReferral() {
        return featureReferral;
    }

    public void setFeatureReferral(String featureReferral) {
        this.featureReferral = featureReferral;
    }

    public String getAppConfigUrl() {
        return appConfigUrl;
    }

    public void setAppConfigUrl(String appConfigUrl) {
        this.appConfigUrl = appConfigUrl;
    }

    public String getAdhocPublicKey() {
        return adhocPublicKey;
    }

    public void setAdhocPublicKey(String adhocPublicKey) {
        this.adhocPublicKey = adhocPublicKey;
    }

    public String getAdhocPaymentProcessor() {
        return adhocPaymentProcessor;
    }

    public void setAdhocPaymentProcessor(String adhocPaymentProcessor) {
        this.adhocPaymentProcessor = adhocPaymentProcessor;
    }

    public String getMasterBuyGiftcardFeature() {
        return masterBuyGiftcardFeature;
    }

    public void setMasterBuyGiftcardFeature(String masterBuyGiftcardFeature) {
        this.masterBuyGiftcardFeature = masterBuyGiftcardFeature;
    }

    public int getForceUpgradeVersionCode() {
        return forceUpgradeVersionCode;
    }

    public void setForceUpgradeVersionCode(int forceUpgradeVersionCode) {
        this.forceUpgradeVersionCode = forceUpgradeVersionCode;
    }

    public String getMasterReferralFeature() {
        return masterReferralFeature;
    }

    public void setMasterReferralFeature(String masterReferralFeature) {
        this.masterReferralFeature = masterReferralFeature;
    }

    public long getReferralEndDate() {
        return referralEndDate;
    }

    public void setReferralEndDate(long referralEndDate) {
        this.referralEndDate = referralEndDate;
    }
}
