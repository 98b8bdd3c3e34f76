// Stand-in for CustomRatingBar (com.kikt.view), which is not served by the package registry here.
// Five stars drawn as circles, filled up to the rating. When changing is allowed (off until
// setCanChange(true)) a touch sets a whole number of stars and tells the listener; setStars does not.
package com.kikt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomRatingBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(CustomRatingBar ratingBar, float star);
    }

    private static final int MAX_STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFBDBDBD;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float starSize;
    private final float gap;
    private float stars;
    private boolean canChange;
    private OnStarChangeListener onStarChangeListener;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = 20 * density;
        gap = 6 * density;
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(FILLED_COLOR);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(Math.max(1f, 2 * density));
        emptyPaint.setColor(EMPTY_COLOR);
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        onStarChangeListener = listener;
    }

    /** Kept between 0 and 5. */
    public void setStars(float stars) {
        this.stars = Math.max(0, Math.min(MAX_STARS, stars));
        invalidate();
    }

    public float getStars() {
        return stars;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(MAX_STARS * starSize + (MAX_STARS - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /** Below 1 when the view is narrower than five stars, so that all five still show. */
    private float scale() {
        float natural = MAX_STARS * starSize + (MAX_STARS - 1) * gap;
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        return available > 0 ? Math.min(1f, available / natural) : 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = scale();
        float radius = starSize * scale / 2f;
        float centerY = getPaddingTop() + radius;
        for (int i = 0; i < MAX_STARS; i++) {
            float centerX = getPaddingLeft() + i * (starSize + gap) * scale + radius;
            if (stars >= i + 0.5f) {
                canvas.drawCircle(centerX, centerY, radius, filledPaint);
            } else {
                canvas.drawCircle(centerX, centerY, radius - emptyPaint.getStrokeWidth() / 2f, emptyPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canChange) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            float touched = Math.max(0, Math.min(MAX_STARS, (float) Math.ceil(x / ((starSize + gap) * scale()))));
            if (touched != stars) {
                setStars(touched);
                if (onStarChangeListener != null) {
                    onStarChangeListener.onStarChange(this, touched);
                }
            }
            return true;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }
}
