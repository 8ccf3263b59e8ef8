/*
 * Sends gift card requests to the server and turns the replies into models or plain values, each
 * call starting from BaseService's common parameters. getGiftCards and getRechargeDeals read.
 * rechargeGiftCard and buyGiftCard write; they expect the card payment to be made already and take
 * its token. Every reply except getGiftCards' passes through statusRecord, which throws an
 * AppException with the server's message unless the first record's status is "Y".
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.Deal;
import app.model.GiftCardItem;
import app.model.Order;
import app.model.RechargeDeal;
import app.model.ResponseRecord;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * Gift cards (a1063): the cards on sale, buying one, and loading more money onto a card. The
 * card payment itself is made before, through the payment form; its token is sent along.
 */
public class GiftCardService extends BaseService {

    public GiftCardService(Context context) {
        super(context);
    }

    /**
     * The gift cards on sale at the restaurant, or at every restaurant for 0. Row layout (s2631):
     * 0 restaurant name, 1 description, 2 value, 3 price to pay, 4 cards left, 5 text of the
     * physical card, 6 note, 7 restaurant id.
     */
    public ArrayList<GiftCardItem> getGiftCards(int restaurantId) throws AppException {
        Map<String, String> params = addCommonParams(null);
        // No user id is sent, so the list is the same for every user.
        params.put("restaurantId", String.valueOf(restaurantId));
        ApiRecordList records = request(params, "a1063", "s2631").getRecords();
        // Empty, never null, when nothing is on sale.
        ArrayList<GiftCardItem> giftCards = new ArrayList<GiftCardItem>();
        if (!records.isEmpty()) {
            for (String row : records.getRecord(0).values()) {
                // The limit -1 keeps trailing empty columns, so the restaurant id at 7 is still
                // read after empty text fields.
                String[] cols = row.split("~", -1);
                GiftCardItem item = new GiftCardItem();
                item.setRestaurantName(AppUtil.getStringAt(cols, 0));
                item.setDescription(AppUtil.getStringAt(cols, 1));
                // Column 2, the card's value, is stored as the price, and column 3, what the buyer
                // pays, as the discounted price.
                item.setPrice(AppUtil.parseFloat(AppUtil.getStringAt(cols, 2)));
                item.setDiscountedPrice(AppUtil.parseFloat(AppUtil.getStringAt(cols, 3)));
                item.setRemainingQty(AppUtil.parseInt(AppUtil.getStringAt(cols, 4)));
                item.setPhysicalCouponText(AppUtil.getStringAt(cols, 5));
                item.setCustomNote(AppUtil.getStringAt(cols, 6));
                item.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(cols, 7)));
                giftCards.add(item);
            }
        }
        return giftCards;
    }

    /**
     * The amounts offered for loading the card; an unknown code is an AppException.
     */
    public ArrayList<RechargeDeal> getRechargeDeals(String giftCardCode) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("gcCode", giftCardCode);
        // statusRecord throws for an unknown code, so deals are built only from an accepted reply.
        ResponseRecord record = statusRecord(request(params, "a1063", "s2632").getRecords());
        ArrayList<RechargeDeal> deals = new ArrayList<RechargeDeal>();
        // Split without a limit, so trailing empty entries are dropped; blank entries in between
        // are skipped. Example: "10~~25~" gives two deals, 10 and 25.
        for (String amount : record.get("amounts").split("~")) {
            if (!AppUtil.isBlank(amount)) {
                RechargeDeal deal = new RechargeDeal();
                deal.setAmount(AppUtil.parseFloat(amount));
                deals.add(deal);
            }
        }
        return deals;
    }

    /**
     * Loads the card gcCode with the deal's amount, or with amount when no deal was chosen, paid
     * by the card payment paymentToken (the card's last digits and type come from the order).
     * Returns "Y~<new balance>".
     */
    public String rechargeGiftCard(Order order, String paymentToken, String gcCode, float amount, Deal deal) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("gcCode", gcCode);
        params.put("token", paymentToken);
        // A chosen deal overrides amount: a deal of 50 with amount 20 loads 50.
        params.put("amount", String.valueOf(deal != null ? deal.getAmount() : amount));
        // The card number and type come from the order the payment form filled; cardType is sent
        // for a load but not for a purchase.
        params.put("cardNumber", order.getCardNumber());
        params.put("cardType", order.getCardType());
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        ResponseRecord record = statusRecord(request(params, "a1063", "s2633").getRecords());
        // A rejected load never reaches here, because statusRecord throws, so the result always
        // starts with "Y~".
        return "Y~" + record.get("balance");
    }

    /**
     * Buys a gift card of args' "gcAmount" for each address in "toEmailIds" (comma separated),
     * paid by paymentToken; the buyer is "buyerEmail" / "buyerMobileNo", the card's restaurant
     * "restaurantId". The result holds "paymentStatus" ("D" done) and the new cards' codes as "gcCode".
     */
    public Bundle buyGiftCard(Order order, String paymentToken, Bundle args) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("token", paymentToken);
        // Bundle.getFloat gives 0 for a missing key, so a missing amount is sent as "0.0".
        params.put("gcAmount", String.valueOf(args.getFloat("gcAmount")));
        params.put("totalAmt", String.valueOf(args.getFloat("totalAmt")));
        params.put("buyerEmail", args.getString("buyerEmail"));
        params.put("buyerMobile", args.getString("buyerMobileNo"));
        params.put("toEmailIds", args.getString("toEmailIds"));
        params.put("cardNumber", order.getCardNumber());
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        // getInt gives 0 when "restaurantId" is absent.
        params.put("restaurantId", String.valueOf(args.getInt("restaurantId")));
        ResponseRecord record = statusRecord(request(params, "a1063", "s2634").getRecords());
        Bundle result = new Bundle();
        // Both values are copied as the server sent them.
        result.putString("paymentStatus", record.get("paymentStatus"));
        result.putString("gcCode", record.get("gcCode"));
        return result;
    }

    /**
     * The first record when its status is "Y"; otherwise the server's reason as an AppException.
     */
    static ResponseRecord statusRecord(ApiRecordList records) {
        // Works like CouponService's private copy; only the fallback message differs.
        ResponseRecord record = records.isEmpty() ? null : records.getRecord(0);
        if (record == null || !"Y".equalsIgnoreCase(record.get("status"))) {
            throw new AppException(record == null || AppUtil.isBlank(record.get("validationMsg"))
                    ? "The gift card service is not available right now." : record.get("validationMsg"));
        }
        return record;
    }
}
