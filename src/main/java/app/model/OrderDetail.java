/*
 * Holds one order line as a mutable bean and lets it cross Android component boundaries as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, ending with the list of chosen
 * options; the two must stay in step whenever a field is added, removed or reordered. Getters and
 * setters store and return values unchanged, with unset numbers 0 and unset references null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One line of an order (ORDER_DETAIL_MASTER): id is the local row id, orderDetailId the server's id
 * and orderId the local id of the order. Travels to the item screen as "orderDetailData", together
 * with the options chosen for it.
 */
public class OrderDetail implements Parcelable {
    private int id;
    private int orderDetailId;
    private int orderId;
    private int menuId;
    /**
     * quantity is a float, so fractional quantities survive both the setter and parcelling.
     */
    private float quantity;
    private float price;
    private float loyaltyAmountApplied;
    private String orderNote;
    private String closedDealMenu;
    private String priceLabel;
    private String menuName;
    private String shortDesc;
    private String categoryName;
    private String menuUsageType;
    /**
     * actualValue, price and discount are separate floats; none is derived from the others here.
     */
    private float actualValue;
    private String adjustFlag;
    private float discount;
    /**
     * The list is stored and returned by reference: a caller editing the list from
     * getSelectedOptionItems edits this line's options. Parcelling it relies on
     * OptionItem.CREATOR.
     */
    private ArrayList<OptionItem> selectedOptionItems;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument constructor
     * that Java would otherwise supply.
     */
    public OrderDetail() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getLoyaltyAmountApplied() {
        return loyaltyAmountApplied;
    }

    public void setLoyaltyAmountApplied(float loyaltyAmountApplied) {
        this.loyaltyAmountApplied = loyaltyAmountApplied;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getClosedDealMenu() {
        return closedDealMenu;
    }

    public void setClosedDealMenu(String closedDealMenu) {
        this.closedDealMenu = closedDealMenu;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMenuUsageType() {
        return menuUsageType;
    }

    public void setMenuUsageType(String menuUsageType) {
        this.menuUsageType = menuUsageType;
    }

    public float getActualValue() {
        return actualValue;
    }

    public void setActualValue(float actualValue) {
        this.actualValue = actualValue;
    }

    public String getAdjustFlag() {
        return adjustFlag;
    }

    public void setAdjustFlag(String adjustFlag) {
        this.adjustFlag = adjustFlag;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public ArrayList<OptionItem> getSelectedOptionItems() {
        return selectedOptionItems;
    }

    public void setSelectedOptionItems(ArrayList<OptionItem> selectedOptionItems) {
        this.selectedOptionItems = selectedOptionItems;
    }

    /**
     * Reads exactly in writeToParcel's order: four ints, three floats, seven strings, then a
     * float, a string, a float and the typed list. Moving one read, say menuId after quantity,
     * would shift every later value into the wrong field. Null strings come back as null.
     */
    protected OrderDetail(Parcel in) {
        id = in.readInt();
        orderDetailId = in.readInt();
        orderId = in.readInt();
        menuId = in.readInt();
        quantity = in.readFloat();
        price = in.readFloat();
        loyaltyAmountApplied = in.readFloat();
        orderNote = in.readString();
        closedDealMenu = in.readString();
        priceLabel = in.readString();
        menuName = in.readString();
        shortDesc = in.readString();
        categoryName = in.readString();
        menuUsageType = in.readString();
        actualValue = in.readFloat();
        adjustFlag = in.readString();
        discount = in.readFloat();
        // A null list written by writeTypedList comes back null here rather than empty, so callers
        // of getSelectedOptionItems must allow null.
        selectedOptionItems = in.createTypedArrayList(OptionItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(orderDetailId);
        dest.writeInt(orderId);
        dest.writeInt(menuId);
        dest.writeFloat(quantity);
        dest.writeFloat(price);
        dest.writeFloat(loyaltyAmountApplied);
        dest.writeString(orderNote);
        dest.writeString(closedDealMenu);
        dest.writeString(priceLabel);
        dest.writeString(menuName);
        dest.writeString(shortDesc);
        dest.writeString(categoryName);
        dest.writeString(menuUsageType);
        dest.writeFloat(actualValue);
        dest.writeString(adjustFlag);
        dest.writeFloat(discount);
        // Writes the list size and then each OptionItem through OptionItem's own writeToParcel; it
        // is the last value, matching the last read in the constructor.
        dest.writeTypedList(selectedOptionItems);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            // Only allocates; every slot stays null until filled.
            return new OrderDetail[size];
        }
    };
}
