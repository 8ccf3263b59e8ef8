/*
 * Holds one banner or notification row as a mutable bean; each field has a getter and setter that
 * store and return values unchanged, so nothing here validates colours, times or type codes. Unset
 * numbers read 0 and unset strings null.
 */
package app.model;

/**
 * A banner or notification row shown in the banner list (stored by OrderStore): type "NB" banner,
 * "TM" test-mode notice, "OW" order waiting, "NO"/"ND"/"NC" notification history.
 */
public class OrderItem {
    /**
     * id and restaurantId are ints, whereas orderId and menuId further down are longs.
     */
    private int id;
    private String title;
    private String description;
    /**
     * priority is an int and sortOrder a long; both are only stored, and nothing in this class
     * orders rows by either.
     */
    private int priority;
    /**
     * Colours are kept as raw strings and not parsed here, so a malformed value surfaces only in
     * the code that reads it.
     */
    private String bgColor;
    private String textColor;
    /**
     * imageUrl and linkUrl are separate strings; imageHeight is a float with no unit enforced
     * here.
     */
    private String imageUrl;
    private float imageHeight;
    private String code;
    /**
     * startTime and endTime are independent longs defaulting to 0; nothing here checks that the
     * start comes before the end.
     */
    private long startTime;
    private long endTime;
    /**
     * type holds the code string as given; the setter does not restrict it to the listed codes.
     */
    private String type;
    private int restaurantId;
    /**
     * createdAt is a long defaulting to 0, separate from startTime and endTime.
     */
    private long createdAt;
    /**
     * flag and status are unrestricted strings alongside type, with no check between them.
     */
    private String flag;
    private long orderId;
    private long menuId;
    private String status;
    private long sortOrder;
    private String linkUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
