/*
 * Holds one gift card's sale data as plain mutable fields with no checks or derived values, so
 * each getter returns whatever the last setter stored. Unset numbers stay 0 and unset strings stay
 * null.
 */
package app.model;

/**
 * A gift card offered for sale.
 */
public class GiftCardItem {
    private int restaurantId;
    private String restaurantName;
    private String description;
    /**
     * Stored as a float, so money amounts carry binary rounding. Nothing here ties price to
     * discountedPrice or checks that either is positive.
     */
    private float price;
    private float discountedPrice;
    /**
     * Only stored and returned, never decremented here. A caller that sells a card must set the
     * new count itself, and nothing stops the count going negative.
     */
    private int remainingQty;
    private String physicalCouponText;
    private String customNote;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(float discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public int getRemainingQty() {
        return remainingQty;
    }

    public void setRemainingQty(int remainingQty) {
        this.remainingQty = remainingQty;
    }

    public String getPhysicalCouponText() {
        return physicalCouponText;
    }

    public void setPhysicalCouponText(String physicalCouponText) {
        this.physicalCouponText = physicalCouponText;
    }

    public String getCustomNote() {
        return customNote;
    }

    public void setCustomNote(String customNote) {
        this.customNote = customNote;
    }
}
