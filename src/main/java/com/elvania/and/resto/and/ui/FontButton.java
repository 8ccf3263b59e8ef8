/*
 * A button that draws its text with a font file from assets, named by the fontAsset attribute of
 * ButtonTextFont.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.core.text.format.StringUtils;
import com.imenu4u.us.masterapp.R;

public class FontButton extends AppCompatButton {

    Typeface typeface;

    public FontButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.ButtonTextFont);
        String fileName = null;
        if(array != null){
            fileName = array.getString(R.styleable.ButtonTextFont_fontAsset);
        }
        // A missing or empty attribute falls back to poppins-regular.ttf, so one font file is
        // always requested from assets.
        if(StringUtils.isEmpty(fileName) ) {
            fileName = "poppins-regular.ttf";
        }
        typeface = Typeface.createFromAsset(context.getAssets(), fileName);
        if(typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Only delegates to the default measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
