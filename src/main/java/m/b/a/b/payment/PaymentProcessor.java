/*
 * Base class for card payment processors: submitPayment validates the card and then hands the
 * details to the subclass's charge. Validation uses the Stripe library's CardBrand to check number
 * length and CVC for the detected brand, and DateUtils to check the expiry. A failed check throws
 * CardValidationException, which leaves submitPayment before charge runs. Subclasses share the
 * settings, order, context and callback given to the constructor, and getBrandCode turns a brand
 * display name into a short code.
 */
package m.b.a.b.payment;

import android.content.Context;

import com.elvania.and.resto.and.ui.ActionCallback;
import com.stripe.android.model.CardBrand;

import app.core.text.format.StringUtils;
import app.model.Order;
import app.model.PaymentSettings;
import app.util.DateUtils;
import lombok.SneakyThrows;

public abstract class PaymentProcessor {
	protected Context context;
	protected ActionCallback resultView;
	protected Order paymentData;
	protected PaymentSettings paymentProperties;
	/**
	 * StripePaymentProcessor's token callback sets this to the token id on success and to an empty
	 * string on failure.
	 */
	protected String cardToken;

	protected PaymentProcessor(PaymentSettings paymentProperties, Order paymentData, Context context, ActionCallback resultView) {
		this.paymentProperties = paymentProperties;
		this.context = context;
		this.paymentData = paymentData;
		this.resultView = resultView;
	}

	public abstract void charge(String cHolderName,
								String cardNumber, int expMonth, int expYear, String cvc, String amount, String payId, String postalCode);

	// Throws CardValidationException with the first failed check as its message
	@SneakyThrows
	private boolean validateCard(String cardNumber, int expMonth, int expYear, String cvc, String postalCode) {
		// The brand is detected from cardNumber, and that same value is length-checked for that
		// brand.
		CardBrand cardBrand = CardBrand.Companion.fromCardNumber(cardNumber);
		// An empty message means every check passed. The checks stop at the first failure, in the
		// order number, expiry, CVC.
		String errorMsg = "";
		if (!cardBrand.isValidCardNumberLength(cardNumber)) {
			errorMsg = "The card number that you entered is invalid";
		} else if (! DateUtils.isValidExpiryDate(expMonth, expYear)) {
			errorMsg = "The expiration date that you entered is invalid";
		} else if (! cardBrand.isValidCvc(cvc)) {
			errorMsg = "The CVV code that you entered is invalid";
		}
		if (! StringUtils.isEmpty(errorMsg)) {
			throw new CardValidationException(errorMsg);
		}
		return true;
	}

	/**
	 * Matches on the library's display names, so Visa's display name gives visa. A name that
	 * matches none of them gives an empty string.
	 */
	protected String getBrandCode(String brandName) {
		String cardBrand = "";
		if (CardBrand.Visa.getDisplayName().equals(brandName)) {
			cardBrand = "visa";
		} else 	if (CardBrand.MasterCard.getDisplayName().equals(brandName)) {
			cardBrand = "mastercard";
		} else 	if (CardBrand.AmericanExpress.getDisplayName().equals(brandName)) {
			cardBrand = "amex";
		} else 	if (CardBrand.Discover.getDisplayName().equals(brandName)) {
			cardBrand = "discover";
		} else 	if (CardBrand.DinersClub.getDisplayName().equals(brandName)) {
			cardBrand = "diners";
		} else 	if (CardBrand.JCB.getDisplayName().equals(brandName)) {
			cardBrand = "jcb";
		} else 	if (CardBrand.UnionPay.getDisplayName().equals(brandName)) {
			cardBrand = "unionpay";
		} else 	if (CardBrand.Unknown.getDisplayName().equals(brandName)) {
			cardBrand = "unkown";
		}
		return cardBrand;
	}

	public void submitPayment(String cHolderName,
							  String cardNumber, int expMonth, int expYear, String cvc, String amount, String payId, String postalCode) {
		boolean isValid = true;
		// PAYTM skips validation. For every other processor, validateCard either returns true or
		// throws, so charge is reached only when all checks pass.
		if ("PAYTM".equals(paymentProperties.getPaymentProcessor())) {
			isValid = true;
		} else {
			isValid = validateCard(cardNumber, expMonth, expYear, cvc, postalCode);
		}
		if (isValid) {
			charge(cHolderName, cardNumber, expMonth, expYear, cvc, amount, payId, postalCode);
		}
	}
}
