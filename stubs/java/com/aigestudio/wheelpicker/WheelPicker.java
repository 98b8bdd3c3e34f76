// Stand-in for WheelPicker (com.aigestudio.wheelpicker), which is not served by the package registry
// here. It shows the selected item with its neighbours above and below; it does not scroll. A run
// picks an item with setSelectedItemPosition, which tells the listener. android:textSize and
// android:textColor are taken from the layout.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = Collections.emptyList();
    private int selectedPosition;
    private boolean indicator;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        int textColor = Color.BLACK;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        textSize = a.getDimension(0, textSize);
        textColor = a.getColor(1, textColor);
        a.recycle();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(textColor);
        indicatorPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Lines above and below the selected item. */
    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    /** Keeps the selected position when the new data has it, else selects the first item. */
    public void setData(List data) {
        this.data = data != null ? data : Collections.emptyList();
        if (selectedPosition >= this.data.size()) {
            selectedPosition = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item and tells the listener. Before there is data the position is only kept
     * (no listener call); a position outside the data is ignored.
     */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            selectedPosition = Math.max(0, position);
            return;
        }
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(rowHeight() * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float row = rowHeight();
        float baselineOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int alpha = textPaint.getAlpha();
        for (int offset = -1; offset <= 1; offset++) {
            int position = selectedPosition + offset;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            textPaint.setAlpha(offset == 0 ? alpha : alpha / 3);
            canvas.drawText(String.valueOf(data.get(position)), centerX, centerY + offset * row + baselineOffset, textPaint);
        }
        textPaint.setAlpha(alpha);
        if (indicator) {
            canvas.drawLine(getPaddingLeft(), centerY - row / 2, getWidth() - getPaddingRight(), centerY - row / 2, indicatorPaint);
            canvas.drawLine(getPaddingLeft(), centerY + row / 2, getWidth() - getPaddingRight(), centerY + row / 2, indicatorPaint);
        }
    }
}
