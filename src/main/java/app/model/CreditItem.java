/*
 * Stores one credit as a mutable bean. The only derived value is the balance, which is worked out
 * on each call from two stored fields rather than kept.
 */
package app.model;

/**
 * A store credit or gift-card credit of the customer: its server id, its amount and the part
 * already used, the date it was given (timestamp) and its expiry (null when it does not expire).
 * usedCredit is the part the customer chose to apply to the current order.
 */
public class CreditItem {
    private int creditId;
    private float amount;
    private float usedAmount;
    private String creditType;
    private long timestamp;
    /**
     * A boxed Long so that it can be null; unboxing it into a long without a null check throws
     * NullPointerException.
     */
    private Long expiryDate;
    private String note;
    /**
     * usedCredit and selected change only through their setters and never feed into
     * getAvailableBalance.
     */
    private float usedCredit;
    private boolean selected;

    public int getCreditId() {
        return creditId;
    }

    public void setCreditId(int creditId) {
        this.creditId = creditId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(float usedAmount) {
        this.usedAmount = usedAmount;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public float getUsedCredit() {
        return usedCredit;
    }

    public void setUsedCredit(float usedCredit) {
        this.usedCredit = usedCredit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * What is left of the credit: amount less the part already used.
     */
    public float getAvailableBalance() {
        // Float subtraction with no clamp: amount 50 with usedAmount 20 gives 30, but usedAmount
        // 12 on amount 10 gives -2.
        return amount - usedAmount;
    }
}
