/*
 * Shows a short text hint in a popup placed just under an anchor view. The setters only store
 * values in fields, and nothing is drawn until show() reads them all at once. show() builds a
 * fresh TextView with a rounded GradientDrawable background and wraps it in a PopupWindow sized to
 * its content. Changing a setting after show() affects only the next call. Each call makes a new
 * popup, so two calls put up two tips. Auto-hide posts a delayed dismiss on the anchor's message
 * queue.
 */
package app.tooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short hint shown in a popup just below its anchor view. Set it up, then call show().
 */
public class TooltipView {

    /**
     * Auto-hide delay in milliseconds: 4000 is four seconds after showAsDropDown.
     */
    private static final long AUTO_HIDE_MILLIS = 4000;

    private final View anchor;
    private String text;
    private boolean autoHide;
    private boolean clickToHide;
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * Defaults to 0, giving square corners; padding below also defaults to 0, so the text touches
     * the edges unless set.
     */
    private float cornerRadius;
    private int padding;

    public TooltipView(View anchor) {
        this.anchor = anchor;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Hides the tip by itself a few seconds after it is shown. */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /** Hides the tip when it is tapped. */
    public void setClickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /** The same padding, in pixels, on all four sides of the text. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void show() {
        TextView textView = new TextView(anchor.getContext());
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(cornerRadius);
        textView.setBackground(background);

        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the popup closes it, so the tip can already be gone when the auto-hide
        // runnable fires.
        popup.setOutsideTouchable(true);
        // The click listener is attached only when asked for; without it, taps on the text do
        // nothing.
        if (clickToHide) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        // showAsDropDown positions the popup's top-left at the anchor's bottom-left.
        popup.showAsDropDown(anchor);
        if (autoHide) {
            // Posted on the anchor, so the delay runs on the anchor's UI thread.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check skips the dismiss when a tap or an outside touch has
                    // already closed the popup.
                    if (popup.isShowing()) popup.dismiss();
                }
            }, AUTO_HIDE_MILLIS);
        }
    }
}
