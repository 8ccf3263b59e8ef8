package app.core.res.styleable;

import com.imenu4u.us.masterapp.R;

/**
 * Attribute array of TextViewUnderLine, declared in res/values/attrs.xml. Indices: 0 fontAsset,
 * 1 underlineColor, 2 underlineWidth.
 */
public class Attrs {
    public static final int[] TextViewUnderLine = R.styleable.TextViewUnderLine;
}
