/*
 * Card processor that turns card details into a token with the Stripe Android library. charge
 * builds the card parameters, picks the publishable key, records the card on the order and
 * requests a token asynchronously. The result reaches resultView from the library's callback, not
 * from charge itself.
 */
package m.b.a.b.payment.gateway;

import android.content.Context;

import com.elvania.and.resto.and.ui.ActionCallback;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Address;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import app.session.AppPrefs;
import app.model.Order;
import app.model.PaymentSettings;
import m.b.a.b.payment.PaymentProcessor;
import app.util.AppUtil;

public class StripePaymentProcessor extends PaymentProcessor {

    public StripePaymentProcessor(PaymentSettings paymentProperties, Order paymentData, Context context, ActionCallback resultView) {
        super(paymentProperties, paymentData, context, resultView);
    }

    @Override
    public void charge(String cHolderName, String cardNumber, int expMonth, int expYear, String cvc, String amount, String payId, String postalCode) {
        CardBrand cardBrand = CardBrand.Companion.fromCardNumber(cardNumber);
        CardParams cardParams;
        // A blank postal code sends only number, expiry and CVC. Otherwise the holder name, an
        // address holding the postal code, and currency usd are sent as well.
        if (AppUtil.isBlank(postalCode)) {
            cardParams = new CardParams(cardNumber, expMonth, expYear, cvc);
        } else {
            Address address = new Address.Builder().setPostalCode(postalCode).build();
            cardParams = new CardParams(cardNumber, expMonth, expYear, cvc, cHolderName, address, "usd", null);
        }

        // The order decides which stored publishable key is used
        String stripeKey;
        if (! paymentData.useAppLevelKey()) {
            stripeKey = AppPrefs.getAccountConfig(context).getPaymentPublishableKey();
        } else {
            stripeKey = AppPrefs.getAppConfig(context).getGatewayKey();
        }

        paymentData.setCardNumber(cardNumber);
        // Unlike the other processors, this stores the brand display name rather than
        // getBrandCode's short code.
        paymentData.setCardType(cardBrand.getDisplayName());
        paymentData.setPostalCode(postalCode);

        Stripe stripe = new Stripe(context, stripeKey);
        stripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {
                resultView.onPaymentResult(token.getId(), null);
                cardToken = token.getId();
            }

            @Override
            public void onError(Exception e) {
                cardToken = "";
                resultView.onPaymentResult("", e.getLocalizedMessage());
                paymentData.setCardNumber("");
            }
        });
    }
}
