/*
 * Pairs a day with a selection flag.
 */
package app.model;

import java.util.Date;

/**
 * A day offered in the order-time picker.
 */
public class DateItem {
    /**
     * The Date is held by reference: neither the constructor nor the getter copies it, so changing
     * that Date object changes the item.
     */
    private Date date;
    private boolean selected;

    public DateItem(Date date, boolean selected) {
        this.date = date;
        this.selected = selected;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
