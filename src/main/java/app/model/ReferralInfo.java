/*
 * Holds a customer's refer-a-friend data as plain fields, each with a getter and setter and no
 * checks. It keeps the running total, the benefit and message text, the code to share, a discount
 * for each side, an end time and the list of friends already referred.
 */
package app.model;

import java.util.ArrayList;

/**
 * The customer's refer-a-friend offer and the friends already referred.
 */
public class ReferralInfo {
    private double totalAmount;
    private String benefit;
    private String message;
    private String referralCode;
    private double customerDiscount;
    private double friendDiscount;
    /**
     * endDate is a long that is stored and returned unchanged. The class fixes no unit or epoch
     * for it.
     */
    private long endDate;
    /**
     * The setter keeps the caller's list itself and the getter returns that same object, so a
     * change made through either reference shows in both. The list stays null until it is set.
     */
    private ArrayList<ReferralItem> referralList;

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public double getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(double customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public double getFriendDiscount() {
        return friendDiscount;
    }

    public void setFriendDiscount(double friendDiscount) {
        this.friendDiscount = friendDiscount;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public ArrayList<ReferralItem> getReferralList() {
        return referralList;
    }

    public void setReferralList(ArrayList<ReferralItem> referralList) {
        this.referralList = referralList;
    }
}
