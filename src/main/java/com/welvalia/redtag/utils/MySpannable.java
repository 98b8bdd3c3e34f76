/*
 * Styles a clickable text span. Each time the text is drawn, updateDrawState applies underline,
 * text size, an optional bold typeface and a parsed colour to the paint, using the values fixed at
 * construction.
 */
package com.welvalia.redtag.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MySpannable extends ClickableSpan {

	private boolean isUnderline = true;
	private boolean isBold = false;
	/**
	 * Passed straight to TextPaint.setTextSize, so the value is in pixels.
	 */
	private float fontSize;
	/**
	 * A colour string in the form Color.parseColor accepts, such as "#FF0000". It is parsed again
	 * on every draw.
	 */
	private String color;

	public interface SpanClickListener {
		public void onClick();
	}

	private SpanClickListener listener;

	/**
	 * Creates a ClickableSpan with a underline and a font-size
	 * 
	 * @param isUnderline
	 * @param size
	 */
	public MySpannable(boolean isUnderline, float size, boolean isbold, String color, SpanClickListener listener) {
		this.isUnderline = isUnderline;
		this.fontSize = size;
		this.listener = listener;
		this.isBold = isbold;
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {// override updateDrawState
		ds.setUnderlineText(isUnderline); // set to false to remove underline
		ds.setTextSize(fontSize);
		if (isBold) {
			// The typeface is replaced only when bold is set; otherwise the paint keeps the
			// typeface the text already has.
			ds.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// A null colour falls back to opaque black. A string parseColor cannot read throws
		// IllegalArgumentException while drawing.
		if (color != null) {
			ds.setColor(Color.parseColor(color));
		} else {
			ds.setColor(Color.parseColor("#000000"));
		}
	}

	@Override
	public void onClick(View widget) {
	}
}
