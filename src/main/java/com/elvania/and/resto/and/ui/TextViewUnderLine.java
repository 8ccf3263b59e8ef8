package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.text.format.StringUtils;
import com.imenu4u.us.masterapp.R;

/**
 * TextView that draws a stroke under every laid-out line of its text and defaults its font to an
 * asset when none is given in the styled attributes.
 */
public class TextViewUnderLine extends AppCompatTextView {

	private Paint underlinePaint;
	float underlineWidth;

	private Rect textBounds;

	Typeface typeface = null;

	public TextViewUnderLine(Context context) {
		this(context, null, 0);
	}

	public TextViewUnderLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextViewUnderLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		final float scale = context.getResources().getDisplayMetrics().density;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewUnderLine, defStyle, 0);

		// Attribute index 1 is the underline color (red by default), 0 the font asset name and 2
		// the stroke width. The width default is 2dp in pixels, e.g. 2 × 3.0 density = 6px.
		int underlineColor = a.getColor(1, Color.RED);
		String fontFileName = a.getString(0);
		underlineWidth = a.getDimension(2, 2 * scale);


		if (a != null) {
			fontFileName =  a.getString(0);
		}

		a.recycle();

		textBounds = new Rect();

		underlinePaint = new Paint();
		underlinePaint.setStyle(Paint.Style.STROKE);
		underlinePaint.setColor(underlineColor);
		underlinePaint.setStrokeWidth(underlineWidth);

		// A missing or empty font attribute falls back to the bundled bold asset.
		if(StringUtils.isEmpty(fontFileName)){
			fontFileName = "poppins_bold.ttf";
		}
		typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
		if(typeface != null){
			setTypeface(typeface);
		}

		// The 10px bottom padding leaves room for the underline, which sits 10px plus the stroke
		// width below each baseline. This call also sets left, top and right padding to 0.
		setPadding(0, 0, 0, 10);



	}

	public int getUnderLineColor() {
		return underlinePaint.getColor();
	}


	public float getUnderlineWidth() {
		return underlinePaint.getStrokeWidth();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		int lineCount = this.getLineCount();

		Layout layout = this.getLayout();
		float xstart;
		float xstop;
		float ystart;
		float yfinish;
		for (int i = 0; i < lineCount; i++) {
			int baseline = getLineBounds(i, textBounds);
			// Both ends share one y, so the stroke is horizontal. For example, baseline 40 with
			// width 6 gives y = 56.
			ystart = baseline + underlineWidth + 10;
			yfinish = baseline + underlineWidth + 10;

			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			xstart = layout.getPrimaryHorizontal(lineStart);

			// Get x coordinates for last character in line
			float charWidth = layout.getPrimaryHorizontal(lineStart + 1) - xstart;
			// The first character's width stands in for the last one's, and the stroke runs 10px
			// past it.
			xstop = layout.getPrimaryHorizontal(lineEnd - 1) + charWidth;

			// Draw a line under each line in the text view.
			canvas.drawLine(xstart, ystart, xstop + 10, yfinish, underlinePaint);
		}
		// The underline is drawn before super so the text paints over it.
		super.onDraw(canvas);
	}


	public void setUnderLineColor(int color) {
		underlinePaint.setColor(color);
		invalidate();
	}


	/**
	 * Only the paint changes here; the vertical offset in onDraw still uses the width read at
	 * construction.
	 */
	public void setUnderlineWidth(float underlineWidth) {
		underlinePaint.setStrokeWidth(underlineWidth);
		invalidate();
	}
}
