package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/** A whiteboard shape in view pixels: its paint, origin (source point) and outline points. */
public abstract class Shape {
    public String id, number, name;
    public int dashType;
    public float rotateAngle;
    protected Paint paint;
    /**
     * The origin is (0,0) until it is set.
     */
    protected PointF sourcePoint = new PointF();
    protected ArrayList<PointF> points = new ArrayList<>();

    public Shape(Paint paint) {
        // A null paint gets a default Paint, so subclasses can always call paint's setters.
        this.paint = paint == null ? new Paint() : paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public PointF getSourcePoint() {
        return sourcePoint;
    }

    /** Moves the origin; outline points move with it by the same offset. */
    public void setSourcePoint(PointF p) {
        // Each offset is taken against the old origin, so this loop must run before sourcePoint is
        // replaced.
        for (PointF q : points) {
            q.offset(p.x - sourcePoint.x, p.y - sourcePoint.y);
        }
        // p is kept itself. Later changes to the caller's PointF move the origin but not the
        // points.
        sourcePoint = p;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public abstract void draw(Canvas canvas);

    /** Hit test box for select and erase: the outline's bounding box grown by a few pixels. */
    public RectF getBounds() {
        RectF r = outline();
        // For example, stroke width 4 gives grow 12, and a 100×50 outline becomes a 124×74 hit
        // box.
        float grow = paint.getStrokeWidth() / 2 + 10;
        r.inset(-grow, -grow);
        return r;
    }

    protected RectF outline() {
        ArrayList<PointF> ps = getPoints();
        if (ps.isEmpty()) {
            // With no points, the box has zero size at the source point.
            return new RectF(sourcePoint.x, sourcePoint.y, sourcePoint.x, sourcePoint.y);
        }
        // The box is seeded from the first point so that (0,0) is not pulled into it.
        RectF r = new RectF(ps.get(0).x, ps.get(0).y, ps.get(0).x, ps.get(0).y);
        for (PointF p : ps) {
            r.union(p.x, p.y);
        }
        return r;
    }

    /** Fills (when fill is set) and strokes the closed or open polygon through ps. */
    static void drawPath(Canvas canvas, ArrayList<PointF> ps, boolean close, boolean smooth, Paint fill, Paint stroke) {
        if (ps.isEmpty()) {
            return;
        }
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(ps.get(0).x, ps.get(0).y);
        if (ps.size() == 1) {
            // A lone point gets a 0.1 px segment so the stroke has some length to draw.
            path.lineTo(ps.get(0).x + 0.1f, ps.get(0).y);
        }
        for (int i = 1; i < ps.size(); i++) {
            PointF a = ps.get(i - 1), b = ps.get(i);
            if (smooth) {
                // Each point is a control point and each curve ends halfway to the next point. For
                // example, (0,0),(10,0),(10,10) ends at (10,5), so the last point itself is never
                // reached.
                path.quadTo(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2);
            } else {
                path.lineTo(b.x, b.y);
            }
        }
        if (close) {
            path.close();
        }
        if (fill != null) {
            // The fill goes first so the stroke stays on top of it.
            canvas.drawPath(path, fill);
        }
        canvas.drawPath(path, stroke);
    }

    /** The four corners of the width x height box at the source point, clockwise from the top left. */
    ArrayList<PointF> corners(float width, float height) {
        float x = sourcePoint.x, y = sourcePoint.y;
        ArrayList<PointF> ps = new ArrayList<>();
        ps.add(new PointF(x, y));
        ps.add(new PointF(x + width, y));
        ps.add(new PointF(x + width, y + height));
        ps.add(new PointF(x, y + height));
        return ps;
    }

    static Paint fillOf(Paint paint) {
        // This copies the paint as it is now. Later changes to either paint do not reach the
        // other.
        Paint p = new Paint(paint);
        p.setStyle(Paint.Style.FILL);
        return p;
    }
}
