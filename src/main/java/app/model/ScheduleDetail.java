/*
 * Describes the hours of one schedule slot as plain fields, with one derived method that gives the
 * slot's display label. The weekday and order-type values are strings that are stored and returned
 * unchecked, so only the code that fills them keeps to the "Y"/"N" and letter conventions. The
 * label is the slot's name when one is set. Otherwise it is built from the open and close times in
 * the device's time format.
 */
package app.model;

import android.content.Context;

import java.util.Date;

/**
 * The hours of one schedule slot: open and close time, the weekdays it runs ("Y"/"N"), which order
 * types it takes (dine-in "D", takeaway "T", delivery "H") and the lead time before closing.
 */
public class ScheduleDetail {
    private String name;
    private Date openTime;
    private Date closeTime;
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;
    private String dineInFlag;
    private String takeawayFlag;
    private String deliveryFlag;
    private int leadMinutes;

    public void setName(String name) {
        this.name = name;
    }

    public Date getOpenTime() {
        return openTime;
    }

    public void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * These is-prefixed getters return the stored String, not a boolean, so callers compare the
     * value with "Y" rather than testing it directly.
     */
    public String isMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String isTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String isWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String isThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String isFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String isSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String isSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public String getDineInFlag() {
        return dineInFlag;
    }

    public void setDineInFlag(String dineInFlag) {
        this.dineInFlag = dineInFlag;
    }

    public String getTakeawayFlag() {
        return takeawayFlag;
    }

    public void setTakeawayFlag(String takeawayFlag) {
        this.takeawayFlag = takeawayFlag;
    }

    public String getDeliveryFlag() {
        return deliveryFlag;
    }

    public void setDeliveryFlag(String deliveryFlag) {
        this.deliveryFlag = deliveryFlag;
    }

    public int getLeadMinutes() {
        return leadMinutes;
    }

    public void setLeadMinutes(int leadMinutes) {
        this.leadMinutes = leadMinutes;
    }

    /**
     * The slot's name, or its hours in the device's time format when it has none.
     */
    public String getName(Context context) {
        // A name that is null, empty or only whitespace counts as missing. For example, "  " falls
        // through to the time range.
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        // The device's 12- or 24-hour setting picks the pattern. A 09:00 to 17:30 slot may read
        // "9:00 AM - 5:30 PM" on one device and "09:00 - 17:30" on another.
        java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        // When the name is missing, both times must be set, because formatting a null Date throws
        // a NullPointerException.
        return format.format(openTime) + " - " + format.format(closeTime);
    }
}
