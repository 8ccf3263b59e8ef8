/*
 * Holds one selectable order time slot: its start as a Calendar, the label shown for it, and a
 * checked flag that the selector toggles. date and label are final references, but the Calendar
 * itself is not copied, so a caller that changes it changes the slot.
 */
package app.util;

import java.util.Calendar;

/**
 * One order time slot of the time selector: its start, the text shown for it and whether it is
 * the chosen one.
 */
public class TimeSlot {

    private final Calendar date;
    private final String label;
    private boolean checked;

    public TimeSlot(Calendar date, String label) {
        this.date = date;
        this.label = label;
    }

    public Calendar getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The slot's start in epoch milliseconds.
     */
    public Object getValue() {
        // Returns a boxed Long typed as Object, so callers must cast it to Long.
        return date.getTimeInMillis();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
