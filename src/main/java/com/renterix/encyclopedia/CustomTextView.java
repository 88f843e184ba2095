package com.renterix.encyclopedia;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView sized in pixels with a fixed row height; longer text wraps over several rows.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public void setTextColorByCustom(int color) {
		setTextColor(color);
	}

	public void setTextSizeByPx(int px) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	/**
	 * Spaces the rows so each takes rowHeight pixels at the current text size.
	 */
	public void setRowHeight(int rowHeight) {
		setLineSpacing(rowHeight - getPaint().getFontMetricsInt(null), 1f);
	}
}
