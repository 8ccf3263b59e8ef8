/*
 * Turns one push message into local effects. It unpacks the carrierAppQueueMsg payload into a key
 * map, then picks one branch by the _subAction value. That branch may update stored orders, menu
 * file names or geofences, show a notification through the app's services, and tell open screens
 * to reload through LocalBroadcastManager. Each branch builds its own short-lived service objects
 * from the single Context the handler holds, and handleNotification is synchronized, so one
 * handler instance processes messages one at a time. Any exception in parsing or in a branch ends
 * that message and goes to ErrorLogger.
 */
package com.elvania.and.resto.app.service.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.imenu4u.us.masterapp.R;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtil;
import app.util.ErrorLogger;
import app.account.AppSettings;
import app.account.CouponService;
import app.account.FeedbackService;
import core.lib.app.data.account.GeofenceService;
import core.lib.app.data.account.GeofenceStore;
import app.account.MenuRepo;
import app.account.OrderCommentService;
import app.account.OrderManager;
import app.account.PriceLabelRepo;
import app.account.RestaurantOrders;
import app.account.RestaurantSettingsService;
import app.model.OrderComment;
import app.session.AppPrefs;
import app.core.text.format.StringUtils;

public class FcmNotificationHandler {
	
	/**
	 * Every service, resource lookup, intent and broadcast in this class is built from this
	 * Context, which is set once by the constructor.
	 */
	Context context;
	public FcmNotificationHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * A missing or unlisted _subAction matches no branch, so the message is parsed and then
	 * dropped without effect.
	 */
	public synchronized void handleNotification(Map<String, String> message) {
		try {
			// The queue message is a '#'-separated list of key=value pairs
			Map<String, String> dataMap = new HashMap<String, String>();
			// A message without this key yields null here, the split below throws, and the message
			// ends in the error log.
			String queueMessage = message.get("carrierAppQueueMsg");
			String[] entries = queueMessage.split("#");
			for (String entry : entries) {
				// split drops trailing empty strings, so "key=" and "key" give one element and are
				// skipped, and "a=b=c" stores only "b" under "a". A repeated key keeps its last
				// value. Example: "restaurantId=7#restName=Main" gives {restaurantId=7,
				// restName=Main}.
				String[] keyValue = entry.split("=");
				if(keyValue.length >= 2) {
					dataMap.put(keyValue[0], keyValue[1]);
				}
			}
			String subAction = message.get("_subAction");
			int restaurantId = AppUtil.parseInt(dataMap.get("restaurantId"));
			String restName = dataMap.get("restName");
			// The branches that pass restName on never receive a blank one, because a blank or
			// missing name is replaced by the app name from resources.
			if(AppUtil.isBlank(restName)) {
				restName = context.getResources().getString(R.string.app_name);
			}
			if("s2005".equals(subAction)) {	// Order status update
				String orderStatus = dataMap.get("orderStatus");
				int orderId = AppUtil.parseInt(dataMap.get("orderId"));
				int deliveryOrderId = AppUtil.parseInt(dataMap.get("dOId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				// Updating the stored status and showing the notification both need a status and a
				// positive orderId, but the refresh broadcast below is sent in every case.
				if(!AppUtil.isBlank(orderStatus) && orderId > 0) {
					(new OrderManager(context)).updateOrderStatus(orderId, orderStatus);
					(new OrderManager(context)).showOrderNotification(context, deliveryOrderId, orderStatus, restaurantId, restName, appNotifTtl, appNotifMsg);
                }
                // Only an "OD" status, in any letter case, passes the delivery order id to
                // listeners, and any other status sends 0. Example: orderStatus "od" with dOId=17
                // sends deliveredOrderId 17.
                int delOrderId = 0;
                if("OD".equalsIgnoreCase(orderStatus)) delOrderId = deliveryOrderId;
				Intent intentObj = new Intent("RefreshOrderList");
				intentObj.putExtra("deliveredOrderId", delOrderId);
				androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentObj);
			} else if("s2011".equals(subAction)) {	// File name update of an object
				int objectId = AppUtil.parseInt(dataMap.get("objectId"));
				String objectType = dataMap.get("objectType");
				String folderName = dataMap.get("fileName");
				// Only the types MCT and MIT update a stored file name. Any other type skips the
				// update but still broadcasts its type to the list screens.
				if("MCT".equals(objectType)) {
					(new PriceLabelRepo(context)).updateFileName(objectId, folderName);
				} else if("MIT".equals(objectType)) {
					(new MenuRepo(context)).updateFileName(objectId, folderName);
				}
				Intent intentObj = new Intent("RefreshList");
				intentObj.putExtra("objectType", objectType);
				androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentObj);
			} else if("s1058".equals(subAction)) {	// Order comment notification
				int commentId = AppUtil.parseInt(dataMap.get("commentId"));
				int deliveryOrderId = AppUtil.parseInt(dataMap.get("dOId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				// The comment is looked up by id, and if none is found, neither the notification
				// nor the refresh broadcast is sent.
				OrderComment comment = new OrderCommentService(context).fetchComment(commentId);
				if(comment != null) {
					(new OrderCommentService(context)).notifyOrderComment(context, comment, deliveryOrderId, 
							restaurantId, restName, appNotifTtl, appNotifMsg);
					
					Intent intentObj = new Intent("RefreshList");	// Refreshes the comment list
					intentObj.putExtra("objectType", "CM");
					intentObj.putExtra("commentId", commentId);
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentObj);
				}
			} else if("s1018".equals(subAction)) {
				(new RestaurantSettingsService(context)).syncRestaurants();
			} else if("s1177".equals(subAction)) {
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				// The like notification appears only when AppUtil.isAlwaysEnabled is false and the
				// settings allow it; otherwise the message has no effect.
				if(!AppUtil.isAlwaysEnabled() && (new AppSettings(context)).shouldShowFbLike()) {
					(new CouponService(context)).showLikeNotification(context, restaurantId, restName, appNotifTtl, appNotifMsg);
				}
			} else if("s1206".equals(subAction)) {
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				(new FeedbackService(context)).showFeedbackNotification(context, restaurantId, restName, appNotifTtl, appNotifMsg);
			} else if("s2097".equals(subAction)) {	// Order delay update
				// The notification is shown without the positive-id check that the status branches
				// use.
				int orderId = StringUtils.toInt(dataMap.get("orderId"));
				int delayTime = StringUtils.toInt(dataMap.get("delayTime"));
				int deliveryOrderId = AppUtil.parseInt(dataMap.get("dOId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				(new OrderManager(context)).showDelayNotification(context, orderId, deliveryOrderId, restaurantId, delayTime, restName, appNotifTtl, appNotifMsg);
			} else if("s1048".equals(subAction)) {	// Coupon notification
				String couponIds = dataMap.get("couponIds");
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				// Only an exact uppercase "Y" marks a referral coupon; "y", a blank value or a
				// missing key all give false.
				boolean isReferalCoupon = ("Y".equals(dataMap.get("isReferalCoupon")))?true:false;
				int couponRestId = AppUtil.parseInt(dataMap.get("restaurantId"));
				// Nothing is shown without coupon ids. When isAlwaysEnabled holds and no stored
				// person id is above 0, a guest notification without the ids is shown; otherwise
				// the ids and the referral flag are passed on, without restName.
				if(!AppUtil.isBlank(couponIds)) {
					if(AppUtil.isAlwaysEnabled() && AppPrefs.UserPrefs.getInstance(context).getPersonId() <= 0) {
						(new CouponService(context)).showGuestCouponNotification(context, couponRestId, restName, appNotifTtl, appNotifMsg);
					} else {
						(new CouponService(context)).showCouponNotification(context, couponIds, couponRestId, isReferalCoupon,
								appNotifTtl, appNotifMsg);
					}
				}
			} else if("s2315".equals(subAction)) {	// Scheduled notification, optionally with a geofence
				int notificationId = AppUtil.parseInt(dataMap.get("notificationId"));
				int schedulerRestId = AppUtil.parseInt(dataMap.get("restaurantId"));
				String schedulerMsg = dataMap.get("schedulerMsg");
				String cpnCode = dataMap.get("cpnCode");
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");

				// A radius above 0 both stores the geofence and starts GeofenceService for this
				// restaurant, and 0 or a negative radius skips both. The notification below is
				// shown either way.
				float geofenceRadious = AppUtil.parseFloat(dataMap.get("geofenceRadious"));
				if(geofenceRadious > 0) {
					(new GeofenceStore(context)).saveGeofence(notificationId, schedulerRestId, schedulerMsg, cpnCode, geofenceRadious);
						
					Intent serviceIntent = new Intent(context, GeofenceService.class);
					serviceIntent.putExtra("restoId", schedulerRestId);
					context.startService(serviceIntent);
				}
				if(AppUtil.isBlank(cpnCode)) {
					(new CouponService(context)).showSchedulerNotification(context, schedulerRestId, schedulerMsg,
							restName, false, notificationId, appNotifTtl, appNotifMsg);
				} else {
					// With a coupon code, a suffix is added to the text and the flag passed on is
					// true. Example: "Lunch deal" with cpnCode "SAVE10" gives "Lunch deal use for
					// SAVE10 coupon.".
					schedulerMsg = schedulerMsg+" use for "+cpnCode +" coupon.";
					(new CouponService(context)).showSchedulerNotification(context, schedulerRestId, schedulerMsg,
							restName, true, notificationId, appNotifTtl, appNotifMsg);
				}
			} else if("s2549".equals(subAction)) {	// Order delivery status update
				String orderStatus = dataMap.get("orderDelStatus");
				int orderId = AppUtil.parseInt(dataMap.get("orderId"));
				int deliveryOrderId = AppUtil.parseInt(dataMap.get("dOId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				// Uses the same guard as the order status branch, but the broadcast below always
				// carries the delivery order id, whatever the status.
				if(!AppUtil.isBlank(orderStatus) && orderId > 0) {
					(new OrderManager(context)).updateOrderState(orderId, orderStatus);
					(new OrderManager(context)).showDeliveryNotification(context, deliveryOrderId, orderStatus, restaurantId, restName, appNotifTtl, appNotifMsg);
                }
				Intent intentObj = new Intent("RefreshOrderList");
				intentObj.putExtra("deliveredOrderId", deliveryOrderId);
				androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentObj);
			} else if("s2574".equals(subAction)) {
				int orderId = AppUtil.parseInt(dataMap.get("orderId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				Intent intentNotif = new Intent(context, MyOrdersActivity.class);
				intentNotif.putExtra("orderId", orderId);
				intentNotif.putExtra("title", appNotifTtl);
				intentNotif.putExtra("message", appNotifMsg);
				// CLEAR_TASK works only together with NEW_TASK, and it clears the existing task so
				// the opened screen starts a fresh one.
				intentNotif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The request code is the notification's id, so each notification keeps its own
				// pending intent and extras; FLAG_UPDATE_CURRENT refreshes only a repeat for the
				// same id, as s2575 and s2576 do with theirs. FLAG_IMMUTABLE satisfies the
				// mutability flag that Android 12 and later require.
				PendingIntent contentIntent = PendingIntent.getActivity(context, orderId, intentNotif, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				(new RestaurantOrders(context)).insertNotification(0, appNotifTtl, appNotifMsg, "NO");
				// The notification id here is the orderId, while s2575 and s2576 use the id
				// returned by insertNotification.
				AppUtil.showNotification(context, contentIntent, appNotifMsg, false, 
												orderId, true, null, null, appNotifTtl);
			} else if("s2575".equals(subAction)) {
				int orderId = AppUtil.parseInt(dataMap.get("orderId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				Intent intentNotif = new Intent(context, RestaurantSelectionActivity.class);
				intentNotif.putExtra("orderId", orderId);
				intentNotif.putExtra("title", appNotifTtl);
				intentNotif.putExtra("message", appNotifMsg);
				intentNotif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The notification is stored first because the id it returns serves as both the
				// pending intent's request code and the shown notification's id, which keeps each
				// message's extras apart.
				int notifId = (new RestaurantOrders(context)).insertNotification(0, appNotifTtl, appNotifMsg, "NC");
				PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, intentNotif, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AppUtil.showNotification(context, contentIntent, appNotifMsg, false, 
												notifId, true, null, null, appNotifTtl);
			} else if("s2576".equals(subAction)) {
				int orderId = AppUtil.parseInt(dataMap.get("orderId"));
				String appNotifTtl = dataMap.get("appNotifTtl");
				String appNotifMsg = dataMap.get("appNotifMsg");
				Intent intentNotif = new Intent(context, RestaurantSelectionActivity.class);
				intentNotif.putExtra("orderId", orderId);
				intentNotif.putExtra("title", appNotifTtl);
				intentNotif.putExtra("message", appNotifMsg);
				intentNotif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Follows the same steps as s2575 and differs only in the type stored with the
				// notification.
				int notifId = (new RestaurantOrders(context)).insertNotification(0, appNotifTtl, appNotifMsg, "ND");
				PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, intentNotif, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AppUtil.showNotification(context, contentIntent, appNotifMsg, false, 
						notifId, true, null, null, appNotifTtl);
			}
		} catch(Exception e) {
			// Only the exception's message text is logged. The message's remaining steps are
			// skipped, and nothing reaches the caller.
			ErrorLogger.logError(context, e.getMessage());
		}
	}

}
