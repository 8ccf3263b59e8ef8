/*
 * Pairs a drawer entry's type, title and icon in a mutable bean with no logic.
 */
package app.model;

import com.elvania.and.resto.and.ui.MoreMenuItemType;

/**
 * An entry of the navigation drawer.
 */
public class DrawerItem {
    private MoreMenuItemType type;
    private String title;
    /**
     * A plain int, 0 until set; this class does not check it.
     */
    private int icon;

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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
