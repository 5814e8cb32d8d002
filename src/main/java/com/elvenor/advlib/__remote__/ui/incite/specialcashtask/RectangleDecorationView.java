/*
 * A FrameLayout that paints a rounded panel behind its children: first a filled rounded rectangle,
 * then a thick stroke of the same shape on top of it.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.elvenor.advlib.__remote__.core.proto.utils.PixelUtils;

/**
 * A frame drawn around its children: a light fill inside a broad outer border.
 */
public class RectangleDecorationView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int outerRectWidth;

    public RectangleDecorationView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this neither rectangle is painted.
        setWillNotDraw(false);
        outerRectWidth = PixelUtils.dp2px(context, 8);
    }

    public int getOuterRectWidth() {
        return outerRectWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is twice the border width, so an 8dp border gives 16dp corners.
        float radius = outerRectWidth * 2;
        float half = outerRectWidth / 2f;
        // A stroke is centred on its path, so insetting the path by half the stroke width keeps
        // the whole border inside the view; with an 8dp border the path sits 4dp in from each
        // edge.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFF7E8"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerRectWidth);
        paint.setColor(Color.parseColor("#FFC53D"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
