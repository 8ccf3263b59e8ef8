/*
 * Fetches the logged-in user's store credits from the server and groups them by restaurant for the
 * credits screen, which showCredits opens. getCredits builds the request from BaseService's common
 * parameters plus the person id. It splits each returned row into columns and collects CreditItem
 * objects in a map keyed by restaurant id.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.and.ui.Credits4MasterAppActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.CreditItem;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * The logged-in user's store credits at the restaurants (a1062).
 */
public class CreditService extends BaseService {

    public CreditService(Context context) {
        super(context);
    }

    /**
     * Opens the credits screen. With clearTop the screens above an open credits screen are closed.
     */
    public void showCredits(boolean clearTop) {
        Intent intent = new Intent(context, Credits4MasterAppActivity.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Android needs NEW_TASK to start an activity from a context that is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The user's credits by restaurant id (-1: usable anywhere), in the server's order. Row layout
     * (s2621): 0 restaurant id, 1 amount, 2 amount used, 3 credit type, 4 time given, 5 expiry
     * time (0: none), 6 note, 7 credit id.
     */
    public Map<Integer, ArrayList<CreditItem>> getCredits() throws AppException {
        Map<String, String> params = addCommonParams(null);
        // Only the customer id is added, so credits at every restaurant come back.
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        ApiRecordList records = request(params, "a1062", "s2621").getRecords();
        // LinkedHashMap keeps restaurants in the order their first row arrives. Example: rows for
        // restaurants 5, -1 and 5 give keys 5 then -1, with two items under 5.
        Map<Integer, ArrayList<CreditItem>> credits = new LinkedHashMap<Integer, ArrayList<CreditItem>>();
        if (!records.isEmpty()) {
            for (String row : records.getRecord(0).values()) {
                // The limit -1 keeps trailing empty columns, so the note and credit id stay at 6
                // and 7.
                String[] cols = row.split("~", -1);
                CreditItem credit = new CreditItem();
                credit.setAmount(AppUtil.parseFloat(AppUtil.getStringAt(cols, 1)));
                credit.setUsedAmount(AppUtil.parseFloat(AppUtil.getStringAt(cols, 2)));
                credit.setCreditType(AppUtil.getStringAt(cols, 3));
                credit.setTimestamp(AppUtil.parseLong(AppUtil.getStringAt(cols, 4)));
                long expiry = AppUtil.parseLong(AppUtil.getStringAt(cols, 5));
                // An expiry of 0 or less becomes null, meaning no expiry.
                credit.setExpiryDate(expiry > 0 ? expiry : null);
                credit.setNote(AppUtil.getStringAt(cols, 6));
                credit.setCreditId(AppUtil.parseInt(AppUtil.getStringAt(cols, 7)));
                // Parsed last because it is only the grouping key, not a CreditItem field. The
                // first row for a restaurant creates its list.
                int restaurantId = AppUtil.parseInt(AppUtil.getStringAt(cols, 0));
                if (!credits.containsKey(restaurantId)) {
                    credits.put(restaurantId, new ArrayList<CreditItem>());
                }
                credits.get(restaurantId).add(credit);
            }
        }
        // Never null: no rows give an empty map.
        return credits;
    }
}
