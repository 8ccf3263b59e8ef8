/*
 * An AppCompatDialog whose theme and content view are both fixed at construction, so callers only
 * need to show it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog in the given style showing the given view.
 */
public class StyledDialog extends AppCompatDialog {

	public StyledDialog(Activity activity, int styleRes, View content) {
		super(activity, styleRes);
		setContentView(content);
	}
}
