/*
 * Picks a PaymentProcessor subclass from the settings' processor name and submits the card details
 * to it in one static call.
 */
package m.b.a.b.payment;

import android.content.Context;

import com.elvania.and.resto.and.ui.ActionCallback;

import app.model.Order;
import app.model.PaymentSettings;
import m.b.a.b.payment.gateway.AuthnPaymentProcessor;
import m.b.a.b.payment.gateway.PaypalPaymentProcessor;
import m.b.a.b.payment.gateway.StripePaymentProcessor;

public class PaymentDispatcher {

    /**
     * Matching is exact and case-sensitive on STRIPE, AUTHN and PAYPAL. Any other value, including
     * PAYTM or null, yields null.
     */
    private static PaymentProcessor createProcessor(PaymentSettings paymentProperties, Order paymentData, Context context, ActionCallback resultView) {
        PaymentProcessor handler = null;
        String processorType = paymentProperties.getPaymentProcessor();
        if ("STRIPE".equals(processorType)) {
            handler = new StripePaymentProcessor(paymentProperties, paymentData, context, resultView);
        } else  if ("AUTHN".equals(processorType)) {
            handler = new AuthnPaymentProcessor(paymentProperties, paymentData, context, resultView);
        } else  if ("PAYPAL".equals(processorType)) {
            handler = new PaypalPaymentProcessor(paymentProperties, paymentData, context, resultView);
        }
        return handler;
    }

    public static void dispatch(PaymentSettings paymentProperties, Order paymentData, Context context, ActionCallback resultView, String cHolderName, String cardNumber, int expMonth, int expYear, String cvc, String amount, String payId, String postalCode) throws CardValidationException {
        PaymentProcessor handler = createProcessor(paymentProperties, paymentData, context, resultView);
        if (handler != null) {
            handler.submitPayment(cHolderName, cardNumber, expMonth, expYear, cvc, amount, payId, postalCode);
        }
    }
}
