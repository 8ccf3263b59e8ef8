/*
 * Keeps the customer's local orders in step with the ordering server and drives the path from cart
 * to placed order. Every server call builds a parameter map from the user settings, sends it
 * through the inherited request method, reads only the first record of the reply and writes what
 * it needs into the local order tables through FacilityDao and the detail and option DAOs. Cart
 * state lives in three places that the methods keep together: order rows in the database,
 * per-session values (order times, ASAP flag, gift data, credit, reorder flag) in PrefsHolder, and
 * the current order id in AppSettings. saveOrderTimes with isClear and deleteOrder reset these
 * together, and calculateOrderTotal recomputes tax and service charge whenever lines or discounts
 * change. createOrder rebuilds a past order against current menu prices, and the
 * show...Notification methods turn status codes into messages, system notifications and stored
 * notification entries.
 */
package app.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.FacilityDao;
import app.database.table.MenuItemPriceTable;
import app.database.table.MenuOptionTable;
import app.database.table.OrderDetailDao;
import app.database.table.OrderDetailOptionDao;
import app.model.ApiResponse;
import app.model.MenuData;
import app.model.MenuOption;
import app.model.OptionItem;
import app.model.Order;
import app.model.OrderDetail;
import app.model.PaymentSettings;
import app.model.ResponseRecord;
import app.model.UserProfile;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;
import app.core.text.format.StringUtils;

/**
 * The class keeps no fields of its own. Most methods read the Context held by BaseService as
 * this.context and often create fresh OrderManager, AppSettings or DAO instances on each call, so
 * all lasting state is in preferences and the database.
 */
public class OrderManager extends BaseService {
    public OrderManager(Context ctx) {
        super(ctx);
    }

    /**
     * Builds the option text for one order line, which placeOrder sends inside orderDetailOptions.
     * Each option is written as groupId_name_price_quantity followed by "#", so two options give
     * "3_Cheese_1.5_1#3_Bacon_2.0_1#". A null list gives the literal "null" and an empty list
     * gives "". Values are appended without escaping, so "_", "#" and "~" must not occur inside
     * them.
     */
    private String getItemOptionsSummary(int orderDetailId) {
        ArrayList<OptionItem> options = DatabaseProvider.getContainer(this.context).getOrderDetailOptionDao().getOptions(orderDetailId, true);
        StringBuilder sb = new StringBuilder();
        // The prefix is appended after each option, not before it, so any non-empty result ends
        // with a trailing "#".
        String preFix = "#";
        if (options != null) {
            OptionItem item;
            for (Iterator it = options.iterator(); it.hasNext(); ) {
                item = (OptionItem) it.next();
                sb.append(item.getGroupId());
                sb.append("_");
                sb.append(item.getName());
                sb.append("_");
                sb.append(item.getPrice());
                sb.append("_");
                sb.append(item.getQuantity());
                sb.append(preFix);
            }
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    /**
     * Maps one "~"-split server record onto an Order by fixed position: 0 server id, 1 restaurant,
     * 2 branch, 3 customer, and so on up to 34 display id. The column order is the contract with
     * the server, so inserting a field shifts every later index. Positions past the end of the
     * array go through AppUtil.getStringAt, and whatever that returns decides the value of missing
     * trailing fields.
     */
    private Order parseOrder(String[] arr) {
        Order order = new Order();
        order.setServerOrderId(AppUtil.parseInt(AppUtil.getStringAt(arr, 0)));
        order.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(arr, 1)));
        order.setBranchId(AppUtil.parseInt(AppUtil.getStringAt(arr, 2)));
        order.setCustomerId(AppUtil.parseInt(AppUtil.getStringAt(arr, 3)));
        order.setItemCount(AppUtil.parseInt(AppUtil.getStringAt(arr, 4)));
        order.setOrderStatus(AppUtil.getStringAt(arr, 5));
        order.setExpDelivery(AppUtil.parseLong(AppUtil.getStringAt(arr, 6)));
        order.setTotalAmount(AppUtil.parseFloat(AppUtil.getStringAt(arr, 7)));
        order.setTipAmount(AppUtil.parseFloat(AppUtil.getStringAt(arr, 8)));
        order.setTaxAmount(AppUtil.parseFloat(AppUtil.getStringAt(arr, 9)));
        order.setDiscountAmount(AppUtil.parseFloat(AppUtil.getStringAt(arr, 10)));
        order.setOrderTime(AppUtil.parseLong(AppUtil.getStringAt(arr, 11)));
        order.setOrderType(AppUtil.getStringAt(arr, 12));
        order.setFrCode(AppUtil.getStringAt(arr, 13));
        order.setFrComments(AppUtil.getStringAt(arr, 14));
        order.setComments(AppUtil.getStringAt(arr, 15));
        order.setLoyaltyPointConsumed(AppUtil.parseInt(AppUtil.getStringAt(arr, 16)));
        order.setCreditApplied(AppUtil.parseFloat(AppUtil.getStringAt(arr, 17)));
        order.setCardConvFees(AppUtil.parseFloat(AppUtil.getStringAt(arr, 18)));
        order.setReceiptEmail(AppUtil.getStringAt(arr, 19));
        order.setSmsPermission(AppUtil.getStringAt(arr, 20));
        // Field 21 tells whether fields 22 and 23 hold payment info or card info
        if ("P".equalsIgnoreCase(AppUtil.getStringAt(arr, 21))) {
            order.setPaymentStatus(AppUtil.getStringAt(arr, 22));
            order.setPaymentComment(AppUtil.getStringAt(arr, 23));
        } else {
            // In this branch the payment status and comment stay unset, and in the "P" branch the
            // card number and type stay unset.
            order.setCardNumber(AppUtil.getStringAt(arr, 22));
            order.setCardType(AppUtil.getStringAt(arr, 23));
        }
        // From position 24 on, both kinds of record share the same layout.
        order.setPaymentTransId(AppUtil.getStringAt(arr, 24));
        order.setCvc(AppUtil.getStringAt(arr, 25));
        order.setDeliveryCharges(AppUtil.parseFloat(AppUtil.getStringAt(arr, 26)));
        order.setLoyaltyDiscount(AppUtil.parseFloat(AppUtil.getStringAt(arr, 27)));
        order.setAddressId(AppUtil.parseInt(AppUtil.getStringAt(arr, 28)));
        order.setFavouriteOrder(AppUtil.getStringAt(arr, 29));
        order.setServiceCharge(AppUtil.parseFloat(AppUtil.getStringAt(arr, 30)));
        order.setUnderValueDeliveryCharge(AppUtil.parseFloat(AppUtil.getStringAt(arr, 31)));
        order.setDelDistance(AppUtil.parseFloat(AppUtil.getStringAt(arr, 32)));
        order.setFavouriteOrderTag(AppUtil.getStringAt(arr, 33));
        order.setDisplayOrderId(AppUtil.parseInt(AppUtil.getStringAt(arr, 34)));
        return order;
    }

    /**
     * Returns the message stored by saveGiftDetails. placeOrder sends it as giftMessage, and
     * clearGiftDetails empties it.
     */
    public String getGiftMessage() {
        return PrefsHolder.getInstance(this.context).getString("giftMsg");
    }

    /**
     * Returns the value stored by setFromMenuFragment, or "N" when nothing has been stored yet.
     */
    public String getFromMenuFragment() {
        return PrefsHolder.getInstance(this.context).getStringOrDefault("isFromMenuFragment", "N");
    }

    /**
     * Stays true until setOnlyFirstTime stores false.
     */
    public boolean isOnlyFirstTime() {
        return PrefsHolder.getInstance(this.context).getBoolean("isOnlyFirstTime", true);
    }

    /**
     * Written by saveOrderTimes, and reset to "N" whenever the cart is cleared. It reads "N"
     * before anything has been stored.
     */
    public String getAsapFlag() {
        return PrefsHolder.getInstance(this.context).getStringOrDefault("asapFlag", "N");
    }

    /**
     * Delegates to FacilityDao. In this class it is called both with a local order id
     * (createOrder) and with orderId 0 plus a server order id (showDelayNotification).
     */
    public Order findOrder(int orderId, String deliveryType, int serverOrderId, boolean isNewFlag, int restId) {
        FacilityDao fdao = DatabaseProvider.getContainer(this.context).getFacilityDao();
        return fdao.findOrder(orderId, deliveryType, serverOrderId, isNewFlag, restId);
    }

    /**
     * Written by saveOrderTimes and set to 0 when the cart is cleared.
     */
    public long getOrderTime() {
        return PrefsHolder.getInstance(this.context).getLong("orderTime");
    }

    /**
     * Written by saveOrderTimes alongside the order time. computeDeliveryTime takes a requested
     * time as a parameter, not this stored value.
     */
    public long getExpectedDeliveryTime() {
        return PrefsHolder.getInstance(this.context).getLong("expDelTime");
    }

    /**
     * findActiveOrder and deleteOldOrders call this with restId 0 and every flag false, and scan
     * the list in the order the DAO returns it.
     */
    public ArrayList<Order> getOrders(int restId, boolean openOnly, boolean orderByKitchenQueue, boolean getClosedConfirmed) {
        return DatabaseProvider.getContainer(this.context).getFacilityDao().getOrders(restId, openOnly, orderByKitchenQueue, getClosedConfirmed);
    }

    /**
     * Sends the server ids of the orders already stored locally, then adds each order the server
     * returns that countOrder does not find. Each value in the first record is one "~"-joined
     * order that parseOrder turns into an Order. Returns true when that record had at least one
     * entry, even if every returned order was already stored; returns false for no reply or an
     * empty one.
     */
    public boolean fetchOrderHistory(boolean isFromMasterSearch) {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        UserProfile loggedInUser = new UserAccountService(this.context).getCurrentUser();
        params.put("restaurantId", String.valueOf(AppSettings.getRestaurantSettings(this.context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(this.context).getPersonId()));
        // With no logged-in user, commonUserId is sent as 0.
        params.put("commonUserId", String.valueOf(loggedInUser != null ? loggedInUser.getPersonId() : 0));
        params.put("isFromMasterSearch", isFromMasterSearch ? "Y" : "N");
        // Each id is followed by "~", so ids 12 and 15 give "12~15~"; with no local orders the
        // parameter is "".
        StringBuilder ordIds = new StringBuilder();
        // The local list for the current restaurant is taken with openOnly false,
        // orderByKitchenQueue true and getClosedConfirmed false.
        Iterator it = DatabaseProvider.getContainer(this.context).getFacilityDao().getOrders(AppSettings.getRestaurantSettings(this.context).getRestaurantId(), false, true, false).iterator();
        while (it.hasNext()) {
            Order order = (Order) it.next();
            ordIds.append(String.valueOf(order.getServerOrderId()));
            ordIds.append("~");
        }
        params.put("orderIds", ordIds.toString());
        ApiResponse resObj = request(params, "a1022", "s2021");
        ResponseRecord record = null;
        // Only the first record is used. A null response, a null record list or an empty list
        // leaves record null, and the method then returns false without touching the database.
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        boolean result = false;
        FacilityDao fdao = DatabaseProvider.getContainer(this.context).getFacilityDao();
        if (record != null) {
            for (Object obj : record.keySet()) {
                // String.split drops trailing empty strings, so an order whose last fields are
                // empty yields a shorter array. parseOrder reads those positions through
                // getStringAt.
                Order otm = parseOrder(record.get(obj).split("~"));
                // An order that is already stored is skipped, so repeated history fetches do not
                // insert duplicates. Skipped orders still make the method return true.
                if (fdao.countOrder(otm) <= 0) {
                    fdao.addOrder(otm);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks the server for status updates for this customer as of the current server time. Each
     * returned value is a "serverId~status" pair that is written to the local order with that
     * server id. Returns true when at least one pair came back.
     */
    public boolean syncValidatedOrders() {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        params.put("restaurantId", String.valueOf(AppSettings.getRestaurantSettings(this.context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(this.context).getPersonId()));
        params.put("validateTime", String.valueOf(DateUtils.getCurrentDate(this.context).getTime()));
        ApiResponse resObj = request(params, "a1022", "s2012");
        ResponseRecord record = null;
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        FacilityDao fdao = DatabaseProvider.getContainer(this.context).getFacilityDao();
        boolean result = false;
        if (record != null) {
            for (Object obj : record.keySet()) {
                // Each value must have at least two fields, because arr[1] is read directly.
                String[] arr = record.get(obj).split("~");
                // The server id goes in the second argument, with 0 in the first. placeOrder and
                // submitCardPayment pass the local id first and 0 second.
                fdao.updateStatus(0, AppUtil.parseInt(arr[0]), arr[1]);
                result = true;
            }
        }
        return result;
    }

    /**
     * "D", "T" and "H" choose the delivery, takeaway and home labels; null or any other value
     * falls back to the default label. Matching here is case-sensitive, while getDeliveryMinutes
     * ignores case.
     */
    public String getRestaurantInfo(String deliveryType) {
        if ("D".equals(deliveryType)) {
            return AppSettings.getRestaurantSettings(this.context).getDeliveryLabel();
        }
        if ("T".equals(deliveryType)) {
            return AppSettings.getRestaurantSettings(this.context).getTakeawayLabel();
        }
        return "H".equals(deliveryType) ? AppSettings.getRestaurantSettings(this.context).getHomeLabel() : AppSettings.getRestaurantSettings(this.context).getDefaultLabel();
    }

    public String getReorderFlag() {
        // Reads straight from the "iMenu4u" shared preferences file, while setReorderFlag writes
        // through PrefsHolder. Returns "" when the key is absent.
        return this.context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE).getString("isReorderFlag", "");
    }

    public long getSelectedTimeSlot() {
        // Written by setSelectedTimeSlot and reset to 0 by clearGiftDetails. The key name is used
        // as it stands.
        return PrefsHolder.getInstance(this.context).getLong("isSelectTimeSloat");
    }

    public String getCreditMap() {
        // Returns null when no map is stored, including after setAvailableCredit(0). placeOrder
        // and submitCardPayment send it only when the order's applied credit is above 0.
        return PrefsHolder.getInstance(this.context).getStringOrDefault("creditMap", null);
    }

    /**
     * Returns the first order whose expected delivery is not before now (per
     * DateUtils.compareDates) and whose status is neither "OD" nor "OCL" in any case. Returns null
     * when none match.
     */
    public Order findActiveOrder() {
        Order resOrder = null;
        // Which order comes first, and therefore wins when several match, depends on the list
        // order getOrders returns.
        Iterator it = getOrders(0, false, false, false).iterator();
        while (it.hasNext()) {
            Order order = (Order) it.next();
            if (DateUtils.compareDates(this.context, new Date(), new Date(order.getExpDelivery())) <= 0 && !"OD".equalsIgnoreCase(order.getOrderStatus()) && !"OCL".equalsIgnoreCase(order.getOrderStatus())) {
                return order;
            }
        }
        return resOrder;
    }

    public String getOrderNote(int orderLocalId) {
        return DatabaseProvider.getContainer(this.context).getFacilityDao().getOrderNote(orderLocalId);
    }

    /**
     * A configured value of 0 minutes falls back to 60. The calendar from getCalendar only
     * supplies the calendar settings, because both branches overwrite its time.
     */
    public long computeDeliveryTime(String deliveryType, long expDelTime, boolean isReOrder) {
        int minutes = getDeliveryMinutes(deliveryType);
        if (minutes == 0) {
            minutes = 60;
        }
        Calendar cal = DateUtils.getCalendar(this.context, new Date());
        // On a reorder, the lead time is added to the earlier expected delivery itself: 12:00 with
        // 45 minutes gives 12:45, even if that is already in the past.
        if (isReOrder) {
            cal.setTime(new Date(expDelTime));
            cal.add(Calendar.MINUTE, minutes);
            return cal.getTime().getTime();
        }
        // Otherwise the earliest allowed time is the server's current time plus the lead time, and
        // the later of the two wins. At 18:00 with 60 minutes, a request for 19:30 stays 19:30,
        // while a request for 18:20 is raised to 19:00.
        cal.setTime(DateUtils.getCurrentDate(this.context));
        cal.add(Calendar.MINUTE, minutes);
        long serverTime = cal.getTime().getTime();
        if (expDelTime >= serverTime) {
            return expDelTime;
        }
        return serverTime;
    }

    /**
     * "D" gives the delivery minutes, "T" the takeaway minutes, and any other value (null
     * included) the dine-in minutes; case is ignored. The settings row for the current restaurant
     * is used without a null check, so it must exist.
     */
    public int getDeliveryMinutes(String deliveryType) {
        PaymentSettings pSettings = DatabaseProvider.getContainer(this.context).getPaymentSettingsDao().getSettings(AppSettings.getRestaurantSettings(this.context).getRestaurantId());
        return "D".equalsIgnoreCase(deliveryType) ? pSettings.getDeliveryMinutes() : "T".equalsIgnoreCase(deliveryType) ? pSettings.getTakeawayMinutes() : pSettings.getDineInMinutes();
    }

    /**
     * When true, calculateOrderTotal keeps the service charge already stored on the order instead
     * of recomputing it from the restaurant settings. createOrder resets it to false before
     * recalculating.
     */
    public boolean isServiceChargeChanged() {
        return PrefsHolder.getInstance(this.context).getBoolean("isSCChanged", false);
    }

    public boolean hasOrderWithStatus(String deliveryType, int restId, boolean isResetOrder) {
        return DatabaseProvider.getContainer(this.context).getFacilityDao().hasOrderWithStatus(deliveryType, restId, isResetOrder);
    }

    public void showMenuList() {
        // Opens the menu list with every source flag false and empty rating and cuisines.
        openMenuListWithFlags(false, false);
    }

    public void openMenuList(boolean isFromSelectRestaurant, String restoRating, String cuisines) {
        // Passes the rating and cuisines through with both notification flags false.
        startMenuListActivity(isFromSelectRestaurant, false, false, restoRating, cuisines);
    }

    public void openMenuListWithFlags(boolean isFromNotification, boolean isFBLikeCouponNtfn) {
        startMenuListActivity(false, isFromNotification, isFBLikeCouponNtfn, "", "");
    }

    /**
     * setFlags replaces any existing flags with Intent.FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void startMenuListActivity(boolean isFromSelectRestaurant, boolean isFromNotification, boolean isFBLikeCouponNtfn, String restoRating, String cuisines) {
        Intent intent = new Intent(this.context, MenuListActivity.class);
        intent.putExtra("isFromRestaurantSelection", isFromSelectRestaurant);
        intent.putExtra("isFromNotification", isFromNotification);
        intent.putExtra("isFBLikeCouponNotification", isFBLikeCouponNtfn);
        intent.putExtra("restoRating", restoRating);
        intent.putExtra("cuisines", cuisines);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }

    /**
     * Asks the server about one order by its server id. Only when the first record's status is "Y"
     * (any case) is the local order removed through deleteOrder with restoId 0, together with its
     * lines and options, and true returned. Any other reply leaves the local copy in place.
     */
    public boolean confirmOrderStatus(Order order) {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        params.put("orderId", String.valueOf(order.getServerOrderId()));
        ApiResponse resObj = request(params, "a1022", "s2042");
        ResponseRecord record = null;
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        boolean result = false;
        if (record != null && "Y".equalsIgnoreCase(record.get("status"))) {
            // deleteOrder also resets the cart session when this order is the current one.
            deleteOrder(0, order.getId());
            result = true;
        }
        return result;
    }

    /**
     * Sends the local order with all its lines to the server and, when accepted, writes the server
     * ids and payment results back. Returns five strings: [0] the server's result ("N" when there
     * is no record), [1] the validation message, [2] the time-slot limit message, [3] the per-day
     * quantity limit message, [4] the stored user's email or "". On "Y", payment mode "D", "N" or
     * blank also clears the cart session. Callers read the messages from this array.
     */
    public String[] placeOrder(Order order, boolean isPaytmInProgress) {
        // Reused as scratch space for the blank-to-"null" substitution while the later lines are
        // joined.
        String availableMessageTemp;
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        int currentOrderId = order.getId();
        String categoryNameList = null;
        params.put("restaurantId", String.valueOf(AppSettings.getRestaurantSettings(this.context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(this.context).getPersonId()));
        // New orders always go out with status "OP"; the local status is set only after the server
        // accepts the order.
        params.put("orderStatus", "OP");
        String deliveryType = order.getDeliveryType();
        // Read once, so the same value goes out as orderDate and is later stored by
        // updateOrderIds.
        long serverTime = DateUtils.getCurrentDate(this.context).getTime();
        params.put("orderDate", String.valueOf(serverTime));
        params.put("expDelivery", String.valueOf(order.getExpDelivery()));
        params.put("totalAmt", String.valueOf(order.getTotalAmount()));
        params.put("tipAmt", String.valueOf(order.getTipAmount()));
        params.put("taxAmt", String.valueOf(order.getTaxAmount()));
        params.put("discountAmt", String.valueOf(order.getDiscountAmount()));
        params.put("appliedCouponId", String.valueOf(order.getCouponId()));
        params.put("orderType", order.getOrderType());
        params.put("masterFacId", String.valueOf(37));
        params.put("frCode", order.getFrCode());
        params.put("frComments", order.getFrComments());
        params.put("memberLgnId", AppSettings.getUserSettings(this.context).getMemberLoginId());
        params.put("comments", order.getComments());
        params.put("deliveryType", deliveryType);
        params.put("smsPermission", order.getSmsPermission());
        params.put("emailpermission", order.getEmailPermission());
        params.put("adhocDiscount", String.valueOf(order.getAdhocDiscount()));
        // Sends exactly "Y" or "N": any setting other than y or Y is sent as "N".
        if ("Y".equalsIgnoreCase(AppSettings.getRestaurantSettings(this.context).getLocationBasedDelivery())) {
            params.put("locationBasedDelivery", "Y");
        } else {
            params.put("locationBasedDelivery", "N");
        }
        // The lines come from searchOrderDetails(currentOrderId, 0, null). With no lines, every
        // list parameter below stays null.
        ArrayList<OrderDetail> orderDetails = new OrderDetailDao(this.context).searchOrderDetails(currentOrderId, 0, null);
        int cnt = orderDetails.size();
        String menuIdList = null;
        String qtyList = null;
        String priceList = null;
        String priceLabelList = null;
        String loyaltyAmntLst = null;
        String optionsStr = null;
        String orderNotes = null;
        String menuStatus = null;
        String menuNameList = null;
        String menuUsageTypeList = null;
        String actualValueList = null;
        // Each detail field is sent as a "~"-separated list, one entry per order line
        for (int i = 0; i < cnt; i++) {
            OrderDetail otm = orderDetails.get(i);
            // The first line starts each list with no separator, and every later line prepends
            // "~", so menu ids 5 and 9 give "5~9". Blank text becomes the literal "null" and a
            // blank closed-deal status becomes "N". Every list therefore keeps one entry per line,
            // and position i means the same line in all of them.
            if (i == 0) {
                menuIdList = String.valueOf(otm.getMenuId());
                qtyList = String.valueOf(otm.getQuantity());
                priceList = String.valueOf(otm.getPrice());
                priceLabelList = !AppUtil.isBlank(otm.getPriceLabel()) ? otm.getPriceLabel() : "null";
                loyaltyAmntLst = String.valueOf(otm.getLoyaltyAmountApplied());
                // optionsStr nests two separators: "~" between lines and "#" between the options
                // of one line. For example, a line with one option followed by a line with an
                // empty option list gives "1_Cheese_0.5_1#~".
                optionsStr = getItemOptionsSummary(otm.getId());
                orderNotes = !AppUtil.isBlank(otm.getOrderNote()) ? otm.getOrderNote() : "null";
                menuStatus = !AppUtil.isBlank(otm.getClosedDealMenu()) ? otm.getClosedDealMenu() : "N";
                menuNameList = !AppUtil.isBlank(otm.getMenuName()) ? otm.getMenuName() : "null";
                categoryNameList = !AppUtil.isBlank(otm.getCategoryName()) ? otm.getCategoryName() : "null";
                menuUsageTypeList = !AppUtil.isBlank(otm.getMenuUsageType()) ? otm.getMenuUsageType() : "null";
                actualValueList = String.valueOf(otm.getActualValue());
            } else {
                menuIdList = menuIdList + "~" + otm.getMenuId();
                qtyList = qtyList + "~" + otm.getQuantity();
                priceList = priceList + "~" + otm.getPrice();
                availableMessageTemp = !AppUtil.isBlank(otm.getPriceLabel()) ? otm.getPriceLabel() : "null";
                priceLabelList = priceLabelList + "~" + availableMessageTemp;
                loyaltyAmntLst = loyaltyAmntLst + "~" + String.valueOf(otm.getLoyaltyAmountApplied());
                optionsStr = optionsStr + "~" + getItemOptionsSummary(otm.getId());
                availableMessageTemp = !AppUtil.isBlank(otm.getOrderNote()) ? otm.getOrderNote() : "null";
                orderNotes = orderNotes + "~" + availableMessageTemp;
                menuStatus = menuStatus + "~" + (!AppUtil.isBlank(otm.getClosedDealMenu()) ? otm.getClosedDealMenu() : "N");
                // categoryNameList is declared earlier, outside the group of lists, but it is
                // built the same way.
                categoryNameList = categoryNameList + "~" + (!AppUtil.isBlank(otm.getCategoryName()) ? otm.getCategoryName() : "null");
                availableMessageTemp = !AppUtil.isBlank(otm.getMenuName()) ? otm.getMenuName() : "null";
                menuNameList = menuNameList + "~" + availableMessageTemp;
                menuUsageTypeList = menuUsageTypeList + "~" + (!AppUtil.isBlank(otm.getMenuUsageType()) ? otm.getMenuUsageType() : "null");
                actualValueList = actualValueList + "~" + otm.getActualValue();
            }
        }
        params.put("menuIds", menuIdList);
        params.put("menuQtys", qtyList);
        params.put("prices", priceList);
        params.put("priceLabels", priceLabelList);
        params.put("orderDetailOptions", optionsStr);
        params.put("loyaltyAmntApplied", loyaltyAmntLst);
        params.put("loyaltyPointConsumed", String.valueOf(order.getLoyaltyPointConsumed()));
        params.put("orderNotes", orderNotes);
        params.put("closedDealMenuStatus", menuStatus);
        params.put("deliveryAddressId", String.valueOf(order.getAddressId()));
        params.put("deliveryCharges", String.valueOf(order.getDeliveryCharges()));
        params.put("loyaltiDiscount", String.valueOf(order.getLoyaltyDiscount()));
        params.put("favouriteOrder", order.getFavouriteOrder());
        params.put("favouriteOrderTag", order.getFavouriteOrderTag());
        params.put("token", order.getPaymentToken());
        params.put("cardNumber", order.getCardNumber());
        params.put("cvc", order.getCvc());
        params.put("expMonth", String.valueOf(order.getExpMonth()));
        params.put("expYear", String.valueOf(order.getExpYear()));
        params.put("cardType", order.getCardType());
        params.put("receiptEmail", order.getReceiptEmail());
        params.put("currTime", String.valueOf(DateUtils.getCurrentDate(this.context).getTime()));
        params.put("lastName", order.getLastName());
        params.put("firstName", order.getFirstName());
        // The stored profile feeds the guest fields below and result[4]; a null profile gives an
        // empty email there.
        UserProfile user = DatabaseProvider.getContainer(this.context).getUserDao().loadUser();
        // Guest contact fields are sent whenever the user state is not 1. The profile from
        // loadUser must then be non-null.
        if (AppUtil.getUserState(this.context) != 1) {
            params.put("guestUserPhone", user.getPhone());
            params.put("guestUserEmailId", user.getEmail());
            params.put("guestUserName", user.getName());
        }
        params.put("cardConvFees", String.valueOf(order.getCardConvFees()));
        params.put("asapFlag", order.getAsapFlag());
        params.put("creditApplied", String.valueOf(order.getCreditApplied()));
        // The gift card code written by setGiftCardCode is read from preferences here.
        params.put("giftCardCode", PrefsHolder.getInstance(this.context).getString("giftCardCode"));
        params.put("isPaytmPaymentInProgress", isPaytmInProgress ? "Y" : "N");
        params.put("masterFacId", String.valueOf(37));
        // The recipient email, mobile and message saved by saveGiftDetails are sent together and
        // cleared when the cart session is cleared.
        params.put("giftEmailId", getFriendEmail());
        params.put("giftMobile", getFriendMobile());
        params.put("giftMessage", getGiftMessage());
        params.put("tipInCash", order.getTipInCash());
        // The credit breakdown is sent only when credit is applied; otherwise the parameter is
        // null.
        params.put("usedCreditDetails", order.getCreditApplied() > 0.0f ? getCreditMap() : null);
        params.put("androidPayPayment", order.getAndroidPay());
        // The reorder flag is read into the request and then cleared below, before the request is
        // sent. It is consumed even when the request fails or returns "N".
        params.put("reorderFlag", new OrderManager(this.context).getReorderFlag());
        params.put("dineInNumberofGuest", String.valueOf(order.getDineInNumberOfGuests()));
        params.put("businessName", order.getBusinessName());
        params.put("serviceCharge", String.valueOf(order.getServiceCharge()));
        params.put("underValueDeliveryCharge", String.valueOf(order.getUnderValueDeliveryCharge()));
        params.put("zipcode", String.valueOf(order.getPostalCode()));
        params.put("orderDelStatus", "DOR");
        params.put("delDistance", String.valueOf(order.getDelDistance()));
        params.put("menuNames", menuNameList);
        params.put("categoryNames", categoryNameList);
        params.put("menuUsageTypes", menuUsageTypeList);
        params.put("actualValues", actualValueList);
        new OrderManager(this.context).setReorderFlag("");
        // Defaults apply when no record comes back: "N" and empty messages, so a failed request
        // reads as a rejection with no message.
        String[] result = new String[]{"N", "", "", "", user != null ? user.getEmail() : ""};
        ApiResponse resObj = request(params, "a1022", "s003");
        ResponseRecord record = null;
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        if (record != null) {
            result[0] = record.get("result");
            result[1] = record.get("validationMsg");
            result[2] = record.get("maxOrderPerTimeSlotLimitMsg");
            result[3] = record.get("maxQtyPerDayLimitMsg");
            // Only an exact "Y" triggers the local updates; unlike the other calls in this class,
            // case matters here.
            if ("Y".equals(result[0])) {
                order.setPaymentComment(record.get("paymentComment"));
                order.setPaymentStatus(record.get("paymentStatus"));
                order.setPaymentTransId(record.get("paymentTransId"));
                // A payment the server took (card or Google Pay) makes the order card-paid ("D").
                if (!AppUtil.isBlank(order.getPaymentTransId())) {
                    order.setPaymentMode("D");
                }
                order.setServerOrderId(AppUtil.parseInt(record.get("orderId")));
                order.setLoyaltyPointsEarned(AppUtil.parseInt(record.get("loyaltyPointEarned")));
                order.setReferralCreditAmount(AppUtil.parseInt(record.get("referralCreditAmount")));
                // An order with a customer id of 0 or less takes the customer id from the reply.
                if (order.getCustomerId() <= 0) {
                    String customerId = record.get("customerId");
                    int customerIdInt = AppUtil.parseInt(customerId);
                    order.setCustomerId(customerIdInt);
                }
                FacilityDao fdao = DatabaseProvider.getContainer(this.context).getFacilityDao();
                // Links the local row to the server's order id and display id, and stamps it with
                // the serverTime sent as orderDate.
                fdao.updateOrderIds(AppUtil.parseInt(record.get("orderId")), currentOrderId, AppUtil.parseInt(record.get("displayOrderId")), serverTime);
                // Card convenience fees are stored only for payment mode "D"; every other mode
                // stores 0.
                fdao.updatePayment(currentOrderId, order.getPaymentMode(), order.getPaymentFlag(), order.getPaymentReference(), "D".equals(order.getPaymentMode()) ? order.getCardConvFees() : 0.0f);
                // Status becomes "OP" for modes "D" and "N", and "NP" for any other mode, null
                // included. These comparisons are case-sensitive.
                fdao.updateStatus(currentOrderId, 0, !"D".equals(order.getPaymentMode()) && !"N".equals(order.getPaymentMode()) ? "NP" : "OP");
                // Uses the in-memory order's status, not the value just written: only when it is
                // "OP" in any case does the delivery status become "DOR", and otherwise it is "".
                fdao.updateDeliveryStatus(currentOrderId, 0, "OP".equalsIgnoreCase(order.getOrderStatus()) ? "DOR" : "");
                String paymentMode = order.getPaymentMode();
                // Blank, "D" and "N" modes, compared ignoring case, clear credit and order times.
                // Any other mode keeps the cart, credit and times for a later payment step.
                if (AppUtil.isBlank(paymentMode) || "D".equalsIgnoreCase(paymentMode) || "N".equalsIgnoreCase(paymentMode)) {
                    // For a user state other than 1, the stored profile and the current
                    // restaurant's cart are removed.
                    if (AppUtil.getUserState(this.context) != 1) {
                        DatabaseProvider.getContainer(this.context).getUserDao().clear();
                        DatabaseProvider.getContainer(this.context).getCartDao().removeById(AppSettings.getRestaurantSettings(this.context).getRestaurantId());
                    }
                    setAvailableCredit(0.0f);
                    // Resets times to 0 and ASAP to "N", and clears the current order id, cart
                    // details, coupon, gift data and time slot.
                    new OrderManager(this.context).saveOrderTimes(0, 0, "N", true);
                }
            }
        }
        return result;
    }

    /**
     * Pays for an already placed order by its server id. With payByCard, the reply's payment
     * fields are copied onto the order and stored, and success means the order's payment mode is
     * "D". Without it, success means status "Y". On success the local status becomes "OP" and
     * delivery "DOR", credit is zeroed, the profile is cleared for user states other than 1, and
     * the cart session is reset.
     */
    public boolean submitCardPayment(Order order, boolean payByCard) {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        params.put("orderId", String.valueOf(order.getServerOrderId()));
        params.put("token", order.getPaymentToken());
        params.put("receiptEmail", order.getReceiptEmail());
        params.put("currTime", String.valueOf(DateUtils.getCurrentDate(this.context).getTime()));
        params.put("cardNumber", order.getCardNumber());
        params.put("cvc", order.getCvc());
        params.put("expMonth", String.valueOf(order.getExpMonth()));
        params.put("expYear", String.valueOf(order.getExpYear()));
        params.put("lastName", order.getLastName());
        params.put("firstName", order.getFirstName());
        params.put("cardType", order.getCardType());
        params.put("cardConvFees", String.valueOf(order.getCardConvFees()));
        params.put("payByCard", payByCard ? "Y" : "N");
        params.put("loyaltyPointConsumed", String.valueOf(order.getLoyaltyPointConsumed()));
        params.put("creditApplied", String.valueOf(order.getCreditApplied()));
        params.put("appliedCouponId", String.valueOf(order.getCouponId()));
        params.put("usedCreditDetails", order.getCreditApplied() > 0.0f ? getCreditMap() : null);
        params.put("masterFacId", String.valueOf(37));
        ApiResponse resObj = request(params, "a1022", "s2038");
        ResponseRecord record = null;
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        boolean result = false;
        if (record != null) {
            if (payByCard) {
                order.setPaymentStatus(record.get("paymentStatus"));
                order.setPaymentComment(record.get("paymentComment"));
                order.setPaymentTransId(record.get("paymentTransId"));
                new FacilityDao(this.context).updatePayment(order.getId(), order.getPaymentMode(), order.getPaymentFlag(), order.getPaymentReference(), "D".equals(order.getPaymentMode()) ? order.getCardConvFees() : 0.0f);
                // The payment mode is never set from the reply here, so the result depends on the
                // mode the caller put on the order beforehand.
                result = "D".equalsIgnoreCase(order.getPaymentMode());
            } else if ("Y".equals(record.get("status"))) {
                result = true;
            }
            if (result) {
                DatabaseProvider.getContainer(this.context).getFacilityDao().updateStatus(order.getId(), 0, "OP");
                DatabaseProvider.getContainer(this.context).getFacilityDao().updateDeliveryStatus(order.getId(), 0, "DOR");
                order.setLoyaltyPointsEarned(AppUtil.parseInt(record.get("loyaltyPointEarned")));
                order.setReferralCreditAmount(AppUtil.parseInt(record.get("referralCreditAmount")));
                setAvailableCredit(0.0f);
                if (AppUtil.getUserState(this.context) != 1) {
                    DatabaseProvider.getContainer(this.context).getUserDao().clear();
                }
                // Unlike placeOrder, the restaurant's cart row is not removed here.
                new OrderManager(this.context).saveOrderTimes(0, 0, "N", true);
            }
        }
        return result;
    }

    /**
     * Totals an order's lines, then derives tax and service charge and stores all three with
     * saveCharges. Each line adds price times quantity, and each of its options adds option price
     * times that same quantity. A 10.00 line ×2 with one 1.50 option returns 23.00. Tax is not
     * included in the return value. With no lines, zero charges are saved and 0 is returned.
     */
    public float calculateOrderTotal(int orderId, String couponCode, boolean updatePayPalFlag) {
        ArrayList<OrderDetail> orderDetails = new OrderDetailDao(this.context).searchOrderDetails(orderId, 0, null);
        OrderDetailOptionDao optDao = DatabaseProvider.getContainer(this.context).getOrderDetailOptionDao();
        float totalAmnt = 0.0f;
        if (orderDetails == null || orderDetails.size() <= 0) {
            DatabaseProvider.getContainer(this.context).getFacilityDao().saveCharges(orderId, 0.0f, 0.0f, null, 0.0f, 0, updatePayPalFlag, 0.0f);
        } else {
            int cnt = orderDetails.size();
            float itemTotalAmnt = 0.0f;
            for (int i = 0; i < cnt; i++) {
                OrderDetail otm = orderDetails.get(i);
                // "GC" lines count toward the returned total but are collected in itemTotalAmnt so
                // they can be taken out of the taxable base.
                if ("GC".equalsIgnoreCase(otm.getMenuUsageType())) {
                    itemTotalAmnt += otm.getPrice() * otm.getQuantity();
                }
                totalAmnt += otm.getPrice() * otm.getQuantity();
                // Here options are read with getOptions(id, false), while getItemOptionsSummary
                // passes true.
                ArrayList<OptionItem> optionsList = optDao.getOptions(otm.getId(), false);
                int optCnt = optionsList != null ? optionsList.size() : 0;
                for (int j = 0; j < optCnt; j++) {
                    totalAmnt += optionsList.get(j).getPrice() * otm.getQuantity();
                }
            }
            float taxPercent = DatabaseProvider.getContainer(this.context).getPaymentSettingsDao().getSettings(AppSettings.getRestaurantSettings(this.context).getRestaurantId()).getTaxPercent();
            // Delivery charges, discounts and the stored total come from the order AppSettings
            // reports as current, not from orderId, so the two must be the same order. The result
            // is used without a null check.
            Order order = DatabaseProvider.getContainer(this.context).getFacilityDao().findOrder(AppSettings.getRestaurantSettings(this.context).getCurrentOrderId(), null, 0, false, 0);
            // With discount flag "N", tax = (delivery + items + under-value charge − discount −
            // loyalty discount − GC items) × tax%; otherwise the two discounts are not subtracted.
            // Delivery 2, items 23, discount 3 and 10% tax give 2.20 with "N" and 2.50 otherwise.
            float taxAmount = ("N".equalsIgnoreCase(AppSettings.getRestaurantSettings(this.context).getDiscountFlag()) ? order.getDeliveryCharges() + totalAmnt + order.getUnderValueDeliveryCharge() - (order.getDiscountAmount() + order.getLoyaltyDiscount() + itemTotalAmnt) : order.getDeliveryCharges() + totalAmnt + order.getUnderValueDeliveryCharge() - itemTotalAmnt) * (taxPercent / 100.0f);
            float serviceChamge = 0.0f;
            // Settings hold either a flat amount or "P" followed by a percentage of the total
            if (!isServiceChargeChanged()) {
                if (StringUtils.isNotBlank(AppSettings.getRestaurantSettings(this.context).getServiceCharge())) {
                    // "P10" splits into ["", "10"] and gives 10% of the order's stored total,
                    // which is the value from before this recalculation, not totalAmnt. A total of
                    // 40 gives 4.00. "5" splits into ["5"] and gives a flat 5.00.
                    String[] split = AppSettings.getRestaurantSettings(this.context).getServiceCharge().split("P");
                    if (split.length > 1) {
                        float percent = StringUtils.toFloat(split[1]);
                        serviceChamge = order.getTotalAmount() * percent / 100.0f;
                    } else {
                        serviceChamge = StringUtils.toFloat(split[0]);
                    }
                }
            } else {
                serviceChamge = order.getServiceCharge();
            }
            // The secondary setting uses the same flat-or-"P" format, and the larger of it and the
            // service charge is stored. A 4.00 service charge against "P15" on a total of 40
            // stores 6.00.
            if (StringUtils.isNotBlank(AppSettings.getRestaurantSettings(this.context).getSecondaryDiscountSetting())) {
                String[] split = AppSettings.getRestaurantSettings(this.context).getSecondaryDiscountSetting().split("P");
                float discountVal;
                if (split.length > 1) {
                    float percent = StringUtils.toFloat(split[1]);
                    discountVal = order.getTotalAmount() * percent / 100.0f;
                } else {
                    discountVal = StringUtils.toFloat(split[0]);
                }
                if (discountVal > serviceChamge) {
                    serviceChamge = discountVal;
                }
            }
            // The service charge and the loyalty discount read from the order are rounded through
            // formatFloat before they are saved.
            DatabaseProvider.getContainer(this.context).getFacilityDao().saveCharges(orderId, totalAmnt, AppUtil.formatFloat(taxAmount), couponCode, AppUtil.formatFloat(order.getLoyaltyDiscount()), 0, updatePayPalFlag, AppUtil.formatFloat(serviceChamge));
        }
        // With updatePayPalFlag false, the order's delivery address, charge and distance are reset
        // (the address is confirmed again for the changed order). That happens on both the empty
        // and non-empty paths.
        if (!updatePayPalFlag) {
            new OrderManager(this.context).saveOrderAmounts(orderId, 0, 0.0f, 0.0f, 0.0d);
        }
        return totalAmnt;
    }

    public void clearGiftAMeal() {
        // The same key is also emptied by clearGiftDetails.
        PrefsHolder.getInstance(this.context).setString("giftAMeal", "");
    }

    public void clearGiftDetails() {
        // Empties the recipient email, mobile, message and gift-a-meal value, and resets the
        // selected time slot to 0. saveOrderTimes calls this when it clears the cart.
        PrefsHolder.getInstance(this.context).setString("frdEmail", "");
        PrefsHolder.getInstance(this.context).setString("frdMobile", "");
        PrefsHolder.getInstance(this.context).setString("giftMsg", "");
        PrefsHolder.getInstance(this.context).setString("giftAMeal", "");
        PrefsHolder.getInstance(this.context).setLong("isSelectTimeSloat", 0);
    }

    public void enableNavigation() {
        // Only sets the flag to true; nothing in this class sets it back.
        PrefsHolder.getInstance(this.context).setBoolean("isNavigateAvailable", true);
    }

    public void setOrderDiscount(int orderId, float discount) {
        DatabaseProvider.getContainer(this.context).getFacilityDao().setDiscount(orderId, discount);
    }

    /**
     * Reopens an existing local order as the cart. Its items are cleared through clearOrderItems,
     * its id becomes the current order, cart details are stored from the order and the restaurant
     * settings, and its expected delivery is saved as both order time and expected delivery, with
     * no clearing. With resetDiscount, credit and loyalty points are zeroed only on the in-memory
     * order; this method does not write them back.
     */
    public void reorderOrder(Order currOrder, boolean resetDiscount) {
        DatabaseProvider.getContainer(this.context).getFacilityDao().clearOrderItems(currOrder.getId());
        AppSettings orderSession = new AppSettings(this.context);
        // This runs before saveOrderTimes, which writes times to whichever order AppSettings
        // reports as current.
        orderSession.saveOrderId(currOrder.getId());
        String deliveryType = currOrder.getDeliveryType();
        int dineInNumberofGuest = currOrder.getDineInNumberOfGuests();
        String locationBasedDelivery = AppSettings.getRestaurantSettings(this.context).getLocationBasedDelivery();
        int restaurantTypeId = AppSettings.getRestaurantSettings(this.context).getRestaurantTypeId();
        orderSession.saveCartDetails(deliveryType, dineInNumberofGuest, locationBasedDelivery, restaurantTypeId);
        saveOrderTimes(currOrder.getExpDelivery(), currOrder.getExpDelivery(), currOrder.getAsapFlag(), false);
        currOrder.setExpDelivery(currOrder.getExpDelivery());
        if (resetDiscount) {
            currOrder.setCreditApplied(0.0f);
            currOrder.setLoyaltyPointConsumed(0);
        }
    }

    /**
     * The server is asked first, and the local row changes only when the first record's status is
     * "Y" (any case). Otherwise the method returns false and the local order keeps its old values.
     */
    public boolean setFavouriteOrder(int serverOrderId, int localOrderId, String favouriteOrder, String favouriteOrderTag) {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        params.put("orderId", String.valueOf(serverOrderId));
        params.put("favouriteOrder", favouriteOrder);
        params.put("favouriteOrderTag", favouriteOrderTag);
        ApiResponse resObj = request(params, "a1022", "s2036");
        ResponseRecord record = null;
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        if (record == null || !"Y".equalsIgnoreCase(record.get("status"))) {
            return false;
        }
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateFavourite(localOrderId, favouriteOrder, favouriteOrderTag);
        return true;
    }

    public void setAvailableCredit(float creditAmount) {
        // A balance of exactly 0 also drops the stored credit map, so getCreditMap returns null
        // until it is set again.
        PrefsHolder.getInstance(this.context).setFloat("availableCredit", creditAmount);
        if (creditAmount == 0.0f) {
            setCreditMap(null);
        }
    }

    public void updateOrderInfo(int orderId, String frCode, String frComments, String frTitle2) {
        // validateFrCode writes through the same DAO call after a successful check.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateOrderInfo(orderId, frCode, frComments, frTitle2);
    }

    public void saveGiftDetails(String friendEmail, String friendMobile, String giftMsg) {
        // The values stay stored until clearGiftDetails runs, and placeOrder sends them as the
        // gift fields.
        PrefsHolder.getInstance(this.context).setString("frdEmail", friendEmail);
        PrefsHolder.getInstance(this.context).setString("frdMobile", friendMobile);
        PrefsHolder.getInstance(this.context).setString("giftMsg", giftMsg);
    }

    public void applyDiscount(int orderId, float discountAmount, int discountType) {
        // Stores the rounded discount, then recalculates with updatePayPalFlag true, which keeps
        // the delivery address, charge and distance.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateDiscountAmount(orderId, AppUtil.formatFloat(discountAmount), discountType);
        calculateOrderTotal(orderId, null, true);
    }

    /**
     * Writes the times and ASAP flag to preferences and, when a current order exists (id above 0),
     * to its row. With isClear it also drops the current order id, cart details, coupon, gift data
     * and time slot. The reorder flag is not touched here.
     */
    public void saveOrderTimes(long expDelivery, long orderTime, String asapFlag, boolean isClear) {
        PrefsHolder.getInstance(this.context).setLong("orderTime", orderTime);
        PrefsHolder.getInstance(this.context).setLong("expDelTime", expDelivery);
        PrefsHolder.getInstance(this.context).setString("asapFlag", asapFlag);
        if (isClear) {
            new AppSettings(this.context).saveOrderId(0);
            new AppSettings(this.context).saveCartDetails("", 0, "", 0);
            new CouponService(this.context).clearCoupon(null, false);
            clearGiftDetails();
            clearGiftAMeal();
            setSelectedTimeSlot(0);
        }
        // The current id is read after the clearing step, so with isClear the row update depends
        // on what saveOrderId(0) leaves in the restaurant settings.
        if (AppSettings.getRestaurantSettings(this.context).getCurrentOrderId() > 0) {
            DatabaseProvider.getContainer(this.context).getFacilityDao().updateTimes(AppSettings.getRestaurantSettings(this.context).getCurrentOrderId(), expDelivery, orderTime, asapFlag);
        }
    }

    public void updateOrderState(int orderId, String deliveryStatus) {
        // The order id goes in the second argument with 0 in the first, as in syncValidatedOrders.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateDeliveryStatus(0, orderId, deliveryStatus);
    }

    public void setCreditMap(String creditMap) {
        PrefsHolder.getInstance(this.context).setString("creditMap", creditMap);
    }

    public void updateOrderStatus(int orderId, String orderStatus) {
        // Writes the status using the same argument layout as updateOrderState.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateStatus(0, orderId, orderStatus);
    }

    public void setServiceChargeChanged(boolean isChanged) {
        // Read by isServiceChargeChanged; calculateOrderTotal keeps the stored charge while this
        // is true.
        PrefsHolder.getInstance(this.context).setBoolean("isSCChanged", isChanged);
    }

    public void updateOrderDiscount(int orderId, float discountAmnt, String couponCode) {
        // Stores the rounded discount and coupon code without recalculating totals, unlike
        // applyDiscount.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateDiscountWithCode(orderId, AppUtil.formatFloat(discountAmnt), couponCode);
    }

    public void setGiftAMeal(String giftAMeal) {
        PrefsHolder.getInstance(this.context).setString("giftAMeal", giftAMeal);
    }

    /**
     * The gift card whose credit pays the order ("" for store credit); placeOrder sends it so the
     * server takes the credit off that card.
     */
    public void setGiftCardCode(String giftCardCode) {
        PrefsHolder.getInstance(this.context).setString("giftCardCode", giftCardCode);
    }

    /**
     * How an order can be paid at the current restaurant: "BOT" by card or at the restaurant,
     * "ATO" by card only, "COD" at the restaurant only. A payment way the restaurant's settings do
     * not switch off ("N") is open; the same holds for every order type.
     */
    public String getPaymentOption(String orderType) {
        PaymentSettings settings = DatabaseProvider.getContainer(this.context).getPaymentSettingsDao().findSettings(AppSettings.getRestaurantSettings(this.context).getRestaurantId());
        boolean card = settings == null || !"N".equalsIgnoreCase(settings.getCardEnabled());
        boolean atRestaurant = settings == null || !"N".equalsIgnoreCase(settings.getCashEnabled());
        // Card "Y" with cash "N" gives "ATO", and both switched off give "".
        return card && atRestaurant ? "BOT" : card ? "ATO" : atRestaurant ? "COD" : "";
    }

    /**
     * Recalculates the current order's totals from its lines.
     */
    public void refreshOrderState() {
        // Passing true keeps the order's delivery address, charge and distance, and no coupon code
        // is passed.
        calculateOrderTotal(AppSettings.getRestaurantSettings(this.context).getCurrentOrderId(), null, true);
    }

    /**
     * Turns a delivery status code into a message, posts it as notification 1008 and records it
     * through storeNotification with type "ND". An unknown code leaves msgCopy empty.
     */
    public void showDeliveryNotification(Context context, int displayOrderId, String newDelStatusCode, int restoId, String restoName, String restoLogo, String message) {
        Intent intent = null;
        boolean notifyEnabled = AppUtil.isAlwaysEnabled();
        // When notifyEnabled is false or a cart is open, a tap opens MyOrdersActivity; otherwise
        // it opens SplashActivity with launch extras for this restaurant. The restaurant name is
        // passed only when notifyEnabled is true.
        if (!notifyEnabled || AppSettings.getRestaurantSettings(context).getCurrentOrderId() > 0) {
            intent = new Intent(context, MyOrdersActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("launch4Notification", true);
            intent.putExtra("notificationId", 1008);
            intent.putExtra("restaurantId", restoId);
        }
        intent.putExtra("restName", notifyEnabled ? restoName : null);
        intent.putExtra("isFromNotification", true);
        String msgCopy = "";
        if ("DOR".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is received";
        } else if ("DRQ".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " delivery is requested";
            // Only "DRQ" attaches deliveredOrderId here; showOrderNotification attaches it for
            // "OD".
            intent.putExtra("deliveredOrderId", displayOrderId);
        } else if ("DAS".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " driver is assigned";
        } else if ("OWR".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is on the way to restaurant";
        } else if ("DFP".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " food pickedup";
        } else if ("OWC".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " on the way to customer";
        } else if ("ODD".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is delivered";
        } else if ("DOC".equalsIgnoreCase(newDelStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " delivery is cancelled";
        }
        // A non-blank caller message replaces the built text in the notification, while the stored
        // entry below still uses msgCopy. An unknown code therefore stores an empty message even
        // when one was shown.
        if (AppUtil.isBlank(message)) {
            message = msgCopy;
        }
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and a later one of the same id replaces it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppUtil.showNotification(context, PendingIntent.getActivity(context, 1008, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), message, false, 1008, true, null, notifyEnabled ? restoName : null, restoLogo);
        new RestaurantOrders(context).storeNotification(restoId, "Your order delivery status", msgCopy, "ND");
    }

    public void setFromMenuFragment(String fromMenuFragment) {
        PrefsHolder.getInstance(this.context).setString("isFromMenuFragment", fromMenuFragment);
    }

    /**
     * Same pattern as showDeliveryNotification, but for order status codes, with id 1001 and
     * stored type "NO". showDelayNotification uses the same request code, so with
     * FLAG_UPDATE_CURRENT the newer notification's extras replace those in the shared
     * PendingIntent.
     */
    public void showOrderNotification(Context context, int displayOrderId, String newStatusCode, int restoId, String restoName, String restoLogo, String message) {
        Intent intent = null;
        boolean notifyEnabled = AppUtil.isAlwaysEnabled();
        if (!notifyEnabled || AppSettings.getRestaurantSettings(context).getCurrentOrderId() > 0) {
            intent = new Intent(context, MyOrdersActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("launch4Notification", true);
            intent.putExtra("notificationId", 1001);
            intent.putExtra("restaurantId", restoId);
        }
        intent.putExtra("restName", notifyEnabled ? restoName : null);
        intent.putExtra("isFromNotification", true);
        String msgCopy = "";
        if ("ORD".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is ready for delivery";
        } else if ("OD".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is delivered";
            intent.putExtra("deliveredOrderId", displayOrderId);
        } else if ("OPR".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is in progress";
        } else if ("OP".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is placed";
        } else if ("OCL".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is cancelled";
        } else if ("PFD".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " delivery is in progress";
        } else if ("OCF".equalsIgnoreCase(newStatusCode)) {
            msgCopy = "Order Id " + displayOrderId + " is Confirmed";
        }
        // A non-blank caller message is shown instead of the built text; the stored entry keeps
        // msgCopy.
        String inMessage = AppUtil.isBlank(message) ? msgCopy : message;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppUtil.showNotification(context, PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), inMessage, false, 1001, true, null, notifyEnabled ? restoName : null, restoLogo);
        new RestaurantOrders(context).storeNotification(restoId, "Your Order status", msgCopy, "NO");
    }

    public void setOnlyFirstTime(boolean isFirstTime) {
        // Read by isOnlyFirstTime, which defaults to true.
        PrefsHolder.getInstance(this.context).setBoolean("isOnlyFirstTime", isFirstTime);
    }

    /**
     * Copies an earlier order into a new cart with current prices.
     * Returns -1 if the order has no items, 0 if an item or option is no longer available,
     * 2 if a price changed and 1 otherwise.
     */
    public int createOrder(int orderId) {
        // An open cart is deleted first, and deleteOrder also clears the cart session for it. This
        // happens even when the source order turns out to have no lines.
        if (AppSettings.getRestaurantSettings(this.context).getCurrentOrderId() > 0) {
            deleteOrder(0, AppSettings.getRestaurantSettings(this.context).getCurrentOrderId());
        }
        // The source order must exist for the current restaurant, because the result is used
        // without a null check.
        Order neworder = findOrder(orderId, null, 0, false, AppSettings.getRestaurantSettings(this.context).getRestaurantId());
        neworder.getTotalAmount();
        // Fields not reset below, such as order type, delivery type and guest count, carry over
        // from the source order.
        neworder.setId(0);
        neworder.setServerOrderId(0);
        neworder.setItemCount(0);
        neworder.setLoyaltyPointConsumed(0);
        neworder.setCreditApplied(0.0f);
        neworder.setComments("");
        neworder.setFrCode("");
        neworder.setCouponCode("");
        neworder.setFrComments("");
        neworder.setCardConvFees(0.0f);
        neworder.setDiscountType(0);
        neworder.setOrderTime(0);
        neworder.setExpDelivery(0);
        neworder.setIsNew("Y");
        neworder.setOrderStatus("OIP");
        neworder.setTipAmount(0.0f);
        neworder.setDiscountAmount(0.0f);
        neworder.setCustomerNote("");
        neworder.setReceiptEmail("N");
        neworder.setSmsPermission("");
        neworder.setPaymentStatus("");
        neworder.setPaymentTransId("");
        neworder.setPaymentComment("");
        neworder.setCardNumber("");
        neworder.setCardType("");
        neworder.setCvc("");
        neworder.setLastUpdated(DateUtils.getCurrentDate(this.context).getTime());
        neworder.setDeliveryCharges(0.0f);
        neworder.setLoyaltyDiscount(0.0f);
        neworder.setAddressId(0);
        // saveOrderTimes on the next line clears gift, coupon and time data but not the reorder
        // flag, so this "Y" survives and placeOrder sends it.
        new OrderManager(this.context).setReorderFlag("Y");
        new OrderManager(this.context).saveOrderTimes(0, 0, "N", true);
        // status stays -1 when the source has no lines, and then no new order row is created.
        int status = -1;
        int priceChanged = 0;
        ArrayList<OrderDetail> orderDetails = DatabaseProvider.getContainer(this.context).getOrderDetailDao().searchOrderDetails(orderId, 0, null);
        if (orderDetails != null && orderDetails.size() > 0) {
            int newOrderId = DatabaseProvider.getContainer(this.context).getFacilityDao().addOrder(neworder);
            new AppSettings(this.context).saveOrderId(newOrderId);
            new AppSettings(this.context).saveCartDetails(neworder.getOrderType(), neworder.getDineInNumberOfGuests(), "", 0);
            OrderDetailDao itemDao = DatabaseProvider.getContainer(this.context).getOrderDetailDao();
            OrderDetailOptionDao optionDao = DatabaseProvider.getContainer(this.context).getOrderDetailOptionDao();
            MenuItemPriceTable itemPriceTable = DatabaseProvider.getContainer(this.context).getMenuItemPriceTable();
            MenuOptionTable optionTable = DatabaseProvider.getContainer(this.context).getMenuOptionTable();
            // status starts at 1 and drops to 0 on any missing item or option, while a changed
            // option price sets it to 2. A later missing option can set 0 again, but priceChanged
            // still makes the method return 2. For example, a changed option followed by a missing
            // one gives status 0 and priceChanged 1, so 2 is returned.
            status = 1;
            for (OrderDetail detail : orderDetails) {
                // The item is looked up by menu id, price label and the current server time. A
                // null result means the item is no longer offered, so it is left out of the new
                // cart.
                MenuData menuData = itemPriceTable.findMenuData(detail.getMenuId(), detail.getPriceLabel(), DateUtils.getCurrentDate(this.context).getTime());
                if (menuData == null) {
                    status = 0;
                    continue;
                }
                float price2;
                // A blank label or a match with label1 takes price1, a match with label2 takes
                // price2, and any other label takes price3. Line prices are not compared with the
                // old ones; only option prices can set status 2.
                if (AppUtil.isBlank(detail.getPriceLabel())) {
                    price2 = menuData.getPrice1();
                } else if (detail.getPriceLabel().equalsIgnoreCase(menuData.getLabel1())) {
                    price2 = menuData.getPrice1();
                } else if (detail.getPriceLabel().equalsIgnoreCase(menuData.getLabel2())) {
                    price2 = menuData.getPrice2();
                } else {
                    price2 = menuData.getPrice3();
                }
                detail.setOrderId(newOrderId);
                detail.setLoyaltyAmountApplied(0.0f);
                detail.setPrice(price2);
                // The new line's id links the copied options, which are read from the source line
                // through detail.getId() and re-added under orderDetailId.
                int orderDetailId = itemDao.addOrderDetail(detail);
                ArrayList<OptionItem> oitems = optionDao.getOptions(detail.getId(), false);
                if (oitems != null && oitems.size() > 0) {
                    for (OptionItem oitem : oitems) {
                        // The option group is found by group id and name, and the name is then
                        // matched, ignoring case, against slots 1 to 25. A name in slot 3 takes
                        // price3. A group with no matching slot leaves the price at 0.
                        MenuOption option = optionTable.findOption(oitem.getGroupId(), oitem.getName());
                        if (option == null) {
                            status = 0;
                            continue;
                        }
                        float price = 0.0f;
                        if (option.getOptionName1().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice1();
                        } else if (option.getOptionName2().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice2();
                        } else if (option.getOptionName3().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice3();
                        } else if (option.getOptionName4().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice4();
                        } else if (option.getOptionName5().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice5();
                        } else if (option.getOptionName6().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice6();
                        } else if (option.getOptionName7().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice7();
                        } else if (option.getOptionName8().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice8();
                        } else if (option.getOptionName9().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice9();
                        } else if (option.getOptionName10().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice10();
                        } else if (option.getOptionName11().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice11();
                        } else if (option.getOptionName12().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice12();
                        } else if (option.getOptionName13().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice13();
                        } else if (option.getOptionName14().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice14();
                        } else if (option.getOptionName15().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice15();
                        } else if (option.getOptionName16().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice16();
                        } else if (option.getOptionName17().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice17();
                        } else if (option.getOptionName18().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice18();
                        } else if (option.getOptionName19().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice19();
                        } else if (option.getOptionName20().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice20();
                        } else if (option.getOptionName21().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice21();
                        } else if (option.getOptionName22().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice22();
                        } else if (option.getOptionName23().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice23();
                        } else if (option.getOptionName24().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice24();
                        } else if (option.getOptionName25().equalsIgnoreCase(oitem.getName())) {
                            price = option.getOptionPrice25();
                        }
                        // The floats are compared exactly, so any difference at all from the old
                        // option price counts as a change.
                        if (oitem.getPrice() != price) {
                            status = 2;
                            priceChanged = 1;
                        }
                        oitem.setOrderDetailId(orderDetailId);
                        oitem.setPrice(price);
                        optionDao.addOption(oitem);
                    }
                }
            }
            // Clearing the flag makes calculateOrderTotal compute the service charge from the
            // settings. Passing false also resets the new order's delivery address, charge and
            // distance.
            setServiceChargeChanged(false);
            calculateOrderTotal(newOrderId, null, false);
        }
        if (priceChanged == 1) {
            return 2;
        }
        return status;
    }

    public void setReorderFlag(String isReorderFlag) {
        PrefsHolder.getInstance(this.context).setString("isReorderFlag", isReorderFlag);
    }

    /**
     * Deletes every order in the getOrders(0, ...) list together with its lines and options. With
     * canSaveCurrentOrder, the current cart is kept. Deleting the current order also clears the
     * cart session.
     */
    public void deleteOldOrders(boolean canSaveCurrentOrder) {
        ArrayList<Order> orders = getOrders(0, false, false, false);
        OrderDetailDao itemDao = DatabaseProvider.getContainer(this.context).getOrderDetailDao();
        OrderDetailOptionDao optionDao = DatabaseProvider.getContainer(this.context).getOrderDetailOptionDao();
        FacilityDao fdao = DatabaseProvider.getContainer(this.context).getFacilityDao();
        Iterator it = orders.iterator();
        while (it.hasNext()) {
            Order order = (Order) it.next();
            // With canSaveCurrentOrder false, the current order is deleted too; with true, only
            // the others are.
            if (!canSaveCurrentOrder || order.getId() != AppSettings.getRestaurantSettings(this.context).getCurrentOrderId()) {
                Iterator it3 = itemDao.getOrderDetailsWithNames(order.getId()).iterator();
                while (it3.hasNext()) {
                    optionDao.deleteOptions(((OrderDetail) it3.next()).getId(), 0);
                }
                itemDao.deleteByOrder(order.getId());
                // This can only be true when canSaveCurrentOrder is false.
                if (order.getId() == AppSettings.getRestaurantSettings(this.context).getCurrentOrderId()) {
                    new OrderManager(this.context).saveOrderTimes(0, 0, "N", true);
                }
                // A coupon id above 0 that differs from the coupon currently applied is released.
                // An order holding coupon 7 while 7 is applied keeps it, and a coupon id of 0
                // releases nothing.
                if (!(order.getCouponId() <= 0 || order.getCouponId() == new CouponService(this.context).getAppliedCouponId())) {
                    DatabaseProvider.getContainer(this.context).getCouponDao().releaseCoupon(order.getCouponId());
                }
                fdao.removeOrder(0, order.getId());
            }
        }
    }

    public void setSelectedTimeSlot(long selectedTimeSlot) {
        PrefsHolder.getInstance(this.context).setLong("isSelectTimeSloat", selectedTimeSlot);
    }

    public void cancelOrder(int orderId, int couponId) {
        // Clears the order's charges and releases its coupon; the order row and its lines stay.
        DatabaseProvider.getContainer(this.context).getFacilityDao().clearCharges(orderId, 0.0f, 0);
        DatabaseProvider.getContainer(this.context).getCouponDao().releaseCoupon(couponId);
    }

    public void setOrderCharges(int orderId, float charge) {
        // The charge is rounded through formatFloat before it is stored.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateCharge(orderId, AppUtil.formatFloat(charge));
    }

    /**
     * Removes each line's options, then the lines, then the order row. Options are found through
     * the lines, so the lines must still exist when the options are deleted. When the order is the
     * current one, the cart session, credit and reorder flag are reset too.
     */
    public void deleteOrder(int restoId, int orderId) {
        ArrayList<OrderDetail> orderDetails = DatabaseProvider.getContainer(this.context).getOrderDetailDao().getOrderDetailsWithNames(orderId);
        OrderDetailOptionDao optionDao = DatabaseProvider.getContainer(this.context).getOrderDetailOptionDao();
        Iterator it = orderDetails.iterator();
        while (it.hasNext()) {
            optionDao.deleteOptions(((OrderDetail) it.next()).getId(), 0);
        }
        DatabaseProvider.getContainer(this.context).getOrderDetailDao().deleteByOrder(orderId);
        DatabaseProvider.getContainer(this.context).getFacilityDao().removeOrder(restoId, orderId);
        if (orderId == AppSettings.getRestaurantSettings(this.context).getCurrentOrderId()) {
            new AppSettings(this.context).saveOrderId(0);
            new AppSettings(this.context).saveCartDetails("", 0, "", 0);
            new OrderManager(this.context).saveOrderTimes(0, 0, "N", true);
            setAvailableCredit(0.0f);
            new OrderManager(this.context).setReorderFlag("");
        }
    }

    public void setOrderNote(int orderId, String orderNotes) {
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateNote(orderId, orderNotes);
    }

    public void showDelayNotification(Context context, int serverOrderId, int displayOrderId, int restoId, int delayMinutes, String restoName, String restoLogo, String message) {
        // Returns without notifying when getDelayCount is negative for this order and delay.
        if (DatabaseProvider.getContainer(context).getFacilityDao().getDelayCount(serverOrderId, delayMinutes) < 0) {
            return;
        }
        Intent intent;
        boolean notifyEnabled = AppUtil.isAlwaysEnabled();
        // The target activity is chosen the same way as in the other notification methods, and
        // notification id 1001 is shared with showOrderNotification.
        if (!notifyEnabled || AppSettings.getRestaurantSettings(context).getCurrentOrderId() > 0) {
            intent = new Intent(context, MyOrdersActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("launch4Notification", true);
            intent.putExtra("notificationId", 1001);
            intent.putExtra("restaurantId", restoId);
        }
        intent.putExtra("restName", notifyEnabled ? restoName : null);
        String msgCopy;
        // The order is found by server id within the restaurant. When it is not stored locally,
        // the message has no new time.
        Order order = findOrder(0, null, serverOrderId, false, restoId);
        if (order != null) {
            // The new ready time is the expected delivery plus the delay, formatted in the
            // device's default locale and time zone. 7:30 PM plus 15 minutes shows as "07:45 PM"
            // followed by month and day.
            msgCopy = "Your Order " + displayOrderId + " getting delayed. Now order will be ready by " + new SimpleDateFormat("hh:mm a MMM dd").format(new Date(AppUtil.addMinutes(context, order.getExpDelivery(), delayMinutes)));
        } else {
            msgCopy = "Your Order " + displayOrderId + " getting delayed";
        }
        String inMessage = AppUtil.isBlank(message) ? msgCopy : message;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppUtil.showNotification(context, PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), inMessage, false, 1001, true, null, notifyEnabled ? restoName : null, restoLogo);
        // Local broadcasts reach only receivers registered inside this app process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RefreshBanner"));
        // The stored entry gets a title that includes the display id and uses msgCopy, not the
        // caller's message.
        new RestaurantOrders(context).storeNotification(restoId, "Your Order " + displayOrderId + " update", msgCopy, "NO");
    }

    public void setOrderDeliveryCharge(int orderId, float deliveryCharge) {
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateDeliveryCharge(orderId, deliveryCharge);
    }

    /**
     * Returns the server's orderStatus when the first record's status is "Y" (any case), otherwise
     * "". Unlike the other calls here, the reply is read without null or empty checks, so the
     * response must hold a first record.
     */
    public String getOrderStatus(int orderId) {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        params.put("orderId", String.valueOf(orderId));
        ApiResponse resObj = request(params, "a1022", "s2557");
        HashMap record = resObj.getRecords().getRecord(0);
        if ("Y".equalsIgnoreCase((String) record.get("status"))) {
            return (String) record.get("orderStatus");
        }
        return "";
    }

    public void saveOrderAmounts(int orderId, int addressId, float deliveryCharges, float deliveryDistance, double previousDistance) {
        // All three amounts, the double distance included, are rounded through formatFloat before
        // they are stored.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateAmounts(orderId, addressId, AppUtil.formatFloat(deliveryCharges), AppUtil.formatFloat(deliveryDistance), AppUtil.formatFloat(previousDistance));
    }

    public float getAvailableCredit() {
        // Returns 0 when no credit has been stored.
        return PrefsHolder.getInstance(this.context).getFloat("availableCredit", 0.0f);
    }

    public void setOrderDeliveryType(int orderId, int discountType, String deliveryType) {
        DatabaseProvider.getContainer(this.context).getFacilityDao().updateDeliveryType(orderId, discountType, deliveryType);
    }

    public String getGiftAMeal() {
        return PrefsHolder.getInstance(this.context).getString("giftAMeal");
    }

    public void updateOrderPaymentInfo(int orderId, String cardNumber, String token) {
        // Stores the card number and token on the order row.
        DatabaseProvider.getContainer(this.context).getFacilityDao().updatePaymentDetails(orderId, cardNumber, token);
    }

    public String getFriendEmail() {
        // Returns the recipient email saved by saveGiftDetails; placeOrder sends it as
        // giftEmailId.
        return PrefsHolder.getInstance(this.context).getString("frdEmail");
    }

    /**
     * Checks a promo code against the current server time. When the first record's status is "Y"
     * (any case), the code, empty comments and the returned frTitle are written to the current
     * order, and the title is returned. Otherwise it returns "" and the order is unchanged.
     */
    public String validateFrCode(String promoCode) {
        Map<String, String> params = buildParams(AppSettings.getUserSettings(this.context));
        params.put("restaurantId", String.valueOf(AppSettings.getRestaurantSettings(this.context).getRestaurantId()));
        params.put("frCode", promoCode);
        params.put("validateTime", String.valueOf(DateUtils.getCurrentDate(this.context).getTime()));
        ApiResponse resObj = request(params, "a1022", "s2018");
        ResponseRecord record = null;
        if (!(resObj == null || resObj.getRecords() == null || resObj.getRecords().size() <= 0)) {
            record = resObj.getRecords().get(0);
        }
        String frTitle2 = "";
        if (record != null && "Y".equalsIgnoreCase(record.get("status"))) {
            DatabaseProvider.getContainer(this.context).getFacilityDao().updateOrderInfo(AppSettings.getRestaurantSettings(this.context).getCurrentOrderId(), promoCode, "", record.get("frTitle"));
            frTitle2 = record.get("frTitle");
        }
        return frTitle2;
    }

    public String getFriendMobile() {
        // Returns the recipient mobile saved by saveGiftDetails; placeOrder sends it as
        // giftMobile.
        return PrefsHolder.getInstance(this.context).getString("frdMobile");
    }
}
