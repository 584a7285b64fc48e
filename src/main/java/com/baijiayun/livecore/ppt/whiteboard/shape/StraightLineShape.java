/*
 * Draws an open two-point line from start to end in the stroke paint.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** Straight line; its points are the two end points. */
public class StraightLineShape extends Shape {

    public StraightLineShape(Paint paint, PointF start, PointF end) {
        super(paint);
        // Copies keep the source point and the first point separate objects, so setSourcePoint's
        // offset loop moves the points without also shifting the origin.
        sourcePoint = new PointF(start.x, start.y);
        points.add(new PointF(start.x, start.y));
        points.add(new PointF(end.x, end.y));
    }

    @Override
    public void draw(Canvas canvas) {
        drawPath(canvas, points, false, false, null, paint);
    }
}
