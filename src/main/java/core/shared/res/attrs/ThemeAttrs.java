package core.shared.res.attrs;

import com.imenu4u.us.masterapp.R;

/**
 * Attribute arrays of the Font* views, declared in res/values/attrs.xml. Each holds only
 * fontAsset, at index 0.
 */
public class ThemeAttrs {
    public static final int[] ButtonTextFont = R.styleable.ButtonTextFont;
    public static final int[] FontText = R.styleable.FontText;
    public static final int[] EditTextFont = R.styleable.EditTextFont;
}
