/*
 * Carries one float amount for a recharge offer through a plain getter and setter.
 */
package app.model;

/**
 * A gift-card recharge offer: the amount to pay.
 */
public class RechargeDeal {
    private float amount;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
