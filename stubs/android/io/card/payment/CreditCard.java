// Stand-in for card.io (io.card:android-sdk), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A scanned card, returned in the "io.card.payment.scanResult" extra.
 */
public class CreditCard implements Parcelable {

    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;
    public String cvv;
    public String postalCode;
    public String cardholderName;

    public CreditCard(String number, int month, int year, String code, String postalCode, String cardholderName) {
        this.cardNumber = number;
        this.expiryMonth = month;
        this.expiryYear = year;
        this.cvv = code;
        this.postalCode = postalCode;
        this.cardholderName = cardholderName;
    }

    /**
     * The number in the groups printed on the card: 4-6-5 digits for a 15-digit American Express
     * number, otherwise groups of 4.
     */
    public String getFormattedCardNumber() {
        if (cardNumber == null) {
            return "";
        }
        int[] groups = (cardNumber.length() == 15 && (cardNumber.startsWith("34") || cardNumber.startsWith("37")))
                ? new int[]{4, 6, 5} : null;
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (int i = 0; pos < cardNumber.length(); i++) {
            int size = groups != null ? groups[i] : 4;
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(cardNumber, pos, Math.min(pos + size, cardNumber.length()));
            pos += size;
        }
        return out.toString();
    }

    /**
     * True for a month 1-12 whose month has not yet ended.
     */
    public boolean isExpiryValid() {
        if (expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expiryYear > year || (expiryYear == year && expiryMonth >= month);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
        dest.writeString(postalCode);
        dest.writeString(cardholderName);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel source) {
            return new CreditCard(source.readString(), source.readInt(), source.readInt(),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
