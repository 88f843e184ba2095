package com.renterix.encyclopedia;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView sized in pixels with a fixed row height; longer text wraps over several rows.
 */
public class CustomTextView extends TextView {

	private int rowHeight;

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
	 * Spaces the rows so each takes rowHeight pixels at the current text size, measured by the
	 * main font alone, and keeps the glyphs of the text in the middle of the first row.
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
		setIncludeFontPadding(false);
		// Fallback fonts could make a row taller than rowHeight; the call exists only from P on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			setFallbackLineSpacing(false);
		// Adds rowHeight minus the font's own line height: rowHeight 40 with a 33-pixel line adds
		// 7 pixels per row.
		setLineSpacing(rowHeight - getPaint().getFontMetricsInt(null), 1f);
		centerGlyphs();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// rowHeight stays 0 until setRowHeight runs, so plain text keeps its padding.
		if (rowHeight > 0)
			centerGlyphs();
	}

	/** Moves the first baseline (the font's ascent below the top padding) so the glyphs sit mid-row. */
	private void centerGlyphs() {
		Rect glyphs = new Rect();
		getPaint().getTextBounds(getText().toString(), 0, getText().length(), glyphs);
		// Glyph top lands at (rowHeight - height) / 2. Row 40, bounds -20 to 4, ascent -26:
		// padding 8 + 20 - 26 = 2, glyphs 8 to 32.
		setPadding(getPaddingLeft(), (rowHeight - glyphs.height()) / 2 - glyphs.top
				+ getPaint().getFontMetricsInt().ascent, getPaddingRight(), getPaddingBottom());
	}
}
