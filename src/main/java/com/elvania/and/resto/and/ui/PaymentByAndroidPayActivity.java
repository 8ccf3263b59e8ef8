/*
 * Takes a Google Pay payment through Stripe's GooglePayPaymentMethodLauncher for one of four
 * purchase kinds named in the launching intent's extras, then hands the outcome back with
 * setResult and finishes. onCreate reads the extras and loads the current order. It then lets
 * setupPaymentView draw either the order's price breakdown or a single amount and choose the
 * Stripe key. Only after that does it call initGooglePayButton, which needs that key. The
 * launcher's readiness callback reveals the pay button, and its result callback turns the outcome
 * into RESULT_OK with a token or into RESULT_CANCELED. pendingAction records which dialog is open
 * so that onDialogResult knows whether to finish.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.AppSettings;
import app.model.Order;
import app.account.OrderManager;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.core.text.format.StringUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.imenu4u.us.masterapp.R;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.googlepaylauncher.GooglePayEnvironment;
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher;
import com.stripe.android.model.PaymentMethod;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PaymentByAndroidPayActivity extends AppCompatActivity
        implements ActivityCallbacks {
	
	// 0: nothing pending, 1: back navigation confirmation, 2: wallet error shown
	int pendingAction = 0;
	
	/**
	 * Built once in initGooglePayButton; it calls setPayButtonEnabled when Google Pay readiness is
	 * known and handlePaymentResult with each payment outcome.
	 */
	GooglePayPaymentMethodLauncher googlePayLauncher;

	/**
	 * Chosen in setupPaymentView and passed to PaymentConfiguration.init, so setupPaymentView must
	 * run before initGooglePayButton, as onCreate does.
	 */
	String publishableKey;
	// 1: voucher, 2: gift card, 3: order, 4: recharge
	int paymentType;
	/**
	 * Fetched in onCreate for every type; read by showPaymentSummary and by the pay button
	 * whenever paymentType is not 1, 2 or 4.
	 */
	private Order orderSummary;
	String currencySymbol;
	/**
	 * Read from the extras, where a missing key gives 0; only the amount matching paymentType is
	 * shown and charged.
	 */
	float giftCardAmount, voucherAmount, rechargeAmount;
	View googlePayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_androidpay);
		Bundle b = getIntent().getExtras();
		paymentType = b.getInt("paymentType");
		giftCardAmount = b.getFloat("buyGiftCardAmount");
		voucherAmount = b.getFloat("buyVoucherAmount");
		rechargeAmount = b.getFloat("rechargeAmount");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Android Pay");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Loaded for every payment type; for an order (type 3) the pay button charges its bill total.
		orderSummary = new OrderManager(this).findOrder(AppSettings.getInstance(this).getCurrentOrderId(), null, -1, false, 0);

		setupPaymentView();
		initGooglePayButton();
	}

	private void checkGooglePlayServices() {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		// Runs from onResume, so the check repeats each time the screen comes back to the
		// foreground.
		int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
		// user-resolvable error codes
		if (status == 1 || status == 2 || status == 3 || status == 9) {
			// For these statuses the library's own dialog is shown, and cancelling it ends the
			// screen with RESULT_CANCELED; any other status lets the screen carry on without a
			// dialog.
			Dialog errorDialog = googleApiAvailability.getErrorDialog(this, status, /*request code*/ 0);

			errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}
			});
			errorDialog.show();
			return;
		}
	}

	/**
	 * Shows the Google Pay button once the launcher reports that Google Pay is ready.
	 */
	private void setPayButtonEnabled(boolean isGoogleAvailable) {
		// A false report leaves the button untouched.
		if (isGoogleAvailable) {
			googlePayButton.setVisibility(View.VISIBLE);
			googlePayButton.setEnabled(true);
		}
	}

	private void handlePaymentResult(GooglePayPaymentMethodLauncher.Result paymentResult) {
		String token = null;

		// A completed payment yields a Stripe PaymentMethod, whose id becomes the token returned
		// to the caller.
		if (paymentResult instanceof GooglePayPaymentMethodLauncher.Result.Completed) {
			PaymentMethod paymentMethod = ((GooglePayPaymentMethodLauncher.Result.Completed) paymentResult).getPaymentMethod();
			token = paymentMethod.id;
			String stripeCustomerId = paymentMethod.customerId;
			// Only payment mode "PM" returns the real id and the Stripe customer id. Any other
			// mode returns the token "-1" with no customer id, which matches the Test environment
			// that initGooglePayButton picks for that mode.
			if("PM".equals(AppSettings.getInstance(getApplicationContext()).getPaymentMode())) {
				Intent intent = new Intent();
				intent.putExtra("token", token);
				intent.putExtra("gpayStripeCustId", stripeCustomerId);
				setResult(RESULT_OK, intent);
				finish();
			} else{
				try {
					Intent intent = new Intent();
					intent.putExtra("token", "-1");
					setResult(RESULT_OK, intent);
					finish();
				}catch(Exception e){
					Toast.makeText(this, "Exception Test Mode Token :- "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		} else if (paymentResult instanceof GooglePayPaymentMethodLauncher.Result.Canceled) {
			// User canceled the operation
			setResult(RESULT_CANCELED, new Intent());
			finish();
		} else if (paymentResult instanceof GooglePayPaymentMethodLauncher.Result.Failed) {
			// Operation failed
			int errorCode = ((GooglePayPaymentMethodLauncher.Result.Failed) paymentResult).getErrorCode();
			// A failure does not finish here; showWalletError decides whether the screen stays
			// open.
			showWalletError(errorCode);
		}
	}

	private void showPaymentSummary(){
		// setupPaymentView calls this only for type 3, so the shared stub is inflated once per
		// screen.
		ViewStub stub = (ViewStub) findViewById(R.id.viewstubPaySummary);
		stub.inflate();
		CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
		CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_THEME_COLOR");
		findViewById(R.id.layoutPriceDetails).setVisibility(View.VISIBLE);

		currencySymbol = AppSettings.getInstance(getApplicationContext()).getCurrencySymbol();
		

		((TextView)findViewById(R.id.txtViewOrderTotalAmount)).setText(currencySymbol+StringUtils.formatAmount(orderSummary.getPayableAmount()));
		((TextView)findViewById(R.id.txtViewOrderTaxAmount)).setText(currencySymbol+StringUtils.formatAmount(orderSummary.getTaxAmount()));
		// Delivery charges appear only when they are positive and the order type is "H", compared
		// case-insensitively.
		if(orderSummary.getDeliveryCharges() > 0 && "H".equalsIgnoreCase(orderSummary.getOrderType())){
			findViewById(R.id.layoutDelCharges).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtViewOrderHomeDelCharges)).setText(currencySymbol+StringUtils.formatAmount(orderSummary.getDeliveryCharges()));
		}else{
			findViewById(R.id.layoutDelCharges).setVisibility(View.GONE);
		}
		// A cash tip shows the row as "By Cash" even when the tip amount is 0.
		if(orderSummary.getTipAmount() > 0 || "Y".equals(orderSummary.getTipInCash())){
			((TextView)findViewById(R.id.txtViewTipAmt)).setText(("Y".equals(orderSummary.getTipInCash()) ? "By Cash" : (currencySymbol+StringUtils.formatAmount(orderSummary.getTipAmount()))));
			findViewById(R.id.tipAmtLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
		}

		if(orderSummary.getCouponId() > 0){
			((TextView)findViewById(R.id.txtViewOrderDiscountAmount)).setText("-"+currencySymbol+StringUtils.formatAmount(orderSummary.getDiscountAmount()));
			findViewById(R.id.layoutCouponDisAmt).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
		}

		if(orderSummary.getLoyaltyDiscount()>0){
			findViewById(R.id.layoutLPDisAmt).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtViewLoyalPointDiscount)).setText("-"+currencySymbol+StringUtils.formatAmount(orderSummary.getLoyaltyDiscount()));
		}else{
			findViewById(R.id.layoutLPDisAmt).setVisibility(View.GONE);
		}

		if(orderSummary.getCardConvFees() > 0){
			findViewById(R.id.layoutConvFee).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtViewConvFeeAmt)).setText(currencySymbol + StringUtils.formatAmount(orderSummary.getCardConvFees()));
			((TextView)findViewById(R.id.txtViewLblConvFee)).setText(orderSummary.getConvenienceFeeLabel(AppSettings.getInstance(getApplicationContext()).getFeeLabel(), currencySymbol));
		}else{
			findViewById(R.id.layoutConvFee).setVisibility(View.GONE);
		}

		// Credit must exceed 0.01 to be shown. Exactly 0.01 compares equal and hides the row;
		// above it, only the text is set and the row keeps its layout visibility.
		if(Float.compare(orderSummary.getCreditApplied(),0.01f) > 0){
			((TextView)findViewById(R.id.txtViewCreditAmtApplied)).setText("-" + currencySymbol + StringUtils.formatAmount(orderSummary.getCreditApplied()));
		}else{
			findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
		}

		// The service charge row depends on an app-wide check, not on the order's charge. Its
		// tooltip icon shows only when a service charge message is configured.
		if(AppUtil.hasPercentDiscount(this)){
			findViewById(R.id.layoutCustServiceCharges).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtViewCustServiceCharges)).setText(currencySymbol+StringUtils.formatAmount(orderSummary.getServiceCharge()));
			if(StringUtils.isNotEmpty(AppSettings.getInstance(getApplication()).getServiceChargeMsg())){
				findViewById(R.id.imgTooltip).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.imgTooltip).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.layoutCustServiceCharges).setVisibility(View.GONE);
		}

		((ImageView)findViewById(R.id.imgTooltip)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtil.decorateView(getApplicationContext(), view);
			}
		});

		if(orderSummary.getUnderValueDeliveryCharge()>0){
			findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtViewUnderValDelCharges)).setText(currencySymbol + StringUtils.formatAmount(orderSummary.getUnderValueDeliveryCharge()));
		}else{
			findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.GONE);
		}

		((TextView)findViewById(R.id.txtViewTotalBillAmount)).setText(currencySymbol+StringUtils.formatAmount(orderSummary.getTotalAmount()));
	}

	/**
	 * Tells the user why the Google Pay payment failed.
	 */
	void showWalletError(int errorCode) {

		// 406: spending limit exceeded
		if (errorCode == 406) {
			// Code 406 only shows a toast and leaves the screen open with the pay button still in
			// place.
			Toast.makeText(this, getString(R.string.spending_limit_exceeded), Toast.LENGTH_LONG).show();
		} else {
			// Marks the dialog so that either of its buttons makes onDialogResult finish with
			// RESULT_CANCELED.
			pendingAction = 2;
			String errorMessage = getString(R.string.google_wallet_unavailable) + "\n" +
														getString(R.string.error_code, errorCode);
			new DialogHelper(this).show(this, errorMessage, "OK", null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void initGooglePayButton() {
		final String mainMerchantName = "Example Merchant";
		final String mainCountryCodeAlpha2 = "US";
		final String mainCurrencyCode = "USD";

		PaymentConfiguration.init(this, publishableKey);
		// A click presents the launcher with the amount times 100 rounded to whole cents. For
		// example, a voucher of 19.99 gives about 1999.0, and Math.round makes it 1999.
		googlePayButton = findViewById(R.id.google_pay_button);

		// Uses the Production environment only in payment mode "PM" and Test otherwise. The two
		// method references are the readiness and result callbacks.
		googlePayLauncher = new GooglePayPaymentMethodLauncher(
				this,
				new GooglePayPaymentMethodLauncher.Config(
						"PM".equals(AppSettings.getInstance(getApplicationContext()).getPaymentMode()) ? GooglePayEnvironment.Production : GooglePayEnvironment.Test,
						mainCountryCodeAlpha2,
						mainMerchantName),
				this::setPayButtonEnabled,
				this::handlePaymentResult
		);
		// The launcher takes the amount in cents: the voucher, gift card or recharge amount, or
		// the order's bill total.
		googlePayButton.setOnClickListener((View v) ->
				googlePayLauncher.present(
						mainCurrencyCode,
						Math.round((paymentType == 1 ? voucherAmount : paymentType == 2 ? giftCardAmount
								: paymentType == 4 ? rechargeAmount : orderSummary.getTotalAmount()) * 100)
				)
		);
	}

	public void setupPaymentView(){
		// Type 3 gets the full order breakdown. Types 1, 2 and 4 hide the order card and show only
		// their amount as the float's plain text, so an amount of 25 reads "25.0".
		if(this.paymentType == 3){
			showPaymentSummary();
		}else if(this.paymentType == 1 || this.paymentType == 2 || this.paymentType == 4){
			ViewStub stub = (ViewStub) findViewById(R.id.viewstubPaySummary);
			stub.inflate();
			CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
			CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_THEME_COLOR");
			findViewById(R.id.cardVieworderSummery).setVisibility(View.GONE);
			findViewById(R.id.linear).setVisibility(View.VISIBLE);
			TextView tvAmount = (TextView)findViewById(R.id.tvAmount);
			if(this.paymentType == 1){
				tvAmount.setText(""+voucherAmount);
			}else if(this.paymentType == 2){
				tvAmount.setText(""+giftCardAmount);
			}else if(this.paymentType == 4){
				tvAmount.setText(""+rechargeAmount);
			}
		}
		// The tip label is replaced only when a non-blank label is configured.
		if(!AppUtil.isBlank(AppSettings.getInstance(getApplication()).getTipLabel())){
			((TextView)findViewById(R.id.txtViewLblTips)).setText(AppSettings.getInstance(getApplication()).getTipLabel());
		}
		// Orders pay with the app's publishable key and the other three types with the gateway
		// key; initGooglePayButton reads the chosen key right after this method returns.
		if(this.paymentType != 1 && this.paymentType != 2 && this.paymentType != 4){
			(new BigDecimal(orderSummary.getTotalAmount())).setScale(2, RoundingMode.HALF_EVEN).toString();
			publishableKey = AppSettings.getInstance(this).getPaymentPublishableKey();
		}else{
			publishableKey = AppSettings.getGatewaySettings(this).getGatewayKey();
		}

	}
	
	 public void onBackPressed() {
		// Both back paths set pendingAction to 1, so only Yes on this confirmation ends the screen
		// with RESULT_CANCELED.
		pendingAction = 1;
		new DialogHelper(PaymentByAndroidPayActivity.this).show(this, "Do you want to go back to Payment options?",
				"Yes", "No");
	 }
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			pendingAction = 1;
			new DialogHelper(PaymentByAndroidPayActivity.this).show(this, "Do you want to go back to to Payment options?",
					"Yes", "No");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkGooglePlayServices();
	}

	@Override
	public void onValuesSelected(String choice, String achAccountId) {

	}

	@Override
	public void onDialogResult(boolean isPositiveButtonClicked) {
		// For the back confirmation only the positive button finishes, and No leaves the screen
		// open. After a wallet error, either button finishes.
		if(isPositiveButtonClicked && pendingAction == 1){
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
			finish();
		}else if(pendingAction == 2){
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	@Override
	public void onProgressUpdate(int whatProgress, int status, int actionToTake) {
		
	}
}
