/*
 * Shows the checkout summary for the current order and drives how it is placed. On activity
 * creation the fragment loads the order, the chosen time, the payment type, the currency symbol
 * and the available credit. refreshSummary then binds the order details and fills each price row,
 * showing or hiding each row together with its divider by amount. A store-credit checkbox applies
 * or removes credit through updateCreditView, which also picks between an in-screen Place Order
 * button and the Continue-to-payment button. Confirmation prompts share the pendingAction field:
 * each prompt sets a code before it is shown, and onDialogClosed acts on that code, with code 1
 * starting PlaceOrderTask in the background.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvania.expandablelayout.ExpandableRelativeLayout;
import com.imenu4u.us.masterapp.R;

import java.util.Date;

import app.util.AppUtil;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.account.CouponService;
import app.account.DeliveryAddressService;
import base.common.app.data.service.DiscountHelper;
import app.account.OrderManager;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.account.WeekdayMatcher;
import app.exception.AppException;
import app.async.AsyncLoader;
import app.account.AppSettings;
import app.model.Coupon;
import app.model.DeliveryAddress;
import app.model.Order;
import app.model.PaymentSettings;
import app.core.text.format.StringUtils;

public class PaymentSummaryFragment extends Fragment implements OrderCallback, ActionCallback, TextCallback, ServiceChargeDialog.ServiceChargeListener {

    /**
     * Inflated in onCreateView; every view lookup in this class goes through it, so none of the
     * binding methods may run before the view exists.
     */
    View rootView;

    String currencySymbol;
    /**
     * Filled in onActivityCreated from the order type; the value "COD" forces cashPaymentOnly in
     * refreshSummary.
     */
    private String paymentType = "";
    /**
     * Recomputed on each refreshSummary; when true, updateCreditView shows the Place Order button
     * instead of Continue, whatever the total.
     */
    private boolean cashPaymentOnly;
    /**
     * Credit read from OrderManager in onActivityCreated; only a value above 0.01 shows the credit
     * row and ticks the checkbox.
     */
    private float creditAmount = 0.0f;
    /**
     * selectedTime holds the chosen slot in epoch milliseconds; currentTime is re-read just before
     * each expiry check rather than kept up to date.
     */
    long selectedTime = 0, currentTime;
    /**
     * Mirrors the credit checkbox; when false on leaving, resetUnusedCredit zeroes the stored
     * credit.
     */
    boolean useCredit = true;
    /**
     * Only read by buildOrderMessage to choose the test-order wording.
     */
    boolean testMode = false;
    Order order;
    TipStepListener listener;
    /**
     * pendingAction records which prompt is open so onDialogClosed knows what a Yes or No means: 0
     * none, 1 confirm placing, 2 acknowledge a confirm message, 3 expand the card payment panel, 5
     * show hours, 6 remove the coupon.
     */
    int pendingAction, prepTime;


    /**
     * Places the order off the main thread. onPreExecute samples connectivity, doInBackground
     * calls OrderManager.placeOrder, and onPostExecute turns the result into either the
     * order-placed screen or a dialog.
     */
    public class PlaceOrderTask extends AsyncLoader {
        boolean networkAvailable = false;
        /**
         * paymentStatus "Y" means placed; any other value, including "N" after an AppException,
         * leads to an error dialog.
         */
        String confirmMsg = null , errorMsg = null, paymentStatus;
        private String slotLimitMsg;
        private String qtyLimitMsg;
        private String receiptEmail;

        public PlaceOrderTask(Activity context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The server is called only when the network was seen in onPreExecute and no
                // confirm message is pending; otherwise every result field stays null and
                // onPostExecute reports the failure.
                if (networkAvailable && AppUtil.isBlank(confirmMsg)) {
                    // placeOrder returns at least five strings in a fixed order: status, error
                    // text, slot-limit message, quantity-limit message and receipt email.
                    String[] data = new OrderManager(context).placeOrder(order,false);
                    paymentStatus = data[0];
                    errorMsg = data[1];
                    slotLimitMsg = data[2];
                    qtyLimitMsg = data[3];
                    receiptEmail = data[4];
                }
            } catch (AppException e) {
                // Any placement failure is turned into status "N" so that onPostExecute shows the
                // generic error instead of crashing.
                paymentStatus = "N";
                e.getMessage();

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Checked on the main thread before the background work, so doInBackground and
            // onPostExecute see the same answer.
            networkAvailable = AppUtil.isInternetAvailable(context);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A confirm message wins over every other outcome; setting pendingAction to 2 makes
            // its OK reset the pending server order in onDialogClosed.
            if (!AppUtil.isBlank(confirmMsg)) {
                pendingAction = 2;
                new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), confirmMsg, getResources().getString(R.string.lblOk), null);
            } else if (AppUtil.isBlank(errorMsg)) {
                if ("Y".equals(paymentStatus)) {
                    goToOrderPlaced(order.getLoyaltyPointsEarned(), slotLimitMsg, qtyLimitMsg, receiptEmail, order.getReferralCreditAmount());
                } else {
                    pendingAction = 0;
                    new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), !networkAvailable ?
                            getResources().getString(R.string.internetNotAvailable)
                            : "Error occured while placing order.Please contact to restaurant", getResources().getString(R.string.lblOk), null);
                }
            } else {
                pendingAction = 0;
                new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), errorMsg, getResources().getString(R.string.lblOk), null);
            }
        }
    }

    /**
     * Opens the order-placed screen with the loyalty points, the server order id, both limit
     * messages, the receipt email and the referral credit as extras. CLEAR_TOP plus finish()
     * removes this checkout screen so Back cannot return to an order that is already placed.
     */
    private void goToOrderPlaced(int loyaltyPointEarned, String slotLimitMsg, String qtyLimitMsg,String receiptEmail,int referralCreditAmount) {
        Intent intent = new Intent(getActivity(), OrderPlacedActivity.class);
        intent.putExtra("loyaltyPointEarned", loyaltyPointEarned);
        intent.putExtra("orderId", order.getServerOrderId());
        intent.putExtra("maxOrderPerTimeSlotLimitMsg", slotLimitMsg);
        intent.putExtra("maxQtyPerDayLimitMsg", qtyLimitMsg);
        intent.putExtra("receiptEmailId",receiptEmail);
        intent.putExtra("referralCreditAmount",referralCreditAmount);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Chooses one prompt in priority order: the discount-only-on-card block, the forced
     * gift-a-meal question, a missing time slot, the card suggestion over the threshold, and
     * finally the confirm-and-place dialog. getDiscountOnCreditCardOnly must not return null,
     * since equalsIgnoreCase is called on it.
     */
    private void placeOrder() {

        // A positive total that carries a loyalty discount, applied credit or a coupon cannot be
        // placed here when discounts are limited to card payments; only a message is shown and
        // pendingAction stays 0.
        if(order.getTotalAmount() > 0 && (order.getLoyaltyDiscount() > 0 || order.getCreditApplied() > 0 || order.getCouponId() > 0) && AppSettings.getSettings(getActivity()).getDiscountOnCreditCardOnly().equalsIgnoreCase("Y"))
        {
            pendingAction = 0;
            new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), getResources().getString(R.string.lblDiscountAllowOnlyCreditCard), getResources().getString(R.string.lblOk), null);
        }
        else if (order.getPayableAmount() > 0 && order.getCreditApplied() <= 0
                && "Y".equalsIgnoreCase(new OrderManager(getActivity()).getGiftAMeal())) {
            pendingAction = 3;
            new DialogHelper(PaymentSummaryFragment.this, true).show(getActivity(),
                    getResources().getString(R.string.lblGiftAMealForce),
                    getResources().getString(R.string.lblYesNo_Yes),
                    getResources().getString(R.string.lblYesNo_NO));
        }else if((selectedTime = new OrderManager(getActivity()).getSelectedTimeSlot()) <= 0){

            AppUtil.showDialogWithRef(this, getActivity(), "Please select time","Please select time for place order.", "ok", null, R.drawable.clock);

        }else {

            // A minimum credit amount of 0 or less falls back to 50. With that default, a payable
            // amount of 62.40 is above it and gets the card prompt (code 3), while 30.00 goes
            // straight to the confirm dialog (code 1).
            float threshold = AppSettings.getSettings(getActivity()).getMinCreditAmount();
            threshold = threshold > 0 ? threshold : 50;
            if (order.getPayableAmount() > threshold) {
                pendingAction = 3;
                String message = getResources().getString(R.string.lblMessageCreditCard);
                // insert the threshold amount in front of the first 'p' of the message
                String msgWithCurrency = message.substring(0, message.indexOf('p')) + "$" + StringUtils.formatAmount(threshold) + " " + message.substring(message.indexOf('p'), message.length());
                new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), msgWithCurrency, getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
            } else {
                pendingAction = 1;
                // The confirm dialog shows the restaurant address and phone from
                // buildOrderMessage; a Yes starts PlaceOrderTask in onDialogClosed.
                new DialogHelper(this, this, true, true).show(getActivity(), buildOrderMessage(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
            }
        }
    }

    /**
     * Only an order that already has a server id is changed: the id is set back to 0 and
     * OrderManager.reorderOrder is called with it, so the next attempt is sent as a new order.
     */
    private void resetPendingOrder() {
        if (order.getServerOrderId() > 0) {
            order.setServerOrderId(0);
            new OrderManager(getActivity()).reorderOrder(order, false);
        }
    }

    /**
     * Applies or removes store credit on the order through DiscountHelper, updates the credit row,
     * then writes the total and chooses the bottom button. Called from the checkbox listener and
     * from refreshSummary, so it must not assume a fresh order state.
     */
    private void updateCreditView() {
        // Float.compare against 0.01 treats credit of one cent or less as none; for example 0.005
        // hides the credit row and skips DiscountHelper.
        if (Float.compare(creditAmount, 0.01f) > 0) {
            if (useCredit) {
                new DiscountHelper(getActivity()).applyDiscount(order, creditAmount);

                // a remaining total below 0.5 is moved into the order charges
                if(order.getTotalAmount() > 0 && order.getTotalAmount() < 0.5) {
                    // Example: credit leaves a total of 0.30, so charges become 0.30 and are saved
                    // with the order id; a total of exactly 0.5 or of 0 is left unchanged.
                    order.setCharges(order.getTotalAmount());
                    new OrderManager(getActivity()).setOrderCharges(order.getId(), order.getCharges());
                }

                rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.viewCustServiceCharges).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("-" + currencySymbol + StringUtils.formatAmount(order.getCreditApplied()));


            } else {

                // Charges moved in while credit was applied are cleared and saved before the
                // discount is removed, so they do not stay on an order paid in full.
                if (order.getCharges() > 0) {
                    order.setCharges(0.0f);
                    new OrderManager(getActivity()).setOrderCharges(order.getId(), order.getCharges());
                }

                // Applying a discount of 0 takes the credit back out of the order totals.
                new DiscountHelper(getActivity()).applyDiscount(order, 0f);
                rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewCustServiceCharges).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("");
                // creditAmount and the stored credit are kept, so ticking the box again applies
                // the credit again; resetUnusedCredit clears the store on leaving unticked.
            }
        } else {
            // With no usable credit the credit row and its divider stay hidden whatever the
            // checkbox says.
            rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewCustServiceCharges).setVisibility(View.GONE);
        }


        ((TextView) rootView.findViewById(R.id.txtViewTotalBillAmount)).setText(currencySymbol + StringUtils.formatAmount(order.getTotalAmount()));
        // A total under 0.01 (fully covered by credit or discounts) or a cash-only order shows
        // Place Order; any other total shows Continue to payment.
        updatePlaceOrderButton(Float.compare(order.getTotalAmount(), 0.01f) < 0 || cashPaymentOnly ? true : false);
    }

    /**
     * Fills the order type, expected time, coupon and cashback text, restaurant and delivery
     * addresses, and wires the edit icons and the Continue button. It reads selectedTime, so it
     * must run after selectedTime has been set.
     */
    private void bindOrderDetails() {


        /************************************************* ORDER DETAILS ***************************************************************************/

        String deliveryType;
        TextView txtOrderType = (TextView) rootView.findViewById(R.id.txtViewLblOrderType);
        ImageView imgChangeOrderaType = (ImageView) rootView.findViewById(R.id.imgviewChangeOrderType);
        txtOrderType.setMovementMethod(LinkMovementMethod.getInstance());
        // The order type picks the label: "D" gives the dining string, "T" the takeaway string,
        // and any other value the home-delivery string.
        if ("D".equalsIgnoreCase(order.getOrderType())) {
            deliveryType = getResources().getString(R.string.DeliveryType_Dining);
        } else if ("T".equalsIgnoreCase(order.getOrderType())) {
            deliveryType = getResources().getString(R.string.DeliveryType_Takeaway);
        } else {
            deliveryType = getResources().getString(R.string.DeliveryType_HomeDelivery);
        }

        final TextView txtOrderTime = (TextView) rootView.findViewById(R.id.txtViewOrderTime);
        TextView txtRestAddress = (TextView) rootView.findViewById(R.id.txtViewLblRestaurantAddress);
        ImageView imgChangeOrderTime = (ImageView) rootView.findViewById(R.id.imgviewChangeOrderTime);
        View viewRestAddress = rootView.findViewById(R.id.viewRestaurantAddress);

        txtOrderTime.setMovementMethod(LinkMovementMethod.getInstance());

        // The time text comes from selectedTime, formatted with the "hh:mm a,MMM d" pattern.
        txtOrderTime.setText("Expected " + deliveryType + " Time : " + DateUtils.getDateFormat(getActivity(), "hh:mm a,MMM d").format(new Date(selectedTime)));

        imgChangeOrderTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleEditAction(3);
            }
        });

        final TextView txtcoupondisc = (TextView) rootView.findViewById(R.id.txtViewLblCouponDiscount);
        txtcoupondisc.setMovementMethod(LinkMovementMethod.getInstance());

        // linkifyAction makes the bracketed " (Remove)" part clickable; action 5 asks for
        // confirmation and a Yes clears the coupon in onDialogClosed.
        String couponmsg = getResources().getString(R.string.lblCouponDisc) + " (Remove)";
        txtcoupondisc.setText(linkifyAction(couponmsg, 5));




        TextView couponCashMsg = (TextView) rootView.findViewById(R.id.txtViewCashbackMsg);

        // Cashback text appears only for a stored coupon of type "C"; the amount comes from
        // AppUtil.getDiscountAmount for this coupon and order.
        if(order.getCouponId() > 0) {

            Coupon coupon = new CouponService(getActivity()).findCoupon(order.getCouponId());
            if (coupon != null && "C".equalsIgnoreCase(coupon.getType())) {
                float couponCashbackAmt = AppUtil.getDiscountAmount(coupon, order);
                couponCashMsg.setVisibility(View.VISIBLE);
                couponCashMsg.setText("Your Cashback of " + currencySymbol + AppUtil.formatFloat(couponCashbackAmt) + " added in your credit balance");
            }
        }



        String deliveryTypeMessage;
        View.OnClickListener viewOrderTypeListener;
        String headCountFlag = new RestaurantSync(getActivity())
                .getConfigValue(AppSettings.getPrefs(getActivity()).getBrandId(),
                        AppSettings.getPrefs(getActivity()).getOutletId(),
                        AppSettings.getSettings(getActivity()).getRestaurantId(),"SHOW_HEAD_COUNT");
        // The SHOW_HEAD_COUNT config value decides whether dine-in shows the guest count. A head
        // count flag of "Y" in the settings removes the option to change the order type.
        // headCountFlag must not be null.
        if (headCountFlag.equals("Y")) {
            // Dining orders add the guest count, for example a count of 4 gives "<dining label> -
            // 4 Guest"; in this branch every order type gets the change icon, which opens the
            // order-type dialog.
            if(!"Y".equalsIgnoreCase(AppSettings.getSettings(getActivity()).getHeadCountFlag())) {
                if ("D".equalsIgnoreCase(order.getOrderType())) {
                    deliveryTypeMessage = deliveryType + " - " + AppSettings.getSettings(getActivity()).getGuestCount() + " Guest";
                    txtOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + deliveryTypeMessage);
                    imgChangeOrderaType.setVisibility(View.VISIBLE);
                    viewOrderTypeListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            handleEditAction(1);
                        }
                    };
                } else {
                    txtOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + deliveryType);
                    imgChangeOrderaType.setVisibility(View.VISIBLE);
                    viewOrderTypeListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            handleEditAction(1);
                        }
                    };
                }
                imgChangeOrderaType.setOnClickListener(viewOrderTypeListener);
            }else {
                deliveryTypeMessage = deliveryType + " - " + AppSettings.getSettings(getActivity()).getGuestCount() + " Guest";
                txtOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + deliveryTypeMessage);
            }
        } else {
            // In the else branch dining orders still show the guest count; when the settings
            // head-count flag is "Y" the count is shown without the " Guest" suffix and no change
            // icon is wired.
            if (!"Y".equalsIgnoreCase(AppSettings.getSettings(getActivity()).getHeadCountFlag())) {
                deliveryTypeMessage = deliveryType + ("D".equalsIgnoreCase(order.getOrderType()) ? (" - " + AppSettings.getSettings(getActivity()).getGuestCount() + " Guest") : "");
                txtOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + deliveryTypeMessage);
                imgChangeOrderaType.setVisibility(View.VISIBLE);
                viewOrderTypeListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        handleEditAction(1);
                    }
                };
                imgChangeOrderaType.setOnClickListener(viewOrderTypeListener);
            } else {
                deliveryTypeMessage = deliveryType + ("D".equalsIgnoreCase(order.getOrderType()) ? (" - " + AppSettings.getSettings(getActivity()).getGuestCount()) : "");
                txtOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + deliveryTypeMessage);
            }
        }


        PaymentSettings setting = new RestaurantSettingsService(getActivity()).getPaymentSettings(order.getRestaurantId());
        // Delivery type "C" uses the cash preparation time, any other value the default one, and a
        // value of 0 or less becomes 6.
        if ("C".equalsIgnoreCase(order.getDeliveryType())) {
            prepTime = setting.getPrepTimeCash();
        } else {
            prepTime = setting.getPrepTimeDefault();
        }
        prepTime = (prepTime <= 0 ? 6 : prepTime);


        txtRestAddress.setText(getResources().getText(R.string.lblRestaurantAddress) + " : " +
                setting.getAddress() + ", " + setting.getCity() + ", " + setting.getState() + ", " + setting.getZipCode() + ", " + setting.getCountry());


        TextView txtCustomerAddress = (TextView) rootView.findViewById(R.id.txtViewLblCustomerAddress);
        ImageView imgChangeAddress = (ImageView) rootView.findViewById(R.id.imgviewChangeCustomerAddress);

        // The address row, its change icon and the restaurant address view start hidden and are
        // shown only when the order has an address id that resolves to a stored address.
        txtCustomerAddress.setVisibility(View.GONE);
        imgChangeAddress.setVisibility(View.GONE);
        viewRestAddress.setVisibility(View.GONE);

        txtCustomerAddress.setMovementMethod(LinkMovementMethod.getInstance());
        if (order.getAddressId() > 0) {

            DeliveryAddress deliveryAddress = new DeliveryAddressService(getActivity()).findAddress(order.getAddressId());

            if (deliveryAddress != null) {

                boolean headCountFlag1 = "Y".equalsIgnoreCase(AppSettings.getSettings(getActivity()).getHeadCountFlag());

                txtCustomerAddress.setVisibility(View.VISIBLE);
                if (headCountFlag1) {

                    viewRestAddress.setVisibility(View.VISIBLE);

                    if ("LOCATIONS".equalsIgnoreCase(deliveryAddress.getAddressType())) {
                        txtCustomerAddress.setText("Delivery Address : " + deliveryAddress.getAddressLine1() + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getArea()
                                + ", " + deliveryAddress.getLandmark() + ", " + deliveryAddress.getPin() + ", " + deliveryAddress.getCountry());
                    } else {
                        txtCustomerAddress.setText("Delivery Address : " + deliveryAddress.getAddressLine1() + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getArea()
                                + ", " + deliveryAddress.getLandmark() + ", " + deliveryAddress.getPin() + ", " + deliveryAddress.getCountry());
                    }

                } else {
                    imgChangeAddress.setVisibility(View.VISIBLE);
                    viewRestAddress.setVisibility(View.VISIBLE);
                    txtCustomerAddress.setText("Delivery Address : " + deliveryAddress.getCity() + ", " + deliveryAddress.getArea() + ", " + deliveryAddress.getLandmark() + ", " + deliveryAddress.getPin() + ", " + deliveryAddress.getCountry());
                    imgChangeAddress.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handleEditAction(2);
                        }
                    });

                }
            }
        }




        rootView.findViewById(R.id.btnPaymentContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored credit is cleared first when the box is unticked, so the payment step
                // never sees credit the user turned off.
                resetUnusedCredit();
                currentTime = DateUtils.getCurrentDate(getActivity()).getTime();

                // An expired slot stops the step: a dialog is shown and the stored slot is set to
                // 0, which makes placeOrder ask for a time again.
                if(selectedTime < currentTime){
                    AppUtil.showOrderDialog(getActivity(),"Order Time","Selected time slot is expired .Please select another time slot .",
                            getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
                    new OrderManager(getActivity()).setSelectedTimeSlot(0);
                }else {
                    listener.onStepSelected(FlowStep.PAYMENT);
                }
            }
        });
    }

    /**
     * Switches between the two bottom buttons. Enabling sets the label and a click handler that
     * runs placeOrder; disabling removes that handler so a hidden button cannot still place an
     * order.
     */
    private void updatePlaceOrderButton(boolean enable) {
        if (enable) {
            Button btn = (Button) rootView.findViewById(R.id.btnPayByCredit);
            btn.setText("Place Order");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    placeOrder();
                }
            });
            rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.GONE);
        } else {
            View btn = rootView.findViewById(R.id.btnPayByCredit);
            btn.setOnClickListener(null);
            btn.setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the whole summary from the current order field: details first, then the small-total
     * move, the payment mode and each amount row with its divider. Called on creation, after
     * coupon removal and after a service-charge change, so every row sets both VISIBLE and GONE
     * and never relies on an earlier state.
     */
    private void refreshSummary() {

        bindOrderDetails();

        // a remaining total below 0.5 is moved into the order charges
        if(order.getTotalAmount() > 0 && order.getTotalAmount() < 0.5) {
            order.setCharges(order.getTotalAmount());
            new OrderManager(getActivity()).setOrderCharges(order.getId(), order.getCharges());
        }

        // Cash only when there is no internet, when paymentType is "COD", or when the device is
        // roaming.
        cashPaymentOnly = (AppUtil.isInternetAvailable(getActivity()) && !"COD".equals(paymentType)) && !NetworkUtils.isRoaming(getActivity()) ? false : true;
        rootView.findViewById(R.id.progressBarApplyCredit).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.txtViewOrderTotalAmount)).setText(currencySymbol + StringUtils.formatAmount(order.getPayableAmount()));
        ((TextView) rootView.findViewById(R.id.txtViewOrderTaxAmount)).setText(currencySymbol + StringUtils.formatAmount(order.getTaxAmount()));

        if (order.getDeliveryCharges() > 0 && "H".equalsIgnoreCase(order.getOrderType())) {
            rootView.findViewById(R.id.layoutDelCharges).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewFodTotal).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtViewOrderHomeDelCharges)).setText(currencySymbol + StringUtils.formatAmount(order.getDeliveryCharges()));
        } else {
            rootView.findViewById(R.id.layoutDelCharges).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewFodTotal).setVisibility(View.GONE);
        }

        // The tip row is shown only for a positive tip that is not marked as cash; a cash tip sets
        // the text "By Cash" but keeps the row hidden.
        if (order.getTipAmount() > 0 || "Y".equals(order.getTipInCash())) {
            ((TextView) rootView.findViewById(R.id.txtViewTipAmt)).setText("Y".equals(order.getTipInCash()) ? "By Cash" : currencySymbol + StringUtils.formatAmount(order.getTipAmount()));
            if(!"Y".equals(order.getTipInCash())) {
                rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.viewTaxAmount).setVisibility(View.VISIBLE);
            }else {
                rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewTaxAmount).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewTaxAmount).setVisibility(View.GONE);
        }

        // The coupon row needs both a coupon id and a positive discount.
        if (order.getCouponId() > 0 && order.getDiscountAmount() > 0) {
            ((TextView) rootView.findViewById(R.id.txtViewOrderDiscountAmount)).setText("-" + currencySymbol + StringUtils.formatAmount(order.getDiscountAmount()));
            rootView.findViewById(R.id.layoutCouponDisAmt).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewUnderValDelCharges).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewUnderValDelCharges).setVisibility(View.GONE);
        }

        if (order.getLoyaltyDiscount() > 0) {
            ((TextView) rootView.findViewById(R.id.txtViewLoyalPointDiscount)).setText("-" + currencySymbol + StringUtils.formatAmount(order.getLoyaltyDiscount()));
            rootView.findViewById(R.id.layoutLPDisAmt).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewCouponDisAmt).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layoutLPDisAmt).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewCouponDisAmt).setVisibility(View.GONE);
        }

        if (order.getCardConvFees() > 0) {
            rootView.findViewById(R.id.layoutConvFee).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtViewConvFeeAmt)).setText(currencySymbol + StringUtils.formatAmount(order.getCardConvFees()));
            ((TextView) rootView.findViewById(R.id.txtViewLblConvFee)).setText(order.getConvenienceFeeLabel(AppSettings.getSettings(getActivity()).getFeeLabel(), currencySymbol));
        } else {
            rootView.findViewById(R.id.layoutConvFee).setVisibility(View.GONE);
        }
        CheckBox useCreditCheckBox = (CheckBox) rootView.findViewById(R.id.checkboxUseCredit);
        useCreditCheckBox.setTypeface(AppUtil.getTypeface(getActivity(), null));
        // The listener is attached before setChecked below so that ticking the box runs
        // updateCreditView through the same path as a user tap.
        useCreditCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                useCredit = checked;
                updateCreditView();
            }
        });

        // setChecked(true) fires the listener only if the box was unticked; the updateCreditView
        // call at the end of this method covers the case where it already was.
        if (Float.compare(creditAmount, 0.01f) > 0) {
            useCreditCheckBox.setChecked(true);
        } else {
            updateCreditView();
        }

        // These settings are looked up by the restaurant id from AppSettings, while
        // bindOrderDetails uses the order's restaurant id.
        PaymentSettings setting = new RestaurantSettingsService(getActivity()).getPaymentSettings(AppSettings.getSettings(getActivity()).getRestaurantId());
        ((TextView) rootView.findViewById(R.id.txtViewLblTax)).setText("Tax Amount (" + setting.getTaxPercent() +"%)");

        if (!AppUtil.isBlank(AppSettings.getSettings(getActivity()).getTipLabel())) {
            ((TextView) rootView.findViewById(R.id.txtViewLblTips)).setText(AppSettings.getSettings(getActivity()).getTipLabel());
        }



        // The service-charge row and its divider follow AppUtil.hasPercentDiscount; the tooltip
        // icon appears only when a service-charge message is set.
        if (AppUtil.hasPercentDiscount(getActivity())) {
            rootView.findViewById(R.id.layoutCustServiceCharges).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewTipAmt).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtViewCustServiceCharges)).setText(currencySymbol + StringUtils.formatAmount(order.getServiceCharge()));
            if (StringUtils.isNotEmpty(AppSettings.getSettings(getContext()).getServiceChargeMsg())) {
                rootView.findViewById(R.id.imgTooltip).setVisibility(View.VISIBLE);
            }else {
                rootView.findViewById(R.id.imgTooltip).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.layoutCustServiceCharges).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewTipAmt).setVisibility(View.GONE);
        }
        ((ImageView) rootView.findViewById(R.id.ivCustServiceChargeChange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float custServiceCharge = order.getServiceCharge();
                float minServiceChargeAmt = 0;
                if (StringUtils.isNotEmpty(AppSettings.getSettings(getContext()).getServiceCharge())) {
                    String serviceCharge = AppSettings.getSettings(getContext()).getServiceCharge();
                    // a value with a "P" part is a percentage of the payable amount
                    String[] serviceChargeArr = serviceCharge.split("P");
                    if (serviceChargeArr.length > 1) {
                        float val = StringUtils.toFloat(serviceChargeArr[1]);
                        minServiceChargeAmt = order.getPayableAmount() * val / 100;
                    } else {
                        minServiceChargeAmt = StringUtils.toFloat(serviceChargeArr[0]);
                    }
                }
                showServiceChargeDialog(custServiceCharge, AppSettings.getSettings(getContext()).getServiceChargeMsg(), minServiceChargeAmt);
            }
        });
        ((ImageView) rootView.findViewById(R.id.imgTooltip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.decorateView(getContext(), v);
            }
        });

        // The under-value delivery charge row is shown only for a positive amount.
        if (order.getUnderValueDeliveryCharge() > 0) {
            rootView.findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.viewDelCharge).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtViewUnderValDelCharges)).setText(currencySymbol + StringUtils.formatAmount(order.getUnderValueDeliveryCharge()));
        } else {
            rootView.findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewDelCharge).setVisibility(View.GONE);
        }

        // Runs last so the total and bottom button reflect every change made above, including the
        // small-total move into charges.
        updateCreditView();
    }

    /**
     * Runs an edit action by code: 1 order-type dialog, 2 back to ReviewOrderActivity, 3 the
     * time-selector step, 5 confirm coupon removal. Codes 1 and 3 first set the stored slot to 0
     * when selectedTime is already past.
     */
    private void handleEditAction(int action) {
        switch (action) {
            case 1:
                currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                if(selectedTime < currentTime){
                    new OrderManager(getActivity()).setSelectedTimeSlot(0);
                }
                new OrderTypeDialog(this, order.getDeliveryType()).open(getActivity());
                break;

            case 2:
                Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The extra "DeliveryTypeChanged" is sent with the fixed value 457, the same one
                // onDeliveryTypeChanged sends.
                intent.putExtra("DeliveryTypeChanged", 457);
                startActivity(intent);
                getActivity().finish();
                break;
            case 3:
                currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                if(selectedTime < currentTime){
                    new OrderManager(getActivity()).setSelectedTimeSlot(0);
                }
                listener.onStepSelected(FlowStep.TIMESELECTOR);
                break;
            case 5:
                // Code 6 is set before the dialog so that a Yes removes the coupon in
                // onDialogClosed.
                pendingAction = 6;
                new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), getString(R.string.lblRemoveCopoun), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
                break;
        }

    }

    /**
     * Colors the tail of the text red and makes the first "(...)" part a link that runs the same
     * action codes as handleEditAction. The colored range starts 8 characters before the end and
     * stops one character short of it; for "… (Remove)" that covers "(Remove".
     */
    private SpannableStringBuilder linkifyAction(String originalString, final int action) {

        SpannableStringBuilder str = new SpannableStringBuilder(originalString);
        str.setSpan(new ForegroundColorSpan(Color.RED), str.length() - 8, str.length() - 1, 0);
        int actionStartIndex = originalString.indexOf("(");
        // Without a "(" no link is added, and only the red coloring is applied.
        if (actionStartIndex != -1) {
            // The end is one past the first ")" after the "(", so the bracket is included in the
            // link.
            int actionEndIndex = originalString.indexOf(")", actionStartIndex) + 1;
            ClickableSpan actionSpan = new ClickableSpan() {
                public void onClick(View view) {

                    switch (action) {
                        case 1:
                            currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                            if(selectedTime < currentTime){
                                new OrderManager(getActivity()).setSelectedTimeSlot(0);
                            }
                            new OrderTypeDialog(PaymentSummaryFragment.this, order.getDeliveryType()).open(getActivity());
                            break;

                        case 2:
                            Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("DeliveryTypeChanged", 457);
                            startActivity(intent);
                            getActivity().finish();
                            break;

                        case 3:
                            currentTime = DateUtils.getCurrentDate(getActivity()).getTime();
                            if(selectedTime < currentTime){
                                new OrderManager(getActivity()).setSelectedTimeSlot(0);
                            }
                            listener.onStepSelected(FlowStep.TIMESELECTOR);
                            break;

                        case 5:
                            pendingAction = 6;
                            new DialogHelper(PaymentSummaryFragment.this).show(getActivity(), getString(R.string.lblRemoveCopoun), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
                            break;
                    }
                }

                // Overridden so the link is drawn red with no other style applied.
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.RED);
                }
            };
            str.setSpan(actionSpan, actionStartIndex, actionEndIndex, 0);
        }
        return str;
    }

    /**
     * Builds the confirm text from the restaurant's address and phone, followed by the test or
     * normal proceed message; in test mode AppUtil.isAlwaysEnabled picks between the two test
     * messages.
     */
    private String buildOrderMessage() {
        String message = testMode ? (AppUtil.isAlwaysEnabled() ? getResources().getString(R.string.msgProceedTestOrder4MasterApp) : getResources().getString(R.string.msgProceedTestOrder)) : getResources().getString(R.string.msgProceedOrder);
        PaymentSettings settings = new RestaurantSettingsService(getActivity()).getPaymentSettings(order.getRestaurantId());
        String response = "You are placing order with -         \n\n" + settings.getAddress() + ",\n" + settings.getCity() + ",\n"
                + settings.getState() + ", " + settings.getZipCode() + ", " + settings.getCountry() + ",\n Phone No:(" + settings.getPhoneNumber() + ")"
                + "\n\n" + message;
        return response;
    }

    /**
     * Only an unticked box clears the stored credit; a ticked box leaves it for the payment step.
     * Called both on Continue and in onDestroy.
     */
    public void resetUnusedCredit() {

        if (!useCredit) {
            new OrderManager(getActivity()).setAvailableCredit(0.0f);
        }
    }

    /**
     * The text must contain "Refund": the link span and the black color run from its first index
     * to the end, and a missing word would give index -1 for setSpan.
     */
    public void showRefundPolicy() {
        TextView tnc = (TextView) rootView.findViewById(R.id.tvTerm);
        String txttnc = tnc.getContext().getString(R.string.msgRefundPolicy4Contiune);
        int index = txttnc.indexOf("Refund");

        SpannableString spanText = new SpannableString(txttnc);
        spanText.setSpan(new URLSpan("http://www.restaurant-ordering.example/return&refund.php"), index, spanText.length(), 0);
        spanText.setSpan(new ForegroundColorSpan(AppUtil.getColorRes(tnc.getContext(), R.color.black)), index, spanText.length(), 0);
        tnc.setMovementMethod(new LinkMovementMethod());
        tnc.setText(spanText);
    }

    /**
     * Acts on the answer to the prompt recorded in pendingAction. Most cases reset it to 0 before
     * acting; a No resets it too and, for a declined placement, drops the coupon and referral
     * codes from the in-memory order.
     */
    @Override
    public void onDialogClosed(boolean yes) {
        if (yes) {
            switch (pendingAction) {
                case 1:
                    // The task is started before pendingAction is cleared; a failure it reports
                    // sets pendingAction again in onPostExecute.
                    new PlaceOrderTask(getActivity(), true).execute();
                    pendingAction = 0;

                    break;
                case 2:
                    pendingAction = 0;
                    // After a confirm message, a server order id already issued is dropped so the
                    // next attempt starts fresh, and the credit map is fetched again.
                    resetPendingOrder();
                    new OrderManager(getActivity()).getCreditMap();
                    break;
                case 3:
                    pendingAction = 0;
                    ((ExpandableRelativeLayout) rootView.findViewById(R.id.layoutPayment)).setExpanded(true);
                    ((ExpandableRelativeLayout) rootView.findViewById(R.id.layoutPayatRest)).setExpanded(false);
                    ((ExpandableRelativeLayout) rootView.findViewById(R.id.layoutAndroidPay)).setExpanded(false);
                    break;

                case 5:
                    pendingAction = 0;
                    WeekdayMatcher matcher = new WeekdayMatcher(getActivity());
                    // Code 5 asks WeekdayMatcher to show the hours with zero arguments and a null
                    // final argument.
                    matcher.showHours(0, 0, 0, false, null);
                    break;
                case 6:
                    rootView.findViewById(R.id.txtViewCashbackMsg).setVisibility(View.GONE);
                    CouponService service = new CouponService(getActivity());
                    // The coupon is cleared through CouponService and the order is then reloaded
                    // from storage, so refreshSummary shows the stored totals rather than the
                    // stale object.
                    service.applyCoupon(null, order);
                    order = new OrderManager(getActivity()).findOrder(AppSettings.getSettings(getActivity()).getCurrentOrderId(), null, -1, false, 0);
                    refreshSummary();
                    break;
            }
        } else {
            int currAction = pendingAction;
            pendingAction = 0;
            // Only a declined placement (code 1) clears the coupon and referral codes, and only on
            // the in-memory order.
            if (currAction == 1) {
                order.setCouponCode(null);
                order.setReferralCode(null);
            }
        }
    }

    @Override
    public void onCreditChanged(float availableCredit, boolean applyBill) {

    }

    @Override
    public void onText(String contact) {
        // Opens the dialer with the number filled in; any exception, such as no activity to handle
        // ACTION_DIAL, is ignored.
        try {
            Uri uri = Uri.parse("tel:" + contact);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onCountsChanged(int orderedItemCount, int orderedQty, int cartCount) {

    }

    @Override
    public void onMessagesChanged(String deliveryInstr, String orderInstr) {

    }


    @Override
    public void onDeliveryTypeChanged(String orderType, String roomNo) {
        // A new order type makes the chosen slot invalid, so the slot is set to 0 before
        // ReviewOrderActivity is reopened with CLEAR_TOP; unlike action 2, this activity is not
        // finished here.
        new OrderManager(getActivity()).setSelectedTimeSlot(0);
        Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
        intent.putExtra("DeliveryTypeChanged", 457);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The order must be loaded first: selectedTime, paymentType and refreshSummary all read
        // it.
        order = new OrderManager(getActivity()).findOrder(AppSettings.getSettings(getActivity()).getCurrentOrderId(), null, -1, false, 0);
        selectedTime = new OrderManager(getActivity()).getExpectedDeliveryTime();

        // paymentType is taken from getRestaurantInfo for the order type; "COD" makes the summary
        // cash only.
        paymentType = new OrderManager(getActivity()).getRestaurantInfo(order.getOrderType());
        currencySymbol = AppSettings.getSettings(getActivity()).getCurrencySymbol();
        creditAmount = new OrderManager(getActivity()).getAvailableCredit();
        currencySymbol.indexOf("$");
        refreshSummary();
        showRefundPolicy();
    }

    /**
     * The host activity is expected to implement TipStepListener; if the cast fails the error is
     * printed and listener stays null.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listener = (TipStepListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.include_paymentsummary_new, null);
        return rootView;
    }

    /**
     * Clears unused credit on teardown as well, in case the user leaves without pressing Continue.
     */
    @Override
    public void onDestroy() {
        resetUnusedCredit();
        super.onDestroy();
    }

    /**
     * The service-charge-changed flag is set whether or not the user accepted. On acceptance the
     * new charge is set on the order and saved through setOrderDeliveryCharge with the order id,
     * and the summary is rebuilt either way.
     */
    public void applyServiceCharge(float serviceCharge, boolean yes) {
        new OrderManager(getContext()).setServiceChargeChanged(true);
        if (yes) {
            order.setServiceCharge(serviceCharge);
            new OrderManager(getContext()).setOrderDeliveryCharge(order.getId(), order.getServiceCharge());
        }
        refreshSummary();
    }

    /**
     * Passes the current charge, the message and the minimum to the dialog in a Bundle under fixed
     * keys. The dialog cannot be cancelled by a tap outside and is shown through the child
     * fragment manager with an empty tag.
     */
    public void showServiceChargeDialog(float custServiceCharge, String serviceChargeMsg, float minServiceChargeAmt) {

        ServiceChargeDialog serviceChargeDialog = new ServiceChargeDialog();
        Bundle bundle = new Bundle();
        bundle.putFloat("custServiceCharge", custServiceCharge);
        bundle.putString("serviceChargeMsg", serviceChargeMsg);
        bundle.putFloat("minServiceChargeAmt", minServiceChargeAmt);
        serviceChargeDialog.setArguments(bundle);
        serviceChargeDialog.setCancelable(false);
        serviceChargeDialog.show(getChildFragmentManager(), "");
    }
}
