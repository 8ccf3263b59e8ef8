/*
 * Holds one charge tier as a plain bean with no logic; nothing here picks a tier or computes a
 * charge.
 */
package app.model;

/**
 * One delivery charge tier, by zip code or by distance: the order-amount range it covers and the
 * charge, a flat amount or, with chargeType "P", a percentage of the subtotal.
 */
public class DeliveryCharge {
    /**
     * An int whose values this class does not define; 0 until set.
     */
    private int rowType;
    /**
     * zipCode and distance are both kept whatever this flag holds; setting one never clears the
     * other.
     */
    private boolean byZipCode;
    private String zipCode;
    private double distance;
    /**
     * Floats at 0 until set; nothing checks that the minimum does not exceed the maximum, and
     * nothing fixes whether the bounds are inclusive.
     */
    private float minOrderAmount;
    private float maxOrderAmount;
    private float chargeValue;
    /**
     * Stored as given; values other than "P" are not checked here.
     */
    private String chargeType;

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public boolean isByZipCode() {
        return byZipCode;
    }

    public void setByZipCode(boolean byZipCode) {
        this.byZipCode = byZipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public float getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(float minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public float getMaxOrderAmount() {
        return maxOrderAmount;
    }

    public void setMaxOrderAmount(float maxOrderAmount) {
        this.maxOrderAmount = maxOrderAmount;
    }

    public float getChargeValue() {
        return chargeValue;
    }

    public void setChargeValue(float chargeValue) {
        this.chargeValue = chargeValue;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }
}
