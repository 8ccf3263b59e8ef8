package core.lib.ui.res;

import com.imenu4u.us.masterapp.R;

/**
 * Attribute array of ExpandableRelativeLayout, declared in res/values/attrs.xml. Indices: 0
 * ael_defaultChildIndex, 1 ael_defaultPosition, 2 ael_duration, 3 ael_expanded, 4
 * ael_interpolator, 5 ael_orientation.
 */
public class Styleable {
    public static final int[] expandableLayout = R.styleable.expandableLayout;
}
