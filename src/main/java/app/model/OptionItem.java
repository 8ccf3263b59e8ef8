/*
 * Carries one option answer between the item screen, the order line and Android components. It can
 * be copied with its own dish flags and written to a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel has no field names, and
 * CREATOR rebuilds items from that stream. The no-argument constructor leaves the numbers at 0,
 * selected false, and the strings and flags null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One chosen option of an order line (ORDER_DETAIL_OPTION_MASTER), or one answer offered by a menu
 * option question on the item screen. groupId is the option group (MENU_OPTION_ID), label the
 * group's text and name the option itself; orderDetailId is the local id of the order line.
 * dishSelections holds one flag per dish for questions asked per dish.
 */
public class OptionItem implements Parcelable {
    /**
     * id and orderDetailOptionId are separate ints, and nothing here ties one to the other.
     */
    private int id;
    private int orderDetailOptionId;
    private int orderDetailId;
    private int groupId;
    private String name;
    private String label;
    private float price;
    /**
     * Defaults to 0, and nothing here checks it against the dish flags.
     */
    private int quantity;
    private boolean selected;
    /**
     * When built by buildMultiOptionItems, its size equals the dish count passed in. It is empty
     * for single-choice answers and null for items made with the plain constructor until set.
     */
    private ArrayList<Boolean> dishSelections;

    public OptionItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderDetailOptionId() {
        return orderDetailOptionId;
    }

    public void setOrderDetailOptionId(int orderDetailOptionId) {
        this.orderDetailOptionId = orderDetailOptionId;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<Boolean> getDishSelections() {
        // Returns the list the item itself holds, so setting a flag through it changes this item.
        // Use copy() to get independent flags.
        return dishSelections;
    }

    public void setDishSelections(ArrayList<Boolean> dishSelections) {
        this.dishSelections = dishSelections;
    }

    /**
     * A separate item with the same values and its own copy of the dish flags, so that one answer
     * can be stored once per dish.
     */
    public OptionItem copy() {
        // A field-by-field copy. Strings are shared, which is enough since a String cannot change,
        // while dishSelections gets a new list.
        OptionItem item = new OptionItem();
        item.id = id;
        item.orderDetailOptionId = orderDetailOptionId;
        item.orderDetailId = orderDetailId;
        item.groupId = groupId;
        item.name = name;
        item.label = label;
        item.price = price;
        item.quantity = quantity;
        item.selected = selected;
        // A null flag list stays null in the copy rather than becoming empty.
        item.dishSelections = dishSelections != null ? new ArrayList<Boolean>(dishSelections) : null;
        return item;
    }

    protected OptionItem(Parcel in) {
        // The read order must match writeToParcel exactly: four ints, two strings, the float,
        // quantity, the selected flag, then the list. Any mismatch shifts every later value.
        id = in.readInt();
        orderDetailOptionId = in.readInt();
        orderDetailId = in.readInt();
        groupId = in.readInt();
        name = in.readString();
        label = in.readString();
        price = in.readFloat();
        quantity = in.readInt();
        // selected travels as an int, so any non-zero value reads back as true.
        selected = in.readInt() != 0;
        // The flags come back as a new list, so a received item never shares flags with the
        // sender.
        dishSelections = in.readArrayList(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(orderDetailOptionId);
        dest.writeInt(orderDetailId);
        dest.writeInt(groupId);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeFloat(price);
        dest.writeInt(quantity);
        // Written as 1 or 0 to match the int read in the Parcel constructor.
        dest.writeInt(selected ? 1 : 0);
        // Last in the stream, matching the readArrayList call that ends the Parcel constructor.
        dest.writeList(dishSelections);
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        @Override
        public OptionItem[] newArray(int size) {
            // The array slots start null and are filled later through createFromParcel.
            return new OptionItem[size];
        }
    };
}
