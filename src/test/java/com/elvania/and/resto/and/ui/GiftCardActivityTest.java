/*
 * Follows a gift card purchase that starts with restaurant id 0 saved, as the drawer leaves it.
 * The first listed card's buy button opens a payment form that must read "Pay $22.50".
 * BuyGiftCardTask is then run directly with a token instead of filling the card form. The newest
 * row of the server's giftCards table must carry restaurant id 1. Typing that row's code and
 * pressing recharge must list at least one recharge amount.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.account.AppSettings;
import app.async.Background;
import app.database.DatabaseProvider;
import app.database.FreshDatabase;
import app.model.UserProfile;
import app.service.StubServerRule;
import app.session.AppPrefs;

/**
 * J55: a gift card bought from the drawer's gift card screen belongs to the restaurant it was
 * offered for, so it can be recharged.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardActivityTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public Background background = new Background();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCardBoughtFromTheDrawerCanBeRecharged() {
        // The user is written straight to the local database with person id 101. The screen
        // therefore finds a saved user without any server sign-in in this test.
        AppPrefs.initialize(app);
        UserProfile user = new UserProfile();
        user.setPersonId(101);
        user.setName("Ada Park");
        user.setEmail("ada@example.com");
        DatabaseProvider.getContainer(app).getUserDao().saveUser(user);
        // The drawer resets the selected restaurant before it opens the gift cards.
        new AppSettings(app).saveRestaurantId(0);
        Intent intent = new Intent(app, GiftCardActivity.class).putExtra("isFromRestaurantSelection", true);
        GiftCardActivity activity = Robolectric.buildActivity(GiftCardActivity.class, intent).setup().get();
        background.settle();

        RecyclerView cards = activity.findViewById(R.id.rvGiftCards);
        // The list is measured and laid out at 480 by 800 so the holder at position 0 exists
        // before its buy button is clicked.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnBuyGiftCard).performClick();
        background.settle();
        // No restaurant is selected: the amount takes the app's own currency symbol.
        assertEquals("Pay $22.50", ((TextView) activity.findViewById(R.id.btnPayNow)).getText().toString());
        PaymentFormFragment payment = (PaymentFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.giftCardContainer);
        // BuyGiftCardTask is an inner class of PaymentFormFragment, so it is created through the
        // fragment found in giftCardContainer. Running it skips the card fields entirely.
        payment.new BuyGiftCardTask(activity, "tok_standin_1").execute();
        background.settle();

        List<Map<String, String>> issued = server.server.backend().table("giftCards");
        // The last row is taken as the card just bought, even if the table already held earlier
        // cards.
        Map<String, String> bought = issued.get(issued.size() - 1);
        assertEquals("1", bought.get("restaurantId"));
        ((EditText) activity.findViewById(R.id.editTxtGiftCardCode)).setText(bought.get("code"));
        activity.findViewById(R.id.btnRechargeGiftCard).performClick();
        background.settle();
        ListView amounts = activity.findViewById(R.id.listViewRechargeDeals);
        // Only a count above zero is checked, not particular amounts.
        assertTrue(amounts.getCount() > 0);
    }
}
