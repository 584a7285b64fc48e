package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** Filled arrow from the source point to (ex, ey); the paint's stroke width is its thickness. */
public class ArrowShape extends Shape {
    private float ex, ey;

    public ArrowShape(Paint paint) {
        super(paint);
        // This sets the style on the caller's own Paint object, since the constructor keeps it
        // rather than copying it. The outline polygon is filled, not stroked.
        this.paint.setStyle(Paint.Style.FILL);
    }

    public void setEx(float ex) {
        this.ex = ex;
    }

    public void setEy(float ey) {
        this.ey = ey;
    }

    /** Builds the outline from the source point and the end point. */
    public void measureArrow() {
        // Call this after setEx and setEy. Until then, points keep the previous outline.
        points = SingleArrowShape.outline(sourcePoint, new PointF(ex, ey), paint.getStrokeWidth());
    }

    @Override
    public void setSourcePoint(PointF p) {
        // The end point shifts by the same offset as the origin, so the whole arrow moves rather
        // than stretching. It must read sourcePoint before super replaces it.
        ex += p.x - sourcePoint.x;
        ey += p.y - sourcePoint.y;
        super.setSourcePoint(p);
    }

    @Override
    public void draw(Canvas canvas) {
        drawPath(canvas, points, true, false, null, paint);
    }
}
