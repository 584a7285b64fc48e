/*
 * Draws an ellipse inscribed in the width x height box at the source point, turned rotateAngle
 * degrees about the box centre, optionally filled in the stroke paint's colour.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Oval in the box from the source point (top left), rotated by rotateAngle about its centre. */
public class OvalShape extends Shape {
    private Paint fillPaint;
    private float width, height;

    public OvalShape(Paint paint, boolean fill) {
        super(paint);
        // The fill is a copy of the given paint with FILL style, so it keeps the stroke's colour;
        // the original is then set to STROKE for the border.
        fillPaint = fill ? fillOf(this.paint) : null;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    protected RectF outline() {
        // The oval has no points, so the box comes from the size instead of the base class's point
        // bounds.
        return new RectF(sourcePoint.x, sourcePoint.y, sourcePoint.x + width, sourcePoint.y + height);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = outline();
        canvas.save();
        canvas.rotate(rotateAngle, r.centerX(), r.centerY());
        // Filling first leaves the border drawn on top.
        if (fillPaint != null) {
            canvas.drawOval(r, fillPaint);
        }
        canvas.drawOval(r, paint);
        canvas.restore();
    }
}
