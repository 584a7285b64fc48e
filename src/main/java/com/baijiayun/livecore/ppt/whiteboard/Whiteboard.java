/*
 * Keeps a page's shapes in a list and draws them, in list order, over the ImageView's image. A
 * separate laser is drawn last, on top of everything. Each onShape method changes that state:
 * whole replace, add or replace by id, point append, in-place update, delete or clear. Most then
 * invalidate, so onDraw repaints. Every lookup by id goes through indexOf, a linear scan that
 * returns the first match.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.ImageView;

import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/** An ImageView holding the page's shapes and the laser pointer and drawing them over its image. */
public class Whiteboard extends ImageView {
    /**
     * List order is draw order. Later shapes paint over earlier ones, so a scan from the end finds
     * the topmost.
     */
    protected final List<Shape> shapes = new ArrayList<>();
    /**
     * Kept outside shapes, so it never takes part in an id lookup and is painted after every
     * shape. A new laser replaces the old one.
     */
    protected LaserShape laser;

    public Whiteboard(Context context) {
        super(context);
    }

    /**
     * Replaces the whole list. A null list clears it, and null entries are dropped, so the rest of
     * the class can read s.id without a null check. The laser is left as it is.
     */
    public void onShapeAll(List<Shape> list) {
        shapes.clear();
        if (list != null) {
            for (Shape s : list) {
                if (s != null) {
                    shapes.add(s);
                }
            }
        }
        invalidate();
    }

    /** Replaces the shape with the same id, else appends; a laser replaces the laser. */
    public void onShapeAdd(Shape shape) {
        if (shape == null) {
            return;
        }
        if (shape instanceof LaserShape) {
            laser = (LaserShape) shape;
        } else {
            int i = indexOf(shape.id);
            if (i >= 0) {
                shapes.set(i, shape);
            } else {
                shapes.add(shape);
            }
        }
        invalidate();
    }

    /** Adds the points to the doodle with that id, after its first doodle.index points when index is set. */
    public void onShapeAppend(DoodleShape doodle, boolean smooth) {
        // The argument carries only the new points, and they go to the stored doodle with the same
        // id. Nothing happens, not even a repaint, when no shape has that id or the shape found is
        // not a doodle.
        Shape s = find(doodle.id);
        if (!(s instanceof DoodleShape)) {
            return;
        }
        ArrayList<PointF> ps = s.getPoints();
        // index is where the new points start. With 10 stored points and index 7, points 7..9 are
        // dropped and the new points follow point 6, so a resent batch is not doubled. An index of
        // 0, or one at or past the size, drops nothing and simply appends.
        if (doodle.index > 0 && doodle.index < ps.size()) {
            ps.subList(doodle.index, ps.size()).clear();
        }
        ps.addAll(doodle.getPoints());
        ((DoodleShape) s).setSmooth(smooth);
        invalidate();
    }

    /** Replaces shapes by id; a picture keeps its loaded bitmap and takes the new place and size. */
    public void onShapesUpdate(List<Shape> list) {
        // list must not be null. Null entries and ids not on the board are skipped.
        for (Shape s : list) {
            int i = s == null ? -1 : indexOf(s.id);
            if (i < 0) {
                continue;
            }
            Shape old = shapes.get(i);
            if (old instanceof BitmapShape && s instanceof BitmapShape) {
                BitmapShape kept = (BitmapShape) old, update = (BitmapShape) s;
                // The source point is copied into a new PointF so the two shapes do not share one
                // instance.
                kept.setSourcePoint(new PointF(update.getSourcePoint().x, update.getSourcePoint().y));
                kept.setWidth(update.getWidth());
                kept.setHeight(update.getHeight());
                kept.rotateAngle = update.rotateAngle;
            } else {
                shapes.set(i, s);
            }
        }
        invalidate();
    }

    public void onShapeDelete(String id) {
        int i = indexOf(id);
        if (i >= 0) {
            shapes.remove(i);
            invalidate();
        }
    }

    public void onShapeClear() {
        shapes.clear();
        laser = null;
        invalidate();
    }

    /**
     * Returns -1 when id is null or nothing matches. Stored shapes whose id is null never match.
     */
    protected int indexOf(String id) {
        for (int i = 0; id != null && i < shapes.size(); i++) {
            if (id.equals(shapes.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    protected Shape find(String id) {
        int i = indexOf(id);
        return i < 0 ? null : shapes.get(i);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shapes are drawn in list order, then the laser, so the laser stays on top.
        for (Shape s : shapes) {
            s.draw(canvas);
        }
        if (laser != null) {
            laser.draw(canvas);
        }
    }
}
