/*
 * Checked exception whose message names the card check that failed.
 */
package m.b.a.b.payment;

public class CardValidationException extends Exception {

    public CardValidationException(String msg) {
        super(msg, new Exception());
    }
}
