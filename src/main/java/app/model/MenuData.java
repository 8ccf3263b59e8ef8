/*
 * Carries a menu item's identity, category, prices, quantity limits and preparation window as
 * plain mutable fields, with no validation and no derived values. Which of price, price1, price2
 * or price3 applies depends on the chosen price label. The class never makes that choice, so a
 * caller must compare the label with label1 and label2 and fall back to price3 for any other
 * label. Numeric fields default to 0 and strings to null until set.
 */
package app.model;

/**
 * A menu item with its prices: price is the default price, price1 to price3 the prices of the price
 * labels label1, label2 and any other label.
 */
public class MenuData {
    private int menuId;
    private String menuName;
    private String categoryName;
    private String usageType;
    /**
     * actualValue is kept apart from price, and nothing here relates the two, so each must be set
     * from its own source.
     */
    private float actualValue;
    private float price;
    /**
     * Links this item to an order line and stays 0 until set. No method here reads it.
     */
    private int orderDetailId;
    /**
     * price1 to price3 are floats like price, so amounts such as 0.1 are held approximately; sums
     * of several of them can drift by a fraction of a cent.
     */
    private float price1;
    private float price2;
    private float price3;
    private String label1;
    private String label2;
    private String imageFileName;
    private String description;
    private String menuType;
    /**
     * minQuantity and maxQuantity are not checked against each other or against any ordered
     * quantity, so nothing here enforces that min is at most max.
     */
    private int minQuantity;
    private int maxQuantity;
    /**
     * prepTimeFrom and prepTimeTo form a range whose unit is not fixed by this class, and nothing
     * orders the two ends.
     */
    private int prepTimeFrom;
    private int prepTimeTo;
    /**
     * A String, unlike the int ids around it, so comparisons against it must use equals rather
     * than ==.
     */
    private String priceLabelId;
    /**
     * Only stored and returned, and stays 0 until set.
     */
    private int calendarId;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public float getActualValue() {
        return actualValue;
    }

    public void setActualValue(float actualValue) {
        this.actualValue = actualValue;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public float getPrice1() {
        return price1;
    }

    public void setPrice1(float price1) {
        this.price1 = price1;
    }

    public float getPrice2() {
        return price2;
    }

    public void setPrice2(float price2) {
        this.price2 = price2;
    }

    public float getPrice3() {
        return price3;
    }

    public void setPrice3(float price3) {
        this.price3 = price3;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getPrepTimeFrom() {
        return prepTimeFrom;
    }

    public void setPrepTimeFrom(int prepTimeFrom) {
        this.prepTimeFrom = prepTimeFrom;
    }

    public int getPrepTimeTo() {
        return prepTimeTo;
    }

    public void setPrepTimeTo(int prepTimeTo) {
        this.prepTimeTo = prepTimeTo;
    }

    public String getPriceLabelId() {
        return priceLabelId;
    }

    public void setPriceLabelId(String priceLabelId) {
        this.priceLabelId = priceLabelId;
    }

    public int getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }
}
