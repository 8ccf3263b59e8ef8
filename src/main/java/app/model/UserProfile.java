/*
 * Holds the signed-in customer's account, contact, location and device data as plain fields, each
 * with its own getter and setter. Nothing is validated or derived, and every value comes back
 * exactly as it was set. A field nobody set stays null for strings, 0 for the ints and longs, and
 * 0.0 for the coordinates.
 */
package app.model;

/**
 * The signed-in customer: personId is the customer's id at the restaurant, commonUserId the id shared
 * across restaurants; socialKey and socialSource ("FB", "GP") come from a social login.
 */
public class UserProfile {
    /**
     * Both ids are ints that read 0 until set, so a profile built without them carries 0 in each.
     */
    private int personId;
    private int commonUserId;
    private String name;
    private String phone;
    private String alternatePhoneNo;
    private String email;
    /**
     * An unset longitude and latitude read 0.0, 0.0, which is itself a valid position. These
     * fields alone cannot tell an unset location from one at that point.
     */
    private double longitude;
    private double latitude;
    private String photoImage;
    private String password;
    private String socialKey;
    /**
     * socialSource is free text. The class enforces neither "FB" nor "GP", and it accepts any
     * other string.
     */
    private String socialSource;
    private String referralCode;
    /**
     * dob is a long that is stored and returned unchanged. The class fixes no unit or epoch for
     * it.
     */
    private long dob;
    /**
     * deviceId and deviceToken are two independent strings. The class ties neither one to the
     * other and never fills them itself.
     */
    private String deviceId;
    private String deviceToken;
    /**
     * loginId is kept apart from email and phone. The class never copies one into another, so each
     * must be set on its own.
     */
    private String loginId;
    /**
     * userType is free text with no set of allowed values defined here.
     */
    private String userType;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getCommonUserId() {
        return commonUserId;
    }

    public void setCommonUserId(int commonUserId) {
        this.commonUserId = commonUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlternatePhoneNo() {
        return alternatePhoneNo;
    }

    public void setAlternatePhoneNo(String alternatePhoneNo) {
        this.alternatePhoneNo = alternatePhoneNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getPhotoImage() {
        return photoImage;
    }

    public void setPhotoImage(String photoImage) {
        this.photoImage = photoImage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSocialKey() {
        return socialKey;
    }

    public void setSocialKey(String socialKey) {
        this.socialKey = socialKey;
    }

    public String getSocialSource() {
        return socialSource;
    }

    public void setSocialSource(String socialSource) {
        this.socialSource = socialSource;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public long getDob() {
        return dob;
    }

    public void setDob(long dob) {
        this.dob = dob;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
