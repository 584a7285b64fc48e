package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The laser pointer: a dot at the source point; an invalid (hidden) one draws nothing. */
public class LaserShape extends Shape {
    private boolean valid = true;

    public LaserShape(Paint paint) {
        super(paint);
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public void draw(Canvas canvas) {
        if (valid) {
            // The radius is a fixed 10 px whatever the stroke width. With no points, the hit box
            // is the source point grown.
            canvas.drawCircle(sourcePoint.x, sourcePoint.y, 10, paint);
        }
    }
}
