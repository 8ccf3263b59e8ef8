// Stand-in for Clans FloatingActionButton (com.github.clans:fab), whose library resources this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A round menu button that opens a column of FloatingActionButtons above it. Tapping the menu
 * button opens or closes the column, unless the app sets its own click listener.
 */
public class FloatingActionMenu extends FrameLayout {

    private final ImageButton menuButton;
    private final LinearLayout column;
    private boolean closedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.END);
        column.setVisibility(GONE);
        menuButton = new ImageButton(context);
        // The menu icon is fixed here; the library reads it, and the button colours, from the
        // layout's attributes.
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened()) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    /** Moves the inflated buttons into the column above the menu button. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            column.addView(child);
        }
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        LayoutParams columnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        columnParams.bottomMargin = size;
        addView(column, columnParams);
        addView(menuButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }

    public boolean isOpened() {
        return column.getVisibility() == VISIBLE;
    }

    /**
     * The animate flag is ignored here: the column simply appears or vanishes, where the library
     * animates the buttons in and out.
     */
    public void open(boolean animate) {
        column.setVisibility(VISIBLE);
    }

    public void close(boolean animate) {
        column.setVisibility(GONE);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void setOnMenuButtonClickListener(OnClickListener clickListener) {
        menuButton.setOnClickListener(clickListener);
    }

    /** A touch that reaches the menu itself (none of its buttons) closes it, if so set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closedOnTouchOutside && isOpened() && event.getAction() == MotionEvent.ACTION_DOWN) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
