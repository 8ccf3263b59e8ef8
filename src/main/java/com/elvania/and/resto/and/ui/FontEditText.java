/*
 * A text field that takes its typeface from an asset named by the EditTextFont fontAsset
 * attribute, or from poppins-regular.ttf when that attribute is unset or empty. It then attaches a
 * touch listener.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.text.format.StringUtils;
import com.imenu4u.us.masterapp.R;

public class FontEditText extends AppCompatEditText {

    Typeface typeface= null;

    public FontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditTextFont);
        String fileName = null;
        if(array != null){
            fileName = array.getString(R.styleable.EditTextFont_fontAsset);
        }
        // Any exception while loading the font is swallowed, so typeface stays null and the field
        // keeps its default font.
        try{
        if(StringUtils.isEmpty(fileName) ){
            fileName = "poppins-regular.ttf";
        }
        typeface = Typeface.createFromAsset(context.getAssets(), fileName);
        }catch(Exception ex){}
        if(typeface != null){
            setTypeface(typeface);
        }
        attachTouchListener();
    }

    /**
     * Each touch makes the field focusable in touch mode. Returning false lets the normal touch
     * handling continue.
     */
    void attachTouchListener(){
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setFocusableInTouchMode(true);
                return false;
            }
        });

    }

}
