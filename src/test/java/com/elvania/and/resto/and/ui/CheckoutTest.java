/*
 * Takes one prepared cart through FinalizeOrderActivity's steps, choosing a tip, a coupon, loyalty
 * points, credit, details or a payment, then checks the screen texts, the local order and the stub
 * server's tables. The setup signs in with CartTest's helpers, stores the profile, saves the Carry
 * out filter, picks the first restaurant, adds pizza and pasta, then opens checkout with a slot
 * one day ahead. All AsyncTasks wait on a paused executor, so server work only happens inside
 * idle(). Steps are reached by clicking step-bar labels and buttons, and confirmations are
 * accepted with yes(). Stripe and GooglePayPaymentMethodLauncher have static approval switches; a
 * test that turns one on turns it off again in finally, so the other tests see the default.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.account.OrderManager;
import app.account.RestaurantOrders;
import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.Order;
import app.model.OrderItem;
import app.model.UserProfile;
import app.service.StubServerRule;
import com.stripe.android.Stripe;
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher;
import com.imenu4u.us.masterapp.R;

/**
 * The customer takes the cart through the checkout steps: time, tip, coupon, details, summary
 * and payment, and the server keeps the order with its total and type.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Installed in the setup before any screen is built, so every task those screens start waits
     * here until runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The checkout screen built in the setup; the helpers below click and read through it.
     */
    FinalizeOrderActivity activity;

    @Before
    public void aTakeAwayCartAtLuigis() throws Exception {
        CartTest.signedInAtLuigis();
        UserProfile user = new UserProfile();
        user.setPersonId(101);
        user.setName("Ada Park");
        user.setEmail("ada@example.com");
        user.setPhone("5551234567");
        DatabaseProvider.getContainer(CartTest.app).getUserDao().saveUser(user);
        // Luigi's is chosen in the list with the Carry out filter, which gives the order its type.
        AppSettings.getInstance(CartTest.app).saveFilters(Collections.singleton("T"), null);
        // Must come before building the restaurant list, or that list's tasks would run on the
        // default executor instead.
        ShadowPausedAsyncTask.overrideExecutor(background);
        RestaurantSelectionActivity list = Robolectric.buildActivity(RestaurantSelectionActivity.class).setup().get();
        idle();
        shadowOf((ListView) list.findViewById(R.id.listViewRestaurants)).performItemClick(0);
        idle();
        CartTest.pizzaAndPasta();
        activity = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
        idle();
        // What the time step keeps for a slot tomorrow.
        long slot = System.currentTimeMillis() + 24 * 3600_000L;
        new OrderManager(activity).saveOrderTimes(slot, System.currentTimeMillis(), "N", false);
        new OrderManager(activity).setSelectedTimeSlot(slot);
        // The slot is saved on the order and then given to the activity, the same way the time
        // step stores it.
        activity.onTimeSlotChosen(slot);
        idle();
    }

    /**
     * Two rounds are needed because background results post to the main thread, and handling them
     * can start more background work that a single round would leave waiting.
     */
    private void idle() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Always reads the order whose id is currently stored in settings, so it reflects whatever the
     * last step saved.
     */
    private Order order() {
        return new OrderManager(activity).findOrder(AppSettings.getInstance(activity).getOrderId(), null, -1, false, 0);
    }

    @Test
    public void tipAndCouponMakeTheSummaryAndTheOrderIsPaidAtTheRestaurant() {
        // 10% of the 28.00 subtotal, not of the 30.24 total with tax.
        assertEquals("10% ($2.80)", text(R.id.radioBtn10));
        click(R.id.radioBtn10);
        // The step bar's coupon step submits the tip as Continue does.
        click(R.id.txtViewAddBenefit);
        assertEquals(2.8f, order().getTipAmount(), 0.001f);

        ((EditText) activity.findViewById(R.id.editTxtCouponCode)).setText("WELCOME5");
        click(R.id.btnContinueOnCoupon);
        click(R.id.btnContinueOnCoupon);
        assertEquals(5f, order().getDiscountAmount(), 0.001f);

        click(R.id.txtViewSummary);
        assertEquals("$28.00", text(R.id.txtViewOrderTotalAmount));
        assertEquals("$2.80", text(R.id.txtViewTipAmt));
        assertEquals("-$5.00", text(R.id.txtViewOrderDiscountAmount));
        // 28.00 + 2.24 tax + 2.80 tip - 5.00
        assertEquals("$28.04", text(R.id.txtViewTotalBillAmount));

        click(R.id.btnPaymentContinue);
        click(R.id.btnPayAtRestaurant);
        yes();

        // The last row of the table is the order placed just above.
        List<Map<String, String>> orders = rule.server.backend().table("orders");
        Map<String, String> placed = orders.get(orders.size() - 1);
        assertEquals("28.04", placed.get("totalAmount"));
        // "T" comes from the Carry out filter saved in the setup.
        assertEquals("T", placed.get("orderType"));
        assertEquals("2.8", placed.get("tipAmount"));
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPlacedActivity.class.getName(), done.getComponent().getClassName());
        // The confirmation screen is built from the intent checkout started, and it shows the id
        // the server gave the order.
        TextView id = Robolectric.buildActivity(OrderPlacedActivity.class, done).setup().get().findViewById(R.id.txtViewOrderId);
        assertEquals("Your order id is " + placed.get("displayOrderId"), id.getText().toString());
        StringBuilder banners = new StringBuilder();
        // Each title is wrapped in pipes so that contains only matches a whole title; for example,
        // "Order Id 12" would not match inside "Order Id 123".
        for (OrderItem banner : new RestaurantOrders(activity).getOrderBanners(1, System.currentTimeMillis())) {
            banners.append('|').append(banner.getTitle()).append('|');
        }
        assertTrue(banners.toString(), banners.toString().contains("|Order Id " + placed.get("displayOrderId") + "|"));
    }

    @Test
    public void loyaltyPointsChosenAtCheckoutLowerTheTotal() {
        click(R.id.btnContinueOnTip);
        idle(); // the loyalty rows load after the offers
        // loyaltyViewMap is keyed by the offer rows; only the row that starts with "Get $5.00" is
        // ticked.
        for (CheckedTextView row : ((BenefitsFragment) activity.currentFragment).loyaltyViewMap.keySet()) {
            if (row.getText().toString().startsWith("Get $5.00")) {
                row.performClick();
            }
        }
        click(R.id.btnContinueOnCoupon);
        click(R.id.txtViewSummary);
        // 28.00 + 2.24 tax - 5.00 for 100 of Ada's 240 points
        assertEquals("$25.24", text(R.id.txtViewTotalBillAmount));
        click(R.id.btnPaymentContinue);
        click(R.id.btnPayAtRestaurant);
        yes();
        List<Map<String, String>> orders = rule.server.backend().table("orders");
        // The server stores the points as a string, so 100 is compared as text.
        assertEquals("100", orders.get(orders.size() - 1).get("loyaltyPointConsumed"));
    }

    @Test
    public void theSummaryShowsTheTypeAndItsIconChangesIt() {
        click(R.id.txtViewSummary);
        assertEquals("Order type : Carry out", text(R.id.txtViewLblOrderType));
        click(R.id.imgviewChangeOrderType);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("D", order().getOrderType());

        // Once the cart's last line is removed, the next item starts an order of the list's type again.
        ReviewOrderActivity cart = Robolectric.buildActivity(ReviewOrderActivity.class).setup().get();
        // Index 0 is removed twice because the list shifts after each removal, which takes out
        // both cart lines.
        cart.removeItem(cart.items.get(0));
        cart.removeItem(cart.items.get(0));
        CartTest.add(CartTest.openItem(502, null, 14.5f));
        // The new order takes "T" from the saved filter and not the "D" the old order had.
        assertEquals("T", order().getOrderType());
        assertEquals("T", AppSettings.getInstance(activity).getOrderType());
    }

    private void fillCard(String number) {
        ((EditText) activity.findViewById(R.id.editTxtName)).setText("Ada Park");
        ((EditText) activity.findViewById(R.id.editTxtCardNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.editTxtExpiryDate)).setText("12/40");
        ((EditText) activity.findViewById(R.id.editTxtCVC)).setText("123");
        ((EditText) activity.findViewById(R.id.editTxtZipcode)).setText("62701");
        // Reset before every press, so a press made soon after an earlier one in the same test is
        // not compared with that earlier press's time.
        PaymentFormFragment.lastClickTime = 0;
        click(R.id.btnPayNow);
    }

    /** The latest alert the screens showed (progress dialogs aside). */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards; if no AlertDialog was ever shown, the index
        // falls below zero and get throws, which fails the test.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
    }

    private String latestMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    private void yes() {
        // Idling after the click lets the confirmed action's background work and replies finish.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theCardIsCheckedDeclinedAndThenPaysTheOrder() {
        // A second carbonara is more food than Luigi's takes payment for at the restaurant.
        CartTest.add(CartTest.openItem(502, null, 14.5f));
        click(R.id.txtViewPayment);
        click(R.id.btnPayAtRestaurant);
        assertEquals("Orders above $35.00 per order must be paid by card. Would you like to pay by card?", latestMessage());
        click(R.id.radioCrediCard);
        // Thirteen digits are rejected by the form before any payment call is made.
        fillCard("4242424242424");
        assertEquals("The card number that you entered is invalid", latestMessage());

        fillCard("4242424242424242");
        yes();
        // Approval is off by default, so the stub payment declines a well-formed card.
        assertEquals(Stripe.DECLINED_MESSAGE, latestMessage());

        Stripe.setApproveCards(true);
        try {
            fillCard("4242424242424242");
            yes();
        } finally {
            Stripe.setApproveCards(false);
        }
        // The placed order is read with id 0, and both its status and its card payment mode are
        // checked.
        Order placed = new OrderManager(activity).findOrder(0, null, -1, false, 0);
        assertEquals("OP", placed.getOrderStatus());
        assertEquals("D", placed.getPaymentMode());
        List<Map<String, String>> orders = rule.server.backend().table("orders");
        assertEquals("succeeded", orders.get(orders.size() - 1).get("paymentStatus"));
    }

    @Test
    public void googlePayPaysTheOrder() {
        // CASH5 promises 5% of the $28.00 food total back, and the server credits just that.
        click(R.id.btnContinueOnTip);
        ((EditText) activity.findViewById(R.id.editTxtCouponCode)).setText("CASH5");
        click(R.id.btnContinueOnCoupon);
        click(R.id.btnContinueOnCoupon);
        click(R.id.txtViewSummary);
        // 5% of 28.00 = 1.40, shown in the message as "$1.4".
        assertEquals("Your Cashback of $1.4 added in your credit balance", text(R.id.txtViewCashbackMsg));
        // Luigi's takes Google Pay in production mode, as the server's payment settings say.
        click(R.id.txtViewPayment);
        click(R.id.radioAndroidPay);
        // Choosing Google Pay starts its screen for a result; that intent is what payByGoogle
        // opens.
        Intent wallet = shadowOf(activity).getNextStartedActivityForResult().intent;
        GooglePayPaymentMethodLauncher.setApprovePayments(true);
        try {
            // $30.24, in cents
            assertEquals(3024, payByGoogle(wallet));
            Intent result = shadowOf(pay).getResultIntent();
            ((PaymentFormFragment) activity.currentFragment).onActivityResult(1014, Activity.RESULT_OK, result);
        } finally {
            GooglePayPaymentMethodLauncher.setApprovePayments(false);
        }
        yes();

        Order placed = new OrderManager(activity).findOrder(0, null, -1, false, 0);
        assertEquals("OP", placed.getOrderStatus());
        List<Map<String, String>> orders = rule.server.backend().table("orders");
        assertEquals("succeeded", orders.get(orders.size() - 1).get("paymentStatus"));
        List<Map<String, String>> credits = rule.server.backend().table("credits");
        // The server credits 1.40 and stores it with two decimals.
        assertEquals("1.40", credits.get(credits.size() - 1).get("amount"));
        // A voucher asks for its own amount.
        assertEquals(3000, payByGoogle(new Intent(activity, PaymentByAndroidPayActivity.class)
                .putExtra("paymentType", 1).putExtra("buyVoucherAmount", 30f)));
    }

    /**
     * Holds the last Google Pay screen opened, so the test can read its result after payByGoogle
     * returns.
     */
    private PaymentByAndroidPayActivity pay;

    /** Opens the Google Pay screen and taps its button; returns the amount asked for, in cents. */
    private int payByGoogle(Intent wallet) {
        pay = Robolectric.buildActivity(PaymentByAndroidPayActivity.class, wallet).setup().get();
        idle();
        final GooglePayPaymentMethodLauncher launcher = pay.googlePayLauncher;
        final int[] cents = {0};
        // The wrapper records the amount handed to present and then calls the original launcher,
        // so the stubbed approval still takes place; the one-element array lets the anonymous
        // class write to it.
        pay.googlePayLauncher = new GooglePayPaymentMethodLauncher(pay, null, ready -> { }, result -> { }) {
            @Override
            public void present(String currencyCode, int amount) {
                cents[0] = amount;
                launcher.present(currencyCode, amount);
            }
        };
        pay.findViewById(R.id.google_pay_button).performClick();
        idle();
        return cents[0];
    }

    /** Ada's credits on the payment step: 7.50 left of Luigi's, then 5.00 usable anywhere. */
    private float applyCredit(int row) {
        click(R.id.txtViewPayment);
        click(R.id.radioGiftCard);
        // The credit dialog is found by its fragment tag; the idle that follows lets its credit
        // list load.
        UseCreditDialog credit = (UseCreditDialog) activity.getSupportFragmentManager().findFragmentByTag("Use Credit");
        idle();
        // Ticking it, as its row does.
        float applied = credit.computeApplied(credit.credits.get(row), true);
        credit.credits.get(row).setSelected(true);
        yes();
        return applied;
    }

    @Test
    public void storedCreditLowersWhatIsPaid() {
        // Row 1 is the 5.00 credit that can be used anywhere, and all 5.00 of it is applied.
        assertEquals(5f, applyCredit(1), 0.001f);
        click(R.id.btnPayAtRestaurant);
        yes();
        List<Map<String, String>> orders = rule.server.backend().table("orders");
        // 30.24 - 5.00 = 25.24.
        assertEquals("25.24", orders.get(orders.size() - 1).get("totalAmount"));
        // The server takes it from the credit Ada picked.
        List<Map<String, String>> credits = rule.server.backend().table("credits");
        // The restaurant's credit keeps only the 2.50 it had already used; the 5.00 comes from the
        // credit that was picked.
        assertEquals("2.50", credits.get(0).get("usedAmount"));
        assertEquals("5.00", credits.get(1).get("usedAmount"));
    }

    @Test
    public void leavingCheckoutTakesTheCreditOff() {
        // The order's 28.00 takes Luigi's 7.50 whole.
        assertEquals(7.5f, applyCredit(0), 0.001f);
        click(R.id.txtViewSummary);
        // Unticked and ticked again, the credit is used again.
        activity.findViewById(R.id.checkboxUseCredit).performClick();
        activity.findViewById(R.id.checkboxUseCredit).performClick();
        assertEquals("-$7.50", text(R.id.txtViewCreditAmtApplied));
        // 30.24 - 7.50 = 22.74.
        assertEquals("$22.74", text(R.id.txtViewTotalBillAmount));
        // Going back asks for confirmation; after yes, the credit is removed and the total returns
        // to 30.24.
        activity.onBackPressed();
        idle();
        yes();
        assertEquals(0f, order().getCreditApplied(), 0.001f);
        assertEquals(30.24f, order().getTotalAmount(), 0.001f);
    }

    @Test
    public void aGiftedMealGoesOnToTheCardStep() {
        // Sets the gift flag on the order before the details step, so that step goes on to the
        // friend's details.
        new OrderManager(activity).setGiftAMeal("Y");
        click(R.id.txtViewAddDetails);
        click(R.id.btnDetailsContinue);
        ((EditText) activity.findViewById(R.id.editTxtFriendEmail)).setText("friend@example.com");
        ((EditText) activity.findViewById(R.id.editTxtFriendMobile)).setText("5557654321");
        click(R.id.btnGiftMealContinue);
        assertEquals("friend@example.com", new OrderManager(activity).getFriendEmail());
        // A gifted meal is paid by card: the summary goes on to the card step with the order's total.
        assertEquals("$30.24", text(R.id.txtViewTotalBillAmount));
        click(R.id.btnPaymentContinue);
        assertEquals(PaymentFormFragment.class, activity.currentFragment.getClass());
        // Paying at the restaurant only asks to pay the gift by card.
        click(R.id.btnPayAtRestaurant);
        assertEquals(activity.getString(R.string.lblGiftAMealForce), latestMessage());
        // The only response is the message asking for card payment; no confirmation dialog
        // fragment was added.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("iMenu4u Dialog"));
    }

    @Test
    public void anExpiredSlotIsRefused() {
        click(R.id.txtViewSelectTime);
        TimeSelectorFragment time = (TimeSelectorFragment) activity.currentFragment;
        // The date is two days ago and the time one hour ago, so the slot is already in the past.
        time.selectedDate = new Date(System.currentTimeMillis() - 2 * 24 * 3600_000L);
        time.selectedTime = System.currentTimeMillis() - 3600_000L;
        click(R.id.btnTimeContinue);
        assertEquals("Selected time slot is expired .Please select another time slot .", latestMessage());
    }

    @Test
    public void aTipAboveTheRestaurantsMaximumIsRefused() {
        EditText custom = activity.findViewById(R.id.editTxtTip);
        // A touch is sent first, as a tap on the field would be, before the custom amount is typed
        // in.
        custom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        custom.setText("25");
        click(R.id.btnContinueOnTip);
        // 25 is above the 20.00 maximum, so the tip is refused.
        assertEquals("Maximum tip amount is $20.00. Please enter/select valid tip amount!", latestMessage());
        assertEquals(0f, order().getTipAmount(), 0.001f);
        assertTrue(activity.currentFragment instanceof TipFragment);
    }

    @Test
    public void roamingLeavesOnlyCashAtTheSummary() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // setRoaming is not public on NetworkInfo, so it is called through reflection on the
        // active network.
        ReflectionHelpers.callInstanceMethod(network, "setRoaming", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        click(R.id.txtViewSummary);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPayByCredit).getVisibility());
    }

    @Test
    public void leavingWhileACodeIsCheckedKeepsTheApp() {
        click(R.id.btnContinueOnTip);
        ((EditText) activity.findViewById(R.id.editTxtCouponCode)).setText("WELCOME5");
        // The coupon check now waits on the paused executor, and the step is changed before that
        // check runs.
        activity.findViewById(R.id.btnContinueOnCoupon).performClick();
        activity.findViewById(R.id.txtViewSelectTime).performClick();
        // the step is left before the server answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        // The late answer does not take the screen away from the time step.
        assertTrue(activity.currentFragment instanceof TimeSelectorFragment);
    }
}
