/*
 * Drives PaymentDispatcher.dispatch the way the payment form does and checks two stages. First
 * come card checks that throw CardValidationException before anything reaches the gateway, then
 * the hand-off to the gateway named in PaymentSettings. Gateway outcomes arrive through one
 * ActionCallback that appends {token, error} pairs to results, and each test reads them by index.
 * AUTHN answers during dispatch, while STRIPE answers only after the main looper runs. Stripe's
 * approve flag is static, so it is set back to declining after every test.
 */
package m.b.a.b.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvania.and.resto.and.ui.ActionCallback;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.model.Order;
import app.model.PaymentSettings;

@RunWith(RobolectricTestRunner.class)
public class PaymentProcessorTest {

    private static final String BAD_NUMBER = "The card number that you entered is invalid";
    private static final String BAD_EXPIRY = "The expiration date that you entered is invalid";
    private static final String BAD_CVV = "The CVV code that you entered is invalid";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String[]> results = new ArrayList<>();
    private final ActionCallback callback = new ActionCallback() {
        @Override
        public void onPaymentResult(String token, String error) {
            results.add(new String[]{token, error});
        }
    };

    @After
    public void declineAgain() {
        Stripe.setApproveCards(false);
    }

    /**
     * Gives the two-digit year after the current one, so an expiry in month 12 of it is always in
     * the future; validCardIsHandedToTheGateway expects the order to store 2000 plus this value.
     */
    private static int nextYear() {
        return (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100;
    }

    private static PaymentSettings processor(String type) {
        PaymentSettings settings = new PaymentSettings();
        settings.setPaymentProcessor(type);
        return settings;
    }

    /** The way PaymentFormFragment pays: the message of a failed check, or null when it passed. */
    private String pay(String processor, Order order, String number, int month, int year, String cvc) {
        try {
            PaymentDispatcher.dispatch(processor(processor), order, context, callback,
                    "Ann Lee", number, month, year, cvc, "", "", "10001");
            return null;
        } catch (CardValidationException e) {
            return e.getMessage();
        }
    }

    @Test
    public void cardChecksRunInOrderAndStopAtTheFirstFailure() {
        int year = nextYear();
        assertEquals(BAD_NUMBER, pay("AUTHN", new Order(), "424242424242424", 12, year, "123"));
        assertEquals(BAD_NUMBER, pay("AUTHN", new Order(), "9999999999999999", 12, year, "123"));
        // The number, month and CVV are all wrong here, yet only the number message comes back,
        // which shows the checks stop at the first failure.
        assertEquals(BAD_NUMBER, pay("AUTHN", new Order(), "42424242424242", 13, year, "1"));
        assertEquals(BAD_EXPIRY, pay("AUTHN", new Order(), "4242424242424242", 13, year, "123"));
        assertEquals(BAD_EXPIRY, pay("AUTHN", new Order(), "4242424242424242", 12, 20, "123"));
        // CVV length follows the card type: four digits fail on this 4242 number, while the Amex
        // number on the next line fails with two digits and passes with four in the next test.
        assertEquals(BAD_CVV, pay("AUTHN", new Order(), "4242424242424242", 12, year, "1234"));
        assertEquals(BAD_CVV, pay("AUTHN", new Order(), "378282246310005", 12, year, "12"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void validCardIsHandedToTheGateway() {
        Order order = new Order();
        assertNull(pay("AUTHN", order, "378282246310005", 12, nextYear(), "1234"));
        assertEquals(1, results.size());
        assertEquals("", results.get(0)[0]);
        assertNull(results.get(0)[1]);
        assertEquals("amex", order.getCardType());
        assertEquals(2000 + nextYear(), order.getExpYear());
    }

    @Test
    public void stripeTokenizesAfterTheChecksAndReportsADecline() {
        Order order = new Order();
        assertNull(pay("STRIPE", order, "4242424242424242", 12, nextYear(), "123"));
        // Dispatch returns before Stripe answers; idling the main looper runs the posted reply.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", results.get(0)[0]);
        assertEquals(Stripe.DECLINED_MESSAGE, results.get(0)[1]);
        // After a decline the order is left with an empty card number.
        assertEquals("", order.getCardNumber());

        Stripe.setApproveCards(true);
        assertNull(pay("STRIPE", order, "5555555555554444", 12, nextYear(), "123"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(1)[0].length() > 0);
        assertNull(results.get(1)[1]);
        assertEquals("Mastercard", order.getCardType());
    }
}
