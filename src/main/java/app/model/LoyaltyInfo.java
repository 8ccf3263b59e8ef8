/*
 * Holds loyalty figures as plain fields and computes nothing from them. Whoever sets points and
 * discount must keep them consistent with redeemThreshold and redeemValue, because no method here
 * applies that rule.
 */
package app.model;

/**
 * The customer's loyalty standing at the restaurant and, once chosen, the points to redeem and the
 * discount they give. Every redeemThreshold points are worth redeemValue.
 */
public class LoyaltyInfo {
    private String memberCode;
    /**
     * pointBalance is what the member holds, kept apart from points, which is the amount chosen to
     * redeem. Setting points does not lower this balance.
     */
    private int pointBalance;
    private int redeemThreshold;
    private float redeemValue;
    /**
     * rewardAmount and rewardMessage are independent of discount, and no method here derives one
     * from the other.
     */
    private float rewardAmount;
    private String rewardMessage;
    private String details;
    /**
     * Stays 0 until a redemption is chosen, as does discount below, so a 0 here cannot be told
     * apart from "nothing chosen" by these fields alone.
     */
    private int points;
    private float discount;

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public int getPointBalance() {
        return pointBalance;
    }

    public void setPointBalance(int pointBalance) {
        this.pointBalance = pointBalance;
    }

    public int getRedeemThreshold() {
        return redeemThreshold;
    }

    public void setRedeemThreshold(int redeemThreshold) {
        this.redeemThreshold = redeemThreshold;
    }

    public float getRedeemValue() {
        return redeemValue;
    }

    public void setRedeemValue(float redeemValue) {
        this.redeemValue = redeemValue;
    }

    public float getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(float rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public String getRewardMessage() {
        return rewardMessage;
    }

    public void setRewardMessage(String rewardMessage) {
        this.rewardMessage = rewardMessage;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }
}
