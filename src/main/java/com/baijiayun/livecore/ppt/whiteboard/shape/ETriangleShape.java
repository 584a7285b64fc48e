package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** Triangle in the box between two corners: apex at the top middle; its points are the three corners. */
public class ETriangleShape extends Shape {
    private Paint fillPaint;

    public ETriangleShape(Paint paint, Paint fill, PointF start, PointF end) {
        super(paint);
        fillPaint = fill;
        // Sorting the corners gives the same triangle for any drag direction. For example, start
        // (30,40) and end (10,0) give an apex at (20,0) and base corners (30,40) and (10,40).
        float l = Math.min(start.x, end.x), r = Math.max(start.x, end.x);
        float t = Math.min(start.y, end.y), b = Math.max(start.y, end.y);
        sourcePoint = new PointF(l, t);
        points.add(new PointF((l + r) / 2, t));
        points.add(new PointF(r, b));
        points.add(new PointF(l, b));
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        drawPath(canvas, points, true, false, fillPaint, paint);
    }
}
