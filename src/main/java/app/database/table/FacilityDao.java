/*
 * Reads and edits the rows of ORDER_MASTER that OrderDao creates: list queries, counts, deletes
 * and one small setter per group of order fields. Nearly every writer goes through updateOrder,
 * which matches the local _id; the status setters can instead match the server id through
 * updateByEitherId. Writers that change money fields either call updateTotal afterwards to rebuild
 * TOTAL_AMOUNT from its parts or leave TOTAL_AMOUNT as stored. updateTotal only touches orders
 * with no server id yet, so a placed order keeps the total it had.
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
 * Reads and updates the local orders in ORDER_MASTER. Updates taking an orderId address the
 * local _id.
 */
public class FacilityDao extends OrderDao {

	public FacilityDao(Context context) {
		super(context);
	}

	/**
	 * ORDER_MASTER is created and upgraded by OrderDao.
	 */
	public void createTable(SQLiteDatabase db) {
	}

	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Like findOrder, but the text filter is the order status, for example "OIP" for the open cart.
	 */
	public Order getOrder(int orderId, String status, int serverOrderId, boolean isNewFlag,
			int restId) {
		return selectOrder(orderId, "ORDER_STATUS", status, serverOrderId, isNewFlag, restId);
	}

	/**
	 * openOnly keeps orders placed and not yet delivered or cancelled; getClosedConfirmed keeps
	 * delivered, cancelled and confirmed ones. orderByKitchenQueue sorts by expected delivery,
	 * soonest first; otherwise the newest order comes first. A restId of 0 or less takes every
	 * restaurant.
	 */
	public ArrayList<Order> getOrders(int restId, boolean openOnly, boolean orderByKitchenQueue,
			boolean getClosedConfirmed) {
		// The 1=1 lets each optional filter be appended with AND without tracking whether it is
		// the first condition.
		String qry = "SELECT * FROM ORDER_MASTER WHERE 1=1";
		// args stays null when no restaurant filter is added, because the query then has no
		// placeholders.
		String[] args = null;
		if (restId > 0) {
			qry += " AND RESTAURANT_ID=?";
			args = new String[] { String.valueOf(restId) };
		}
		if (openOnly) {
			qry += " AND ORDER_STATUS NOT IN ('OIP','OD','OCL')";
		}
		// The two status filters combine with AND: when openOnly and getClosedConfirmed are both
		// true, only 'OCF' passes both lists, so only confirmed orders come back.
		if (getClosedConfirmed) {
			qry += " AND ORDER_STATUS IN ('OD','OCL','OCF')";
		}
		qry += orderByKitchenQueue ? " ORDER BY EXP_DELIVERY ASC" : " ORDER BY _id DESC";
		return queryOrders(qry, args);
	}

	/**
	 * Number of stored orders with the same server order id.
	 */
	public int countOrder(Order order) {
		// A result above 0 means a row for this server order is already stored.
		return count("SELECT count(*) FROM ORDER_MASTER WHERE SERVER_ORDER_ID=?",
				String.valueOf(order.getServerOrderId()));
	}

	/**
	 * Each filter applies only when positive: restoId matches the restaurant, orderId the local
	 * id.
	 */
	public void removeOrder(int restoId, int orderId) {
		// When restoId and orderId are both 0 or less, the clause stays 1=1 and every order row is
		// deleted.
		String whClause = "1=1";
		ArrayList<String> args = new ArrayList<String>();
		if (restoId > 0) {
			whClause += " AND RESTAURANT_ID=?";
			args.add(String.valueOf(restoId));
		}
		if (orderId > 0) {
			whClause += " AND _id=?";
			args.add(String.valueOf(orderId));
		}
		// toArray gives an empty array when no filter applies, which matches a clause with no
		// placeholders.
		AppDatabase.getDatabase().delete("ORDER_MASTER", whClause, args.toArray(new String[0]));
	}

	/**
	 * Takes back the loyalty points, credit and loyalty discount applied to the order, so it can
	 * be checked out again.
	 */
	public void clearOrderItems(int orderId) {
		// Only these three columns are reset; TOTAL_AMOUNT is not recomputed here.
		ContentValues cv = new ContentValues();
		cv.put("LOYALTY_POINT_CONSUMED", 0);
		cv.put("CREDIT_APPLIED", 0);
		cv.put("LOYALTY_DISCOUNT", 0);
		updateOrder(orderId, cv);
	}

	/**
	 * Returns null when the order does not exist.
	 */
	public String getOrderNote(int orderId) {
		Cursor cursor = null;
		String note = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(
					"SELECT ORDER_NOTES FROM ORDER_MASTER WHERE _id=?",
					new String[] { String.valueOf(orderId) });
			if (cursor.moveToFirst()) {
				// Column 0 is ORDER_NOTES, the only selected column; a stored null note also
				// returns null.
				note = cursor.getString(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return note;
	}

	/**
	 * True when the restaurant has an order of that delivery type that is still the open cart
	 * (isResetOrder) or that has been placed (otherwise). A blank type or restId of 0 matches any.
	 */
	public boolean hasOrderWithStatus(String deliveryType, int restId, boolean isResetOrder) {
		// OIP marks the cart still being built, so '=' finds an open cart and '<>' finds any order
		// past that stage.
		String qry = "SELECT count(*) FROM ORDER_MASTER WHERE ORDER_STATUS"
				+ (isResetOrder ? "='OIP'" : "<>'OIP'");
		ArrayList<String> args = new ArrayList<String>();
		if (deliveryType != null && deliveryType.length() > 0) {
			qry += " AND DELIVERY_TYPE=?";
			args.add(deliveryType);
		}
		if (restId > 0) {
			qry += " AND RESTAURANT_ID=?";
			args.add(String.valueOf(restId));
		}
		// args may be empty, in which case the query has no placeholders to bind.
		return count(qry, args.toArray(new String[0])) > 0;
	}

	/**
	 * Records a delay notified for a placed order. Returns -1 when the same delay was already
	 * recorded, otherwise the number of orders updated (0 when the order is not stored locally).
	 */
	public int getDelayCount(int serverOrderId, int delayMinutes) {
		String[] args = new String[] { String.valueOf(serverOrderId), String.valueOf(delayMinutes) };
		// Example: a 15-minute notice for server order 900 that is already stored with
		// DELAY_MINUTES 15 returns -1 without writing; a later notice of 20 updates the row and
		// returns 1.
		if (count("SELECT count(*) FROM ORDER_MASTER WHERE SERVER_ORDER_ID=? AND DELAY_MINUTES=?",
				args) > 0) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("DELAY_MINUTES", delayMinutes);
		// Matching on SERVER_ORDER_ID means every local row carrying that server id gets the
		// delay.
		return AppDatabase.getDatabase().update("ORDER_MASTER", cv, "SERVER_ORDER_ID=?",
				new String[] { String.valueOf(serverOrderId) });
	}

	/**
	 * Stores the recalculated item total, tax, loyalty discount and service charge. The order
	 * type is written only when one is given; the int and flag arguments are not stored.
	 */
	public void saveCharges(int orderId, float total, float tax, String orderType,
			float loyaltyDiscount, int itemCount, boolean updatePayPalFlag, float serviceCharge) {
		ContentValues cv = new ContentValues();
		cv.put("SUB_TOTAL", total);
		cv.put("TAX_AMOUNT", tax);
		// A null or empty type leaves ORDER_TYPE and DELIVERY_TYPE as stored; when a type is
		// given, both columns take the same value.
		if (orderType != null && orderType.length() > 0) {
			cv.put("ORDER_TYPE", orderType);
			cv.put("DELIVERY_TYPE", orderType);
		}
		cv.put("LOYALTY_DISCOUNT", loyaltyDiscount);
		cv.put("SERVICE_CHARGE", serviceCharge);
		updateOrder(orderId, cv);
		// updateTotal runs after updateOrder so that the new subtotal, tax, loyalty discount and
		// service charge feed the recomputed total.
		updateTotal(orderId);
	}

	/**
	 * The coupon's discount on the order; the order keeps the code of the stored coupon (none for
	 * couponId 0).
	 */
	public void clearCharges(int orderId, float discountAmount, int couponId) {
		ContentValues cv = new ContentValues();
		cv.put("DISCOUNT_AMOUNT", discountAmount);
		cv.put("COUPON_ID", couponId);
		updateOrder(orderId, cv);
		// The subquery yields NULL when COUPON_MASTER has no row for the id, so an unknown id also
		// clears COUPON_CODE. This second statement runs after DISCOUNT_AMOUNT and COUPON_ID are
		// written.
		AppDatabase.getDatabase().execSQL("UPDATE ORDER_MASTER SET COUPON_CODE=(SELECT COUPON_CODE FROM COUPON_MASTER WHERE COUPON_ID=?)"
				+ " WHERE _id=?", new Object[] { couponId, orderId });
	}

	/**
	 * The order type is also the order's delivery type (dine-in, carry-out or delivery); the
	 * guests count for dine-in.
	 */
	public void saveDetails(int orderId, String orderType, int dineInGuests, int discountId,
			float discountValue) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_TYPE", orderType);
		cv.put("DELIVERY_TYPE", orderType);
		cv.put("DINE_IN_GUESTS", dineInGuests);
		cv.put("DISCOUNT_ID", discountId);
		cv.put("DISCOUNT_VALUE", discountValue);
		updateOrder(orderId, cv);
	}

	/**
	 * Neither this method nor updateCharge, updateDeliveryCharge, setDiscount or
	 * updateDiscountAmount calls updateTotal, so TOTAL_AMOUNT keeps its old value until a method
	 * that does recompute runs.
	 */
	public void updateCharges(int orderId, int deliveryCharges, int underValueDeliveryCharge) {
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_CHARGES", deliveryCharges);
		cv.put("UNDER_VALUE_DELIVERY_CHARGE", underValueDeliveryCharge);
		updateOrder(orderId, cv);
	}

	/**
	 * The delivery address chosen for the order and the charges it brings.
	 */
	public void updateAddress(int orderId, int addressId, float deliveryCharges,
			float underValueDeliveryCharge) {
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_ADDRESS_ID", addressId);
		cv.put("DELIVERY_CHARGES", deliveryCharges);
		cv.put("UNDER_VALUE_DELIVERY_CHARGE", underValueDeliveryCharge);
		updateOrder(orderId, cv);
		updateTotal(orderId);
	}

	public void updateCharge(int orderId, float serviceCharge) {
		ContentValues cv = new ContentValues();
		cv.put("SERVICE_CHARGE", serviceCharge);
		updateOrder(orderId, cv);
	}

	public void updateDeliveryCharge(int orderId, float deliveryCharges) {
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_CHARGES", deliveryCharges);
		updateOrder(orderId, cv);
	}

	public void setDiscount(int orderId, float discountAmount) {
		ContentValues cv = new ContentValues();
		cv.put("DISCOUNT_AMOUNT", discountAmount);
		updateOrder(orderId, cv);
	}

	/**
	 * The loyalty redemption on the order: its discount and the points it uses.
	 */
	public void updateDiscountAmount(int orderId, float loyaltyDiscount, int loyaltyPoints) {
		ContentValues cv = new ContentValues();
		cv.put("LOYALTY_DISCOUNT", loyaltyDiscount);
		cv.put("LOYALTY_POINT_CONSUMED", loyaltyPoints);
		updateOrder(orderId, cv);
	}

	/**
	 * The store credit put on the order and the total left to pay.
	 */
	public void updateCredit(int orderId, float creditApplied, float totalAmount) {
		ContentValues cv = new ContentValues();
		cv.put("CREDIT_APPLIED", creditApplied);
		// TOTAL_AMOUNT is written as given here, but a later updateTotal on an unplaced order
		// recomputes it from its parts and subtracts CREDIT_APPLIED from the full sum.
		cv.put("TOTAL_AMOUNT", totalAmount);
		updateOrder(orderId, cv);
	}

	/**
	 * The tip on the order; tipInCash "Y" when it is paid in cash at the restaurant.
	 */
	public void updateDiscountWithCode(int orderId, float tipAmount, String tipInCash) {
		ContentValues cv = new ContentValues();
		cv.put("TIP_AMOUNT", tipAmount);
		cv.put("TIP_IN_CASH", tipInCash);
		updateOrder(orderId, cv);
		updateTotal(orderId);
	}

	/**
	 * The delivery address of the order, its charge and distance (address 0 clears them). The
	 * distance the order had before is not kept.
	 */
	public void updateAmounts(int orderId, int addressId, float deliveryCharges, float deliveryDistance, float previousDistance) {
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_ADDRESS_ID", addressId);
		cv.put("DELIVERY_CHARGES", deliveryCharges);
		cv.put("DEL_DISTANCE", deliveryDistance);
		updateOrder(orderId, cv);
		updateTotal(orderId);
	}

	/**
	 * Stores the ids and date the server gave the local order when it was placed.
	 */
	public void updateOrderIds(int serverOrderId, int localOrderId, int displayOrderId,
			long orderDate) {
		ContentValues cv = new ContentValues();
		cv.put("SERVER_ORDER_ID", serverOrderId);
		cv.put("DISPLAY_ORDER_ID", displayOrderId);
		cv.put("ORDER_DATE", orderDate);
		// The row is found by localOrderId; once SERVER_ORDER_ID is non-zero, updateTotal no
		// longer changes this row.
		updateOrder(localOrderId, cv);
	}

	public void updatePayment(int orderId, String paymentMode, String paymentFlag,
			String paymentReference, float cardConvFees) {
		ContentValues cv = new ContentValues();
		cv.put("PAYMENT_MODE", paymentMode);
		cv.put("PAYMENT_FLAG", paymentFlag);
		cv.put("PAYMENT_REFERENCE", paymentReference);
		cv.put("CARD_CONV_FEES", cardConvFees);
		updateOrder(orderId, cv);
	}

	public void updatePaymentDetails(int orderId, String cardNumber, String token) {
		ContentValues cv = new ContentValues();
		cv.put("CARD_NUMBER", cardNumber);
		cv.put("TOKEN", token);
		updateOrder(orderId, cv);
	}

	/**
	 * A positive localId addresses the local order; otherwise serverId addresses the order by its
	 * server id.
	 */
	public void updateStatus(int localId, int serverId, String status) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_STATUS", status);
		updateByEitherId(localId, serverId, cv);
	}

	public void updateDeliveryStatus(int localId, int serverId, String deliveryStatus) {
		ContentValues cv = new ContentValues();
		cv.put("DELIVERY_STATUS", deliveryStatus);
		updateByEitherId(localId, serverId, cv);
	}

	public void updateTimes(int orderId, long expDelivery, long orderTime, String asapFlag) {
		ContentValues cv = new ContentValues();
		cv.put("EXP_DELIVERY", expDelivery);
		cv.put("ORDER_TIME", orderTime);
		cv.put("ASAP_FLAG", asapFlag);
		updateOrder(orderId, cv);
	}

	public void updateFavourite(int orderId, String favouriteOrder, String favouriteOrderTag) {
		ContentValues cv = new ContentValues();
		cv.put("FAVOURITE_ORDER", favouriteOrder);
		cv.put("FAVOURITE_ORDER_TAG", favouriteOrderTag);
		updateOrder(orderId, cv);
	}

	public void updateOrderInfo(int orderId, String frCode, String frComments, String frTitle) {
		ContentValues cv = new ContentValues();
		cv.put("FR_CODE", frCode);
		cv.put("FR_COMMENTS", frComments);
		cv.put("FR_TITLE", frTitle);
		updateOrder(orderId, cv);
	}

	public void updateNote(int orderId, String note) {
		ContentValues cv = new ContentValues();
		cv.put("ORDER_NOTES", note);
		updateOrder(orderId, cv);
	}

	public void updateDeliveryType(int orderId, int discountType, String deliveryType) {
		ContentValues cv = new ContentValues();
		cv.put("DISCOUNT_TYPE", discountType);
		cv.put("DELIVERY_TYPE", deliveryType);
		updateOrder(orderId, cv);
	}

	/**
	 * Writes the values to the row whose local _id matches; an unknown id updates nothing and
	 * raises no error, since the returned count is discarded.
	 */
	private void updateOrder(int orderId, ContentValues cv) {
		AppDatabase.getDatabase().update("ORDER_MASTER", cv, "_id=?",
				new String[] { String.valueOf(orderId) });
	}

	/**
	 * Until the server has the order, its total follows the amounts it is made of: items, tax,
	 * service and delivery charges and tip, less discount, loyalty discount and credit.
	 */
	private void updateTotal(int orderId) {
		// Example: subtotal 20, tax 1.6, delivery 3, tip 2 and discount 5, with the other parts
		// null, give ROUND(21.6,2) = 21.6. IFNULL turns each missing part into 0, so one null
		// column does not make the whole total null.
		AppDatabase.getDatabase().execSQL("UPDATE ORDER_MASTER SET TOTAL_AMOUNT=ROUND(IFNULL(SUB_TOTAL,0)+IFNULL(TAX_AMOUNT,0)"
				+ "+IFNULL(SERVICE_CHARGE,0)+IFNULL(DELIVERY_CHARGES,0)+IFNULL(UNDER_VALUE_DELIVERY_CHARGE,0)+IFNULL(TIP_AMOUNT,0)"
				+ "-IFNULL(DISCOUNT_AMOUNT,0)-IFNULL(LOYALTY_DISCOUNT,0)-IFNULL(CREDIT_APPLIED,0),2)"
				+ " WHERE _id=? AND IFNULL(SERVER_ORDER_ID,0)=0", new Object[] { orderId });
	}

	private void updateByEitherId(int localId, int serverId, ContentValues cv) {
		// A positive localId wins; serverId is used only when localId is 0 or less.
		if (localId > 0) {
			updateOrder(localId, cv);
		} else {
			AppDatabase.getDatabase().update("ORDER_MASTER", cv, "SERVER_ORDER_ID=?",
					new String[] { String.valueOf(serverId) });
		}
	}

	/**
	 * Reads the single number in column 0 of the first row; an empty result leaves 0.
	 */
	private int count(String qry, String... args) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(qry, args);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return count;
	}
}
