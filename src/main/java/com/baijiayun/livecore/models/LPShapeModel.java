package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

/** One whiteboard shape on the wire; positions and sizes are ratios of the page, kept as strings. */
public class LPShapeModel {
    public String id, number, userName, userNumber;
    public LPConstants.ShapeType name;
    public String x, y, width, height, endX, endY;
    public String lineWidth, thickness, strokeStyle, fillStyle;
    /**
     * Boxed, so an absent alpha stays null rather than reading as 0.
     */
    public Float strokeAlpha, fillAlpha;
    public int dashType, index;
    public boolean smooth, autoClosePath;
    public float rotate, ratio;
    /** 0: points is a JSON list of ShapePoint; 2: the compact LPPointCodec encoding. */
    public int encodeType;
    /**
     * Read according to encodeType; under type 2 a null or empty string decodes to no points.
     */
    public String points;
    public String text, fontSize, fontFamily, fontWeight, fontItalic;
    public String url;

    public static class ShapePoint {
        public String x, y;

        public ShapePoint(String x, String y) {
            this.x = x;
            this.y = y;
        }
    }
}
