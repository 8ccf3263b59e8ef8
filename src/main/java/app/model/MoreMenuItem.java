package app.model;

import com.elvania.and.resto.and.ui.MoreMenuItemType;

/**
 * An entry of the "More" and profile menus: viewType 1 is a header and 2 a row; dividerVisibility is
 * the View visibility of the line below it.
 */
public class MoreMenuItem {
    /**
     * The MoreMenuItemType value is kept as given, and nothing here checks it against viewType.
     */
    private MoreMenuItemType type;
    private String title;
    /**
     * Holds an Android resource id as an int and stays 0 until set.
     */
    private int iconRes;
    /**
     * Values other than 1 and 2 are stored without being rejected.
     */
    private int viewType;
    /**
     * Meant to hold a View visibility constant such as View.VISIBLE or View.GONE. Any other int is
     * stored as it is.
     */
    private int dividerVisibility;

    public MoreMenuItemType getType() {
        return type;
    }

    public void setType(MoreMenuItemType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getDividerVisibility() {
        return dividerVisibility;
    }

    public void setDividerVisibility(int dividerVisibility) {
        this.dividerVisibility = dividerVisibility;
    }
}
