/*
 * Covers recharging the existing gift card GC1001 with a custom amount, listing that card's
 * history by kind, and buying a voucher, all paid by card against the stubbed server. Setup signs
 * in, saves restaurant id 1 and sets Stripe to approve cards. payByCard fills the card form,
 * clears PaymentFormFragment.lastClickTime and presses pay. openCard types GC1001 on a new gift
 * card screen and presses the given button. table reads a server table, and shownMessage reads the
 * message of the latest dialog.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.async.Background;
import app.database.FreshDatabase;
import app.service.StubServerRule;
import com.imenu4u.us.masterapp.R;

/**
 * Ada's gift card GC1001 and vouchers at Luigi's, paid by an approved card.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardPaymentTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtLuigis() {
        server.signIn();
        new AppSettings(app).saveRestaurantId(1);
        Stripe.setApproveCards(true);
    }

    @After
    public void declineAgain() {
        // The approval flag is set through a static call, so it outlives this test and is set back
        // to false after every one.
        Stripe.setApproveCards(false);
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        background.settle();
    }

    private void payByCard(Activity screen) {
        type(screen, R.id.editTxtName, "Ada Park");
        type(screen, R.id.editTxtCardNumber, "4242424242424242");
        type(screen, R.id.editTxtExpiryDate, "12/40");
        type(screen, R.id.editTxtCVC, "123");
        // lastClickTime is static on PaymentFormFragment. Clearing it before the press keeps a
        // value left by an earlier press or test from carrying over.
        PaymentFormFragment.lastClickTime = 0;
        click(screen, R.id.btnPayNow);
    }

    private static String shownMessage() {
        // getLatestDialog returns the most recently shown dialog, so this must be called right
        // after the step whose message is checked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private GiftCardActivity openCard(int button) {
        GiftCardActivity cards = Robolectric.buildActivity(GiftCardActivity.class).setup().get();
        background.settle();
        type(cards, R.id.editTxtGiftCardCode, "GC1001");
        click(cards, button);
        return cards;
    }

    private List<Map<String, String>> table(String name) {
        return server.server.backend().table(name);
    }

    /** J56: a custom amount is asked for, paid by card and loaded on the card. */
    @Test
    public void aCardIsRechargedWithACustomAmount() {
        GiftCardActivity cards = openCard(R.id.btnRechargeGiftCard);
        // The first press has no amount typed and must set an error on the text input layout.
        click(cards, R.id.btnRecharge4CustomAmt);
        assertEquals("Please enter amount to load your card",
                ((TextInputLayout) cards.findViewById(R.id.textinputRechargeLayout)).getError().toString());

        type(cards, R.id.editTextRechargeAmt, "20");
        // With 20 typed, the same button moves on to the payment form.
        click(cards, R.id.btnRecharge4CustomAmt);
        payByCard(cards);

        assertTrue(shownMessage(), shownMessage().startsWith("Gift card loaded successfully with"));
        // The newest row of giftCardTx is the load just made. The amount is stored as a string and
        // compared with a tolerance of 0.001.
        Map<String, String> loaded = table("giftCardTx").get(table("giftCardTx").size() - 1);
        assertEquals("GC1001", loaded.get("code"));
        assertEquals(20f, Float.parseFloat(loaded.get("amount")), 0.001f);
    }

    /** J57: the card's history lists what was added and what was paid with it. */
    @Test
    public void theCardsHistoryIsListedByKind() {
        // The controller is kept so the same screen can be recreated inside the loop below.
        ActivityController<GiftCardActivity> screen = Robolectric.buildActivity(GiftCardActivity.class).setup();
        GiftCardActivity cards = screen.get();
        click(cards, R.id.btnGiftCardHistory);
        assertEquals(app.getString(R.string.screens_enter_gift_card_code),
                ((EditText) cards.findViewById(R.id.editTxtGiftCardCode)).getError().toString());

        // The user goes back before an unknown card's history is refused.
        type(cards, R.id.editTxtGiftCardCode, "NOPE");
        // The pending fragment transaction is run and at once popped, so the user has already gone
        // back when the refusal for the unknown code arrives. The toast is read only after
        // settling.
        cards.findViewById(R.id.btnGiftCardHistory).performClick();
        cards.getSupportFragmentManager().executePendingTransactions();
        cards.getSupportFragmentManager().popBackStackImmediate();
        background.settle();
        assertEquals("This gift card code is not valid.", ShadowToast.getTextOfLatestToast());

        type(cards, R.id.editTxtGiftCardCode, "GC1001");
        click(cards, R.id.btnGiftCardHistory);

        // The loop runs twice. Turn 0 checks the freshly opened history and turn 1 the recreated
        // screen, with a break after the second check. Each time the all tab must list 2 entries
        // and the added tab 1.
        for (int turn = 0; ; turn++) {
            GiftCardHistoryFragment history = (GiftCardHistoryFragment) ((FragmentActivity) cards).getSupportFragmentManager()
                    .findFragmentById(R.id.giftCardContainer);
            assertEquals(2, ((ListView) history.allTab.getView().findViewById(R.id.listViewGiftCardHistory)).getCount());
            assertEquals(1, ((ListView) history.addedTab.getView().findViewById(R.id.listViewGiftCardHistory)).getCount());
            if (turn == 1) break;
            // The screen is turned: the history shows again.
            cards = screen.recreate().get();
            background.settle();
        }
    }

    /** J58: a voucher needs an amount; paid by card, the server issues it to the buyer. */
    @Test
    public void aVoucherIsBoughtForTheBuyer() {
        VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        click(voucher, R.id.btnVoucherContinue);
        // Pressing continue with no amount must put the enter-amount error on the amount field
        // instead of opening payment.
        assertEquals(app.getString(R.string.screens_enter_amount),
                ((EditText) voucher.findViewById(R.id.editTxtVoucherAmount)).getError().toString());

        type(voucher, R.id.editTxtVoucherAmount, "30");
        click(voucher, R.id.btnVoucherContinue);
        payByCard(voucher);

        // The success text is the voucher-bought string formatted with the buyer's email. The
        // server's first vouchers row must carry that same email and an amount of 30.
        assertEquals(app.getString(R.string.screens_voucher_bought, "ada@example.com"), shownMessage());
        assertEquals("ada@example.com", table("vouchers").get(0).get("buyerEmail"));
        assertEquals(30f, Float.parseFloat(table("vouchers").get(0).get("amount")), 0.001f);
    }
}
