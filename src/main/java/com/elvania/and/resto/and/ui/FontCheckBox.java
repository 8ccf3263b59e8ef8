/*
 * A check box whose text uses an asset font named by the FontText fontAsset attribute.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.core.text.format.StringUtils;
import com.imenu4u.us.masterapp.R;

public class FontCheckBox extends AppCompatCheckBox{
	
	Typeface typeface = null;
	
	public FontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);		
	}

	/**
	 * Built without attributes, the check box keeps the default typeface because applyFont is not
	 * called.
	 */
	public FontCheckBox(Context context) {
		super(context);
	}

	private void applyFont(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontText);
        String fileName = null;
        if(array != null){
            fileName = array.getString(R.styleable.FontText_fontAsset);
        }
        // A missing or empty attribute falls back to poppins-regular.ttf.
        if(StringUtils.isEmpty(fileName) ) {
            fileName = "poppins-regular.ttf";
        }
		typeface = Typeface.createFromAsset(context.getAssets(), fileName);
		if(typeface != null){
			setTypeface(typeface);
		}
	}

}
