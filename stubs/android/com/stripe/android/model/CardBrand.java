// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; the rules follow the library's documented behaviour (display
// names, number lengths, CVC lengths), not its code.
package com.stripe.android.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Card network, told from the leading digits of the card number.
 */
public enum CardBrand {
    AmericanExpress("American Express", new Integer[]{15}, new Integer[]{3, 4}),
    Discover("Discover", new Integer[]{16}, new Integer[]{3}),
    JCB("JCB", new Integer[]{16}, new Integer[]{3}),
    DinersClub("Diners Club", new Integer[]{14, 16}, new Integer[]{3}),
    Visa("Visa", new Integer[]{16}, new Integer[]{3}),
    MasterCard("Mastercard", new Integer[]{16}, new Integer[]{3}),
    UnionPay("UnionPay", new Integer[]{16}, new Integer[]{3}),
    Unknown("Unknown", new Integer[]{}, new Integer[]{3, 4});

    public static final Companion Companion = new Companion();

    private final String displayName;
    private final Set<Integer> numberLengths;
    private final Set<Integer> cvcLengths;

    CardBrand(String displayName, Integer[] numberLengths, Integer[] cvcLengths) {
        this.displayName = displayName;
        this.numberLengths = new HashSet<>(Arrays.asList(numberLengths));
        this.cvcLengths = new HashSet<>(Arrays.asList(cvcLengths));
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The number's digit count must be one this brand issues; Unknown never matches.
     */
    public boolean isValidCardNumberLength(String cardNumber) {
        return cardNumber != null && numberLengths.contains(cardNumber.length());
    }

    /**
     * Only the length is checked: 3 characters, or 4 for American Express and Unknown.
     */
    public boolean isValidCvc(String cvc) {
        return cvc != null && cvcLengths.contains(cvc.trim().length());
    }

    public static class Companion {

        /**
         * Brand by issuer prefix (IIN range); Unknown for a null, empty or unmatched number.
         */
        public CardBrand fromCardNumber(String cardNumber) {
            if (cardNumber == null || cardNumber.isEmpty()) return Unknown;
            if (startsWithAny(cardNumber, "34", "37")) return AmericanExpress;
            if (startsWithAny(cardNumber, "6011", "644", "645", "646", "647", "648", "649", "65")) return Discover;
            if (inRange(cardNumber, 4, 3528, 3589)) return JCB;
            if (startsWithAny(cardNumber, "300", "301", "302", "303", "304", "305", "309", "36", "38", "39")) return DinersClub;
            if (cardNumber.startsWith("4")) return Visa;
            if (inRange(cardNumber, 2, 51, 55) || inRange(cardNumber, 4, 2221, 2720)) return MasterCard;
            if (cardNumber.startsWith("62")) return UnionPay;
            return Unknown;
        }

        private static boolean startsWithAny(String number, String... prefixes) {
            for (String prefix : prefixes) {
                if (number.startsWith(prefix)) return true;
            }
            return false;
        }

        private static boolean inRange(String number, int digits, int low, int high) {
            if (number.length() < digits) return false;
            try {
                int prefix = Integer.parseInt(number.substring(0, digits));
                return prefix >= low && prefix <= high;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
