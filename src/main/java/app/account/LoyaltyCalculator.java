/*
 * Requests the user's loyalty points from the server and turns the replies into LoyaltyInfo, a
 * string array or PointsSummary lists, or shows them in a popup or dialog. Each request starts
 * from BaseService's common parameters plus the person id. firstRecord turns an empty reply into
 * an AppException. showPopup and showAllRestaurantPoints cast the context to Activity, so the
 * class must be built with an Activity for them.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.elvania.and.resto.and.ui.LoyaltyPointPopup;
import com.elvania.and.resto.and.ui.LoyaltyPointsAdapter;

import java.util.ArrayList;
import java.util.Map;

import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.LoyaltyInfo;
import app.model.PointsSummary;
import app.model.ResponseRecord;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * The logged-in user's loyalty points (a1061): what can be redeemed on an order, the summary of
 * the points, and the points at every restaurant.
 */
public class LoyaltyCalculator extends BaseService {

    public LoyaltyCalculator(Context context) {
        super(context);
    }

    /**
     * The redeem options for an order of the subtotal at the current restaurant; null for a guest,
     * who collects no points. points is the balance rounded down to whole redeem steps.
     */
    public LoyaltyInfo calculate(float subTotal) throws AppException {
        // The guest check comes first, so no request is sent when AppUtil.isDeliveryMode is false.
        if (!AppUtil.isDeliveryMode(context)) {
            return null;
        }
        Map<String, String> params = addCommonParams(null);
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        params.put("subTotal", String.valueOf(subTotal));
        // There is no status check: any first record is used, and only an empty reply throws.
        ResponseRecord record = firstRecord(request(params, "a1061", "s2611").getRecords());
        LoyaltyInfo info = new LoyaltyInfo();
        info.setMemberCode(record.get("memberCode"));
        info.setPointBalance(AppUtil.parseInt(record.get("pointBalance")));
        info.setRedeemThreshold(AppUtil.parseInt(record.get("redeemThreshold")));
        info.setRedeemValue(AppUtil.parseFloat(record.get("redeemValue")));
        info.setRewardAmount(AppUtil.parseFloat(record.get("rewardAmount")));
        // A missing reward message becomes "", so callers can show it without a null check.
        info.setRewardMessage(record.get("rewardMessage") == null ? "" : record.get("rewardMessage"));
        info.setDetails(record.get("details"));
        // Integer division rounds the balance down to whole thresholds: a balance of 437 with
        // threshold 100 gives 437 / 100 = 4, times 100 = 400. A threshold of 0 or less gives 0
        // points and avoids dividing by zero.
        info.setPoints(info.getRedeemThreshold() > 0 ? info.getPointBalance() / info.getRedeemThreshold() * info.getRedeemThreshold() : 0);
        return info;
    }

    /**
     * The points at the current restaurant (every restaurant when none is selected): [0] available,
     * [1] expiring within 30 days, [2] how the points work, [3] points for a reward, [4] amount
     * spent per point, [5] the reward's credit amount.
     */
    public String[] getLoyaltyPointSummary() throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        ResponseRecord record = firstRecord(request(params, "a1061", "s2612").getRecords());
        // Values are passed on as the server's strings; any missing key leaves null in its slot.
        return new String[]{record.get("availablePoints"), record.get("expiringPoints"), record.get("infoText"),
                record.get("targetPoints"), record.get("spendPerPoint"), record.get("creditAmount")};
    }

    /**
     * The user's points at each restaurant where there are any. Row layout (s2613): 0 restaurant
     * id, 1 available points, 2 points expiring within 30 days.
     */
    public ArrayList<PointsSummary> getAllRestaurantPoints() throws AppException {
        Map<String, String> params = addCommonParams(null);
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        ApiRecordList records = request(params, "a1061", "s2613").getRecords();
        ArrayList<PointsSummary> summaries = new ArrayList<PointsSummary>();
        if (!records.isEmpty()) {
            // Each value of the first record is one restaurant's "~"-separated row.
            for (String row : records.getRecord(0).values()) {
                String[] cols = row.split("~", -1);
                PointsSummary summary = new PointsSummary();
                summary.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(cols, 0)));
                summary.setAvailablePoints(AppUtil.parseInt(AppUtil.getStringAt(cols, 1)));
                summary.setExpiringPoints(AppUtil.parseInt(AppUtil.getStringAt(cols, 2)));
                summaries.add(summary);
            }
        }
        return summaries;
    }

    /**
     * Shows the loyalty points popup; showAllRestaurants offers the points at every restaurant.
     */
    public void showPopup(boolean showAllRestaurants) {
        // The cast needs the class to have been built with an Activity; any other context throws
        // ClassCastException.
        new LoyaltyPointPopup((Activity) context).show(showAllRestaurants);
    }

    /**
     * Lists the points at every restaurant in a dialog once they are loaded.
     */
    public void showAllRestaurantPoints(boolean showProgress) {
        new AsyncLoader((Activity) context, showProgress) {
            // Written on the background thread and read in onPostExecute.
            ArrayList<PointsSummary> summaries;
            String errorMessage;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A successful request always returns a list, possibly empty, so summaries
                    // stays null only when the request failed.
                    summaries = getAllRestaurantPoints();
                } catch (AppException e) {
                    errorMessage = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Skips the toast and dialog when the loader's activity is closing.
                if (activity.isFinishing()) {
                    return;
                }
                if (summaries == null) {
                    // errorMessage is the message of the AppException from the failed request.
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("Loyalty points at every restaurant")
                            .setAdapter(new LoyaltyPointsAdapter(summaries, activity), null)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Throws instead of returning null, so callers can read the record's keys directly.
     */
    private static ResponseRecord firstRecord(ApiRecordList records) {
        if (records.isEmpty()) {
            throw new AppException("Loyalty points are not available right now.");
        }
        return records.getRecord(0);
    }
}
