/*
 * Clips every draw of this ImageView to a rounded rectangle the size of the view, with a fixed
 * corner radius of 18, before the ImageView paints its picture.
 */
package com.galrezo.amigochat.UTILS;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn inside a rectangle with rounded corners.
 */
public class RoundRectCornerImageView extends ImageView {

    private final float radius = 18.0f;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundRectCornerImageView(Context context) {
        super(context);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on each draw, so a resized view clips to its
        // new bounds; the Path and RectF fields are reused rather than allocated in onDraw.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip has to be set before super.onDraw, because only drawing done after it is
        // confined to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
