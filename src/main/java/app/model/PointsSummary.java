/*
 * A mutable holder of three int counts for one restaurant id, filled through setters and read
 * through getters. No value is checked, so each field reads 0 until it is set, and any int,
 * negative included, is kept as given.
 */
package app.model;

/**
 * Loyalty points of the customer at one restaurant.
 */
public class PointsSummary {
    private int restaurantId;
    private int availablePoints;
    private int expiringPoints;

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public int getAvailablePoints() {
        return availablePoints;
    }

    public void setAvailablePoints(int availablePoints) {
        this.availablePoints = availablePoints;
    }

    public int getExpiringPoints() {
        return expiringPoints;
    }

    public void setExpiringPoints(int expiringPoints) {
        this.expiringPoints = expiringPoints;
    }
}
