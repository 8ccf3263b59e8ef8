// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), whose served build predates androidx.
// Written from the app's own calls; only the members the app uses.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom navigation bar: a row of tab titles, the current one in the accent colour, with an
 * optional badge text after a title. Tapping a tab selects it and tells the listener.
 */
public class AHBottomNavigation extends FrameLayout {

    public enum TitleState { ALWAYS_SHOW }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final SparseArray<String> notifications = new SparseArray<>();
    private final LinearLayout bar;
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private int accentColor = 0xFF000000;
    private int inactiveColor = 0xFF808080;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        refreshTabs();
    }

    public void removeAllItems() {
        items.clear();
        notifications.clear();
        refreshTabs();
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /**
     * Selects a tab; with useCallback the listener hears of it, with wasSelected true when the tab
     * was already the current one. Positions outside the bar are ignored.
     */
    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refreshTabs();
        if (useCallback && tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /** Badge text for a tab; an empty string clears it. */
    public void setNotification(String title, int itemPosition) {
        notifications.put(itemPosition, title);
        refreshTabs();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refreshTabs();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refreshTabs();
    }

    /**
     * These five setters ignore their arguments in this stub, whereas in AHBottomNavigation they
     * control icon tinting, per-tab coloured backgrounds, hiding the bar on scroll, room for a
     * translucent navigation bar and when titles show.
     */
    public void setForceTint(boolean forceTint) {
    }

    public void setColored(boolean colored) {
    }

    public void setBehaviorTranslationEnabled(boolean enabled) {
    }

    public void setTranslucentNavigationEnabled(boolean enabled) {
    }

    public void setTitleState(TitleState titleState) {
    }

    /** Shows the bar again; this bar never hides itself, so there is nothing to undo. */
    public void restoreBottomNavigation() {
    }

    private void refreshTabs() {
        bar.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            String badge = notifications.get(i);
            String title = items.get(i).getTitle(getContext());
            // This stub appends badge text to the title in parentheses, where AHBottomNavigation
            // draws it as a small round badge on the tab.
            tab.setText(badge == null || badge.isEmpty() ? title : title + " (" + badge + ")");
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setTextColor(i == currentItem ? accentColor : inactiveColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
