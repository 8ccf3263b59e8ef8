/*
 * Holds one weekday row of a restaurant's schedule as plain fields with getters and setters. The
 * row is matched to its ScheduleDetail by an equal slotId. Nothing here checks that dayId is in
 * range or that startHour comes before endHour.
 */
package app.model;

/**
 * A schedule slot of a restaurant for one weekday (dayId); its hours are in the ScheduleDetail of the
 * same slotId.
 */
public class ScheduleSlot {
    private int slotId;
    private int dayId;
    private int startHour;
    private int endHour;
    private int restaurantId;
    /**
     * updatedAt is a long that is stored as given. The class fixes no unit for it.
     */
    private long updatedAt;

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
