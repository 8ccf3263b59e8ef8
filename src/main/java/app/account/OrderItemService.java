/*
 * Manages the line items of the current cart order in the local database and keeps the order's
 * totals in step. addOrderItems creates the order when no order id is stored. It then either adds
 * quantity to a matching line (same menu, price label, note and option names) or inserts a new
 * line with its options; addItem and applyItemUpdate build on it for single items. Most paths that
 * add, update or remove lines end by having OrderManager recalculate the total and reapply
 * discount and charges. loadOrderItemsFromServer copies a server order's lines under a new local
 * order id, and refreshOrderItem rechecks the delivery address and the coupon on an Order.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;
import app.database.DatabaseProvider;
import app.database.table.MenuItemPriceTable;
import app.database.table.OrderDetailDao;
import app.database.table.OrderDetailOptionDao;
import app.model.ApiResponse;
import app.model.Coupon;
import app.model.DeliveryAddress;
import app.model.MenuData;
import app.model.MenuItem2;
import app.model.MenuOption;
import app.model.OptionItem;
import app.model.Order;
import app.model.OrderDetail;
import app.model.ResponseRecord;
import app.core.text.format.StringUtils;

public class OrderItemService extends BaseService {

	public OrderItemService(Context context) {
		super(context);
	}

    /**
     * Attaches every option of every group to the line: it sets each option's orderDetailId and
     * adds it to the DAO, so the OptionItem objects passed in are changed in place. With
     * resetModifiers set, the line's existing options are deleted first. A null map adds nothing.
     */
    private void saveItemModifiers(HashMap<Integer, ArrayList<OptionItem>> orderModifiers, int orderDetailId, boolean resetModifiers){
        OptionItem optItmObj = null;
        OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
        if(resetModifiers){
            orderDetailOptionDao.deleteOptions(orderDetailId, 0);
        }

        if(orderModifiers != null){
            Set<Integer> modifers = orderModifiers.keySet();
            Iterator<Integer> modIterator = modifers.iterator();
            int modGroupId;
            ArrayList<OptionItem> modItemList;
            while (modIterator.hasNext()) {
                modGroupId = modIterator.next();
                modItemList = orderModifiers.get(modGroupId);
                for(OptionItem opt : modItemList){
                    optItmObj = opt;
                    optItmObj.setOrderDetailId(orderDetailId);
                    orderDetailOptionDao.addOption(optItmObj);
                }
            }
        }
    }

    /**
     * Always deletes the line's options, then adds the given ones, which matches saveItemModifiers
     * with reset set. A null map just leaves the line with no options.
     */
    private void resetItemModifiers(HashMap<Integer, ArrayList<OptionItem>> orderModifiers, int orderDetailId){
        OptionItem optItmObj = null;
        ArrayList<Integer> modItemCountList = new ArrayList<Integer>();

        OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
        orderDetailOptionDao.deleteOptions(orderDetailId, 0);

        if(orderModifiers != null){
            Set<Integer> modifers = orderModifiers.keySet();
            Iterator<Integer> modIterator = modifers.iterator();
            int modGroupId;
            ArrayList<OptionItem> modItemList;
            while (modIterator.hasNext()) {
                modGroupId = modIterator.next();
                modItemList = orderModifiers.get(modGroupId);
                for(OptionItem opt : modItemList){
                    optItmObj = opt;
                    optItmObj.setOrderDetailId(orderDetailId);
                    orderDetailOptionDao.addOption(optItmObj);
                }
            }
        }
    }

    /**
     * Removes each line whose menu item has no price entry valid at the current date. The total is
     * recalculated after each removal, and the result is true if any line was removed.
     */
    public boolean removeUnpaidItems(int orderId) {
        ArrayList<OrderDetail> orderDetailList = getOrderItemList(orderId);
        int orderDetailId;
        boolean freeItemRemoved = false;

        long currentDate = DateUtils.getCurrentDate(appContext).getTime();
        MenuItemPriceTable menuItemPriceTable = DatabaseProvider.getContainer(appContext).getMenuItemPriceTable();

        for (OrderDetail orderDetail : orderDetailList) {
            if (menuItemPriceTable.findMenuData(orderDetail.getMenuId(), null, currentDate) == null) {
                orderDetailId = orderDetail.getId();
                removeItem(orderDetailId, orderId, false);
                freeItemRemoved = true;
            }
        }

        return freeItemRemoved;
    }

    /**
     * True when the order holds a free item of a closed deal.
     */
    public boolean hasFreeDealItems(int orderId){
        return DatabaseProvider.getContainer(appContext).getOrderDetailDao().hasFreeClosedDeal(orderId);
    }

    /**
     * True when the order holds a gift card.
     */
    public boolean hasGiftCardItem(int orderId){
        return DatabaseProvider.getContainer(appContext).getOrderDetailDao().hasGiftCertificate(orderId);
    }

    public boolean isItemLocked(int orderDetailId){
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
        return orderDetailDao.hasFreeClosedDeal(orderDetailId);
    }

	/**
	 * Adds one menu item in one or more price variants. The lists are parallel: index i gives the
	 * quantity, price, price label, option map and note of variant i, and the size of priceValues
	 * sets how many are read. Returns the id of the last line newly inserted, or 0 when every
	 * variant merged into an existing line or had quantity 0.
	 */
	public int addOrderItems(MenuData menuData,
								ArrayList<Integer> qtyValues,
								ArrayList<Float> priceValues,
								ArrayList<String> priceLabels,
								String orderType,
								ArrayList<HashMap<Integer, ArrayList<OptionItem>>> modifierList,
								ArrayList<String> orderNoteList,
								String adjustFlag,
								boolean omitFreeItems){
		OrderDetail orderDetailObj = null;
		OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
		int orderId = AppSettings.getInstance(appContext).getOrderId();
		// With no stored order id, a new order is created with status "OIP" and zero amounts. Its
		// id is saved so later calls add to the same order.
		if(orderId <= 0){
			// An order started after the cart was reset takes a type its restaurant offers.
			MenuItem2 restaurant = StringUtils.isEmpty(orderType)
					? new MenuSyncManager(appContext).getItemById(AppSettings.getInstance(appContext).getRestaurantId()) : null;
			if (restaurant != null) {
				orderType = new AppSettings(appContext).saveOrderType(restaurant.getOptions());
			}
			Order orderObj = new Order();
			orderObj.setId(0);
			OrderManager orderManager = new OrderManager(appContext);
			orderObj.setAsapFlag(orderManager.getAsapFlag());
			orderObj.setOrderStatus("OIP");
			orderObj.setRestaurantId(AppSettings.getInstance(appContext).getRestaurantId());
			orderObj.setTotalAmount(0);
			orderObj.setSubtotal(0);
			orderObj.setDiscountAmount(0);
			orderObj.setOrderType(orderType);
			orderObj.setCustomerName("");
			orderObj.setCustomerMobile("");
			orderObj.setCustomerEmail("");
			orderObj.setRestaurantName(AppSettings.getInstance(appContext).getRestaurantName());
			orderObj.setTableNumber(AppSettings.getInstance(appContext).getTableNumber());
			orderObj.setDeliveryCharges(0);
			orderObj.setExpDelivery(orderManager.getExpectedDeliveryTime());
			orderObj.setOrderTime(orderManager.getOrderTime());
			orderObj.setPaymentMode("");
			orderObj.setUserId(AppSettings.getSessionInfo(appContext).getPersonId());
			orderObj.setCreateTime(DateUtils.getCurrentDate(appContext).getTime());
			orderManager.setServiceChargeChanged(false);
			orderId = DatabaseProvider.getContainer(appContext).getOrderDao().addOrder(orderObj);
			new AppSettings(appContext).saveOrderId(orderId);
		}

		int size = priceValues.size();
		int orderDetailId = 0;
		int qty;
		float totalPrice;
		for (int i=0;i<size;i++){
			qty = qtyValues.get(i);
            String orderNote = orderNoteList.get(i);
			// A variant with quantity 0 is skipped entirely: nothing is merged and nothing is
			// inserted.
			if(qty == 0)
				continue;
			// Candidate lines share the order, menu id and price label. A candidate is merged into
			// only if its options and note match as well.
			ArrayList<OrderDetail> orderDetailList = orderDetailDao.searchOrderDetails(orderId, menuData.getMenuId(), priceLabels.get(i));
            HashMap<Integer, ArrayList<OptionItem>> mdfList = modifierList.get(i);
            // mdfCount totals the options across all groups. For example, groups {1:[Cheese,
            // Onion], 2:[Large]} give 3.
            int mdfCount = 0;
            if(mdfList != null){
                Set<Integer> modifers = mdfList.keySet();
                Iterator<Integer> modIterator = modifers.iterator();
                int modGroupId;
                while (modIterator.hasNext()) {
                    modGroupId = modIterator.next();
                    mdfCount += mdfList.get(modGroupId).size();
                }
            }

            boolean orderFound = false;
            if(orderDetailList != null && orderDetailList.size() > 0) {
                // With options, a stored line matches when it has exactly mdfCount options and
                // each stored option finds a same-named entry, ignoring case, in the request's
                // list for that group id.
                if(mdfList != null && mdfList.size() > 0 && mdfCount > 0) {
                    ArrayList<OptionItem> orderItemOptions;
                    ArrayList<OptionItem> optItmList = null;
                    OptionItem optionItem = null;
                    String tempName;
                    for (OrderDetail orderDetail : orderDetailList) {
                        orderItemOptions = new OrderSummaryBuilder(appContext).getOrderItems(orderDetail.getId(), false);/**if having modifier**/
                        if (orderItemOptions != null) {
                            if (mdfCount == orderItemOptions.size()) {
                                ArrayList<OptionItem> orderMdfItemList =  orderItemOptions;
                                int lastGroupId = 0;
                                int dbModCount = 0;

                                if(mdfCount > 0 && orderMdfItemList != null ) {
                                    Iterator<OptionItem> modIterator = orderMdfItemList.iterator();
                                    while (modIterator.hasNext()) {
                                        optionItem = modIterator.next();
                                        // The request's list is looked up only when the group id
                                        // differs from the previous option's, so consecutive
                                        // options of one group reuse it.
                                        if(lastGroupId != optionItem.getGroupId()){
                                            optItmList = mdfList.get(optionItem.getGroupId());
                                        }
                                        if(optItmList != null) {
                                            for (OptionItem optItm : optItmList) {
                                                tempName = optItm.getName();
                                                if (tempName.equalsIgnoreCase(optionItem.getName())) {
                                                    dbModCount++;
                                                }
                                            }
                                        }
                                        lastGroupId = optionItem.getGroupId();
                                    }
                                    // Merging adds the new quantity to the stored one; for
                                    // example, 2 stored plus 1 added gives 3. updateOrderDetail
                                    // receives 0 as the total price, and the order total is
                                    // recalculated after the loop.
                                    if (orderMdfItemList != null && dbModCount == orderMdfItemList.size() && orderNote.equalsIgnoreCase(orderDetail.getOrderNote())) {
                                        float qtyValue = orderDetail.getQuantity();
                                        qtyValue = qtyValue + qty;
                                        orderDetail.setQuantity(qtyValue);
                                        orderDetail.setOrderNote(orderNote);
                                        totalPrice = 0;
                                        orderDetailDao.updateOrderDetail(orderDetail, totalPrice);
                                        orderFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without options, only a stored line that has no options and the same note,
                    // ignoring case, is merged into.
                    OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
                    for (OrderDetail orderDetail : orderDetailList) {
                        if (!orderDetailOptionDao.hasOptions(orderDetail.getId()) && orderNote.equalsIgnoreCase(orderDetail.getOrderNote())) {
                            float qtyValue = orderDetail.getQuantity();
                            qtyValue = qtyValue + qty;
                            orderDetail.setQuantity(qtyValue);
                            orderDetail.setOrderNote(orderNote);
                            totalPrice = 0;
                            orderDetailDao.updateOrderDetail(orderDetail, totalPrice);
                            orderFound = true;
                            break;
                        }
                    }
                }
            }
            // With no match, a new line is inserted at the variant's price. Its name, category,
            // usage type and actual value are copied from menuData, and then its options are
            // saved.
            if(!orderFound){
                float menuItemPrice = priceValues.get(i);

                totalPrice = menuItemPrice;

                orderDetailObj = new OrderDetail();
                orderDetailObj.setMenuId(menuData.getMenuId());
                orderDetailObj.setQuantity(qty);
                orderDetailObj.setOrderId(orderId);
                orderDetailObj.setPrice(totalPrice);
                orderDetailObj.setPriceLabel(priceLabels.get(i));
                orderDetailObj.setDiscount(0);
                orderDetailObj.setOrderNote(orderNote);
                orderDetailObj.setAdjustFlag(adjustFlag);

                orderDetailObj.setMenuName(menuData.getMenuName());
                orderDetailObj.setCategoryName(menuData.getCategoryName());
                orderDetailObj.setMenuUsageType(menuData.getUsageType());
                orderDetailObj.setActualValue(menuData.getActualValue());

                orderDetailId = orderDetailDao.addOrderDetail(orderDetailObj);
                if(mdfList != null)
                    saveItemModifiers(mdfList, orderDetailId, false);
            }
		}

		// After all variants are handled, applyDiscount and setOrderCharges are called with zeros,
		// and the total is recalculated with the given order type.
		OrderManager orderManager = new OrderManager(appContext);
		orderManager.applyDiscount(orderId, 0, 0);
		orderManager.setOrderCharges(orderId, 0);
		orderManager.calculateOrderTotal(orderId, orderType, omitFreeItems);

		return orderDetailId;//recent added OrderDetailId
	}

	/**
	 * Deletes the line's options before the line itself, then returns the order total computed
	 * afresh by calculateOrderTotal.
	 */
	public float removeItem(int orderDetailId, int orderId, boolean omitFreeItems){
        OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
        orderDetailOptionDao.deleteOptions(orderDetailId, 0);
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
		orderDetailDao.deleteById(orderDetailId);
        OrderManager orderManager = new OrderManager(appContext);
        float totalAmt = orderManager.calculateOrderTotal(orderId, null, omitFreeItems);
		return totalAmt;
	}

	/**
	 * Returns the DAO's distinct count for the order. getItemCount instead counts lines, and
	 * applyItemUpdate uses that count to spot the last line.
	 */
	public int getItemQuantity(int orderId){
		OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
		return orderDetailDao.countDistinctByOrder(orderId);
	}

    public int getItemCount(int orderId){
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
        return orderDetailDao.countDetailsByOrder(orderId);
    }

    public OrderDetail getOrderItem(int orderDetailId){
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
        return orderDetailDao.getOrderDetail(orderDetailId);
    }

    public ArrayList<OrderDetail> getOrderItemList(int orderId){
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
        return orderDetailDao.getOrderDetailsWithNames(orderId);
    }

    /**
     * Fetches a server order's lines and inserts them under newOrderId, reading index i of each
     * parallel "~"-separated list as one line. Returns false when there is no record or no menu
     * ids. Once the loop runs for at least one menu id it returns true, even if every line was
     * skipped.
     */
    public boolean loadOrderItemsFromServer(int orderId, int newOrderId, int facilityId){

        Map<String, String> params = buildParams(AppSettings.getSessionInfo(appContext));
        params.put("facilityId", String.valueOf(facilityId));
        params.put("orderId", String.valueOf(orderId));
        ApiResponse apiResponse = postRequest(params, "a1022", "s2022");

        ResponseRecord responseRecord = null;
        if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0)
            responseRecord = apiResponse.getRecords().get(0);

        boolean result = false;
        if(responseRecord != null){
            String menuIdsValue = responseRecord.get("menuIds");
            String[] menuIds = null;
            if(!AppUtil.isBlank(menuIdsValue))
                menuIds = menuIdsValue.split("~");
            // These four fields are split without a blank check, so the record must carry them.
            String[] menuQtys = responseRecord.get("menuQtys").split("~");
            String[] prices = responseRecord.get("prices").split("~");
            String[] priceLabels = responseRecord.get("priceLabels").split("~");
            String[] menuOptions = responseRecord.get("menuOptions").split("~");
            String orderNoteValue = responseRecord.get("orderNotes");
            String[] orderNotes=null;
            if(!AppUtil.isBlank(orderNoteValue))
                orderNotes = responseRecord.get("orderNotes").split("~");
            String[] menuNames =null;
            String[] categoryNames =null;
            String[] menuUsageTypes =null;
            String[] actualValues=null;
            String menuNamesValue = responseRecord.get("menuNames");
            if(!AppUtil.isBlank(menuNamesValue))
                menuNames = menuNamesValue.split("~");

            String categoryNamesValue = responseRecord.get("categoryNames");
            if(!AppUtil.isBlank(categoryNamesValue))
                categoryNames = categoryNamesValue.split("~");

            String menuUsageTypesValue = responseRecord.get("menuUsageTypes");
            if(!AppUtil.isBlank(menuUsageTypesValue))
                menuUsageTypes = menuUsageTypesValue.split("~");

            String actualValuesValue = responseRecord.get("actualValues");
            if(!AppUtil.isBlank(actualValuesValue))
                actualValues = actualValuesValue.split("~");

            OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
            OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
            int orderDetailId;
            int menuId;
            float qty;
            float price;
            String label = "";
            // Stays empty for every line when the record has no orderNotes.
            String note = "";

            int numItems = 0;
            if(menuIds != null)
                numItems = menuIds.length;
            String menuName ="";
            String catName ="";
            String usageType ="";
            float actualVal=0;
            for(int i=0;i<numItems && menuIds != null;i++){
                menuId = StringUtils.toInt(menuIds[i]);
                qty = StringUtils.toFloat(menuQtys[i]);
                price = StringUtils.toFloat(prices[i]);
                if(priceLabels != null)
                    label = AppUtil.getStringAt(priceLabels, i);
                if(orderNotes != null)
                    note =  AppUtil.getStringAt(orderNotes, i);
                // A line with a menu id, quantity or price of 0 or less is skipped; for example, a
                // line priced 0 is not copied.
                if(menuId > 0 && qty > 0 && price > 0) {
                    // names missing in the response are taken from the local menu
                    if(StringUtils.isEmpty(StringUtils.getString(menuNames, i)) ||
                            StringUtils.isEmpty(StringUtils.getString(categoryNames, i)) ||
                            StringUtils.isEmpty(StringUtils.getString(menuUsageTypes, i))){
                        MenuRepo menuRepo = new MenuRepo(appContext);
                        MenuData menuData = menuRepo.getMenu(menuId, 0);
                        // When the menu is not found locally, the response's values are used even
                        // if some of them are empty.
                        if(menuData != null) {
                            menuName = menuData.getMenuName();
                            catName = menuData.getCategoryName();
                            usageType = menuData.getUsageType();
                            actualVal = menuData.getActualValue();
                        } else {
                            menuName = StringUtils.getString(menuNames, i);
                            catName = StringUtils.getString(categoryNames, i);
                            usageType = StringUtils.getString(menuUsageTypes, i);
                            actualVal = StringUtils.toFloat(StringUtils.getString(actualValues, i));
                        }
                    }else{
                        menuName = StringUtils.getString(menuNames, i);
                        catName = StringUtils.getString(categoryNames, i);
                        usageType = StringUtils.getString(menuUsageTypes, i);
                        actualVal = StringUtils.toFloat(StringUtils.getString(actualValues, i));
                    }
                    OrderDetail orderDetail = new OrderDetail();
                    orderDetail.setOrderId(newOrderId);
                    orderDetail.setMenuId(menuId);
                    orderDetail.setQuantity(qty);
                    orderDetail.setPrice(price);
                    orderDetail.setPriceLabel(label);
                    orderDetail.setOrderNote(note);
                    orderDetail.setMenuName(menuName);
                    orderDetail.setCategoryName(catName);
                    orderDetail.setMenuUsageType(usageType);
                    orderDetail.setActualValue(actualVal);
                    orderDetailId = orderDetailDao.addOrderDetail(orderDetail);
                    // An option string of "null" means the line has no options. Otherwise options
                    // are separated by "#" and their fields by "_" as group id, name, price and
                    // label. For example, "3_Cheese_0.5_Topping#3_Onion_0_Topping" gives two
                    // options in group 3.
                    if(orderDetailId > 0 && menuOptions != null && menuOptions.length > 0 && !menuOptions[i].equalsIgnoreCase("null")) {
                        String[] itemArray = menuOptions[i].split("#");
                        String[] optionFields;
                        for (int z = 0; z < itemArray.length; z++) {
                            optionFields = itemArray[z].split("_");
                            OptionItem optionItem = new OptionItem();
                            optionItem.setGroupId(StringUtils.toInt(AppUtil.getStringAt(optionFields, 0)));
                            optionItem.setName(AppUtil.getStringAt(optionFields, 1));
                            optionItem.setPrice(AppUtil.parseFloat(AppUtil.getStringAt(optionFields, 2)));
                            optionItem.setLabel(AppUtil.getStringAt(optionFields, 3));
                            optionItem.setOrderDetailId(orderDetailId);
                            // A blank label is filled with the question text of the local option
                            // group, when that group is found.
                            if(AppUtil.isBlank(optionItem.getLabel())){
                                MenuOptionRepo menuOptionRepo = new MenuOptionRepo(appContext);
                                MenuOption menuOption = menuOptionRepo.getMenuOption(optionItem.getGroupId(), "");
                                if(menuOption != null)
                                    optionItem.setLabel(menuOption.getQuestionText());
                            }
                            orderDetailOptionDao.addOption(optionItem);
                        }
                    }
                }
                result = true;
            }
        }
        return result;

    }

    public boolean isItemPending(int orderDetailId){
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
        return orderDetailDao.hasCouponItems(orderDetailId);
    }

    public boolean isItemCancelled(int orderDetailId){
        OrderDetailDao orderDetailDao = new OrderDetailDao(appContext);
        return orderDetailDao.hasGiftCertificate(orderDetailId);
    }

    public boolean isItemServed(int orderDetailId){
        OrderDetailDao orderDetailDao = DatabaseProvider.getContainer(appContext).getOrderDetailDao();
       return orderDetailDao.hasMenuItemsForOrder(orderDetailId);
    }

    /**
     * Acts only on orders with more than one line. Each line whose adjust flag is "Y", the flag
     * addItem sets, is removed, and the order total becomes the total returned by the last
     * removal.
     */
    public void updateItemAmounts(Order order){
        ArrayList<OrderDetail> orderDetailList = new OrderItemService(appContext).getOrderItemList(order.getId());
        if(orderDetailList.size() > 1)
        for (OrderDetail orderDetail : orderDetailList) {
            if("Y".equalsIgnoreCase(orderDetail.getAdjustFlag()) ) {
                if (orderDetail != null) {
                    order.setTotalAmount(new OrderItemService(appContext).removeItem(orderDetail.getId(), order.getId(), true));
                }
            }
        }
    }

    /**
     * Wraps one variant with no label and no options at the menu price. If menuData names an
     * existing line, that line is set to this quantity through applyItemUpdate, rather than having
     * it added. Otherwise the item is added with adjust flag "Y". On an update, the existing line
     * id is returned.
     */
    public int addItem(MenuData menuData,  String orderType, int qty){
        ArrayList<Integer> orderQtys = new ArrayList<Integer>();
        ArrayList<Float> priceList = new ArrayList<Float>();
        ArrayList<String>priceLabels = new ArrayList<String>();
        ArrayList<String> orderNoteList = new ArrayList<String>();
        ArrayList<HashMap<Integer, ArrayList<OptionItem>>> modifierList = new ArrayList<HashMap<Integer, ArrayList<OptionItem>>>();
        orderQtys.add(qty);
        priceList.add(menuData.getPrice());
        orderNoteList.add("");
        modifierList.add(null);
        priceLabels.add("");

        OrderDetail orderDetail = null;
        int orderDetailId = menuData.getOrderDetailId();
        if(orderDetailId > 0){
            orderDetail = getOrderItem(orderDetailId);
        }
        if (orderDetail != null) {
            applyItemUpdate(orderDetail, orderQtys, priceList, null, "", true);
        } else {
            orderDetailId = addOrderItems(menuData, orderQtys, priceList,priceLabels, orderType, modifierList, orderNoteList, "Y", true);
        }
        return orderDetailId;
    }

    /**
     * Reads only index 0 of the quantity and price lists. A positive quantity replaces the line's
     * quantity, price, note and options and recalculates the total. Zero or less removes the line,
     * or deletes the whole order when this is its last line. Either way, discount and charges are
     * then called with zeros.
     */
    public void applyItemUpdate(final OrderDetail orderDetail, ArrayList<Integer> orderQtys, ArrayList<Float> priceList, HashMap<Integer, ArrayList<OptionItem>> mdfList, String orderNote, boolean omitFreeItems) {
        int qty = orderQtys.get(0);
        float price = priceList.get(0);
        if (qty > 0) {
            orderDetail.setQuantity(qty);
            orderDetail.setPrice(price);
            orderDetail.setOrderNote(orderNote);
            DatabaseProvider.getContainer(appContext).getOrderDetailDao().updateOrderDetail(orderDetail, price);
            int orderDetailId = orderDetail.getId();
            OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
            boolean hasMDF = orderDetailOptionDao.hasOptions(orderDetailId);
            // Both branches leave the line holding exactly the options in mdfList. Existing
            // options are deleted first; with none stored, the plain save adds them. A null
            // mdfList leaves no options.
            if(hasMDF){
                resetItemModifiers(mdfList, orderDetailId);
            } else {
                saveItemModifiers(mdfList, orderDetailId, hasMDF);
            }
            OrderManager orderManager = new OrderManager(appContext);
            orderManager.calculateOrderTotal(orderDetail.getOrderId(), null, omitFreeItems);
        } else {
            int itemCount = getItemCount(orderDetail.getOrderId());
            if(itemCount == 1){
                OrderManager orderManager = new OrderManager(appContext);
                orderManager.deleteOrder(0, orderDetail.getOrderId());
            } else {
                removeItem(orderDetail.getId(), orderDetail.getOrderId(), omitFreeItems);
            }
        }
        OrderManager orderManager = new OrderManager(appContext);
        orderManager.applyDiscount(orderDetail.getOrderId(), 0, 0);
        orderManager.setOrderCharges(orderDetail.getOrderId(), 0);
    }

    /**
     * For order type "H", the saved address is validated again. A blank message from
     * validateDeliveryAddress means the address is valid, so its charge and distance are saved;
     * otherwise the address, charge and distance are cleared.
     */
    public void refreshOrderItem(Order order){
        if("H".equalsIgnoreCase(order.getOrderType())){
            DeliveryAddress deliveryAddress = new DeliveryAddressService(appContext).findAddress(order.getAddressId());
            if(deliveryAddress != null) {
                String addressText = new DeliveryAddressService(appContext).validateDeliveryAddress(deliveryAddress, true);
                order.setAddressText(addressText);
                if (AppUtil.isBlank(addressText)) {
                    new OrderManager(appContext).saveOrderAmounts(order.getId(), order.getAddressId(), deliveryAddress.getDeliveryCharge(), (float) deliveryAddress.getDeliveryDistance(), order.getDelDistance());
                    order.setDeliveryCharges(deliveryAddress.getDeliveryCharge());
                    order.setDelDistance(deliveryAddress.getDeliveryDistance());
                } else {
                    new OrderManager(appContext).saveOrderAmounts(order.getId(), 0, 0, 0, 0);
                    order.setDeliveryCharges(0);
                    order.setAddressId(0);
                    order.setDelDistance(0);
                }
            }
        }
        CouponService couponService = new CouponService(appContext);
        Coupon coupon = couponService.findCoupon(order.getCouponCode());
        float discountAmount;
        // A non-null validation message means the coupon no longer applies: the coupon id and
        // discount are set to 0, and the message is kept on the order.
        if(coupon != null){
            String couponMsg = couponService.validateCoupon(coupon, order);
            order.setOfferMessage(couponMsg);
            if(couponMsg != null){
                couponService.calculateDiscount(null, order);
                order.setCouponId(0);
                order.setDiscountAmount(0);
            } else {
                discountAmount = couponService.calculateDiscount(coupon, order);
                order.setCouponId(coupon.getCouponId());
                order.setDiscountAmount(discountAmount);
            }
        }
    }
}
