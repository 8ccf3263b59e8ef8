/*
 * A radio button that loads its typeface from the asset file named in its XML attributes.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.core.text.format.StringUtils;
import com.imenu4u.us.masterapp.R;

/**
 * Radio button using the asset font named by the FontText attribute, defaulting to
 * poppins-regular.ttf. The one-argument constructor keeps the default typeface.
 */
public class FontRadioButton extends AppCompatRadioButton {

	public FontRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);
	}

	public FontRadioButton(Context context) {
		super(context);
	}

	private void applyFont(Context context, AttributeSet attrs) {
		// The attribute is read and the array recycled before the font is loaded. A missing or
		// empty attribute falls back to the default file.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontText);
		String fileName = array.getString(R.styleable.FontText_fontAsset);
		array.recycle();
		if (StringUtils.isEmpty(fileName)) {
			fileName = "poppins-regular.ttf";
		}
		// A new Typeface is created from the asset at every inflation. createFromAsset throws when
		// the named file is not among the assets.
		setTypeface(Typeface.createFromAsset(context.getAssets(), fileName));
	}
}
