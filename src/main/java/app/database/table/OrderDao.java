/*
 * Persists orders in one wide SQLite table and maps them to and from the Order model. addOrder
 * turns an Order into column values and gets back the generated local id. findOrder and getOrders
 * build filtered SELECTs, and every read ends in toOrder, which copies each column into a new
 * Order. selectOrder adds a WHERE term only for the filters that are set, and queryOrders runs a
 * finished query into a list. The ORDER_STATUS codes OIP, OD and OCL decide which server orders
 * getOrders leaves out.
 */
package app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.AppDatabase;
import app.model.Order;

/**
 * Owns ORDER_MASTER, the local orders: the open cart (status OIP) and the orders placed with the
 * server. _id is the local order id, SERVER_ORDER_ID the server's.
 */
public class OrderDao extends BaseDao {

	public OrderDao(Context context) {
		super(context);
	}

	public void createTable(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses the id of a deleted row, so a higher _id always means a later
		// insert; selectOrder's newest-first order depends on this.
		db.execSQL("CREATE TABLE ORDER_MASTER ("
				+ "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "SERVER_ORDER_ID \t\t\tINTEGER,"
				+ "DISPLAY_ORDER_ID \t\t\tINTEGER,"
				+ "RESTAURANT_ID \t\t\tINTEGER,"
				+ "RESTAURANT_NAME \t\t\tTEXT,"
				+ "BRANCH_ID \t\t\t\tINTEGER,"
				+ "CUSTOMER_ID \t\t\t\tINTEGER,"
				+ "USER_ID \t\t\t\t\tINTEGER,"
				+ "CUSTOMER_NAME \t\t\tTEXT,"
				+ "CUSTOMER_MOBILE \t\t\tTEXT,"
				+ "CUSTOMER_EMAIL \t\t\tTEXT,"
				+ "TABLE_NUMBER \t\t\t\tTEXT,"
				+ "ITEM_COUNT \t\t\t\tINTEGER,"
				+ "ORDER_STATUS \t\t\t\tTEXT,"
				+ "DELIVERY_STATUS \t\t\tTEXT,"
				+ "ORDER_TYPE \t\t\t\tTEXT,"
				+ "DELIVERY_TYPE \t\t\tTEXT,"
				+ "IS_NEW \t\t\t\t\tTEXT,"
				+ "ASAP_FLAG \t\t\t\tTEXT,"
				+ "EXP_DELIVERY \t\t\t\tLONG,"
				+ "ORDER_TIME \t\t\t\tLONG,"
				+ "ORDER_DATE \t\t\t\tLONG,"
				+ "CREATE_TIME \t\t\t\tLONG,"
				+ "LAST_UPDATED \t\t\t\tLONG,"
				+ "DELAY_MINUTES \t\t\tINTEGER DEFAULT 0,"
				+ "TOTAL_AMOUNT \t\t\t\tFLOAT,"
				+ "SUB_TOTAL \t\t\t\tFLOAT,"
				+ "TAX_AMOUNT \t\t\t\tFLOAT,"
				+ "TIP_AMOUNT \t\t\t\tFLOAT,"
				+ "TIP_IN_CASH \t\t\t\tTEXT,"
				+ "SERVICE_CHARGE \t\t\tFLOAT,"
				+ "DELIVERY_CHARGES \t\t\tFLOAT,"
				+ "UNDER_VALUE_DELIVERY_CHARGE FLOAT,"
				+ "DELIVERY_ADDRESS_ID \t\tINTEGER,"
				+ "DEL_DISTANCE \t\t\t\tFLOAT,"
				+ "DISCOUNT_AMOUNT \t\t\tFLOAT,"
				+ "DISCOUNT_ID \t\t\t\tINTEGER,"
				+ "DISCOUNT_VALUE \t\t\tFLOAT,"
				+ "DISCOUNT_TYPE \t\t\tINTEGER,"
				+ "ADHOC_DISCOUNT \t\t\tFLOAT,"
				+ "COUPON_ID \t\t\t\tINTEGER,"
				+ "COUPON_CODE \t\t\t\tTEXT,"
				+ "LOYALTY_POINT_CONSUMED \tINTEGER,"
				+ "LOYALTY_DISCOUNT \t\t\tFLOAT,"
				+ "CREDIT_APPLIED \t\t\tFLOAT,"
				+ "FR_CODE \t\t\t\t\tTEXT,"
				+ "FR_COMMENTS \t\t\t\tTEXT,"
				+ "FR_TITLE \t\t\t\t\tTEXT,"
				+ "COMMENTS \t\t\t\t\tTEXT,"
				+ "ORDER_NOTES \t\t\t\tTEXT,"
				+ "RECEIPT_EMAIL \t\t\tTEXT,"
				+ "SMS_PERMISSION \t\t\tTEXT,"
				+ "EMAIL_PERMISSION \t\t\tTEXT,"
				+ "PAYMENT_MODE \t\t\t\tTEXT,"
				+ "PAYMENT_FLAG \t\t\t\tTEXT,"
				+ "PAYMENT_REFERENCE \t\tTEXT,"
				+ "PAYMENT_STATUS \t\t\tTEXT,"
				+ "PAYMENT_COMMENT \t\t\tTEXT,"
				+ "PAYMENT_TRANS_ID \t\t\tTEXT,"
				+ "CARD_NUMBER \t\t\t\tTEXT,"
				+ "CARD_TYPE \t\t\t\tTEXT,"
				+ "CARD_CONV_FEES \t\t\tFLOAT,"
				+ "TOKEN \t\t\t\t\tTEXT,"
				+ "FAVOURITE_ORDER \t\t\tTEXT,"
				+ "FAVOURITE_ORDER_TAG \t\tTEXT,"
				+ "DINE_IN_GUESTS \t\t\tINTEGER,"
				+ "BUSINESS_NAME \t\t\tTEXT)");
	}

	/**
	 * Empty, so no column change is applied when the database version rises.
	 */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new local id. The order's own id is not stored.
	 */
	public int addOrder(Order order) {
		ContentValues cv = new ContentValues();
		// While this stays 0 or below, getOrders does not list the order.
		cv.put("SERVER_ORDER_ID", order.getServerOrderId());
		cv.put("DISPLAY_ORDER_ID", order.getDisplayOrderId());
		cv.put("RESTAURANT_ID", order.getRestaurantId());
		cv.put("RESTAURANT_NAME", order.getRestaurantName());
		cv.put("BRANCH_ID", order.getBranchId());
		cv.put("CUSTOMER_ID", order.getCustomerId());
		cv.put("USER_ID", order.getUserId());
		cv.put("CUSTOMER_NAME", order.getCustomerName());
		cv.put("CUSTOMER_MOBILE", order.getCustomerMobile());
		cv.put("CUSTOMER_EMAIL", order.getCustomerEmail());
		cv.put("TABLE_NUMBER", order.getTableNumber());
		cv.put("ITEM_COUNT", order.getItemCount());
		// getOrders leaves out rows whose status is OIP, OD or OCL.
		cv.put("ORDER_STATUS", order.getOrderStatus());
		cv.put("ORDER_TYPE", order.getOrderType());
		cv.put("DELIVERY_TYPE", order.getDeliveryType());
		// findOrder's isNewFlag matches only the exact value 'Y' here.
		cv.put("IS_NEW", order.getIsNew());
		cv.put("ASAP_FLAG", order.getAsapFlag());
		// This is the sort key of getOrders, soonest first.
		cv.put("EXP_DELIVERY", order.getExpDelivery());
		cv.put("ORDER_TIME", order.getOrderTime());
		cv.put("CREATE_TIME", order.getCreateTime());
		cv.put("LAST_UPDATED", order.getLastUpdated());
		cv.put("DELAY_MINUTES", order.getDelay());
		cv.put("TOTAL_AMOUNT", order.getTotalAmount());
		cv.put("SUB_TOTAL", order.getSubtotal());
		cv.put("TAX_AMOUNT", order.getTaxAmount());
		cv.put("TIP_AMOUNT", order.getTipAmount());
		cv.put("TIP_IN_CASH", order.getTipInCash());
		cv.put("SERVICE_CHARGE", order.getServiceCharge());
		cv.put("DELIVERY_CHARGES", order.getDeliveryCharges());
		cv.put("UNDER_VALUE_DELIVERY_CHARGE", order.getUnderValueDeliveryCharge());
		cv.put("DELIVERY_ADDRESS_ID", order.getAddressId());
		cv.put("DEL_DISTANCE", order.getDelDistance());
		cv.put("DISCOUNT_AMOUNT", order.getDiscountAmount());
		cv.put("DISCOUNT_ID", order.getDiscountId());
		cv.put("DISCOUNT_VALUE", order.getDiscountValue());
		cv.put("DISCOUNT_TYPE", order.getDiscountType());
		cv.put("ADHOC_DISCOUNT", order.getAdhocDiscount());
		cv.put("COUPON_ID", order.getCouponId());
		cv.put("COUPON_CODE", order.getCouponCode());
		cv.put("LOYALTY_POINT_CONSUMED", order.getLoyaltyPointConsumed());
		cv.put("LOYALTY_DISCOUNT", order.getLoyaltyDiscount());
		cv.put("CREDIT_APPLIED", order.getCreditApplied());
		cv.put("FR_CODE", order.getFrCode());
		cv.put("FR_COMMENTS", order.getFrComments());
		cv.put("COMMENTS", order.getComments());
		cv.put("ORDER_NOTES", order.getCustomerNote());
		cv.put("RECEIPT_EMAIL", order.getReceiptEmail());
		cv.put("SMS_PERMISSION", order.getSmsPermission());
		cv.put("EMAIL_PERMISSION", order.getEmailPermission());
		cv.put("PAYMENT_MODE", order.getPaymentMode());
		cv.put("PAYMENT_FLAG", order.getPaymentFlag());
		cv.put("PAYMENT_REFERENCE", order.getPaymentReference());
		cv.put("PAYMENT_STATUS", order.getPaymentStatus());
		cv.put("PAYMENT_COMMENT", order.getPaymentComment());
		cv.put("PAYMENT_TRANS_ID", order.getPaymentTransId());
		cv.put("CARD_NUMBER", order.getCardNumber());
		cv.put("CARD_TYPE", order.getCardType());
		cv.put("CARD_CONV_FEES", order.getCardConvFees());
		cv.put("TOKEN", order.getPaymentToken());
		cv.put("FAVOURITE_ORDER", order.getFavouriteOrder());
		cv.put("FAVOURITE_ORDER_TAG", order.getFavouriteOrderTag());
		cv.put("DINE_IN_GUESTS", order.getDineInNumberOfGuests());
		cv.put("BUSINESS_NAME", order.getBusinessName());

		// The int from BaseDao's insert is the new _id, which a caller can pass to findOrder as
		// orderId.
		return insert("ORDER_MASTER", cv);
	}

	/**
	 * Each filter applies only when its argument is positive (or, for the delivery type, not
	 * empty); isNewFlag keeps only orders marked IS_NEW 'Y'. The newest match is returned, or null.
	 */
	public Order findOrder(int orderId, String deliveryType, int serverOrderId,
			boolean isNewFlag, int restId) {
		// DELIVERY_TYPE is passed as the text column, and selectOrder splices that name straight
		// into the SQL instead of binding it, so only fixed column names may go there.
		return selectOrder(orderId, "DELIVERY_TYPE", deliveryType, serverOrderId, isNewFlag, restId);
	}

	protected Order selectOrder(int orderId, String textColumn, String textValue,
			int serverOrderId, boolean isNewFlag, int restId) {
		Cursor cursor = null;
		Order order = null;
		try {
			// Arguments are appended in the same order as their placeholders; a filter that adds a
			// ? must add its value at the same point.
			ArrayList<String> args = new ArrayList<String>();
			// WHERE 1=1 lets each optional filter begin with AND. Example: orderId 0, deliveryType
			// 'D', serverOrderId 0, isNewFlag true and restId 7 give WHERE 1=1 AND DELIVERY_TYPE=?
			// AND IS_NEW='Y' AND RESTAURANT_ID=? with arguments 'D' and '7'.
			String qry = "SELECT * FROM ORDER_MASTER WHERE 1=1";
			// An orderId of 0 or less means any local order.
			if (orderId > 0) {
				qry += " AND _id=?";
				args.add(String.valueOf(orderId));
			}
			if (textValue != null && textValue.length() > 0) {
				qry += " AND " + textColumn + "=?";
				args.add(textValue);
			}
			if (serverOrderId > 0) {
				qry += " AND SERVER_ORDER_ID=?";
				args.add(String.valueOf(serverOrderId));
			}
			if (isNewFlag) {
				qry += " AND IS_NEW='Y'";
			}
			if (restId > 0) {
				qry += " AND RESTAURANT_ID=?";
				args.add(String.valueOf(restId));
			}
			// With every filter off, this matches all orders and the highest _id wins.
			qry += " ORDER BY _id DESC";
			cursor = AppDatabase.getDatabase().rawQuery(qry, args.toArray(new String[0]));
			// Only the newest row is mapped; older matches are ignored.
			if (cursor.moveToFirst()) {
				order = toOrder(cursor);
			}
		} finally {
			closeCursor(cursor);
		}
		return order;
	}

	/**
	 * The restaurant's orders placed with the server and not yet delivered or cancelled, soonest
	 * expected delivery first. A restaurantId of 0 or less takes every restaurant.
	 */
	public ArrayList<Order> getOrders(int restaurantId) {
		// SERVER_ORDER_ID > 0 keeps only orders that carry a server id, and a null id fails the
		// test too. A null ORDER_STATUS makes NOT IN yield null, so those rows are left out as
		// well.
		String qry = "SELECT * FROM ORDER_MASTER WHERE SERVER_ORDER_ID > 0"
				+ " AND ORDER_STATUS NOT IN ('OIP','OD','OCL')";
		// args stays null when no placeholder was added, which rawQuery accepts.
		String[] args = null;
		if (restaurantId > 0) {
			qry += " AND RESTAURANT_ID=?";
			args = new String[] { String.valueOf(restaurantId) };
		}
		// SQLite sorts nulls first in ascending order, so orders with no EXP_DELIVERY come ahead
		// of the rest.
		return queryOrders(qry + " ORDER BY EXP_DELIVERY ASC", args);
	}

	protected ArrayList<Order> queryOrders(String qry, String[] args) {
		Cursor cursor = null;
		ArrayList<Order> list = new ArrayList<Order>();
		try {
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			// moveToNext from the starting position visits every row; an empty result gives an
			// empty list, never null.
			while (cursor.moveToNext()) {
				list.add(toOrder(cursor));
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Each column is looked up by name, so the caller's query has to return every ORDER_MASTER
	 * column, as SELECT * does.
	 */
	private Order toOrder(Cursor cursor) {
		Order order = new Order();
		// This is the same _id that addOrder returned when the row was created.
		order.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		order.setServerOrderId(cursor.getInt(cursor.getColumnIndex("SERVER_ORDER_ID")));
		order.setDisplayOrderId(cursor.getInt(cursor.getColumnIndex("DISPLAY_ORDER_ID")));
		order.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
		order.setRestaurantName(cursor.getString(cursor.getColumnIndex("RESTAURANT_NAME")));
		order.setBranchId(cursor.getInt(cursor.getColumnIndex("BRANCH_ID")));
		order.setCustomerId(cursor.getInt(cursor.getColumnIndex("CUSTOMER_ID")));
		order.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
		order.setCustomerName(cursor.getString(cursor.getColumnIndex("CUSTOMER_NAME")));
		order.setCustomerMobile(cursor.getString(cursor.getColumnIndex("CUSTOMER_MOBILE")));
		order.setCustomerEmail(cursor.getString(cursor.getColumnIndex("CUSTOMER_EMAIL")));
		order.setTableNumber(cursor.getString(cursor.getColumnIndex("TABLE_NUMBER")));
		order.setItemCount(cursor.getInt(cursor.getColumnIndex("ITEM_COUNT")));
		order.setOrderStatus(cursor.getString(cursor.getColumnIndex("ORDER_STATUS")));
		order.setOrderType(cursor.getString(cursor.getColumnIndex("ORDER_TYPE")));
		order.setDeliveryType(cursor.getString(cursor.getColumnIndex("DELIVERY_TYPE")));
		order.setIsNew(cursor.getString(cursor.getColumnIndex("IS_NEW")));
		order.setAsapFlag(cursor.getString(cursor.getColumnIndex("ASAP_FLAG")));
		// The time columns are read as long, matching the values addOrder stored.
		order.setExpDelivery(cursor.getLong(cursor.getColumnIndex("EXP_DELIVERY")));
		order.setOrderTime(cursor.getLong(cursor.getColumnIndex("ORDER_TIME")));
		order.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
		order.setLastUpdated(cursor.getLong(cursor.getColumnIndex("LAST_UPDATED")));
		order.setDelay(cursor.getInt(cursor.getColumnIndex("DELAY_MINUTES")));
		order.setTotalAmount(cursor.getFloat(cursor.getColumnIndex("TOTAL_AMOUNT")));
		order.setSubtotal(cursor.getFloat(cursor.getColumnIndex("SUB_TOTAL")));
		// What the food comes to: the items with their options.
		order.setPayableAmount(order.getSubtotal());
		order.setTaxAmount(cursor.getFloat(cursor.getColumnIndex("TAX_AMOUNT")));
		order.setTipAmount(cursor.getFloat(cursor.getColumnIndex("TIP_AMOUNT")));
		order.setTipInCash(cursor.getString(cursor.getColumnIndex("TIP_IN_CASH")));
		order.setServiceCharge(cursor.getFloat(cursor.getColumnIndex("SERVICE_CHARGE")));
		order.setDeliveryCharges(cursor.getFloat(cursor.getColumnIndex("DELIVERY_CHARGES")));
		order.setUnderValueDeliveryCharge(cursor.getFloat(cursor.getColumnIndex("UNDER_VALUE_DELIVERY_CHARGE")));
		order.setAddressId(cursor.getInt(cursor.getColumnIndex("DELIVERY_ADDRESS_ID")));
		order.setDelDistance(cursor.getDouble(cursor.getColumnIndex("DEL_DISTANCE")));
		order.setDiscountAmount(cursor.getFloat(cursor.getColumnIndex("DISCOUNT_AMOUNT")));
		order.setDiscountId(cursor.getInt(cursor.getColumnIndex("DISCOUNT_ID")));
		order.setDiscountValue(cursor.getFloat(cursor.getColumnIndex("DISCOUNT_VALUE")));
		order.setDiscountType(cursor.getInt(cursor.getColumnIndex("DISCOUNT_TYPE")));
		order.setAdhocDiscount(cursor.getFloat(cursor.getColumnIndex("ADHOC_DISCOUNT")));
		order.setCouponId(cursor.getInt(cursor.getColumnIndex("COUPON_ID")));
		order.setCouponCode(cursor.getString(cursor.getColumnIndex("COUPON_CODE")));
		order.setLoyaltyPointConsumed(cursor.getInt(cursor.getColumnIndex("LOYALTY_POINT_CONSUMED")));
		order.setLoyaltyDiscount(cursor.getFloat(cursor.getColumnIndex("LOYALTY_DISCOUNT")));
		order.setCreditApplied(cursor.getFloat(cursor.getColumnIndex("CREDIT_APPLIED")));
		order.setFrCode(cursor.getString(cursor.getColumnIndex("FR_CODE")));
		order.setFrComments(cursor.getString(cursor.getColumnIndex("FR_COMMENTS")));
		order.setComments(cursor.getString(cursor.getColumnIndex("COMMENTS")));
		order.setCustomerNote(cursor.getString(cursor.getColumnIndex("ORDER_NOTES")));
		order.setReceiptEmail(cursor.getString(cursor.getColumnIndex("RECEIPT_EMAIL")));
		order.setSmsPermission(cursor.getString(cursor.getColumnIndex("SMS_PERMISSION")));
		order.setEmailPermission(cursor.getString(cursor.getColumnIndex("EMAIL_PERMISSION")));
		order.setPaymentMode(cursor.getString(cursor.getColumnIndex("PAYMENT_MODE")));
		order.setPaymentFlag(cursor.getString(cursor.getColumnIndex("PAYMENT_FLAG")));
		order.setPaymentReference(cursor.getString(cursor.getColumnIndex("PAYMENT_REFERENCE")));
		order.setPaymentStatus(cursor.getString(cursor.getColumnIndex("PAYMENT_STATUS")));
		order.setPaymentComment(cursor.getString(cursor.getColumnIndex("PAYMENT_COMMENT")));
		order.setPaymentTransId(cursor.getString(cursor.getColumnIndex("PAYMENT_TRANS_ID")));
		order.setCardNumber(cursor.getString(cursor.getColumnIndex("CARD_NUMBER")));
		order.setCardType(cursor.getString(cursor.getColumnIndex("CARD_TYPE")));
		order.setCardConvFees(cursor.getFloat(cursor.getColumnIndex("CARD_CONV_FEES")));
		order.setPaymentToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
		order.setFavouriteOrder(cursor.getString(cursor.getColumnIndex("FAVOURITE_ORDER")));
		order.setFavouriteOrderTag(cursor.getString(cursor.getColumnIndex("FAVOURITE_ORDER_TAG")));
		order.setDineInNumberOfGuests(cursor.getInt(cursor.getColumnIndex("DINE_IN_GUESTS")));
		order.setBusinessName(cursor.getString(cursor.getColumnIndex("BUSINESS_NAME")));
		return order;
	}
}
