/*
 * Draws one recognised text block on an RTGraphicOverlay: its bounding box as a white 4-pixel
 * outline and its text in white. Both are mapped from preview to view coordinates by the Graphic
 * helpers on every draw.
 */
package com.welvalia.redtag.scan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.TextBlock;

/**
 * One recognised text block: its box, with its text along the box's bottom edge.
 */
public class RTOcrGraphic extends RTGraphicOverlay.Graphic {

    private final TextBlock textBlock;
    private final Paint rectPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RTOcrGraphic(RTGraphicOverlay<?> overlay, TextBlock textBlock, float textSize) {
        super(overlay);
        this.textBlock = textBlock;
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        // Asks the overlay to redraw as soon as the graphic exists, though it shows only once it
        // is added to the overlay's list.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (textBlock == null || textBlock.getBoundingBox() == null) {
            return;
        }
        RectF rect = translateRect(new RectF(textBlock.getBoundingBox()));
        canvas.drawRect(rect, rectPaint);
        if (textBlock.getValue() != null) {
            // The text's baseline sits on the box's bottom edge, so the letters rise into the box.
            canvas.drawText(textBlock.getValue(), rect.left, rect.bottom, textPaint);
        }
    }
}
