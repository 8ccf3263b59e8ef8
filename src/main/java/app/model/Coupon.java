/*
 * Carries one coupon's data between screens. Plain getters and setters hold the fields, while the
 * Parcel constructor and writeToParcel flatten and rebuild them. A Parcel stores no field names,
 * so those two methods must handle the same fields in the same order with matching types. CREATOR
 * is the entry point Android uses to rebuild instances through the protected constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon offered to the customer. discountType "P" takes a percentage of the subtotal, "A" a flat
 * amount, "C" is cashback; type "FD" gives free delivery; userType "C" is for registered customers
 * only. Travels between screens as a Parcelable ("couponData", "isSelectedCoupon").
 */
public class Coupon implements Parcelable {
    private int couponId;
    private String couponCode;
    private String type;
    private String title;
    private String description;
    private String discountType;
    /**
     * discountValue and maxDiscount are plain floats; this class computes nothing from them, so
     * any capping or percentage arithmetic is left to the code that reads them.
     */
    private float discountValue;
    private float maxDiscount;
    private String userType;
    /**
     * A long with no unit fixed here; 0 until set.
     */
    private long expiryTime;
    /**
     * remainingUsage is only stored; nothing here decrements it or stops it going negative.
     */
    private int remainingUsage;
    private int restaurantId;
    private String restaurantName;
    private String countryCode;
    /**
     * An int, not a boolean; any value passes through the Parcel unchanged.
     */
    private int allRestaurantsFlag;

    /**
     * Leaves every number at 0 and every String at null until its setter runs; it is separate from
     * the Parcel constructor.
     */
    public Coupon() {
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public float getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(float discountValue) {
        this.discountValue = discountValue;
    }

    public float getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(float maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getRemainingUsage() {
        return remainingUsage;
    }

    public void setRemainingUsage(int remainingUsage) {
        this.remainingUsage = remainingUsage;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getAllRestaurantsFlag() {
        return allRestaurantsFlag;
    }

    public void setAllRestaurantsFlag(int allRestaurantsFlag) {
        this.allRestaurantsFlag = allRestaurantsFlag;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, five strings, two floats, string,
     * long, two ints, two strings, int. A new field must go at the same position in both methods,
     * or every later field is read from the wrong bytes.
     */
    protected Coupon(Parcel in) {
        couponId = in.readInt();
        // readString returns null wherever writeToParcel wrote null, so null strings survive the
        // round trip.
        couponCode = in.readString();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        discountType = in.readString();
        discountValue = in.readFloat();
        maxDiscount = in.readFloat();
        userType = in.readString();
        expiryTime = in.readLong();
        remainingUsage = in.readInt();
        restaurantId = in.readInt();
        restaurantName = in.readString();
        countryCode = in.readString();
        allRestaurantsFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used; every field is written the same way.
        dest.writeInt(couponId);
        dest.writeString(couponCode);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(discountType);
        dest.writeFloat(discountValue);
        dest.writeFloat(maxDiscount);
        dest.writeString(userType);
        dest.writeLong(expiryTime);
        dest.writeInt(remainingUsage);
        dest.writeInt(restaurantId);
        dest.writeString(restaurantName);
        dest.writeString(countryCode);
        dest.writeInt(allRestaurantsFlag);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android unparcels the class only through a public static field named CREATOR.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new Coupon[size];
        }
    };
}
