/*
 * Keeps order comments in step between the server and the local database, and raises the comment
 * notification. Each server call builds session parameters with buildParams and posts them through
 * postRequest or postRequestRaw. A call counts as a success only when the first response record
 * has status "Y", in any letter case. syncComments and fetchComment turn "~"-separated comment
 * strings into OrderComment objects through parseComment and store them with OrderCommentDao.
 * getComment, getComments, saveComment and deleteComment work only on the local DAO.
 */
package app.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.OrderCommentActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.service.BaseService;
import app.util.AppUtil;
import app.database.DatabaseProvider;
import app.database.table.OrderCommentDao;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.model.OrderComment;
import app.model.ResponseRecord;

public class OrderCommentService extends BaseService {

    public OrderCommentService(Context context){
        super(context);
    }

    /**
     * Builds the tap target and shows the comment notification. When AppUtil.isAlwaysEnabled() is
     * true, the tap opens MyOrdersActivity if an order is in progress, or SplashActivity with
     * extras if not. Otherwise it opens OrderCommentActivity. Every target gets orderId and
     * displayOrderId.
     */
    public void notifyOrderComment(Context context, OrderComment orderComment,
                                   int displayOrderId, int restaurantId, String title, String theNotificationText, String msg){

        // Read once, so one value picks both the tap target and whether a title is passed to
        // showNotification.
        boolean alwaysEnabled = AppUtil.isAlwaysEnabled();
        Intent intent;
        if(alwaysEnabled) {
            int orderId = AppSettings.getInstance(context).getOrderId();
            // A positive stored order id means an order is in progress. An id of 0 or less routes
            // the tap through SplashActivity, carrying the restaurant and the notification id as
            // extras.
            if (orderId > 0)
                intent = new Intent(context, MyOrdersActivity.class);
            else {
                intent = new Intent(context, SplashActivity.class);
                intent.putExtra("launch4Notification", true);
                intent.putExtra("notificationId", 1002);
                intent.putExtra("restaurantId", restaurantId);
            }
        } else {
            intent = new Intent(context, OrderCommentActivity.class);
        }
        intent.putExtra("orderId", orderComment.getOrderId());
        intent.putExtra("displayOrderId", displayOrderId);
        // NEW_TASK is required to start an activity from a context that is not an activity.
        // CLEAR_TASK drops the existing task, so the target opens as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The notification id is the request code, so the comment notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT gives it the latest comment's extras. A mutability
        // flag must be given when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1002, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Kept equal to the request code above, so the notification and its PendingIntent use the
        // same id.
        int notificationId = 1002;

        String theMsg;
        // A blank msg falls back to built text. For example, displayOrderId 57 with comment "Cold"
        // gives "Comment for Order Id 57: Cold".
        if (AppUtil.isBlank(msg)){
            theMsg = "Comment for Order Id "+displayOrderId+": "+orderComment.getComment();
        } else
            theMsg = msg;
        // The title is passed only when alwaysEnabled is true; otherwise null goes in its place.
        AppUtil.showNotification(context, pendingIntent, theMsg, false, notificationId, true, null,
                alwaysEnabled ? title : null, theNotificationText);
    }

    public void deleteComment(int commentId){
        OrderCommentDao orderCommentDao = DatabaseProvider.getContainer(appContext).getOrderCommentDao();
        orderCommentDao.deleteComment(commentId);
    }

    /**
     * Asks the server about one comment. The result is true only when a first record exists and
     * its status is "Y"; a null response, an empty record list or any other status gives false.
     */
    public boolean isCommentActive(int commentId){
        Map<String, String> params = buildParams(AppSettings.getSessionInfo(appContext));
        params.put("commentId", String.valueOf(commentId));
        ApiResponse apiResponse = postRequest(params, "a1024", "s005");
        ResponseRecord responseRecord = null;
        if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0)
            responseRecord = apiResponse.getRecords().get(0);
        boolean result = (responseRecord != null && "Y".equalsIgnoreCase(responseRecord.get("status")));
        return result;
    }

    /**
     * Submit comment to the server
     */
    public boolean submitComment(OrderComment orderComment){
        Map<String, String> params = buildParams(AppSettings.getSessionInfo(appContext));
        params.put("commentId", String.valueOf(orderComment.getCommentId()));
        params.put("comment", orderComment.getComment());
        // Sends the comment id and text. The result follows the same first-record status rule as
        // isCommentActive.
        ApiResponse apiResponse = postRequest(params, "a1024", "s2013");
        ResponseRecord responseRecord = null;
        if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0)
            responseRecord = apiResponse.getRecords().get(0);
        boolean result = (responseRecord != null && "Y".equalsIgnoreCase(responseRecord.get("status")));
        return result;
    }

    public boolean syncComments(int orderId){
        Map<String, String> params = buildParams(AppSettings.getSessionInfo(appContext));
        params.put("orderId", String.valueOf(orderId));
        ApiResponse apiResponse = postRequest(params, "a1024", "s2014");
        ApiRecordList recordList = apiResponse.getRecords();
        boolean result = false;
        // No records means nothing to sync, so the method returns false.
        if(recordList.isEmpty()) {
            return result;
        }
        else {
            // Only the first record is read. Each of its values, whatever its key, holds one
            // comment as a "~"-separated string for parseComment.
            HashMap<String, String> responseRecord = recordList.getRecord(0);
            Iterator<String> keyIterator = responseRecord.keySet().iterator();
            // Set before the loop, so a non-empty record list counts as success even when the
            // first record has no keys.
            result = true;
            OrderCommentDao orderCommentDao = DatabaseProvider.getContainer(appContext).getOrderCommentDao();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                OrderComment comment = parseComment(responseRecord.get(key).split("~"));
                // Comments are matched by comment id. An unknown id is inserted; a known one has
                // only its text replaced, and the local row's other fields are kept.
                OrderComment existingComment = orderCommentDao.getComment(comment.getCommentId());
                if (existingComment == null){
                    orderCommentDao.addComment(comment);
                } else {
                    existingComment.setComment(comment.getComment());
                    orderCommentDao.updateComment(existingComment);
                }
            }
        }
        return result;
    }

    /**
     * Expects at least five fields, in this order: comment id, order id, text, creation time in
     * epoch milliseconds, and status. For example, "12~34~Hi~1000~A" gives comment 12 on order 34,
     * created 1000 ms after the epoch. Fewer than five fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public OrderComment parseComment(String[] temp){
        OrderComment orderComment = new OrderComment();
        orderComment.setCommentId(AppUtil.parseInt(temp[0]));
        orderComment.setOrderId(AppUtil.parseInt(temp[1]));
        orderComment.setComment(temp[2]);
        orderComment.setCreatedTime(new Date(AppUtil.parseLong(temp[3])));
        orderComment.setStatus(temp[4]);
        return orderComment;
    }

    /**
     * Posts through postRequestRaw. On a "Y" status, the "commentData" field is parsed and the
     * comment is added locally. Otherwise nothing is stored and null is returned.
     */
    public OrderComment fetchComment(int commentId){
        Map<String, String> params = buildParams(AppSettings.getSessionInfo(appContext));
        params.put("commentId", String.valueOf(commentId));
        ApiResponse apiResponse = postRequestRaw(params, "a1024", "s1065");
        ResponseRecord responseRecord = null;
        if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0)
            responseRecord = apiResponse.getRecords().get(0);
        OrderComment orderComment = null;
        if(responseRecord != null && "Y".equalsIgnoreCase(responseRecord.get("status"))) {
            orderComment = parseComment(responseRecord.get("commentData").split("~"));
            OrderCommentDao orderCommentDao = new OrderCommentDao(appContext);
            orderCommentDao.addComment(orderComment);
        }
        return orderComment;
    }

    public OrderComment getComment(int commentId){
        OrderCommentDao orderCommentDao = DatabaseProvider.getContainer(appContext).getOrderCommentDao();
        return orderCommentDao.getComment(commentId);
    }

    public ArrayList<OrderComment> getComments(int orderId){
        OrderCommentDao orderCommentDao = DatabaseProvider.getContainer(appContext).getOrderCommentDao();
        return orderCommentDao.getCommentsByOrder(orderId);
    }

    /**
     * Sends the order id, the text and the creation time in epoch milliseconds. On success, the
     * server's orderCommentId becomes the comment id before the row is added locally. The same
     * object is returned either way, so a failure shows only as an unchanged comment id.
     */
    public OrderComment uploadOrderComment(OrderComment orderComment){
        Map<String, String> params = buildParams(AppSettings.getSessionInfo(appContext));
        params.put("orderId", String.valueOf(orderComment.getOrderId()));
        params.put("comment", orderComment.getComment());
        params.put("createTime", String.valueOf(orderComment.getCreatedTime().getTime()));
        ApiResponse apiResponse = postRequest(params, "a1024", "s1058");
        ResponseRecord responseRecord = null;
        if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0)
            responseRecord = apiResponse.getRecords().get(0);
        if(responseRecord != null && "Y".equalsIgnoreCase(responseRecord.get("status"))) {
            orderComment.setCommentId(AppUtil.parseInt(responseRecord.get("orderCommentId")));
            OrderCommentDao orderCommentDao = new OrderCommentDao(appContext);
            orderCommentDao.addComment(orderComment);
        }
        return orderComment;
    }

    /**
     * Passes the comment to the DAO's update call, the same call syncComments uses for comment ids
     * already stored.
     */
    public void saveComment(OrderComment orderComment){
        OrderCommentDao orderCommentDao = DatabaseProvider.getContainer(appContext).getOrderCommentDao();
        orderCommentDao.updateComment(orderComment);
    }
}
