// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), whose served build predates androidx.
// Written from the app's own calls; only the members the app uses.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;

/**
 * One tab of the bottom bar: its title and icon (the stand-in bar shows titles only).
 */
public class AHBottomNavigationItem {

    private final String title;

    public AHBottomNavigationItem(String title, int resource) {
        this.title = title;
    }

    public String getTitle(Context context) {
        return title;
    }
}
