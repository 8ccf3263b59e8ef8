/*
 * Tests GiftCardService, GiftCardHistoryService and VoucherService against the stub server for
 * person 101 at restaurant 1. The tests cover reloading a card, reading its history, and buying a
 * card and a voucher with a payment token. They also check the two ways a purchase fails: no
 * token, and an offer with nothing left.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import com.elvania.and.resto.and.ui.VoucherService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.FreshDatabase;
import app.exception.AppException;
import app.model.Order;
import app.service.StubServerRule;
import app.session.AppPrefs;
import lib.shared.core.app.service.GiftCardHistoryService;

/**
 * Gift cards and vouchers after their card payment: loading a card, its history, buying a card
 * and a voucher.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardServiceTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedInAtLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
        new AppSettings(context).saveLogin(101, "ada@example.com", "secret1", "N");
    }

    @Test
    public void aLoadedCardShowsItsNewBalanceAndHistory() {
        GiftCardService service = new GiftCardService(context);
        // Card GC1001 has three recharge deals.
        assertEquals(3, service.getRechargeDeals("GC1001").size());
        // The answer is a status and the new balance joined by "~": loading 25 brings the balance
        // to 63. The code is accepted in lower case.
        assertEquals("Y~63.00", service.rechargeGiftCard(new Order(), "tok_1", "gc1001", 25f, null));

        GiftCardHistoryService.HistoryResult history = new GiftCardHistoryService(context).fetchHistory("GC1001");
        // The history's total is the same 63 that the reload returned.
        assertEquals(63f, history.getTotalAmount(), 0.001f);
        assertEquals(2, history.getGiftCards().size());
        // Two loads are listed; the first has 38 left.
        assertEquals(38f, history.getGiftCards().get(0).getAvailableBalance(), 0.001f);
        assertEquals(1, history.getMeals().size());

        try {
            service.getRechargeDeals("NOPE");
            fail();
        } catch (AppException e) {
            assertEquals("This gift card code is not valid.", e.getMessage());
        }
    }

    @Test
    public void aBoughtCardAndVoucherArePaidAndIssued() {
        Bundle args = new Bundle();
        args.putFloat("gcAmount", 25f);
        args.putFloat("totalAmt", 22.5f);
        args.putString("buyerEmail", "ada@example.com");
        args.putString("toEmailIds", "ben@example.com");
        Bundle bought = new GiftCardService(context).buyGiftCard(new Order(), "tok_2", args);
        // The card's code comes back in the result bundle beside the payment status.
        assertEquals("D", bought.getString("paymentStatus"));
        // The new card's balance is gcAmount 25, not the 22.5 totalAmt that was paid.
        assertEquals(25f, new GiftCardHistoryService(context).fetchHistory(bought.getString("gcCode")).getTotalAmount(), 0.001f);
        // After this purchase, the first offer at restaurant 1 has 39 left.
        assertEquals(39, new GiftCardService(context).getGiftCards(1).get(0).getRemainingQty());

        Bundle voucher = new Bundle();
        voucher.putFloat("totalAmt", 15f);
        voucher.putString("buyerEmail", "ada@example.com");
        assertEquals("D", new VoucherService(context).buyVoucher(new Order(), "tok_3", voucher).getString("paymentStatus"));
        try {
            // Without a token the payment fails, and the purchase is refused with the payment
            // message.
            new GiftCardService(context).buyGiftCard(new Order(), null, args);
            fail();
        } catch (AppException e) {
            assertEquals("The payment did not go through.", e.getMessage());
        }
        // Setting the offer's remaining quantity to "0" in the backend makes the next purchase
        // fail as sold out.
        rule.server.backend().table("giftCardOffers").get(0).put("remainingQty", "0");
        try {
            new GiftCardService(context).buyGiftCard(new Order(), "tok_4", args);
            fail();
        } catch (AppException e) {
            assertEquals("This gift card is sold out.", e.getMessage());
        }
    }
}
