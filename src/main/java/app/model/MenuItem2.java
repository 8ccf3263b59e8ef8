/*
 * Holds one restaurant's listing record as plain mutable fields: ids, name and category, contact
 * details, location, opening data and free-text extras. Nothing is parsed or validated here, so
 * String fields such as openHours, cuisines, tags and options come back exactly as set, and their
 * format is fixed by whoever fills them. Numeric fields start at 0 and Strings at null until set,
 * and no field depends on another.
 */
package app.model;

/**
 * A restaurant of the listing (stored in RestaurantDao): id is the restaurant's id, which also names its
 * logo file.
 */
public class MenuItem2 {
    /**
     * Because the logo file is named from this value, changing it after loading changes which logo
     * file is referred to.
     */
    private int id;
    /**
     * orgId, typeId and categoryId are separate ints with no link enforced between them or with
     * categoryName.
     */
    private int orgId;
    private int typeId;
    private String name;
    private int categoryId;
    private String categoryName;
    /**
     * No comparison here uses it; it is a plain int that stays 0 until set, so unset records all
     * share the same order value.
     */
    private int displayOrder;
    private String description;
    private String address;
    private String phone;
    private String website;
    /**
     * latitude and longitude are doubles with no range checks. Both default to 0.0, which these
     * fields alone cannot tell apart from a real position at 0,0.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    /**
     * A long timestamp whose unit and epoch are not fixed by this class, so compare it only with
     * values from the same source.
     */
    private long lastModified;
    /**
     * A free String; nothing here checks that it names a valid zone, and openHours is not
     * converted with it.
     */
    private String timeZone;
    private String cuisines;
    /**
     * Kept as a String, so comparisons against a status value must use equals.
     */
    private String status;
    private String tags;
    /**
     * Stored as one String with no structure imposed here; closedMessage is likewise independent
     * of it, and no method decides from openHours whether the restaurant is open.
     */
    private String openHours;
    private String closedMessage;
    /**
     * options and extraInfo are opaque strings to this class and are passed through untouched.
     */
    private String options;
    private String extraInfo;
    /**
     * Only stored and returned; no method here changes it.
     */
    private int cartItem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCuisines() {
        return cuisines;
    }

    public void setCuisines(String cuisines) {
        this.cuisines = cuisines;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    public String getClosedMessage() {
        return closedMessage;
    }

    public void setClosedMessage(String closedMessage) {
        this.closedMessage = closedMessage;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getCartItem() {
        return cartItem;
    }

    public void setCartItem(int cartItem) {
        this.cartItem = cartItem;
    }
}
