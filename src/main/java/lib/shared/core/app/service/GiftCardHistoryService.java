/*
 * Requests the history of one gift card code and turns the single response record into a
 * HistoryResult. The record's status must be "Y", or an AppException is thrown. Its balance
 * becomes the total. Each key starting with "row" holds one tilde-separated row, and each row
 * becomes either a credit for money loaded or a meal paid with the card.
 */
package lib.shared.core.app.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.CreditItem;
import app.model.GiftMeal;
import app.model.ResponseRecord;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * The history of a gift card (a1063/s2635): the money loaded onto it and the meals paid with it.
 */
public class GiftCardHistoryService extends BaseService {

    public GiftCardHistoryService(Context context) {
        super(context);
    }

    /**
     * A card's loads (as credits, with what is left of each), the meals paid with it and its
     * balance.
     */
    public static class HistoryResult {
        /**
         * Filled only by fetchHistory, and callers get these lists themselves, not copies.
         */
        private final List<CreditItem> giftCards = new ArrayList<CreditItem>();
        private final List<GiftMeal> meals = new ArrayList<GiftMeal>();
        private float totalAmount;

        public List<CreditItem> getGiftCards() {
            return giftCards;
        }

        public List<GiftMeal> getMeals() {
            return meals;
        }

        public float getTotalAmount() {
            return totalAmount;
        }
    }

    /**
     * Row layout: 0 kind ("A" money loaded, "P" meal paid), 1 amount, 2 amount of the load used
     * since, 3 time, 4 note, 5 id of the load. An unknown code is an AppException.
     */
    public HistoryResult fetchHistory(String gcCode) throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("gcCode", gcCode);
        ApiRecordList records = request(params, "a1063", "s2635").getRecords();
        // An empty record list is treated like a refused status.
        ResponseRecord record = records.isEmpty() ? null : records.getRecord(0);
        if (record == null || !"Y".equalsIgnoreCase(record.get("status"))) {
            // The server's validationMsg is used as the exception message when it is present;
            // otherwise a fixed text is used.
            throw new AppException(record == null || AppUtil.isBlank(record.get("validationMsg"))
                    ? "The gift card history is not available right now." : record.get("validationMsg"));
        }
        HistoryResult result = new HistoryResult();
        result.totalAmount = AppUtil.parseFloat(record.get("balance"));
        // Rows are taken in the record's iteration order and are not sorted by time here.
        for (Map.Entry<String, String> entry : record.entrySet()) {
            if (!entry.getKey().startsWith("row")) {
                continue;
            }
            // A limit of -1 keeps trailing empty fields. For example, "P~9~~0~" gives five
            // columns, including an empty note, instead of being cut short.
            String[] cols = entry.getValue().split("~", -1);
            long time = AppUtil.parseLong(AppUtil.getStringAt(cols, 3));
            // Any kind other than "A", not only "P", is taken as a meal, and of a meal row only
            // the time is kept.
            if ("A".equals(cols[0])) {
                CreditItem credit = new CreditItem();
                // "GC" marks the credit as a gift card load.
                credit.setCreditType("GC");
                credit.setAmount(AppUtil.parseFloat(AppUtil.getStringAt(cols, 1)));
                // Column 2 is how much of this load has been spent since, kept beside the loaded
                // amount.
                credit.setUsedAmount(AppUtil.parseFloat(AppUtil.getStringAt(cols, 2)));
                credit.setTimestamp(time);
                credit.setNote(AppUtil.getStringAt(cols, 4));
                credit.setCreditId(AppUtil.parseInt(AppUtil.getStringAt(cols, 5)));
                result.giftCards.add(credit);
            } else {
                GiftMeal meal = new GiftMeal();
                meal.setTimestamp(time);
                result.meals.add(meal);
            }
        }
        return result;
    }
}
