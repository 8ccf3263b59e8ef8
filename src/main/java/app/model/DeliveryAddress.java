/*
 * Holds an address as a plain mutable bean: getters and setters store and return values unchanged,
 * with no validation or derived fields. A new object has ints, doubles and floats at 0, area,
 * landmark and country at an empty string, and every other String at null. There is no shared
 * state and no required call order.
 */
package app.model;

/**
 * A customer's delivery address (or a company's address). addressId is the server's id and localId
 * the local row id. Validation for an order writes the delivery charge, the under-value charge and
 * the driving distance onto it.
 */
public class DeliveryAddress {
    /**
     * addressId and localId are independent ints, each 0 until set; setting one never changes the
     * other.
     */
    private int addressId;
    private int localId;
    private int customerId;
    private String title;
    private String instructions;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String city;
    private String state;
    /**
     * pin and the two phone fields are Strings, so leading zeros and any formatting are kept as
     * given.
     */
    private String pin;
    private String phone1;
    private String phone2;
    /**
     * oneTimeUse, like addressType, status and activeFlag below, is a String stored as given; this
     * class defines no allowed values.
     */
    private String oneTimeUse;
    private int restaurantId;
    private String addressType;
    private String status;
    /**
     * deliveryDistance and routeDistance are two separate doubles with no unit fixed here. Neither
     * is computed from the other or from latitude and longitude.
     */
    private double deliveryDistance;
    private double routeDistance;
    /**
     * createdTime is a String here, unlike the numeric fields; it is neither parsed nor formatted.
     */
    private String createdTime;
    /**
     * deliveryCharge and underValueCharge are floats that start at 0, so an address whose charges
     * were never set reads 0 for both.
     */
    private float deliveryCharge;
    private float underValueCharge;
    /**
     * area, landmark and country start as an empty string, so their getters return an empty string
     * instead of null until a setter runs. Passing null to setArea, setLandmark or setCountry
     * still stores null.
     */
    private String area = "";
    private String landmark = "";
    private String country = "";
    /**
     * countryCode has no initial value and stays null until set, unlike country just above.
     */
    private String countryCode;
    private String buildingName;
    private String flatNumber;
    private String email;
    private String activeFlag;
    /**
     * 0 until set, like the other ids.
     */
    private int companyId;
    private String remarks;
    /**
     * latitude and longitude start at 0.0, and no flag records whether a position was set, so a
     * position of 0.0, 0.0 reads the same as an unset one.
     */
    private double latitude;
    private double longitude;

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public void setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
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

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getOneTimeUse() {
        return oneTimeUse;
    }

    public void setOneTimeUse(String oneTimeUse) {
        this.oneTimeUse = oneTimeUse;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getDeliveryDistance() {
        return deliveryDistance;
    }

    public void setDeliveryDistance(double deliveryDistance) {
        this.deliveryDistance = deliveryDistance;
    }

    public double getRouteDistance() {
        return routeDistance;
    }

    public void setRouteDistance(double routeDistance) {
        this.routeDistance = routeDistance;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public float getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(float deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public float getUnderValueCharge() {
        return underValueCharge;
    }

    public void setUnderValueCharge(float underValueCharge) {
        this.underValueCharge = underValueCharge;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(String activeFlag) {
        this.activeFlag = activeFlag;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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
}
