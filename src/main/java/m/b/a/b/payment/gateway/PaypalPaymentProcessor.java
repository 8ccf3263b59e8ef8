/*
 * Card processor for the PAYPAL type whose charge matches the AUTHN one. It fills the order with
 * card number, CVC, expiry, postal code and brand code, then reports success with no remote call.
 */
package m.b.a.b.payment.gateway;

import android.content.Context;

import com.elvania.and.resto.and.ui.ActionCallback;
import com.stripe.android.model.CardBrand;

import app.model.Order;
import app.model.PaymentSettings;
import m.b.a.b.payment.PaymentProcessor;

public class PaypalPaymentProcessor extends PaymentProcessor {

    public PaypalPaymentProcessor(PaymentSettings paymentProperties, Order paymentData, Context context, ActionCallback resultView) {
        super(paymentProperties, paymentData, context, resultView);
    }

    @Override
    public void charge(String cHolderName, String cardNumber, int expMonth, int expYear, String cvc, String amount, String payId, String postalCode) {
        paymentData.setCardNumber(cardNumber);
        paymentData.setCvc(cvc);
        paymentData.setExpMonth(expMonth);
        // expYear is taken as a two-digit year, so 26 becomes 2026.
        paymentData.setExpYear(expYear + 2000);
        paymentData.setPostalCode(postalCode);
        CardBrand cardBrand = CardBrand.Companion.fromCardNumber(cardNumber);
        String brandName = cardBrand.getDisplayName();
        // getBrandCode maps the detected brand's display name to a short code such as amex.
        String brandCode = getBrandCode(brandName);
        paymentData.setCardType(brandCode);

        resultView.onPaymentResult("", null);
    }
}
