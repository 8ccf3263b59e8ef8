/*
 * Runs the card payment screen for four flows chosen by the paymentType argument: type 1 buys a
 * voucher, type 2 buys a gift card, type 4 loads a gift card, and type 3 pays for a stored
 * restaurant order. setupPaymentOptions shows the allowed options and wires their listeners. The
 * pay button leads to validateAndPay, which either dispatches the card to PaymentDispatcher at
 * once (types 1, 2, 4) or first asks for confirmation (type 3). The reply arrives in
 * onPaymentResult, which starts the matching background task: BuyVoucherTask, BuyGiftCardTask,
 * GiftCardLoadTask, or CheckOrderTask and PlaceOrderTask for orders. All confirmation dialogs
 * share the pendingAction field, which onDialogClosed reads to decide what a Yes or No answer
 * does.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.imenu4u.us.masterapp.R;
import com.stripe.android.model.CardBrand;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.model.Deal;
import app.model.Order;
import app.model.PaymentSettings;
import app.model.UserProfile;
import m.b.a.b.payment.CardValidationException;
import m.b.a.b.payment.PaymentDispatcher;
import app.account.AppSettings;
import app.account.GiftCardService;
import app.account.MenuSyncManager;
import app.account.OrderManager;
import app.account.RestaurantSettingsService;
import app.account.UserAccountService;
import app.account.WeekdayMatcher;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;

/**
 * Its overridden callbacks onPaymentResult and onDialogClosed receive payment replies and dialog
 * answers. Most state lives in the fields below and is filled in onCreateView and
 * onActivityCreated, so every handler assumes those have already run.
 */
public class PaymentFormFragment extends Fragment implements ActivityCallbacks, TextCallback {

        View rootView;
        /**
         * The order being paid. Types 1, 2 and 4 use a fresh empty Order only to carry payment
         * fields; type 3 replaces it with the stored order in onActivityCreated.
         */
        private Order order;
        /**
         * Payment option code of the stored order, compared with "BOT", "ATO" and "COD" when
         * deciding which options to show; it stays empty for the other types, so those comparisons
         * fail for them.
         */
        private String orderType = "";
        /**
         * Prefixed to the formatted total in the order pay labels.
         */
        private String currencySymbol;
        GiftCardResultListener resultListener;
        TipStepListener stepListener;
        ProgressDialog progressDialog;
        /**
         * True when AppUtil.getUserState returns 1; decides whether a click on the gift card
         * option opens the credit dialog or the plain gift card dialog.
         */
        boolean creditEnabled = false;
        private EditText expiryDateField;
        /**
         * Set from a "Y" test flag; makes buildOrderMessage use the test wording and makes
         * onPaymentResult ask once more before placing an order.
         */
        boolean testMode = false;
        /**
         * While false, the credit card radio is hidden for types 1, 2 and 4 after it has been
         * checked, so the card form still shows without its radio.
         */
        boolean creditCardAllowed = false;
        /**
         * Remembers which confirmation dialog is open: 1 places the order with CheckOrderTask, 2
         * discards the order after a blocking message, 3 only resets, 4 pays by card, 5 shows
         * opening hours, and 0 means nothing is pending. Each dialog path sets it before showing
         * its dialog, and onDialogClosed reads it.
         */
        private int pendingAction = 0;
        /**
         * Flow selector read from the arguments: 1 voucher purchase, 2 gift card purchase, 3
         * restaurant order, 4 gift card load. A missing value gives -1, which makes
         * onActivityCreated stop before any option is set up.
         */
        int paymentType;
        /**
         * Id of the payment panel currently shown, or -1 for none; each option handler hides this
         * panel before showing its own.
         */
        int selectedLayoutId = -1;
        /**
         * Sent to the gift card service when loading a card; the gcCode parameters of the dialog
         * methods are separate values.
         */
        String gcCode;
        /**
         * Amount for type 4 loads; the load success message uses the selected deal's amount
         * instead when a deal is present.
         */
        float rechargeAmount;
        /**
         * Optional deal from the arguments, sent along with the load request.
         */
        Deal selectedDeal;
        String buyerName;
        /**
         * Chosen pickup slot in the units of Date.getTime, compared with DateUtils.getCurrentDate
         * before type 3 payments go ahead.
         */
        long selectedTime;
        float voucherAmount;
        float giftCardAmount;
        /**
         * Last text produced by the card number watcher; rebuilt on every change to the field.
         */
        private StringBuilder formattedCardNumber;
        /**
         * Static, so it is shared by every instance and by both the pay button and
         * showUseCreditDialog; a tap that DateUtils.secondsBetween counts as zero seconds after
         * the previous one is dropped.
         */
        static long lastClickTime;
        /**
         * Assigned in setupPaymentOptions; they stay null when onActivityCreated returns early, so
         * handlers that touch them rely on that setup having run.
         */
        RadioButton radioCreditCard;RadioButton radioGiftCard;RadioButton radioPayAtRestaurant;
     RadioButton radioAndroidPay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads every flow input from the arguments bundle, which must be present because getArguments
     * is dereferenced directly. voucherAmount and giftCardAmount both come from "totalAmt", so
     * types 1 and 2 label and pay the same figure. The order created here is a placeholder that
     * onActivityCreated replaces.
     */
    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


                // Inflated without a parent, so layout parameters that depend on the container are
                // not applied to the root view.
                rootView = inflater.inflate(R.layout.fragment_payment_form_new_changed, null);
                order = new Order();
                setHasOptionsMenu(true);
                paymentType = getArguments().getInt("paymentType", -1);
                gcCode = getArguments().getString("gcCode");
                selectedDeal = getArguments().getParcelable("selectedDeal");
                rechargeAmount = getArguments().getFloat("rechargeAmount", 0f);
                voucherAmount = getArguments().getFloat("totalAmt", 0f);
                giftCardAmount = getArguments().getFloat("totalAmt", 0f);
                buyerName = getArguments().getString("buyerName");
                // The buyer detail container is revealed here so onViewCreated can place
                // VoucherBuyerDetailFragment inside it.
                if (paymentType==1){
                        rootView.findViewById(R.id.voucherbuyerDetailContainer).setVisibility(View.VISIBLE);
                }
                // Captured once for the type 3 expiry checks in onActivityCreated and on the pay
                // button; onPayAtRestaurantClicked reads the slot again.
                selectedTime = new OrderManager(getActivity()).getSelectedTimeSlot();

                return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                if (paymentType==1){
                        // For voucher purchases the buyer form is a child fragment given the same
                        // arguments bundle, so both read the buyer fields from one source.
                        Fragment fragment=  new VoucherBuyerDetailFragment();
                        fragment.setArguments(getArguments());
                                FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();
                                transaction.replace(R.id.voucherbuyerDetailContainer, fragment);
                                // Added to the child back stack under "BUYVOUCHER", so Back first
                                // pops this child fragment before leaving the screen.
                                transaction.addToBackStack("BUYVOUCHER");
                                transaction.commit();
                }

                // Runs for every flow to fill the privacy policy label under the form.
                BaseToolbarActivity.setPrivacyPolicyText((TextView) view.findViewById(R.id.tvLblPrivacyPolicy), R.string.msgPrivacyPolicy4Contiune);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {

                // findItem returns null when the host has not inflated the filter action, hence
                // the check before hiding it.
                MenuItem item = menu.findItem(R.id.action_filter);
                if(item !=null){
                        item.setVisible(false);
                }
        }


        @Override
        public void onAttach(Context context) {
                super.onAttach(context);
                // The host activity must implement both TipStepListener and
                // GiftCardResultListener. A failed cast is only printed: if the first cast fails
                // both listeners stay null, and goToStep or the purchase tasks then fail when they
                // call them.
                try {
                        stepListener = (TipStepListener) context;
                        resultListener = (GiftCardResultListener) context;
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                // Types 1, 2 and 4 start from a fresh Order; type 3 loads the stored order only
                // while its slot is still in the future. Any other value, and an expired slot,
                // returns before setupPaymentOptions, leaving the radios, listeners and card form
                // unset.
                if(paymentType == 1) {
                        order = new Order();
                } else if(paymentType == 2) {
                        order = new Order();
                } else if(paymentType == 4) {
                        order = new Order();
                } else if(paymentType == 3) {
                        long currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                        // An expired slot is cleared so the user has to choose a new one before
                        // coming back to pay.
                        if (selectedTime < currentTime) {
                                AppUtil.showOrderDialog(getActivity(), "Order Time", "Selected time slot is expired .Please select another time slot .", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                                new OrderManager(getActivity()).setSelectedTimeSlot(0);
                                return;
                        } else {
                                // Loads the order whose id AppSettings holds; from here on every
                                // order flow works on this object.
                                order = new OrderManager(getActivity()).findOrder(
                                        AppSettings.getInstance(getActivity()).getOrderId(), null,-1, false, 0);
                                currencySymbol = AppSettings.getInstance(getActivity()).getCurrencySymbol();
                                // currencySymbol, orderType, creditEnabled and testMode are set
                                // only for type 3. The other types format amounts with
                                // formatAmount instead.
                                creditEnabled = (AppUtil.getUserState(getActivity()) == 1) ? true : false;
                                orderType = new OrderManager(getActivity()).getPaymentOption(order.getOrderType());
                                testMode = "Y".equals(AppSettings.getInstance(getActivity()).getTestFlag()) ? true : false;
                                new OrderManager(getActivity()).refreshOrderState();
                        }
                } else {
                        return;
                }
                // Needs order, orderType and the flags above, since the show checks, the pay
                // labels and the fee all read them.
                setupPaymentOptions();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                if (requestCode == 556 && Activity.RESULT_OK == resultCode) {

                        // Goes through showUseCreditDialog, so the shared tap debounce can swallow
                        // it if it lands too soon after a click.
                        showUseCreditDialog(data.getStringExtra("gcCode"));

                } else if (requestCode == 1013) {

                        // A missing intent or a missing scan result is treated as a cancelled
                        // scan.
                        if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
                                CreditCard creditCard = data.getParcelableExtra("io.card.payment.scanResult");
                                // Setting the field texts fires the card number and expiry
                                // watchers, so scanned values are reformatted like typed ones.
                                // Expiry is written as two-digit month and year: month 7 of 2031
                                // becomes "07/31", which ExpiryDateWatcher keeps as is; an invalid
                                // expiry leaves the field empty.
                                if (!AppUtil.isBlank(creditCard.cardholderName)) {
                                ((EditText) rootView.findViewById(R.id.editTxtName)).setText(creditCard.cardholderName);

                                }
                                ((EditText) rootView.findViewById(R.id.editTxtCardNumber)).setText(creditCard.getFormattedCardNumber());
                                ((EditText) rootView.findViewById(R.id.editTxtCVC)).setText(!AppUtil.isBlank(creditCard.cvv) ? creditCard.cvv : "");
                                ((EditText) rootView.findViewById(R.id.editTxtExpiryDate)).setText(creditCard.isExpiryValid() ? String.format("%02d/%s", creditCard.expiryMonth, creditCard.expiryYear % 100) : "");

                        } else {
                                Toast.makeText(getActivity(), "Scanning cancelled", Toast.LENGTH_LONG).show();
                        }
                } else if (requestCode == 1014 && Activity.RESULT_OK == resultCode) {
                        // Token "-1" means the Android Pay activity ran in its test environment
                        // and nothing is charged. Any other non-blank token is stored on the order
                        // and the user confirms with pendingAction 1, after which a Yes starts
                        // CheckOrderTask.
                        String androidPayToken = data.getStringExtra("token");

                        if(androidPayToken.equals("-1")) {
                                pendingAction = 0;
                                new DialogHelper(this).show(getActivity(),"Android Pay running in test environment.Order could not be processed.",
                                        "OK",null);
                        } else if(!AppUtil.isBlank(androidPayToken )) {
                                order.setPaymentToken(androidPayToken);
                                order.setAndroidPay("Y");
                                pendingAction = 1;
                                new DialogHelper(this, this,true,true).show(getActivity(), buildOrderMessage(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
                        } else {
                                Toast.makeText(getActivity(), "Error Occured.Please try again.", Toast.LENGTH_LONG).show();
                        }

                } else if (requestCode == 1014 && Activity.RESULT_CANCELED == resultCode) {
                          // Unchecking on cancel lets the user tap Android Pay again, since
                          // setting an already checked radio does not fire onCheckedChanged a
                          // second time.
                          radioAndroidPay.setChecked(false);
                }
        }

        /**
         * Setup initial payment options
         */
        private void setupPaymentOptions() {

              // Listeners are attached before any setChecked call below, so the default selection
              // runs paymentOptionListener and shows its panel immediately. The views are cast to
              // FontRadioButton, so the layout must use that class for these ids.
              radioCreditCard =  (FontRadioButton) rootView.findViewById(R.id.radioCrediCard);
              radioGiftCard = (FontRadioButton) rootView.findViewById(R.id.radioGiftCard);
              radioPayAtRestaurant = (FontRadioButton) rootView.findViewById(R.id.radioPayAtRestaurant);
              radioAndroidPay = (FontRadioButton) rootView.findViewById(R.id.radioAndroidPay);

                radioCreditCard.setOnCheckedChangeListener(paymentOptionListener);
                radioGiftCard.setOnCheckedChangeListener(paymentOptionListener);
                radioPayAtRestaurant.setOnCheckedChangeListener(paymentOptionListener);
                radioAndroidPay.setOnCheckedChangeListener(paymentOptionListener);

                // Android Pay is always offered for types 1, 2 and 4; for orders it depends on the
                // restaurant setting.
                if(showAndroidPay()) {
                        radioAndroidPay.setVisibility(View.VISIBLE);
                } else {
                        radioAndroidPay.setVisibility(View.GONE);
                }

                // The gift card radio is driven by this click listener rather than
                // paymentOptionListener, whose switch has no gift card case. A click hides the
                // current panel and opens the credit dialog when creditEnabled, otherwise the gift
                // card dialog.
                radioGiftCard.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                AppUtil.hideKeyboardForActivity(getActivity());
                                if(selectedLayoutId != -1) {
                                        rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
                                }
                                if (creditEnabled) {
                                        showUseCreditDialog(null);
                                } else {
                                        showUseGiftCardDialog();
                                }
                                // Records the card panel as current, so the next option change
                                // hides it.
                                selectedLayoutId = R.id.layoutPayment;
                        }
                });

                // Defaults are chosen in order: credit card, then pay at restaurant, then gift
                // card; the first option that is shown becomes checked.
                boolean paymentOptionDefaultSelected = false;
                if(showCreditCardOption()) {
                        radioCreditCard.setVisibility(View.VISIBLE);
                        radioCreditCard.setChecked(true);
                        paymentOptionDefaultSelected = true;
                        // The radio is hidden only after being checked, so its listener has
                        // already shown the card panel.
                        if(!creditCardAllowed && (paymentType == 1 || paymentType == 2
                                || paymentType == 4)) {
                                radioCreditCard.setVisibility(View.GONE);
                        }
                        // Builds the card form after the checked listener has set the pay label
                        // and fee; setupCardForm sets the label again and initCardForm reapplies
                        // the fee.
                        initCardForm();
                } else {
                        radioCreditCard.setVisibility(View.GONE);
                        // Without a card option the card panel is hidden and setupCardForm never
                        // runs, so progressDialog and the field watchers are not created.
                        rootView.findViewById(R.id.layoutPayment).setVisibility(View.GONE);
                }

                // Only type 3 can pass this check; setupPayAtRestaurant may hide the radio again
                // when credit is applied.
                if(showPayAtRestaurantOption()) {
                        radioPayAtRestaurant.setVisibility(View.VISIBLE);
                        if(!paymentOptionDefaultSelected) {
                                radioPayAtRestaurant.setChecked(true);
                                paymentOptionDefaultSelected = true;
                        }
                        setupPayAtRestaurant();
                } else {
                        radioPayAtRestaurant.setVisibility(View.GONE);
                        rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
                }

                // Checked here only when no earlier option was; checking it only recolours its
                // text because paymentOptionListener has no gift card case.
                if(showGiftCardOption()) {
                        radioGiftCard.setVisibility(View.VISIBLE);
                        if(!paymentOptionDefaultSelected) {
                                radioGiftCard.setChecked(true);
                        }
                } else
                { radioGiftCard.setVisibility(View.GONE);
                        rootView.findViewById(R.id.layoutGiftCardCreditOrGC).setVisibility(View.GONE);
                }

                // Shown once every option has its final visibility.
                rootView.findViewById(R.id.radioGroupPmtOptions).setVisibility(View.VISIBLE);
        }

        /**
         * Initialize card form and apply configured charge
         */
        public void initCardForm() {
                // setupCardForm must come first; applyConfiguredCharge then stores the card fee on
                // the order.
                setupCardForm();
                applyConfiguredCharge();
        }
        /**
         * Returns true for types 1, 2 and 4; for any other type it follows the AndroidPayEnabled
         * setting being exactly "Y".
         */
        private boolean showAndroidPay() {
                if (paymentType == 1 || paymentType == 2
                        || paymentType == 4) {
                        return true;
                } else {
                        return "Y".equals(AppSettings.getInstance(getActivity()).getAndroidPayEnabled());
                }
        }

        /**
         * For types 1, 2 and 4 the card option is always offered. For orders it needs online
         * payment enabled and an order payment option of "BOT" or "ATO", compared ignoring case;
         * "COD" does not qualify.
         */
        private boolean showCreditCardOption() {
                if (paymentType == 1 || paymentType == 2
                        || paymentType == 4) {
                        return true;
                } else {
                        if(NetworkUtils.isOnlinePaymentEnabled(getActivity())  && ("BOT".equalsIgnoreCase(orderType) || "ATO".equalsIgnoreCase(orderType))) {
                                return true;
                        } else {
                                return false;
                        }
                }
        }

        /**
         * Only orders can use a gift card, and only when NetworkUtils reports gift cards enabled.
         */
        private boolean showGiftCardOption() {
                if (paymentType == 3) {
                        return  NetworkUtils.isGiftCardEnabled(getActivity());

                }else
                        return false;
        }

        /**
         * Offered only for orders with online payment enabled and payment option "BOT" or "COD".
         * Together with the card check, "BOT" shows both options, "ATO" only card and "COD" only
         * pay at restaurant.
         */
        private boolean showPayAtRestaurantOption() {
                if (paymentType == 3) {
                        if(NetworkUtils.isOnlinePaymentEnabled(getActivity()) && ("BOT".equalsIgnoreCase(orderType) || "COD".equalsIgnoreCase(orderType))) {
                                return true;
                        } else {
                                return false;
                        }
                } else {
                        return false;
                }
        }

        /**
         * Setup card form, attach payment button
         */
        private void setupCardForm() {
                // Prefills the email and name from the signed-in user; a non-empty buyerName from
                // the arguments then overrides the name.
                UserAccountService srv = new UserAccountService(getActivity());
                UserProfile user = srv.getCurrentUser();
                if(user != null) {
                        ((EditText) rootView.findViewById(R.id.editTxtEmailId)).setText(user.getEmail());
                        if(!AppUtil.isBlank(user.getName())) {
                                ((EditText) rootView.findViewById(R.id.editTxtName)).setText(user.getName());
                        }
                }

                if(StringUtils.isNotEmpty(buyerName)) {

                        ((EditText) rootView.findViewById(R.id.editTxtName)).setText(buyerName);

                }

                // expiryDateField must be assigned before the watcher runs, since the watcher
                // writes its reformatted text back through that field.
                expiryDateField = (EditText) rootView.findViewById(R.id.editTxtExpiryDate);
                expiryDateField.addTextChangedListener(new ExpiryDateWatcher());
                ((EditText) rootView.findViewById(R.id.editTxtCardNumber)).addTextChangedListener(cardNumberWatcher);

                Button payButton = (Button) rootView.findViewById(R.id.btnPayNow);
                // Types 1, 2 and 4 format their own amount with the app currency symbol. Orders
                // put currencySymbol before the formatted order total and hide the email field,
                // which still holds the user's email, so validateAndPay checks it anyway.
                if(paymentType == 1) {
                        payButton.setText("Pay " + StringUtils.formatAmount(voucherAmount,AppSettings.getInstance(getActivity()).getCurrencySymbol()));
                } else if(paymentType == 2) {
                        payButton.setText("Pay " + StringUtils.formatAmount(giftCardAmount,AppSettings.getInstance(getActivity()).getCurrencySymbol()));
                } else if(paymentType == 4) {
                        payButton.setText("Pay " + StringUtils.formatAmount(rechargeAmount,AppSettings.getInstance(getActivity()).getCurrencySymbol()));
                } else {
                        payButton.setText("Pay " + currencySymbol + StringUtils.formatAmount(order.getTotalAmount()));
                        rootView.findViewById(R.id.editTxtEmailId).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvlblEmail).setVisibility(View.GONE);
                }

                payButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Ignores a tap that DateUtils.secondsBetween counts as zero
                                // seconds after the previous one, guarding against a double
                                // payment. For orders, an expired slot is cleared and payment
                                // stops before validation.
                                long now = new Date().getTime();
                                if (lastClickTime != 0 && DateUtils.secondsBetween(now, lastClickTime) <= 0) {
                                        return;
                                }
                                lastClickTime = now;
                                if (paymentType == 3)
                                {
                                        long currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                                        if (selectedTime < currentTime ) {
                                                AppUtil.showOrderDialog(getActivity(), "Order Time", "Selected time slot is expired  .Please select another time slot .", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                                                new OrderManager(getActivity()).setSelectedTimeSlot(0);
                                                return;
                                        } else
                                                validateAndPay();

                                } else
                                        validateAndPay();
                        }
                });

                // The scanner asks for the cardholder name only when the name field is blank;
                // expiry and CVV are always required and postal code never. The result returns to
                // onActivityResult as request 1013.
                Button scanButton = (Button) rootView.findViewById(R.id.btnScanCreditCard);
                scanButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

                                scanIntent.putExtra("io.card.payment.requireCardholderName", AppUtil.isBlank(((EditText) rootView.findViewById(R.id.editTxtName)).getText().toString()));
                                scanIntent.putExtra("io.card.payment.requireExpiry", true);
                                scanIntent.putExtra("io.card.payment.requireCVV", true);
                                scanIntent.putExtra("io.card.payment.requirePostalCode", false);
                                scanIntent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", false);

                                scanIntent.putExtra("io.card.payment.suppressManual", true);
                                scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
                                scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
                                scanIntent.putExtra("io.card.payment.capturedCardImage", true);
                                startActivityForResult(scanIntent, 1013);
                        }
                });

                // Created only here, so showProgress and dismissProgress depend on setupCardForm
                // having run; a touch outside does not dismiss it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.requestInProgressString));
        }

        /**
         * Apply payment charge as configured in the restaurant
         */
        public void applyConfiguredCharge() {
                // A charge containing "%" is a percentage of the order total, otherwise a flat
                // fee. For "3%" and a total of 40.00, split gives "3" and 40.00 × 3 / 100 = 1.20
                // is set as the card fee; "1.5" sets 1.5. An empty setting leaves the existing fee
                // untouched, so a fee zeroed by pay at restaurant stays zero until this runs
                // again.
                String chargeStr = AppSettings.getInstance(getActivity()).getPaymentCharge();
                float chargeAmount = 0;
                if(!StringUtils.isEmpty(chargeStr)) {
                        if(chargeStr.contains("%")) {
                                String[] temp = chargeStr.split("%");
                                chargeAmount = StringUtils.toFloat(StringUtils.getString(temp, 0));
                                chargeAmount = order.getTotalAmount() * (chargeAmount / 100);
                                order.setCardConvFees(chargeAmount);
                        } else {
                                chargeAmount = StringUtils.toFloat(chargeStr);
                                order.setCardConvFees(chargeAmount);
                        }
                }
        }

        /**
         * Payment option menu changed listener
         */
        OnCheckedChangeListener paymentOptionListener = new OnCheckedChangeListener() {
                // Runs on both check and uncheck; only the checked button's case does work, and
                // each button's text turns red when checked and black when unchecked.
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                        //If the button is checked
                        if (isChecked) {
                                switch (buttonView.getId()) {

                                        // Pay at restaurant removes the card fee, so switching
                                        // back to card must reapply it.
                                        case R.id.radioPayAtRestaurant:
                                                AppUtil.hideKeyboardForActivity(getActivity());
                                                if(selectedLayoutId != -1) {
                                                        rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
                                                }
                                                order.setCardConvFees(0);
                                                rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.VISIBLE);
                                                selectedLayoutId = R.id.layoutPayatRest;
                                                break;

                                        case R.id.radioCrediCard:
                                                        if(selectedLayoutId != -1) {
                                                                rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
                                                        }
                                                        rootView.findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);

                                                        // The zip field follows the restaurant's
                                                        // ZipcodeRequired flag, the same flag validateAndPay
                                                        // checks.
                                                        if("Y".equalsIgnoreCase(AppSettings.getInstance(getContext()).getZipcodeRequired())) {
                                                                rootView.findViewById(R.id.editTxtZipcode).setVisibility(View.VISIBLE);
                                                                rootView.findViewById(R.id.tvLblZipcode).setVisibility(View.VISIBLE);
                                                        } else {
                                                                rootView.findViewById(R.id.editTxtZipcode).setVisibility(View.GONE);
                                                                rootView.findViewById(R.id.tvLblZipcode).setVisibility(View.GONE);
                                                        }
                                                        // Reapplies the fee that pay at restaurant may have
                                                        // cleared, before the label is rebuilt.
                                                        applyConfiguredCharge();
                                                        if(paymentType == 1) {
                                                                ((Button) rootView.findViewById(R.id.btnPayNow)).setText("Pay " + StringUtils.formatAmount(voucherAmount,AppSettings.getInstance(getActivity()).getCurrencySymbol()));
                                                        } else if(paymentType == 2) {
                                                                ((Button) rootView.findViewById(R.id.btnPayNow)).setText("Pay " + StringUtils.formatAmount(giftCardAmount,AppSettings.getInstance(getActivity()).getCurrencySymbol()));
                                                        } else if(paymentType == 4) {
                                                                ((Button) rootView.findViewById(R.id.btnPayNow)).setText("Pay " + StringUtils.formatAmount(rechargeAmount,AppSettings.getInstance(getActivity()).getCurrencySymbol()));
                                                        } else {
                                                                ((Button) rootView.findViewById(R.id.btnPayNow)).setText("Pay " + currencySymbol + StringUtils.formatAmount(order.getTotalAmount()));
                                                        }
                                                        selectedLayoutId = R.id.layoutPayment;
                                                        AppUtil.hideKeyboardForActivity(getActivity());

                                                break;

                                        // Android Pay has no panel of its own: it hides the
                                        // current one and launches the payment activity, while
                                        // selectedLayoutId keeps the old id. The reply returns to
                                        // onActivityResult as request 1014. Orders send only
                                        // paymentType; the other types also send their amount.
                                        case R.id.radioAndroidPay:
                                                if(selectedLayoutId != -1) {
                                                        rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
                                                }
                                                Intent il = new Intent(getActivity(), PaymentByAndroidPayActivity.class);
                                                il.putExtra("paymentType", paymentType);
                                                if (paymentType == 1) {
                                                        il.putExtra("buyVoucherAmount", voucherAmount);
                                                } else  if (paymentType == 2) {
                                                        il.putExtra("buyGiftCardAmount", giftCardAmount);
                                                }  else  if (paymentType == 4) {
                                                        il.putExtra("rechargeAmount", rechargeAmount);
                                                }
                                                startActivityForResult(il, 1014);
                                                AppUtil.hideKeyboardForActivity(getActivity());

                                }
                                buttonView.setTextColor(Color.RED);
                        } else {
                                buttonView.setTextColor(Color.BLACK);
                        }
                }


        };


        /**
         * Validate card details before proceeding for payment
         */
        public void validateAndPay() {
                // Checks run in a fixed order and the first failure wins: a two-word name, email
                // form, zip when required, then the card brand's number length, expiry and CVC.
                // Each failure resets pendingAction and shows one dialog.
                String name = ((EditText) rootView.findViewById(R.id.editTxtName)).getText().toString();
                String number = ((EditText) rootView.findViewById(R.id.editTxtCardNumber)).getText().toString();
                // Dashes are stripped so the brand checks see digits only.
                number = number.replaceAll("-", "");
                String email = ((EditText) rootView.findViewById(R.id.editTxtEmailId)).getText().toString();
                String cvv = ((EditText) rootView.findViewById(R.id.editTxtCVC)).getText().toString();
                String month = ((EditText) rootView.findViewById(R.id.editTxtExpiryDate)).getText().toString();
                // "07/31" splits into month 7 and year 31; a missing part is read through
                // AppUtil.getStringAt and StringUtils.toInt.
                String[] temp = month.split("/");
                int emonth = StringUtils.toInt(AppUtil.getStringAt(temp, 0));
                int eyear = StringUtils.toInt(AppUtil.getStringAt(temp, 1));
                String zip = ((EditText) rootView.findViewById(R.id.editTxtZipcode)).getText().toString();
                String errorMsg = "";
                // Only a non-blank name is checked. Splitting on one space means "Ann" fails,
                // while a blank name passes on to the card checks.
                if(!AppUtil.isBlank(name) && name.split(" ").length < 2) {
                        errorMsg = "Please enter card holder first name and last name.";
                        pendingAction = 0;
                        new DialogHelper(this).show(getActivity(),errorMsg,
                                getResources().getString(R.string.lblOk),null);
                } else if (!StringUtils.isEmpty(email) && !AppUtil.isValidEmail(email)) {
                        errorMsg = "Please enter valid email address.";
                        pendingAction = 0;
                        new DialogHelper(this).show(getActivity(),errorMsg,
                                getResources().getString(R.string.lblOk),null);
                } else if ("Y".equalsIgnoreCase(AppSettings.getInstance(getContext()).getZipcodeRequired()) && AppUtil.isBlank(zip)) {
                        errorMsg = "Please enter zipcode.";
                        pendingAction = 0;
                        new DialogHelper(this).show(getActivity(),errorMsg,
                                getResources().getString(R.string.lblOk),null);
                } else {
                        // The brand is detected from the number, and the length and CVC rules then
                        // depend on that brand.
                        CardBrand brand = CardBrand.Companion.fromCardNumber(number);
                        if(!brand.isValidCardNumberLength(number)) {
                                errorMsg = "The card number that you entered is invalid";
                        } else if(!DateUtils.isValidExpiryDate(emonth, eyear)) {
                                errorMsg = "The expiration date that you entered is invalid";
                        } else if(!brand.isValidCvc(cvv)) {
                                errorMsg = "The CVV code that you entered is invalid";
                        }


                        if(!AppUtil.isBlank(errorMsg)) {
                                pendingAction = 0;
                                new DialogHelper(this).show(getActivity(),errorMsg,
                                        getResources().getString(R.string.lblOk),null);
                        } else {
                                AppUtil.hideKeyboardForActivity(getActivity());
                                // Purchases and loads pay straight away. If the gateway key or
                                // account is blank, PaymentKeySyncTask fetches them first and
                                // submits on success; otherwise submitOrderPayment dispatches now.
                                // The progress dialog stays up until onPaymentResult or an error
                                // dismisses it.
                                if (paymentType == 1 || paymentType == 2
                                        || paymentType == 4) {
                                        try {
                                                order.setPaidByCard(true);
                                                order.setReceiptEmail(email);
                                                showProgress();
                                                if (AppUtil.isBlank(AppSettings.getGatewayConfig(getActivity()).getGatewayKey()) || AppUtil.isBlank(AppSettings.getGatewayConfig(getActivity()).getGatewayAccount())) {
                                                        new PaymentKeySyncTask(getActivity(), number, emonth, eyear, cvv, zip).execute();
                                                } else {
                                                        submitOrderPayment(number, emonth, eyear, cvv, zip);
                                                }
                                        } catch (CardValidationException e) {
                                                new DialogHelper(this).show(getActivity(), e.getMessage(),
                                                        getResources().getString(R.string.lblOk),null);
                                                e.printStackTrace();
                                                dismissProgress();
                                        }
                                } else if(paymentType == 3) {
                                        // Orders first ask for confirmation; a Yes goes through
                                        // onDialogClosed case 4 to readCardAndPay, which reads the
                                        // fields again.
                                        pendingAction = 4;
                                        new DialogHelper(this, this,true,true).show(getActivity(), buildOrderMessage(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));

                                }

                        }
                }
        }

        /**
         * Call placeorder service
         */
        public class PlaceOrderTask extends AsyncLoader {

                /**
                 * Submits the card payment for an order that already has a server id. With
                 * retryAllowed, a failure without an exception message shows the retry dialog;
                 * otherwise any failure shows the contact-the-restaurant message.
                 */
                boolean success;
                String errorMessage = null;
                boolean retryAllowed;

                public PlaceOrderTask(Activity act, boolean progressRequired, boolean retryAllowed, String status) {
                        super(act, progressRequired, false);
                        this.retryAllowed = retryAllowed;
                }

                protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        // Buttons disabled in onPreExecute are re-enabled before the result is
                        // handled.
                        setPayButtonsEnabled(true);
                        if (success) {
                                navigateToOrderPlaced(order.getLoyaltyPointsEarned(), null, null, order.getReceiptEmail(), order.getReferralCreditAmount());
                        } else if(!AppUtil.isBlank(errorMessage) || !retryAllowed) {
                                pendingAction = 0;
                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),"Error occured while placing order.Please contact to restaurant",
                                        getResources().getString(R.string.lblOk),null);

                        } else {
                                // Both earlier conditions failed, so retryAllowed is true here and
                                // the payment error from the order is shown with the retry
                                // wording.
                                if(retryAllowed) {
                                        showPaymentError(order.getPaymentErrorMessage() + ".\nYou can Retry Payment by Credit Card", null, null);
                                }
                        }

                }

                protected Void doInBackground(Void... params) {
                        try {
                                // Runs off the main thread; an AppException turns into
                                // errorMessage and a failed result.
                                success = new OrderManager(act).submitCardPayment(order, retryAllowed);
                        } catch (AppException e) {
                                errorMessage = e.getMessage();
                                success = false;
                        }
                        return null;
                }

                protected void onPreExecute() {
                        super.onPreExecute();
                        // Disabling both buttons blocks a second submission while the request
                        // runs.
                        setPayButtonsEnabled(false);
                }

        }

        /**
         * Call gift card load service
         */
        private class GiftCardLoadTask extends AsyncLoader {

                /**
                 * Loads a gift card once the card payment succeeded and returns the new balance to
                 * the host through resultListener.
                 */
                boolean success = false;
                String giftCardCode;
                String successMessage;
                String errorMessage = null;
                float newBalance;

                public GiftCardLoadTask(Activity act, String giftCardcode) {
                        super(act, true, false);
                        this.giftCardCode = giftCardcode;
                }

                protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        if (success) {
                                Bundle result = new Bundle();
                                result.putBoolean("ispaymentdone", true);
                                result.putFloat("availableCredit", newBalance);
                                result.putString("rechargemsg", successMessage);
                                result.putString("buygcresponse", null);
                                resultListener.onGiftCardResult(result);
                        } else {
                                pendingAction = 0;
                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),errorMessage,
                                        getString(R.string.lblOk),null);
                        }
                }

                protected Void doInBackground(Void... params) {
                        try {
                                GiftCardService srv = new GiftCardService(act);
                                // The payment reply is passed as giftCardCode, alongside the
                                // fragment's gcCode, amount and deal.
                                String response = srv.rechargeGiftCard(order, giftCardCode, gcCode,
                                        rechargeAmount, selectedDeal);
                                // The reply has the form status~balance: "Y~25.00" gives success
                                // with a balance of 25.00; any first part other than "Y" counts as
                                // failure.
                                String[] temp = response.split("~");
                                success = "Y".equals(StringUtils.getString(temp, 0));
                                newBalance = StringUtils.getFloat(temp, 1);//availableCredit
                                // The loaded amount shown is the deal amount when a deal was
                                // chosen, otherwise rechargeAmount.
                                successMessage = "Gift card loaded successfully with "+AppSettings.getInstance(getActivity()).getCurrencySymbol()
                                                + StringUtils.formatAmount(selectedDeal != null ? selectedDeal.getAmount() : rechargeAmount)
                                                +". Your total balance is "+AppSettings.getInstance(getActivity()).getCurrencySymbol() + StringUtils.formatAmount(newBalance) ;
                        } catch (AppException e) {
                                errorMessage = e.getMessage();
                        }
                        return null;
                }
        }

        /**
         * Call buy gift card service
         */
        public class BuyGiftCardTask extends AsyncLoader {

                /**
                 * result is null only when buyGiftCard threw, and then its message is toasted. A
                 * returned bundle counts as paid only when paymentStatus is "D".
                 */
                Bundle result;
                String errorMessage = null;
                String paymentData;

                public BuyGiftCardTask(Activity act, String paymentData) {
                        super(act, true);
                        this.paymentData = paymentData;
                }

                protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        dismissProgress();
                        if (result != null) {
                                if("D".equals(result.get("paymentStatus"))) {
                                        // Buyer and recipient details are copied from the fragment
                                        // arguments into the reply before it goes to the host.
                                        result.putString("buyerEmail", getArguments().getString("buyerEmail"));
                                        result.putString("toEmailIds", getArguments().getString("toEmailIds"));
                                        result.putFloat("gcAmount", getArguments().getFloat("gcAmount"));
                                        result.putBoolean("ispaymentdone", true);
                                        result.putFloat("availableCredit", 0);
                                        result.putString("buygcresponse", null);
                                        result.putString("buyerPhone", getArguments().getString("buyerMobileNo"));
                                        resultListener.onGiftCardResult(result);
                                } else {
                                        pendingAction = 0;
                                        new DialogHelper(PaymentFormFragment.this).show(getActivity(),  "Error occured while buying gift card.Please try again",
                                                getString(R.string.lblOk),null);

                                }
                        } else {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        }
                }

                protected Void doInBackground(Void... params) {
                        try {
                                GiftCardService srv = new GiftCardService(act);
                                result = srv.buyGiftCard(order, paymentData, getArguments());
                        } catch (AppException e) {
                                errorMessage = e.getMessage();
                                result = null;
                        }
                        return null;
                }
        }

        /**
         * Call buy voucher service
         */
        public class BuyVoucherTask extends AsyncLoader {

                /**
                 * Same shape as BuyGiftCardTask but calls VoucherService and passes the buyer
                 * name, email, mobile and total on to the host.
                 */
                Bundle result;
                String errorMessage = null;
                String paymentData;

                public BuyVoucherTask(Activity act, String paymentData) {
                        super(act, true);
                        this.paymentData = paymentData;
                }

                protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        dismissProgress();
                        if (result != null) {
                                if("D".equals(result.get("paymentStatus"))) {
                                        result.putString("buyerEmail", getArguments().getString("buyerEmail"));
                                        result.putString("buyerName", getArguments().getString("buyerName"));
                                        result.putString("buyerMobile", getArguments().getString("buyerMobile"));
                                        // giftCardAmount holds the "totalAmt" argument, the same
                                        // value as voucherAmount.
                                        result.putFloat("totalAmt", giftCardAmount);
                                        resultListener.onGiftCardResult(result);
                                } else {
                                        pendingAction = 0;
                                        new DialogHelper(PaymentFormFragment.this).show(getActivity(),  "Error occured while buying voucher.Please try again",
                                                getString(R.string.lblOk),null);

                                }
                        } else {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        }
                }

                protected Void doInBackground(Void... params) {
                        try {
                                VoucherService srv = new VoucherService(act);
                                result = srv.buyVoucher(order, paymentData, getArguments());
                        } catch (AppException e) {
                                errorMessage = e.getMessage();
                                result = null;
                        }
                        return null;
                }
        }

        /**
         * Setup pay at restaurant screen
         */
        private void setupPayAtRestaurant() {
                // When credit is applied and HidePayAtRestaurantOnCredit is "Y", the option is
                // hidden even though setupPaymentOptions may already have checked it; otherwise
                // only the button listener is attached.
                if((order.getCreditApplied() > 0) && "Y".equals(AppSettings.getInstance(getActivity()).getHidePayAtRestaurantOnCredit())) {
                        radioPayAtRestaurant.setVisibility(View.GONE);
                        rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
                } else {
                        ((Button) rootView.findViewById(R.id.btnPayAtRestaurant)).setOnClickListener(
                                new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                onPayAtRestaurantClicked();
                                        }
                                });
                }
        }

        /**
         * Handles pay at restaurant button clicked event
         */
        private void onPayAtRestaurantClicked() {
                // Reloads the slot so a change made after the screen opened is seen. Checks then
                // run in order: expired slot, no slot, card-only discounts in use, gift-a-meal or
                // negative credit, amount above the limit, and finally the normal confirmation.
                selectedTime = new OrderManager(getActivity()).getSelectedTimeSlot();
                long currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                if (selectedTime < currentTime) {
                        AppUtil.showOrderDialog(getActivity(), "Order Time", "Selected time slot is expired .Please select another time slot .", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                        new OrderManager(getActivity()).setSelectedTimeSlot(0);
                        return;
                } else if(selectedTime <= 0){
                        AppUtil.showDialogWithRef(this, getActivity(),"Please select time", "Please select time for place order.",
                                "ok", null, R.drawable.clock);
                        return;
                } else {
                        // When a discount, credit or loyalty points apply to a positive total and
                        // the restaurant allows discounts only for card payments, paying at the
                        // restaurant is refused.
                        if(order.getTotalAmount() > 0 && (order.getDiscountAmount() > 0 || order.getCreditApplied() > 0 || order.getLoyaltyPointConsumed() > 0)
                                && AppSettings.getInstance(getActivity()).getDiscountOnCreditCardOnly().equalsIgnoreCase("Y")) {
                                pendingAction = 0;
                                AppUtil.showDialogWithRef(this, getActivity(), "Remove Coupon/Loyalty point", getString(R.string.lblDiscountAllowOnlyCreditCard),
                                        getResources().getString(R.string.lblOk), null, R.drawable.coupon);
                        } else if(order.getPayableAmount() > 0 && order.getCreditApplied() < 0 || "Y".equals(new OrderManager(getActivity()).getGiftAMeal())) {
                                // Java evaluates && before ||, so the gift-a-meal flag alone
                                // enters this branch, as does a positive payable amount with
                                // negative credit.
                                pendingAction = 3;
                                // A gift meal gets only its own question, not the card-only message too.
                                if(!"Y".equals(new OrderManager(getActivity()).getGiftAMeal())) {
                                        AppUtil.showDialogWithRef(this, getActivity(), "Remove Coupon/Loyalty point", getString(R.string.lblDiscountAllowOnlyCreditCard),
                                                getResources().getString(R.string.lblOk), null, R.drawable.coupon);
                                } else {
                                        DialogHelper confirmation = new DialogHelper(PaymentFormFragment.this, true);
                                        confirmation.show(getActivity(), getResources().getString(R.string.lblGiftAMealForce),
                                                getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
                                }
                        } else {
                                // A limit that is zero, negative or NaN falls back to 50.
                                float payAtRestaurantLimit = AppSettings.getInstance(getActivity()).getPayAtRestaurantLimit();
                                if(!(payAtRestaurantLimit > 0)) {
                                        payAtRestaurantLimit = 50;
                                }
                                if(order.getPayableAmount() > payAtRestaurantLimit) {
                                        pendingAction = 3;
                                        String chkMsg = getResources().getString(R.string.lblMessageCreditCard);
                                        // Inserts a dollar sign and the formatted limit before the
                                        // first lowercase "p" of the resource text; the text must
                                        // contain a "p" or substring throws.
                                        chkMsg = chkMsg.substring(0, chkMsg.indexOf('p')) + "$" + StringUtils.formatAmount(payAtRestaurantLimit)
                                                + " " + chkMsg.substring(chkMsg.indexOf("p"), chkMsg.length());
                                        AppUtil.showDialogWithRef(this, getActivity(),"Please select time" ,chkMsg,
                                                getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO), R.drawable.clock);
                                } else {
                                        // pendingAction 1 makes a Yes start CheckOrderTask.
                                        pendingAction = 1;
                                        new DialogHelper(this, this,true,true).show(getActivity(), buildOrderMessage(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
                                }
                        }
                }
        }

        private void navigateToOrderPlaced(int earnedPoints, String maxOrderPerTimeSlotLimitMsg, String maxQtyPerDayLimitMsg,
                                           String retailerMailIDs, int referralCreditAmount) {
                // Passes the server order id and limit messages to OrderPlacedActivity. CLEAR_TOP
                // removes activities above an existing instance, and the host is finished so Back
                // does not return to payment.
                Intent intent = new Intent(getActivity(), OrderPlacedActivity.class);
                intent.putExtra("loyaltyPointEarned", earnedPoints);
                intent.putExtra("orderId", order.getServerOrderId());
                intent.putExtra("maxOrderPerTimeSlotLimitMsg", maxOrderPerTimeSlotLimitMsg);
                intent.putExtra("maxQtyPerDayLimitMsg", maxQtyPerDayLimitMsg);
                intent.putExtra("receiptEmailId", retailerMailIDs);
                intent.putExtra("referralCreditAmount", referralCreditAmount);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
        }

        private void setPayButtonsEnabled(boolean enabled) {
                // Both buttons are looked up on each call, so btnPayAtRestaurant must exist in the
                // layout even when its option is hidden.
                rootView.findViewById(R.id.btnPayNow).setEnabled(enabled);
                rootView.findViewById(R.id.btnPayAtRestaurant).setEnabled(enabled);
        }

        /**
         * Show use credit or gift card
         * @param gcCode
         */
        private void showUseCreditDialog(String gcCode) {
                // Shares lastClickTime with the pay button, so it is skipped inside the same
                // debounce window. creditUsed is true when the order has a gift card id of 0 or
                // more.
                long now = new Date().getTime();
                if (lastClickTime != 0 && DateUtils.secondsBetween(now, lastClickTime) <= 0)
                {
                        return;
                }
                lastClickTime = now;
                UseCreditDialog dialog = new UseCreditDialog();
                Bundle bundleArgs = new Bundle();
                bundleArgs.putString("gcCode", gcCode);
                bundleArgs.putBoolean("creditUsed", (order.getGiftCardId() >= 0 ? true : false));
                dialog.setArguments(bundleArgs);
                dialog.setCancelable(false);
                dialog.show(getActivity().getSupportFragmentManager(), "Use Credit");
        }

        /**
         * Show use gift card dialog
         */
        public void showUseGiftCardDialog() {
                // Opened as a non-cancellable dialog under the host's support fragment manager.
                UseGiftCardDialog giftCardDialog = new UseGiftCardDialog();
                giftCardDialog.setCancelable(false);
                if(giftCardDialog.isAdded()) {
                        return;
                }
                giftCardDialog.show(getActivity().getSupportFragmentManager(), "Use Gift Card");
        }

        /**
         * Show use credit dialog
         * @param gcCode
         * @param attachGiftCard
         */
        public void showGiftCardDialog(String gcCode, boolean attachGiftCard) {
                // Unlike showUseCreditDialog it is not debounced, counts credit as used when
                // creditApplied is positive, and passes attachGiftCard.
                UseCreditDialog dialog = new UseCreditDialog();
                Bundle bundleArgs = new Bundle();
                bundleArgs.putString("gcCode", gcCode);
                bundleArgs.putBoolean("creditUsed", (order.getCreditApplied() > 0 ? true : false));
                bundleArgs.putBoolean("attachGiftCard", attachGiftCard);
                dialog.setArguments(bundleArgs);
                dialog.setCancelable(false);
                dialog.show(getActivity().getSupportFragmentManager(), "Use Credit");
        }

        /**
         * Store selected gift card code and available credit
         * @param giftCardCode
         * @param availableCredit
         */
        public void applyCredit(String giftCardCode, float availableCredit) {
                // A null code changes nothing. Otherwise the code and balance are stored through
                // OrderManager, and the host, which must be a FinalizeOrderActivity, refreshes its
                // summary.
                if(giftCardCode != null) {
                        OrderManager mgr = new OrderManager(getActivity());
                        mgr.setGiftCardCode(giftCardCode);
                        mgr.setAvailableCredit(availableCredit);
                        ((FinalizeOrderActivity) getActivity()).refreshOrderSummary();
                }
        }

        /**
         * Dispatch card payment
         * @param last
         * @param first
         * @param email
         * @param name
         * @param number
         * @param month
         * @param year
         * @param cvv
         * @param zip
         */
        public void dispatchCardPayment(String last, String first, String email, String name, String number, int month, int year, String cvv, String zip) {
                // Stores the receipt email and name parts on the order, then sends the card with
                // the current restaurant's payment settings; the result comes back to
                // onPaymentResult.
                order.setReceiptEmail(email);
                order.setLastName(last);
                order.setFirstName(first);
                try {
                        showProgress();
                        // Pay buttons stay disabled until onPaymentResult reports an error or a
                        // follow-up task finishes.
                        setPayButtonsEnabled(false);
                        PaymentDispatcher.dispatch(new RestaurantSettingsService(getActivity()).getPaymentSettings(AppSettings.getInstance(getActivity()).getRestaurantId()),
                                order, getActivity(), this, name, number, month, year, cvv, "", "", zip);
                } catch (CardValidationException e) {
                        pendingAction = 0;
                        new DialogHelper(this).show(getActivity(),e.getMessage(),
                                getResources().getString(R.string.lblOk),null);
                        e.printStackTrace();
                        // Both are reset here because no payment reply will follow a rejected
                        // card.
                        dismissProgress();
                        setPayButtonsEnabled(true);
                }

        }

        /**
         * Call dispatchCardPayment after reading card values
         */
        public void readCardAndPay() {
                // Reads the fields again instead of reusing what validateAndPay checked, so edits
                // made while the confirmation was open are used. The receipt email comes from the
                // signed-in user, not from the hidden email field.
                String name = ((EditText) rootView.findViewById(R.id.editTxtName)).getText().toString();
                String number = ((EditText) rootView.findViewById(R.id.editTxtCardNumber)).getText().toString();
                number = number.replaceAll("-", "");
                String cvv = ((EditText) rootView.findViewById(R.id.editTxtCVC)).getText().toString();
                String month = ((EditText) rootView.findViewById(R.id.editTxtExpiryDate)).getText().toString();
                String[] temp = month.split("/");
                int emonth = StringUtils.toInt(AppUtil.getStringAt(temp, 0));
                int eyear = StringUtils.toInt(AppUtil.getStringAt(temp, 1));
                String zip = ((EditText) rootView.findViewById(R.id.editTxtZipcode)).getText().toString();

                UserAccountService srv = new UserAccountService(getActivity());
                UserProfile user = srv.getCurrentUser();
                String email = null;
                if(user != null && !StringUtils.isEmpty(user.getEmail())) {
                        email = user.getEmail();
                }

                String fname = "";
                String lname = "";
                // "Jane Doe" gives first "Jane" and last "Doe". Three or more words are joined
                // with leading spaces: "Mary Ann Smith" gives last " Ann Smith". A one-word name
                // stops here with a toast, and a blank name sends empty parts.
                if(!AppUtil.isBlank(name)) {
                        String[] temps = name.split(" ");
                        if(temps.length < 2) {
                                Toast.makeText(getActivity(), "Please enter card holder first name and last name.", Toast.LENGTH_LONG).show();
                                return;
                        } else {
                                fname = temps[0];
                                if (temps.length > 2) {
                                        for(int i=1;i<temps.length;i++) {
                                                lname = lname + " " + temps[i];
                                        }
                                } else {
                                        lname = temps[1];
                                }
                        }
                }
                dispatchCardPayment(lname, fname, email, name, number, emonth, eyear, cvv, zip);
        }

        @Override
        public void onDialogClosed(boolean actionIndicator) {
                // pendingAction tells which confirmation dialog was answered
                if(actionIndicator) {
                        // Case 1 keeps pendingAction at 1 until the break, then resets it below.
                        // Cases 2, 4 and 5 reset before acting and return; case 3 only resets; any
                        // other value returns unchanged.
                        switch(pendingAction) {
                                case 1 :
                                        new CheckOrderTask(getActivity(), true).execute();
                                        break;
                                case 2 :
                                        pendingAction = 0;
                                        // The order is stored again without its server id, then
                                        // deleted by the id held in AppSettings.
                                        resetPendingOrder();
                                        new OrderManager(getActivity()).deleteOrder(0, AppSettings.getInstance(getActivity()).getOrderId());
                                        return;

                                case 3 :
                                        break;
                                case 4 :
                                        pendingAction = 0;
                                        readCardAndPay();
                                        return;
                                case 5 :
                                        pendingAction = 0;
                                        new WeekdayMatcher(getActivity()).showHours(0,0,0,false,null);
                                        return;
                                default :
                                        return;
                        }
                } else {
                        // Declining the order confirmation drops any Android Pay token so a later
                        // card payment does not reuse it.
                        if(pendingAction == 1) {
                                pendingAction = 0;
                                order.setPaymentToken(null);
                                order.setAndroidPay(null);
                                return;
                        }
                }
                pendingAction = 0;
        }



        /**
         * Reset pending order id and update the stored order
         */
        private void resetPendingOrder() {
                // Only an order the server already knows, with id above 0, is touched; its id is
                // cleared and reorderOrder stores it again, so the next payment goes through
                // CheckOrderTask and creates a new server order.
                if(order.getServerOrderId() > 0) {
                        order.setServerOrderId(0);
                        new OrderManager(getActivity()).reorderOrder(order, false);
                }
        }

        /**
         * Build order details dialog message
         */
        private String buildOrderMessage() {
                // The ending comes from msgProceedOrder, or a test wording in testMode, with a
                // separate one when AppUtil.isAlwaysEnabled. The address block uses the payment
                // settings of the order's restaurant.
                String msgToShow;
                int msgStrId = R.string.msgProceedOrder;
                if (testMode) {
                        if(AppUtil.isAlwaysEnabled()) {
                                msgStrId = R.string.msgProceedTestOrder4MasterApp;
                        } else {
                                msgStrId = R.string.msgProceedTestOrder;
                        }
                }
                PaymentSettings paymentSettings = new RestaurantSettingsService(getActivity()).getPaymentSettings(order.getRestaurantId());
                msgToShow = "You are placing order with  \n\n"
                        + paymentSettings.getRestaurantName() + ",\n" + paymentSettings.getAddress() + ",\n"
                        + paymentSettings.getCity() + ", "+paymentSettings.getState()+", "+paymentSettings.getZipCode()+",\n Phone No:(" +
                        paymentSettings.getPhoneNumber()+")\n\n"+getResources().getString(msgStrId);

                return msgToShow;
        }

        @Override
        public void onText(String str) {
                // Opens the dialler with the text as a tel: URI; ACTION_DIAL only prefills the
                // number, and any failure, such as no dialler app, is ignored.
                try {
                        Uri number = Uri.parse("tel:" + str);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                } catch (Exception ex) {

                }
        }

        /**
         * Empty: this screen takes no action when counts change.
         */
        @Override
        public void onCountsChanged(int cart, int activeOrder, int fav) {
        }

        /**
         * Show progress
         */
        private void showProgress() {
                progressDialog.show();
        }

        /**
         * Dismiss progress screen
         */
        private void dismissProgress() {
                progressDialog.dismiss();
        }

        /**
         * Reset pending order and move to the given step
         * @param step
         */
        public void goToStep(FlowStep step) {
                // Clears any server order id before leaving, so returning to payment creates a new
                // server order; stepListener must have been set in onAttach.
                resetPendingOrder();
                stepListener.onStepSelected(step);
        }

        /**
         * Text watcher to format card number
         */
        TextWatcher cardNumberWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Runs on every change, reformats the whole text with
                        // AppUtil.formatCardNumber and moves the cursor to the end, so an edit in
                        // the middle also leaves the cursor at the end.
                        formattedCardNumber = AppUtil.formatCardNumber(charSequence.toString());
                        EditText cardNumber = (EditText) rootView
                                .findViewById(R.id.editTxtCardNumber);
                        //  remove Textwatcher to avoid recursive action after setText
                        cardNumber.removeTextChangedListener(cardNumberWatcher);
                        cardNumber.setText(formattedCardNumber.toString());
                        //set Cursor position
                        cardNumber.setSelection(((EditText) rootView.findViewById(R.id.editTxtCardNumber)).getText().length());
                        //Re-attach TextWatcher
                        cardNumber.addTextChangedListener(cardNumberWatcher);
                }
        };

        /**
         * Checks if the fragment can no longer update its screen
         * @return
         */
        protected boolean isUnavailable() {
                // True when the activity is destroyed or the fragment has no view, is being
                // removed, detached or not added; onPaymentResult checks it because a reply can
                // arrive after the user has left.
                return AppUtil.isActivityDestroyed(getActivity()) || getView() == null || isRemoving() || isDetached() || !isAdded();
        }

        /**
         * Receives purchase and load results as a Bundle; keys include ispaymentdone,
         * availableCredit, rechargemsg and buygcresponse, plus buyer fields for purchases.
         */
        public interface GiftCardResultListener {
                public void onGiftCardResult(Bundle result);
        }


        /**
         * Callback after card payment is initiated
         * @param resp
         * @param error
         */
        @Override
        public void onPaymentResult(String resp, String error) {
                // A late reply is dropped once the screen is gone. On success the progress is
                // dismissed and the reply goes to the task for the flow: voucher, gift card
                // purchase or gift card load; for orders it becomes the payment token.
                if(isUnavailable()) {
                        return;
                }
                if (!AppUtil.isBlank(error)) {
                        pendingAction = 0;
                        new DialogHelper(this).show(getActivity(),error,
                                getResources().getString(R.string.lblOk),null);
                        // Progress is dismissed and both buttons re-enabled so the user can
                        // correct the card and pay again.
                        dismissProgress();
                        setPayButtonsEnabled(true);
                } else {
                        dismissProgress();
                        if (paymentType == 1) {
                                startBuyVoucherTask(resp);
                        }   else if (paymentType == 2) {
                                startBuyGiftCardTask(resp);
                        } else if(paymentType == 4) {
                                startGiftCardLoadTask(resp);
                        } else if(paymentType == 3) {

                                // A new order with no server id is placed with CheckOrderTask,
                                // after one more confirmation in test mode. An order already on
                                // the server only needs PlaceOrderTask to submit the payment with
                                // retries allowed. A null reply does nothing more.
                                if(resp != null && order.getServerOrderId() <= 0) {
                                        order.setPaymentToken(resp);
                                        if (!testMode) {
                                                new CheckOrderTask(getActivity(), true).execute();
                                        } else {
                                                pendingAction = 1;
                                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),getActivity().getResources().getString(R.string.msgProceedTestOrder),
                                                        getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO));

                                        }
                                } else if(resp != null && order.getServerOrderId() > 0) {
                                        order.setPaymentToken(resp);
                                        new PlaceOrderTask(getActivity(), true, true, null).execute();
                                }
                        }
                }
        }

        /**
         * Handle field changes on expirydate field
         */
        class ExpiryDateWatcher implements TextWatcher {
                /**
                 * Last text this watcher wrote; setText re-enters afterTextChanged, and the
                 * equality check below turns that second call into a no-op.
                 */
                private String previous = "";
                /**
                 * Placeholder letters used to pad short input, picked by position.
                 */
                private String mask = "MMYY";
                /**
                 * Calendar whose month is set from the entered month.
                 */
                private Calendar cal = DateUtils.getCalendar(getActivity(), new Date());

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                        String edited = s.toString();

                        // The fully padded form with no digits is cleared instead of being shown.
                        if (edited.equals("MM/YY")) {
                                expiryDateField.setText("");
                                return;
                        }

                        // anything is deleted or no date is found
                        if (edited.equals(""))
                                return;

                        if (!s.toString().equals(previous)) {

                                // Only digits and dots are kept, so the slash and mask letters
                                // drop out: "07/YY" becomes "07".
                                String clean = s.toString().replaceAll("[^\\d.]", "");
                                String cleanC = previous.replaceAll("[^\\d.]", "");

                                // sel is the cursor position in the rebuilt text, one place
                                // further for each completed digit pair to allow for the slash: 1
                                // digit gives 1, 2 give 3, 3 give 4 and 4 give 6, which is later
                                // capped at 5.
                                int cl = clean.length();
                                int sel = cl;
                                for (int i = 2; i <= cl && i < 6; i += 2) {
                                        sel++;
                                }
                                // Fix for pressing delete next to a forward slash
                                if (clean.equals(cleanC))
                                        sel--;
                                String month = null;
                                String year = null;
                                // Fewer than four digits are padded from the mask. "0" becomes
                                // "0MYY" and shows as "0M/YY", while four digits "0327" are
                                // checked below and show as "03/27". With no digits left the text
                                // becomes "MM/YY", which the first check then clears.
                                if (clean.length() < 4) {
                                        clean = clean + mask.substring(clean.length());
                                } else {
                                        // This part makes sure that when we finish entering numbers
                                        // the date is correct, fixing it otherwise
                                        if (Pattern.compile("[$&+,:;=?@#|'<>.^*()%!-]")
                                                .matcher(s).find()) {
                                                // When the raw text has one of the listed symbols,
                                                // the slash not among them, the input is replaced by
                                                // the current month and two-digit year; a one-digit
                                                // month such as 3 gives three digits, which the
                                                // branch below pads with a leading 0.
                                                Calendar now = DateUtils.getCalendar(getActivity(), new Date());
                                                int mes = now.get(Calendar.MONTH) + 1;
                                                String mesac = String.valueOf(mes);
                                                String year1 = String.valueOf(now.get(Calendar.YEAR)).substring(2, 4);
                                                clean = mesac + year1;
                                        }

                                        // Only the first four digits are used, so extra typed
                                        // digits are dropped: "07315" becomes month 07 and year
                                        // 31.
                                        if (clean.length() > 3) {
                                                month = clean.substring(0, 2);
                                                year = clean.substring(2, 4);
                                        } else {
                                                clean = "0" + clean;
                                                month = clean.substring(0, 2);
                                                year = clean.substring(2, 4);
                                        }


                                        int mon = Integer.parseInt(month);
                                        int ye = Integer.parseInt(year);
                                        // Months above 12 become 12, so "1531" is shown as
                                        // "12/31".
                                        if (mon > 12)
                                                mon = 12;
                                        cal.set(Calendar.MONTH, mon - 1);

                                        if ((ye + 2000) < 1900) {
                                                ye = 1900;
                                        } else if ((ye + 2000) > 2100) {
                                                ye = 2100;
                                        }

                                        // Zero-pads both parts, so month 7 and year 31 become
                                        // "0731".
                                        clean = String.format("%02d%02d", mon, ye);
                                }
                                // Inserts the slash: "0731" becomes "07/31" and "0MYY" becomes
                                // "0M/YY".
                                clean = String.format("%s/%s", clean.substring(0, 2), clean.substring(2, 4));

                                previous = clean;
                                expiryDateField.setText(previous);
                                try {
                                        // The cursor is placed only when the text does not start
                                        // with a space, and any error from setSelection is
                                        // ignored.
                                        if(!Character.isSpaceChar(expiryDateField.getText().charAt(0))) {
                                                expiryDateField.setSelection(sel >= previous.length() ? previous.length() : sel);
                                        }
                                } catch(Exception e) {

                                }
                                // When StringUtils.getInt reads both halves as positive, focus
                                // moves on to the CVC field.
                                String[] expArr = clean.split("/");
                                if(StringUtils.getInt(expArr, 0) > 0 && StringUtils.getInt(expArr, 1) > 0) {
                                        rootView.findViewById(R.id.editTxtCVC).requestFocus();
                                }
                        }
                }
        }

        //-------------------------------------------
        // AsyncTask Classes
        //-------------------------------------------
        public class CheckOrderTask extends AsyncLoader {

                /**
                 * Places the order on the server and decides the next screen. internetAvailable is
                 * read in onPreExecute on the main thread; when it is false, doInBackground skips
                 * placeOrder, status stays null and the no-internet message is shown.
                 */
                boolean internetAvailable = false;
                String status;
                String blockingMessage = null;
                String infoMessage = null;
                private String maxOrderPerSlotMsg;
                private String maxQtyPerDayMsg;
                private String receiptEmail;

                public CheckOrderTask(Activity act, boolean progressRequired) {
                        super(act, progressRequired, false);
                }

                protected void onPostExecute(Void v) {
                        super.onPostExecute(v);

                        // A blocking message sets pendingAction 2, so its OK answer stores and
                        // then deletes the pending order.
                        if (!AppUtil.isBlank(blockingMessage)) {
                                pendingAction = 2;
                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),blockingMessage,
                                        getResources().getString(R.string.lblOk),null);
                        } else if(AppUtil.isBlank(infoMessage)) {
                                if("Y".equals(status)) {
                                        // A placed order whose payment status is "E" gets the
                                        // retry dialog instead of the success screen.
                                        if(NetworkUtils.isOnlinePaymentEnabled(getActivity()) && "E".equalsIgnoreCase(order.getPaymentStatus())) {
                                                showPaymentError(order.getPaymentErrorMessage() + ".\nYou can Retry Payment by Credit Card", maxOrderPerSlotMsg, maxQtyPerDayMsg);
                                                setPayButtonsEnabled(true);
                                        } else {
                                                // The receipt email returned by placeOrder is passed
                                                // on, not the one in the form.
                                                navigateToOrderPlaced(order.getLoyaltyPointsEarned(), maxOrderPerSlotMsg, maxQtyPerDayMsg, receiptEmail, order.getReferralCreditAmount());
                                        }
                                } else {
                                        setPayButtonsEnabled(true);
                                        pendingAction = 0;
                                        new DialogHelper(PaymentFormFragment.this).show(getActivity(),
                                                !internetAvailable ? getResources().getString(R.string.internetNotAvailable) : "Error occured while placing order.Please contact to restaurant",
                                                getResources().getString(R.string.lblOk),null);
                                }
                        } else {
                                setPayButtonsEnabled(true);
                                pendingAction = 0;
                                new DialogHelper(PaymentFormFragment.this).show(getActivity(), infoMessage,
                                        getResources().getString(R.string.lblOk),null);

                        }
                }

                protected Void doInBackground(Void... params) {
                        try {
                                if (internetAvailable && AppUtil.isBlank(blockingMessage)) {
                                        // placeOrder returns five strings in order: status ("Y" on
                                        // success), an info message, the per-slot limit message,
                                        // the per-day limit message and the receipt email.
                                        String results[] = new OrderManager(act).placeOrder(order, false);
                                        status = results[0];
                                        infoMessage = results[1];
                                        maxOrderPerSlotMsg = results[2];
                                        maxQtyPerDayMsg = results[3];
                                        receiptEmail = results[4];
                                }
                        } catch (AppException e) {
                                // An AppException counts as a failed placement; with internet
                                // available this shows the contact-the-restaurant message.
                                status = "N";
                        }
                        return null;
                }

                protected void onPreExecute() {
                        super.onPreExecute();
                        internetAvailable = AppUtil.isInternetAvailable(act);
                        setPayButtonsEnabled(false);
                }

        }

        /**
         * Fetches gateway keys before a purchase when AppSettings lacks them, holding the card
         * details until then. validateAndPay has already shown progressDialog, which stays up
         * until submission or failure.
         */
        private class PaymentKeySyncTask extends AsyncLoader {

                String errorMessage = null;
                boolean success = false;
                String cardNumber;
                String cvv;
                int month;
                int year;
                String zipCode;

                public PaymentKeySyncTask(Activity act, String cardNumber, int month, int year, String cvv, String zipCode) {
                        super(act, false);
                        this.cardNumber = cardNumber;
                        this.cvv = cvv;
                        this.month = month;
                        this.year = year;
                        this.zipCode = zipCode;
                }

                protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        if (success) {
                                try {
                                        // Submission can still throw; then the message is shown
                                        // and progress dismissed, as in validateAndPay.
                                        submitOrderPayment(cardNumber, month, year, cvv, zipCode);
                                } catch (CardValidationException e) {
                                        pendingAction = 0;
                                        new DialogHelper(PaymentFormFragment.this).show(getActivity(),e.getMessage(),
                                                getResources().getString(R.string.lblOk),null);
                                        e.printStackTrace();
                                        dismissProgress();
                                }
                        } else {
                                dismissProgress();
                                // Falls back to a fixed message when the sync failed without an
                                // exception message.
                                String error = (AppUtil.isBlank(errorMessage)) ? "Error occured while processing paymentType.Please try again" : errorMessage;
                                pendingAction = 0;
                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),error,
                                        getString(R.string.lblOk),null);
                        }
                }

                protected Void doInBackground(Void... params) {
                        try {
                                MenuSyncManager mgr = new MenuSyncManager(act);
                                success = mgr.syncPaymentKeys();
                        } catch (AppException e) {
                                errorMessage = e.getMessage();
                        }
                        return null;
                }
        }

        /**
         * Submits order for payment
         * @param cardNumber
         * @param month
         * @param year
         * @param cvv
         * @param zipCode
         */
        private void submitOrderPayment(String cardNumber, int month, int year, String cvv, String zipCode) throws CardValidationException {
                // Only the gateway key and processor are set, and the cardholder name is sent empty
                // for these purchases.
                PaymentSettings paymentSettings = new PaymentSettings();
                // Key and account come from the gateway config in AppSettings; validateAndPay
                // calls this directly only when both are non-blank.
                paymentSettings.setPaymentKey(AppSettings.getGatewayConfig(getActivity()).getGatewayKey());
                paymentSettings.setPaymentProcessor(AppSettings.getGatewayConfig(getActivity()).getGatewayAccount());
                // Throws CardValidationException to the caller, which shows the message and
                // dismisses progress; a dispatched payment replies to onPaymentResult.
                PaymentDispatcher.dispatch(paymentSettings,
                        order, getActivity(), this, "", cardNumber, month, year, cvv, null,null, zipCode);
        }

        /**
         * Start BuyGiftCard task
         * @param resp
         */
        private void startBuyGiftCardTask(String resp) {
                // The payment reply becomes the task's payment data; the task dismisses progress
                // and reports to the host itself.
                PaymentFormFragment.BuyGiftCardTask task = new PaymentFormFragment.BuyGiftCardTask(getActivity(), resp);
                task.execute();
        }

        /**
         * Start BuyVoucher task
         * @param resp
         */
        private void startBuyVoucherTask(String resp) {
                PaymentFormFragment.BuyVoucherTask task = new PaymentFormFragment.BuyVoucherTask(getActivity(), resp);
                task.execute();
        }

        /**
         * Start GiftCardLoad task
         * @param giftCardCode
         */
        private void startGiftCardLoadTask(String giftCardCode) {
                // The payment reply is handed over as the gift card code argument.
                PaymentFormFragment.GiftCardLoadTask task = new PaymentFormFragment.GiftCardLoadTask(getActivity(), giftCardCode);
                task.execute();
        }

        public void showPaymentError(String errorMsg, String maxOrderPerSlotMsg, String maxQtyPerDayLimitMsg) {
                // Clears the payment token first so a retry needs a new card payment. Retry clears
                // the card fields. The Pay at Restaurant button appears only when that option is
                // not hidden for credit and the order's payment option is "BOT"; the message
                // ending changes to match.
                order.setPaymentToken(null);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View dialogLayout = inflater.inflate(R.layout.common_alert_dialog, null);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setView(dialogLayout);


                String dialogTitle = AppSettings.getInstance(getActivity()).getAppTitle();
                if (AppUtil.isBlank(dialogTitle)) {
                        dialogTitle = getResources().getString(R.string.app_name);
                }
                TextView txtViewHeader = (TextView) dialogLayout.findViewById(R.id.txtViewHeaderTitle);
                txtViewHeader.setText(dialogTitle);

                Button btnPositive = (Button) dialogLayout.findViewById(R.id.btnPositive);
                btnPositive.setText("Retry Payment");
                btnPositive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                dialog.dismiss();
                                clearCardFields();
                        }
                });

                String paymentErrorMsg = errorMsg;
                boolean payAtRestaurantHidden = (order.getCreditApplied() > 0 &&
                                AppSettings.getInstance(getActivity()).getHidePayAtRestaurantOnCredit().equals("Y")) ? true : false;
                if(payAtRestaurantHidden || !"BOT".equalsIgnoreCase(new OrderManager(getActivity()).getPaymentOption(order.getOrderType()))) {
                        dialogLayout.findViewById(R.id.btnNegative).setVisibility(View.GONE);
                        paymentErrorMsg = paymentErrorMsg + ".";

                } else {
                        Button btnNegative = (Button) dialogLayout.findViewById(R.id.btnNegative);
                        btnNegative.setText("Pay at Restaurant");
                        btnNegative.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                        dialog.dismiss();
                                        // Applies the same rules as onPayAtRestaurantClicked but
                                        // in the other order: the limit first, then card-only
                                        // discounts. Otherwise PlaceOrderTask runs with retries
                                        // off, so a second failure ends in the contact message.
                                        float payAtRestaurantLimit = AppSettings.getInstance(getActivity()).getPayAtRestaurantLimit();
                                        if(!(payAtRestaurantLimit > 0)) {
                                                payAtRestaurantLimit = 50;
                                        }
                                        if(order.getPayableAmount() > payAtRestaurantLimit) {
                                                pendingAction = 3;
                                                String chkMsg = getResources().getString(R.string.lblMessageCreditCard);
                                                chkMsg = chkMsg.substring(0, chkMsg.indexOf('p')) + "$" + StringUtils.formatAmount(payAtRestaurantLimit)
                                                        + " " + chkMsg.substring(chkMsg.indexOf("p"), chkMsg.length());
                                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),chkMsg,
                                                        getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO));

                                        } else if(order.getTotalAmount() > 0 && (order.getDiscountAmount() > 0 || order.getCreditApplied() > 0 || order.getLoyaltyPointConsumed() > 0)
                                                && AppSettings.getInstance(getActivity()).getDiscountOnCreditCardOnly().equalsIgnoreCase("Y")) {
                                                pendingAction = 0;
                                                new DialogHelper(PaymentFormFragment.this).show(getActivity(),getResources().getString(R.string.lblDiscountAllowOnlyCreditCard),
                                                        getResources().getString(R.string.lblOk), null);
                                        } else {
                                                new PlaceOrderTask(getActivity(), true, false, null).execute();
                                        }
                                }
                        });
                        dialogLayout.setBackgroundColor(CustomizationUtil.getColor(getActivity(), "APP_CUST_BACKGROUND_COLOR"));
                        paymentErrorMsg = paymentErrorMsg + " or Pay At Restaurant.";
                }
                TextView txtViewDialogContent = (TextView) dialogLayout.findViewById(R.id.txtViewDialogContent);
                txtViewDialogContent.setTextColor(CustomizationUtil.getColor(getActivity(), "APP_CUST_BODY_TEXT_COLOR"));
                txtViewDialogContent.setText(paymentErrorMsg);

                // A limit message from CheckOrderTask is appended, the per-slot one taking
                // priority. Its "<Restaurant_Phone_No>" placeholder is replaced by the formatted
                // phone, which becomes a link that calls the restaurant, and the whole appended
                // text is red. The formatted phone must appear in the message, since indexOf would
                // give -1 and setSpan rejects a negative start.
                if(!AppUtil.isBlank(maxOrderPerSlotMsg) || !AppUtil.isBlank(maxQtyPerDayLimitMsg)) {
                        String actMessage = (AppUtil.isBlank(maxOrderPerSlotMsg)) ? maxQtyPerDayLimitMsg : maxOrderPerSlotMsg;
                        String phoneNumber = PhoneNumberUtils.formatNumber(new RestaurantSettingsService(getActivity()).getPaymentSettings(AppSettings.getInstance(getActivity()).getRestaurantId()).getPhoneNumber());
                        actMessage = actMessage.replace("<Restaurant_Phone_No>", phoneNumber);
                        int start = actMessage.indexOf(phoneNumber);
                        int end = (start + phoneNumber.length());
                        SpannableString spanString = new SpannableString(actMessage);
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                        new RestaurantSettingsService(getActivity()).callRestaurant(getActivity());
                                }
                        };
                        spanString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txtViewDialogContent.setMovementMethod(LinkMovementMethod.getInstance());
                        txtViewDialogContent.setText(TextUtils.concat(paymentErrorMsg,"\n",spanString));
                }

                // Cancelling, for example with Back, drops the server id and stores the order
                // again, as resetPendingOrder does.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                                order.setServerOrderId(0);
                                new OrderManager(getActivity()).reorderOrder(order, false);
                        }
                });

                dialog.show();
        }

        private void clearCardFields() {
                // Clearing the expiry runs its watcher, which returns on empty text; focus ends on
                // the expiry field.
                EditText edit = (EditText) rootView.findViewById(R.id.editTxtCardNumber);
                edit.setText("");
                edit = (EditText) rootView.findViewById(R.id.editTxtCVC);
                edit.setText("");
                edit = (EditText) rootView.findViewById(R.id.editTxtExpiryDate);
                edit.setText("");
                edit.requestFocus();
        }
}
