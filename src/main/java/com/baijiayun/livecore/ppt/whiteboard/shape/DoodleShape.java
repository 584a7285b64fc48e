/*
 * Draws a stroke through its points, either open or, with autoClosePath, closed and filled, turned
 * rotateAngle degrees about the centre of the points' bounding box.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/** Freehand stroke (or closed polygon when autoClosePath), rotated by rotateAngle about its centre. */
public class DoodleShape extends Shape {
    /**
     * When set, draw closes the path and fills it with fillPaint before stroking.
     */
    public boolean autoClosePath;
    /** Number of points that came before these ones (for appends). */
    public int index;
    private Paint fillPaint;
    private boolean smooth;

    public DoodleShape(Paint paint, Paint fill, float angle) {
        super(paint);
        fillPaint = fill;
        rotateAngle = angle;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void setPoints(ArrayList<PointF> points) {
        // Null becomes an empty list so outline and drawPath always get a list; a non-null list is
        // kept as given, so the caller's later changes show.
        this.points = points == null ? new ArrayList<PointF>() : points;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = outline();
        canvas.save();
        canvas.rotate(rotateAngle, r.centerX(), r.centerY());
        drawPath(canvas, points, autoClosePath, smooth, autoClosePath ? fillPaint : null, paint);
        canvas.restore();
    }
}
