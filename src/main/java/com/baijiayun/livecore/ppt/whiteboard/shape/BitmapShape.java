/*
 * Draws a picture, handed in through setBitmap, stretched over the width x height box whose top
 * left is the source point and turned rotateAngle degrees about the box centre; the url is only
 * stored and returned.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/** Picture from url in the box from the source point (top left), rotated by rotateAngle about its centre. */
public class BitmapShape extends Shape {
    private String url;
    private Bitmap bitmap;
    /**
     * ratio is stored only; nothing here keeps it in step with width and height.
     */
    private float width, height, ratio;

    public BitmapShape(Paint paint, float angle) {
        super(paint);
        rotateAngle = angle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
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

    /** Height over width. */
    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /** The four corners, clockwise from the top left. */
    @Override
    public ArrayList<PointF> getPoints() {
        // Built fresh from the size on each call, so source (10,20), width 100, height 50 gives
        // (10,20),(110,20),(110,70),(10,70).
        return corners(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF r = outline();
        // save and restore keep the rotation from reaching shapes drawn later.
        canvas.save();
        canvas.rotate(rotateAngle, r.centerX(), r.centerY());
        canvas.drawBitmap(bitmap, null, r, null);
        canvas.restore();
    }
}
