/*
 * Parcels a single float amount so that it can travel between screens.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recharge deal chosen for a gift-card payment; passed to the payment form as "selectedDeal".
 */
public class Deal implements Parcelable {
    private float amount;

    public Deal() {
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * Reads the one float that writeToParcel writes; a field added to either method must be added
     * to both at the same position.
     */
    protected Deal(Parcel in) {
        amount = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Deal through this public static CREATOR field, which calls the protected
     * Parcel constructor.
     */
    public static final Creator<Deal> CREATOR = new Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
