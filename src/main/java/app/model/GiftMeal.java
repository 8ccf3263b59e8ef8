/*
 * Carries only a long timestamp for a gifted meal, which stays 0 until set.
 */
package app.model;

/**
 * A meal gifted to a friend, in the gift-card history.
 */
public class GiftMeal {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
