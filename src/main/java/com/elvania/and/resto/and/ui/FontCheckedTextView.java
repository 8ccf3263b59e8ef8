/*
 * A checked text view that loads its typeface from the asset file named by the FontText fontAsset
 * attribute.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.core.text.format.StringUtils;
import com.imenu4u.us.masterapp.R;

public class FontCheckedTextView extends AppCompatCheckedTextView {

	Typeface typeface = null;
	
	public FontCheckedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkedTextViewStyle);
	}
	
	public FontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontText);
		String fileName = null;
		if(array != null){
			fileName = array.getString(R.styleable.FontText_fontAsset);
			// The styled attributes are recycled as soon as the file name has been read.
			array.recycle();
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
