/*
 * Fetches, submits, syncs and updates customer feedback through BaseService.request, caches
 * results in FeedbackDao, and posts a feedback-reply notification. List responses carry every row
 * in the first record as "~"-separated strings next to a "status" entry, which the loops skip;
 * parseFeedback turns each row into a Feedback stamped with the current restaurant id.
 * fetchFeedbacks and syncFeedbacks send the latest locally stored lastModifiedTime with the
 * request. syncFeedbacks updates each row and inserts it when nothing was updated, while
 * updateFeedback only updates.
 */
package app.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.service.BaseService;
import app.core.text.format.StringUtils;
import app.database.DatabaseProvider;
import app.database.table.FeedbackDao;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.model.Feedback;
import app.model.ResponseRecord;
import app.session.AppPrefs;
import app.util.AppUtil;
import app.util.DateUtils;

import com.elvania.and.resto.and.ui.FeedbackActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FeedbackService extends BaseService{

    public FeedbackService(Context context) {
        super(context);
    }

    /**
     * In always-enabled restaurant mode with no current order (order id 0 or below), a tap opens
     * SplashActivity carrying notification id 1006 and the restaurant id; otherwise it opens
     * FeedbackActivity directly. NEW_TASK|CLEAR_TASK starts a fresh task. A blank userName becomes
     * a default line, and the title is passed only in restaurant mode.
     */
    public void showFeedbackNotification(Context context, int restrntId, String title, String text, String userName){
        Intent intent = null;
        boolean isRestrntMode = AppUtil.isAlwaysEnabled();
        if(isRestrntMode && AppPrefs.AppSettings.getSettings(context).getOrderId() <= 0){
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("launch4Notification", true);
            intent.putExtra("notificationId", 1006);
            intent.putExtra("restaurantId", restrntId);
        }else {
            intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("isFromNotification", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if(AppUtil.isBlank(userName)){
            userName = "You got feedback reply.";
        }

        // The notification id is the request code, so this notification keeps its own
        // PendingIntent. FLAG_IMMUTABLE is required on current Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1006, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AppUtil.showNotification(context, pendingIntent, userName, false, 1006, true,
                null,isRestrntMode ? title : null,  text);

    }

    /**
     * Reads 15 positional fields, 0 to 14. restaurantId is never taken from the row but from the
     * current settings, so rows are filed under the active restaurant.
     */
    public Feedback parseFeedback(String[] strVals){
        Feedback feedback = new Feedback();
        feedback.setFeedbackId(StringUtils.getInt(strVals, 0));
        feedback.setFullName(StringUtils.getString(strVals, 1));
        feedback.setContactNo(StringUtils.getString(strVals, 2));
        feedback.setEmailId(StringUtils.getString(strVals, 3));
        feedback.setFeedbackType(StringUtils.getString(strVals, 4));
        feedback.setFeedback(StringUtils.getString(strVals, 5));
        feedback.setCreatedTime(StringUtils.parseLong(strVals, 6));
        feedback.setLastModifiedTime(StringUtils.parseLong(strVals, 7));
        feedback.setPersonId(StringUtils.getInt(strVals, 8));
        feedback.setRating(StringUtils.getString(strVals, 9));
        feedback.setReply(StringUtils.getString(strVals, 10));
        feedback.setReplyDate(StringUtils.getString(strVals, 11));
        feedback.setLinkId(StringUtils.getInt(strVals, 12));
        feedback.setFacilityId(StringUtils.getInt(strVals, 13));
        feedback.setOrganizationId(StringUtils.getInt(strVals, 14));
        feedback.setRestaurantId(AppPrefs.AppSettings.getSettings(context).getRestaurantId());

        return feedback;
    }

    /**
     * Returns the first record's key/value map, or null when the response has no records.
     */
    public HashMap<String, String> fetchFacility(int orgId, int fclId, int restrntId) {
        Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
        inParams.put("organizationId", String.valueOf(orgId));
        inParams.put("facilityId", String.valueOf(fclId));
        inParams.put("restaurantId", String.valueOf(restrntId));

        ApiResponse apiRespo = request(inParams, "a1052", "s2387");
        ApiRecordList rSet = apiRespo.getRecords();
        HashMap<String, String> record = null;
        if(apiRespo != null && apiRespo.getRecords() != null && apiRespo.getRecords().size() > 0){
            record = apiRespo.getRecords().getRecord(0);
        }

        return record;
    }

    /**
     * Requests one page (pageNo) with a fixed page size of 20. ratingNos goes through
     * String.valueOf, so null is sent as "null". In delivery mode the current user's person id is
     * added as commonUserId. Rows are returned only and are not stored locally.
     */
    public ArrayList<Feedback> fetchFeedbacks(int orgId, int fclId, int restrntId, int pageNo,
                                              String ratingNos, int personId, String myReviewsOnly){

        Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
        inParams.put("organizationId", String.valueOf(orgId));
        inParams.put("facilityId", String.valueOf(fclId));
        inParams.put("restaurantId", String.valueOf(restrntId));
        inParams.put("personId", String.valueOf(personId));

        FeedbackDao dao = DatabaseProvider.getContainer(context).getFeedbackDao();
        long lastModifiedTime = dao.getLastModifiedTime(restrntId);

        inParams.put("lastModifiedTime", String.valueOf(lastModifiedTime));
        inParams.put("pageNo", String.valueOf(pageNo));
        inParams.put("pageSize", String.valueOf(20));
        inParams.put("ratingNo", String.valueOf(ratingNos));
        inParams.put("showMyReviews", myReviewsOnly);
        if(AppUtil.isDeliveryMode(context)){
            UserAccountService accountService = new UserAccountService(context);
            inParams.put("commonUserId", String.valueOf(accountService.getCurrentUser().getPersonId()));
        }

        ApiResponse apiRespo = request(inParams, "a1052", "s2388");
        ApiRecordList rSet = apiRespo.getRecords();

        ArrayList<Feedback> rows = new ArrayList<Feedback>();
        if(!rSet.isEmpty()){
            HashMap<String, String> record = rSet.getRecord(0);
            Set<String> pkSet = record.keySet();
            Iterator<String> pkIter = pkSet.iterator();
            while(pkIter.hasNext()){
                String pk = pkIter.next();
                String recordStr = record.get(pk);
                // The status entry sits alongside the rows in the same map and is not a feedback
                // row.
                if("status".equalsIgnoreCase(pk))continue;

                Feedback feedback = parseFeedback(recordStr.split("~"));
                rows.add(feedback);
            }
        }

        return rows;
    }

    /**
     * createdTime comes from DateUtils.getCurrentDate and is set on the feedback before the call,
     * so the object carries it even when the call fails. On a "Y" status the server feedbackId is
     * assigned and the row is inserted locally.
     */
    public boolean submitFeedback(Feedback feedback){
        Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
        inParams.put("fullName", feedback.getFullName());
        inParams.put("contactNo", feedback.getContactNo());
        inParams.put("emailId", feedback.getEmailId());
        inParams.put("feedbackType", feedback.getFeedbackType());
        inParams.put("feedback", feedback.getFeedback());
        inParams.put("personId", String.valueOf(feedback.getPersonId()));
        inParams.put("restaurantId", String.valueOf(feedback.getRestaurantId()));
        inParams.put("linkId", String.valueOf(feedback.getLinkId()));
        inParams.put("rating", feedback.getRating());

        long createdTime = DateUtils.getCurrentDate(context).getTime();
        inParams.put("createdTime", String.valueOf(createdTime));
        feedback.setCreatedTime(createdTime);

        ApiResponse apiResponse = request(inParams, "a1052", "s2084");
        ResponseRecord resp = null;
        boolean isSuccess = false;
        if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0){
            resp = apiResponse.getRecords().get(0);
            if("Y".equalsIgnoreCase(resp.get("status"))){
                isSuccess = true;
                int feedbackId = AppUtil.parseInt(resp.get("feedbackId"));
                feedback.setFeedbackId(feedbackId);
                DatabaseProvider.getContainer(context).getFeedbackDao().insertFeedback(feedback);
            }
        }

        return isSuccess;
    }

    /**
     * Returns the first record's status; the rows in that record are still stored even when the
     * status is not "Y". An empty response returns false and changes nothing.
     */
    public boolean syncFeedbacks() {
        Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
        int restaurantId = AppPrefs.AppSettings.getSettings(context).getRestaurantId();
        inParams.put("restaurantId", String.valueOf(restaurantId));
        inParams.put("personId", String.valueOf(AppPrefs.AppSettings.getProfile(context).getPersonId()));

        FeedbackDao feedbackDao = DatabaseProvider.getContainer(context).getFeedbackDao();
        long lastModifiedTime = feedbackDao.getLastModifiedTime(restaurantId);
        inParams.put("lastModifiedTime", String.valueOf(lastModifiedTime));

        ApiResponse apiRespo = request(inParams, "a1052", "s2085");
        ApiRecordList rSet = apiRespo.getRecords();
        boolean isSuccess = false;
        if(!rSet.isEmpty()){
            HashMap<String, String> record = rSet.getRecord(0);
            Set<String> pkSet = record.keySet();
            Iterator<String> pkIter = pkSet.iterator();
            isSuccess = "Y".equalsIgnoreCase(record.get("status"));
            while(pkIter.hasNext()){
                String pk = pkIter.next();
                String recordStr = record.get(pk);
                if("status".equalsIgnoreCase(pk)){
                    continue;
                }

                Feedback feedback = parseFeedback(recordStr.split("~"));

                // A result of 0 or fewer updated rows means the feedback is not cached yet, so it
                // is inserted.
                int rowsUpdated = feedbackDao.updateFeedback(feedback);
                if(rowsUpdated <= 0){
                    feedbackDao.insertFeedback(feedback);
                }
            }
        }

        return isSuccess;
    }

    /**
     * The reply is sent in the "feedback" field together with the rating. Rows returned by the
     * server update the local copies, but rows not already cached are not inserted.
     */
    public boolean updateFeedback(int feedbackId, String reply, int rating) {
       Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
        inParams.put("feedbackId", String.valueOf(feedbackId));
        inParams.put("feedback", reply);
        inParams.put("rating", String.valueOf(rating));

        ApiResponse apiRespo = request(inParams, "a1052", "s2391");
        ApiRecordList rSet = apiRespo.getRecords();
        boolean isSuccess = false;
        if(!rSet.isEmpty()){
            HashMap<String, String> record = rSet.getRecord(0);
            Set<String> pkSet = record.keySet();
            Iterator<String> pkIter = pkSet.iterator();
            isSuccess = "Y".equalsIgnoreCase(record.get("status"));
            while(pkIter.hasNext()){
                String pk = pkIter.next();
                String recordStr = record.get(pk);
                if("status".equalsIgnoreCase(pk)){
                    continue;
                }

                Feedback feedback = parseFeedback(recordStr.split("~"));
                FeedbackDao feedbackDao = DatabaseProvider.getContainer(context).getFeedbackDao();
                feedbackDao.updateFeedback(feedback);
            }
        }

        return isSuccess;
    }

}
