package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

/** Rectangle from the source point (top left) with a width and height. */
public class RectShape extends Shape {
    private Paint fillPaint;
    private int width, height;

    public RectShape(Paint paint, boolean fill) {
        super(paint);
        // The fill copy is taken before the stroke style is set, so only paint becomes STROKE.
        fillPaint = fill ? fillOf(this.paint) : null;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The four corners, clockwise from the top left. */
    @Override
    public ArrayList<PointF> getPoints() {
        return corners(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // This uses getPoints(), not the points field, which stays empty. The corners are rebuilt
        // on each draw.
        drawPath(canvas, getPoints(), true, false, fillPaint, paint);
    }
}
