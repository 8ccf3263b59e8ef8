// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-common), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The Facebook "Like" button. Facebook cannot be reached from the stand-in, so it keeps its
 * settings and draws nothing.
 */
public class LikeView extends FrameLayout {

    public enum Style { BUTTON }

    public enum AuxiliaryViewPosition { TOP }

    public enum ObjectType { PAGE }

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }
}
