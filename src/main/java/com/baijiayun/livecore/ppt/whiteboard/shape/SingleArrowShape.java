/*
 * Builds an arrow as a seven-point polygon once, from start, end and the paint's stroke width, and
 * draws it filled and stroked in the same colour.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

/** Arrow from start to end, drawn filled; its points are the arrow's outline polygon. */
public class SingleArrowShape extends Shape {
    private Paint fillPaint;

    public SingleArrowShape(Paint paint, PointF start, PointF end) {
        super(paint);
        fillPaint = fillOf(this.paint);
        sourcePoint = new PointF(start.x, start.y);
        points = outline(start, end, this.paint.getStrokeWidth());
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        drawPath(canvas, points, true, false, fillPaint, paint);
    }

    /** Seven-point outline: a shaft of width w and a head about four widths long. */
    static ArrayList<PointF> outline(PointF s, PointF e, float w) {
        ArrayList<PointF> ps = new ArrayList<>();
        float dx = e.x - s.x, dy = e.y - s.y, len = (float) Math.hypot(dx, dy);
        // Equal start and end give one point, which drawPath draws as a tiny line.
        if (len == 0) {
            ps.add(new PointF(s.x, s.y));
            return ps;
        }
        float ux = dx / len, uy = dy / len, hw = Math.max(w, 2) / 2;
        float hl = Math.min(len, Math.max(w * 4, 16)), hh = Math.max(w * 2, 8);
        float bx = e.x - ux * hl, by = e.y - uy * hl;
        // Each row is a point on the axis plus a signed distance along the normal (-uy, ux); for
        // start (0,0), end (100,0), width 2: half width 1, head 16 long and 8 wide each side,
        // giving (0,1),(84,1),(84,8),(100,0),(84,-8),(84,-1),(0,-1).
        float[][] o = {{s.x, s.y, hw}, {bx, by, hw}, {bx, by, hh}, {e.x, e.y, 0}, {bx, by, -hh}, {bx, by, -hw}, {s.x, s.y, -hw}};
        for (float[] p : o) {
            ps.add(new PointF(p[0] - uy * p[2], p[1] + ux * p[2]));
        }
        return ps;
    }
}
