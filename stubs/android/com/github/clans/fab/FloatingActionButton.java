// Stand-in for Clans FloatingActionButton (com.github.clans:fab), whose library resources this build cannot use.
// Written for the app's layouts, which place these buttons in a FloatingActionMenu.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * One button of a FloatingActionMenu; an image button showing android:src.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
