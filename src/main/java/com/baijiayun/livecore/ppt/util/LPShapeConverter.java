/*
 * Converts whiteboard shapes between on-screen pixel geometry and the LPShapeModel form sent over
 * the wire, in both directions. getModelFromShape turns pixel positions and sizes into ratios of
 * the board's width and height, after removing a padding offset. getShapeFromModel rebuilds a
 * Shape by multiplying those ratios by the view size and adding the view origin. The two
 * directions agree on one point format, chosen by a wire tag: tag 2 is LPPointCodec and anything
 * else is a JSON list. setUserInfo fills static state that later getModelFromShape calls copy into
 * each outgoing model.
 */
package com.baijiayun.livecore.ppt.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.ArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.ETriangleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SingleArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.StraightLineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lint check suppressed because several String.format calls below pass no Locale; the ratio
 * formatter passes Locale.US explicitly.
 */
@SuppressLint({"DefaultLocale"})
public class LPShapeConverter {
    // Written only by setUserInfo and copied into every outgoing model's userNumber; it stays null
    // until setUserInfo has run.
    private static String USER_NUMBER;
    // Stored by setUserInfo; outgoing models take userName from each shape's own name field
    // instead.
    private static String USER_NAME;

    // A colour of exactly 0 (transparent black) is sent as opaque-looking black "#000000". The
    // alpha travels separately in strokeAlpha.
    private static String getColorHex(int color) {
        if (color == 0) {
            return "#000000";
        }
        // Drops the first two hex digits (the alpha byte), e.g. 0xFF3366CC gives "#3366cc" in
        // lower case; padding to eight digits keeps the colour digits when the alpha is below 0x10.
        return "#" + String.format("%08x", color).substring(2);
    }

    /**
     * 将比例转换成string
     * @param v 比例分子
     * @param n 分母
     */
    private static String getFormattedRatio(float v, float n) {
        // Always four decimal places with a dot, whatever the device locale, e.g. v=150, n=600
        // gives "0.2500". A zero n gives "NaN" or "Infinity" rather than an exception.
        return String.format(Locale.US, "%.4f", v / n);
    }

    /**
     *
     * @param shape                PPT上的brush ，所有的数据均为真实像素的数值
     * @param width     ppt宽度
     * @param height    ppt高度
     * @param actualWidth 垫边去掉
     * @param actualHeight 垫边高
     * @param encodeType 编码类型，0 为 JSON 坐标，其余为 base64
     * @return  需要发送出去的数据，都为对应 width, height 的比例数值
     */
    public static LPShapeModel getModelFromShape(Shape shape,
                                                 int width,
                                                 int height,
                                                 int actualWidth,
                                                 int actualHeight,
                                                 int encodeType) {
        // Shared fields are filled first, then exactly one instanceof branch runs, and the first
        // match wins. Some branches overwrite lineWidth, strokeStyle or strokeAlpha. A shape that
        // matches no branch, such as ArrowShape, gets only the shared fields, and this method
        // never sets its name. Ratio example: a source x of 350 with actualWidth 50 and width 600
        // gives "0.5000".
        LPShapeModel shapeModel = new LPShapeModel();
        shapeModel.id = shape.id;
        shapeModel.number = shape.number;
        shapeModel.userName = shape.name;
        shapeModel.x = getFormattedRatio(shape.getSourcePoint().x - actualWidth, width);
        shapeModel.y = getFormattedRatio(shape.getSourcePoint().y - actualHeight, height);
        // Stroke width is truncated, not rounded, so 2.7 px is sent as "2".
        shapeModel.lineWidth = String.valueOf((int) shape.getPaint().getStrokeWidth());
        shapeModel.strokeStyle = getColorHex(shape.getPaint().getColor());
        // Alpha becomes a 0–1 fraction, e.g. 128 gives about 0.502. getShapeFromModel multiplies
        // by 255 and truncates, giving 128 back.
        shapeModel.strokeAlpha = shape.getPaint().getAlpha() / 255f;
        shapeModel.userNumber = USER_NUMBER;
        shapeModel.dashType = shape.dashType;
        // Rectangles go out as closed, unsmoothed Doodle polygons rather than as the Rect type, so
        // on receipt getShapeFromModel rebuilds them as DoodleShape.
        if (shape instanceof RectShape) {
            shapeModel.name = LPConstants.ShapeType.Doodle;
            shapeModel.smooth = false;
            shapeModel.autoClosePath = true;
            RectShape rectShape = (RectShape) shape;
            if (rectShape.getFillPaint() != null) {
                Paint paint = rectShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                // The fill colour keeps only its RGB bits, as upper-case hex, and its alpha goes
                // into fillAlpha. For example 0x80FF0000 gives "#FF0000" and a fillAlpha of about
                // 0.502. This contrasts with the lower-case strokeStyle.
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                // A fillAlpha of 0 means no fill; getShapeFromModel builds no fill paint when it
                // reads 0.
                shapeModel.fillAlpha = 0f;
            }
            ArrayList<PointF> temp = shape.getPoints();
            // encodeType 0 from the caller means the compact LPPointCodec encoding is sent, tagged
            // 2 on the wire. Any other value sends a JSON list of four-decimal strings, tagged 0.
            // The caller's number and the wire tag are not the same value.
            if (encodeType == 0) {
                ArrayList<PointF> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    // Codec input is raw float ratios with no rounding, unlike the four-decimal
                    // strings in the JSON branch.
                    tempP.add(new PointF((p.x - actualWidth) / width, (p.y - actualHeight) / height));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPPointCodec.encode(tempP);
            } else {
                List<LPShapeModel.ShapePoint> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    // Each point becomes a pair of four-decimal ratio strings, e.g. (350, 250)
                    // with a 50/50 offset on a 600x400 board gives ("0.5000", "0.5000").
                    tempP.add(new LPShapeModel.ShapePoint(getFormattedRatio(p.x - actualWidth, width), getFormattedRatio(p.y - actualHeight, height)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(tempP);
            }

        } else if (shape instanceof DoodleShape) {

            // Freehand strokes keep their own smooth and autoClosePath flags, and they are the
            // only Doodle-named output that carries a rotation.
            shapeModel.name = LPConstants.ShapeType.Doodle;
            DoodleShape doodleShape = (DoodleShape) shape;
            shapeModel.smooth = doodleShape.isSmooth();
            shapeModel.autoClosePath = doodleShape.autoClosePath;
            // The rotation is sent in radians and not rounded. getShapeFromModel converts it back
            // and rounds to whole degrees.
            shapeModel.rotate = degrees2Radians(shape.rotateAngle);
            if (doodleShape.getFillPaint() != null) {
                Paint paint = doodleShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
                // For a closed, filled doodle the stroke colour is replaced by the fill colour so
                // the outline matches the fill. strokeAlpha still comes from the stroke paint.
                if (shapeModel.autoClosePath) {
                    shapeModel.strokeStyle = shapeModel.fillStyle;
                }
            } else {
                shapeModel.fillAlpha = 0f;
            }
            //For scale
            ArrayList<PointF> temp = shape.getPoints();
            if (encodeType == 0) {
                ArrayList<PointF> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new PointF((p.x - actualWidth) / width, (p.y - actualHeight) / height));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPPointCodec.encode(tempP);
            } else {
                List<LPShapeModel.ShapePoint> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new LPShapeModel.ShapePoint(getFormattedRatio(p.x - actualWidth, width), getFormattedRatio(p.y - actualHeight, height)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(tempP);
            }
        } else if (shape instanceof TextShape) {
            // Text has no points: its position comes from the source point, and its colour is sent
            // as fillStyle taken from the main paint.
            shapeModel.name = LPConstants.ShapeType.Text;
            shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & shape.getPaint().getColor());
            TextShape textShape = (TextShape) shape;
            // fontSize is the text size divided by the board width. getShapeFromModel's Text case
            // multiplies it by the receiving view's width.
            shapeModel.fontSize = String.valueOf(textShape.getTextSize() / width);
            // These fixed values replace the shared stroke values set above, so text always goes
            // out opaque with line width "2".
            shapeModel.lineWidth = "2";
            shapeModel.strokeAlpha = 1f;
            shapeModel.fillAlpha = 1f;
            shapeModel.fontFamily = "sans-serif";
            shapeModel.fontItalic = textShape.getFontItalic();
            shapeModel.fontWeight = textShape.getFontWeight();
            shapeModel.text = textShape.getText();
        } else if (shape instanceof LaserShape) {
            // The laser pointer sends only its position and identity. Stroke fields are cleared to
            // null, and getShapeFromModel paints every Point red regardless.
            shapeModel.name = LPConstants.ShapeType.Point;
            shapeModel.lineWidth = null;
            shapeModel.strokeStyle = null;
            shapeModel.strokeAlpha = null;
        } else if (shape instanceof BitmapShape) {
            // Bitmaps send both width and height ratios and their points. On receipt the points
            // win when present, and their bounding box sets the position and size.
            shapeModel.name = LPConstants.ShapeType.Bitmap;
            BitmapShape bitmapShape = (BitmapShape) shape;
            shapeModel.url = bitmapShape.getUrl();
            shapeModel.ratio = bitmapShape.getRatio();
            shapeModel.rotate = degrees2Radians(shape.rotateAngle);
            shapeModel.autoClosePath = true;
            // The size is divided by the board width and height but, unlike x and y, not shifted
            // by the padding offset.
            shapeModel.width = String.valueOf(bitmapShape.getWidth() / width);
            shapeModel.height = String.valueOf(bitmapShape.getHeight() / height);
            //For scale
            ArrayList<PointF> temp = bitmapShape.getPoints();
            if (encodeType == 0) {
                ArrayList<PointF> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new PointF((p.x - actualWidth) / width, (p.y - actualHeight) / height));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPPointCodec.encode(tempP);
            } else {
                List<LPShapeModel.ShapePoint> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new LPShapeModel.ShapePoint(getFormattedRatio(p.x - actualWidth, width), getFormattedRatio(p.y - actualHeight, height)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(tempP);
            }
            // Debug trace of the outgoing rotation in degrees and radians.
            String log = "send : " + shape.rotateAngle + " : " + degrees2Radians(shape.rotateAngle);
            LPLogger.d("******LPShapeConverter", log);

        } else if (shape instanceof StraightLineShape) {
            // Straight lines are open, unsmoothed Doodles with no fill fields set.
            shapeModel.smooth = false;
            shapeModel.name = LPConstants.ShapeType.Doodle;
            shapeModel.autoClosePath = false;
            List<PointF> temp = shape.getPoints();
            if (encodeType == 0) {
                ArrayList<PointF> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new PointF((p.x - actualWidth) / width, (p.y - actualHeight) / height));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPPointCodec.encode(tempP);
            } else {
                List<LPShapeModel.ShapePoint> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new LPShapeModel.ShapePoint(getFormattedRatio(p.x - actualWidth, width), getFormattedRatio(p.y - actualHeight, height)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(tempP);
            }

        } else if (shape instanceof SingleArrowShape) {
            // Single arrows go out as closed Doodle polygons that may carry a fill, so the
            // receiver rebuilds them as DoodleShape, not ArrowShape.
            shapeModel.name = LPConstants.ShapeType.Doodle;
            shapeModel.smooth = false;
            shapeModel.autoClosePath = true;
            List<PointF> temp = shape.getPoints();
            SingleArrowShape singleArrowShape = (SingleArrowShape) shape;
            if (singleArrowShape.getFillPaint() != null) {
                Paint paint = singleArrowShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                shapeModel.fillAlpha = 0f;
            }
            if (encodeType == 0) {
                ArrayList<PointF> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new PointF((p.x - actualWidth) / width, (p.y - actualHeight) / height));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPPointCodec.encode(tempP);
            } else {
                List<LPShapeModel.ShapePoint> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new LPShapeModel.ShapePoint(getFormattedRatio(p.x - actualWidth, width), getFormattedRatio(p.y - actualHeight, height)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(tempP);
            }
        }
        else if (shape instanceof OvalShape) {
            // Ovals send no points. getShapeFromModel's Oval case rebuilds them from x, y, the
            // width and height ratios, and the rotation.
            shapeModel.name = LPConstants.ShapeType.Oval;
            shapeModel.smooth = false;
            OvalShape ovalShape = (OvalShape) shape;
            shapeModel.width = String.valueOf(ovalShape.getWidth() / width);
            shapeModel.height = String.valueOf(ovalShape.getHeight() / height);
            shapeModel.rotate = degrees2Radians(shape.rotateAngle);
            if (ovalShape.getFillPaint() != null) {
                Paint paint = ovalShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                shapeModel.fillAlpha = 0f;
            }
        }
        else if (shape instanceof ETriangleShape) {
            // Triangles follow the same closed-polygon Doodle form as rectangles.
            shapeModel.name = LPConstants.ShapeType.Doodle;
            shapeModel.smooth = false;
            shapeModel.autoClosePath = true;
            ArrayList<PointF> temp = shape.getPoints();
            ETriangleShape eTriangleShape = (ETriangleShape) shape;
            if (eTriangleShape.getFillPaint() != null) {
                Paint paint = eTriangleShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            }
            else {
                shapeModel.fillAlpha = 0f;
            }

            if (encodeType == 0) {
                ArrayList<PointF> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new PointF((p.x - actualWidth) / width, (p.y - actualHeight) / height));
                }
                shapeModel.encodeType = 2;
                shapeModel.points = LPPointCodec.encode(tempP);
            } else {
                List<LPShapeModel.ShapePoint> tempP = new ArrayList<>();
                for (PointF p : temp) {
                    tempP.add(new LPShapeModel.ShapePoint(getFormattedRatio(p.x - actualWidth, width), getFormattedRatio(p.y - actualHeight, height)));
                }
                shapeModel.encodeType = 0;
                shapeModel.points = LPJsonUtils.gson.toJson(tempP);
            }

        }
        // The fields not set by the chosen branch keep LPShapeModel's defaults.
        return shapeModel;
    }

    /**注：
     *      根据 shapeModel 转换出对应的 shape，model 无效时返回 null
     * @param width   视图宽度
     * @param height  视图高度
     * @param startX  视图x坐标
     * @param startY  视图y坐标
     */
    public static Shape getShapeFromModel(LPShapeModel model,
                                          int width,
                                          int height,
                                          int startX,
                                          int startY) {
        // A model without a name or a sender number is rejected before any paint is built.
        if (model == null || model.name == null || model.number == null) {
            return null;
        }
        Shape temp = null;
        // One Paint is shared by whichever case runs. The dash effect is set here before the
        // switch, so it reaches every shape built on this paint.
        Paint paint = new Paint();
        if (model.dashType == 1) {
            // Dashes are 10 px on and 10 px off, starting with no phase offset.
            PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
            paint.setPathEffect(effects);
        }
        // A parse failure in any case is caught here. Float.parseFloat on a null field throws
        // NullPointerException, and a bad string throws NumberFormatException. Because temp is
        // assigned part-way through most cases, a failure after assignment still returns a partly
        // built shape. For example, a Rect whose width is null comes back without its width set.
        try {
            // An enum value with no case below leaves temp null, so the method returns null.
            switch (model.name) {
                case Doodle:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Style.STROKE);
                    // A null lineWidth throws here before temp is set, so the whole call returns
                    // null.
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    Paint mFillPaint = null;
                    // Both branches set up the stroke the same way; only closed paths can get a
                    // fill paint.
                    if (model.autoClosePath) {
                        try {
                            if (!TextUtils.isEmpty(model.strokeStyle)) {
                                paint.setColor(Color.parseColor(model.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            // An unparseable stroke colour falls back to a fully transparent
                            // stroke instead of failing the shape.
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (model.strokeAlpha != null) {
                            // The alpha is set after the colour because setColor replaces the
                            // alpha. A strokeAlpha of 0.5 gives 127, since the cast truncates
                            // 127.5.
                            paint.setAlpha((int) (255f * model.strokeAlpha));
                        }
                        // A fill paint is created only when fillStyle is present and fillAlpha is
                        // non-null and non-zero. This matches the 0f that getModelFromShape sends
                        // for unfilled shapes.
                        if (!(model.fillStyle == null || model.fillAlpha == null || model.fillAlpha == 0.0f)) {
                            mFillPaint = new Paint();
                            mFillPaint.setStyle(Style.FILL);
                            mFillPaint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                            mFillPaint.setAntiAlias(true);
                            mFillPaint.setDither(true);
                            // setAlpha comes after setColor, which would replace fillAlpha with
                            // the alpha of the colour string (opaque for "#RRGGBB").
                            mFillPaint.setColor(Color.parseColor(model.fillStyle));
                            mFillPaint.setAlpha((int) (255f * model.fillAlpha));
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(model.strokeStyle)) {
                                paint.setColor(Color.parseColor(model.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (model.strokeAlpha != null) {
                            paint.setAlpha((int) (255f * model.strokeAlpha));
                        }
                    }
                    // The rotation arrives in radians and is rounded to whole degrees by
                    // radians2Degrees.
                    DoodleShape doodleShape = new DoodleShape(paint, mFillPaint, LPShapeConverter.radians2Degrees(model.rotate));
                    temp = doodleShape;
                    // For doodles x and y are optional, because the geometry comes from the points
                    // list.
                    if (!(model.x == null || model.y == null)) {
                        temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                    }
                    doodleShape.autoClosePath = model.autoClosePath;
                    ArrayList<PointF> points = new ArrayList<>();
                    PointF tempP;
                    // Wire tag 2 marks the LPPointCodec encoding written by getModelFromShape; any
                    // other tag is read as a JSON list of string ratios.
                    if (model.encodeType == 2) {
                        // The codec yields ratios, which are scaled by the view size and shifted
                        // by the view origin.
                        ArrayList<PointF> tempList = LPPointCodec.decode(model.points);
                        for (PointF p : tempList) {
                            tempP = new PointF();
                            tempP.x = p.x * width + startX;
                            tempP.y = p.y * height + startY;
                            points.add(tempP);
                        }
                    } else {
                        // JSON point errors are caught here rather than by the outer handler, so
                        // the doodle is still returned. A null or malformed list leaves the points
                        // empty or only partly filled.
                        try {
                            // Gson returns null for a null input string; the loop below then
                            // throws and is caught.
                            ArrayList<LPShapeModel.ShapePoint> dtos = LPJsonUtils.gson.fromJson(model.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                            }.getType());
                            for (LPShapeModel.ShapePoint dto : dtos) {
                                tempP = new PointF();
                                tempP.x = Float.parseFloat(dto.x) * width + startX;
                                tempP.y = Float.parseFloat(dto.y) * height + startY;
                                points.add(tempP);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    doodleShape.setPoints(points);
                    // The model's index is copied through as it is.
                    doodleShape.index = model.index;
                    // setSmooth runs after setPoints.
                    doodleShape.setSmooth(model.smooth);
                    break;
                // getModelFromShape in this class never sends the Rect type, so this case only
                // handles Rect models that other senders produce.
                case Rect:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    if (model.strokeAlpha != null) {
                        paint.setAlpha(0);
                    }
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    try {
                        paint.setColor(Color.parseColor(model.strokeStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // Only the presence of fillStyle is passed to RectShape, as a boolean; no fill
                    // colour or alpha is applied here.
                    boolean fill = false;
                    if (model.fillStyle != null) {
                        fill = true;
                    }
                    RectShape rectShape = new RectShape(paint, fill);
                    temp = rectShape;
                    // Rect requires x, y, width and height; a missing one throws after temp is
                    // set.
                    temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                    rectShape.setWidth((int) (Float.parseFloat(model.width) * width));
                    rectShape.setHeight((int) (Float.parseFloat(model.height) * height));
                    break;
                case Text:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // The font size ratio is multiplied by the view width, mirroring the division
                    // in getModelFromShape.
                    paint.setTextSize(Float.parseFloat(model.fontSize) * width);
                    try {
                        paint.setColor(Color.parseColor(model.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // The alpha is set after setColor so that fillAlpha is not replaced by the
                    // colour's own alpha.
                    if (model.fillAlpha != null) {
                        paint.setAlpha((int) (255f * model.fillAlpha));
                    }

                    TextShape textShape = new TextShape(paint);
                    temp = textShape;
                    temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                    textShape.setText(model.text);
                    textShape.setTextBold(model.fontWeight);
                    textShape.setTextItalic(model.fontItalic);
                    break;
                case Point:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // The laser colour is fixed to red, whatever the sender used.
                    paint.setColor(Color.RED);
                    LaserShape laserShape = new LaserShape(paint);
                    temp = laserShape;
                    // An x of exactly the string "-1" marks the laser as hidden, and the shape
                    // gets no source point. A value such as "-1.0000" does not match and would be
                    // placed as an ordinary ratio.
                    if (String.valueOf(-1).equals(model.x)) {
                        laserShape.setValid(false);
                        break;
                    } else {
                        temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                        break;
                    }
                case Bitmap:
                    // A Bitmap gets the plain shared paint with no colour or stroke set here.
                    BitmapShape bitmapShape = new BitmapShape(paint, LPShapeConverter.radians2Degrees(model.rotate));
                    temp = bitmapShape;
                    // This provisional position from x and y is replaced at 508 whenever points
                    // are present.
                    temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                    ArrayList<PointF> bitmapPoints = new ArrayList<>();
                    // When points are present their bounding box decides the position and size.
                    // Otherwise the width and height ratios are used as they are.
                    if (!TextUtils.isEmpty(model.points)) {
                        if (model.encodeType == 2) {
                            bitmapPoints = LPPointCodec.decode(model.points);
                        } else {
                            // move model.x / model.y to the smallest coordinates among the points
                            JsonParser parser = new JsonParser();
                            Gson gson = new Gson();
                            // An empty array throws at get(0). The outer catch then returns the
                            // bitmap with only its provisional position, with no size and no url.
                            JsonArray jsonArray = parser.parse(model.points).getAsJsonArray();
                            PointF first = gson.fromJson(jsonArray.get(0), PointF.class);
                            // This writes the minimum point back into the caller's model.x and
                            // model.y, so the caller's object is changed.
                            model.x = String.valueOf(first.x);
                            model.y = String.valueOf(first.y);
                            for (JsonElement element : jsonArray) {
                                PointF point = gson.fromJson(element, PointF.class);
                                if (point != null) {
                                    model.x = String.valueOf(Math.min(Float.parseFloat(model.x), point.x));
                                    model.y = String.valueOf(Math.min(Float.parseFloat(model.y), point.y));
                                }
                            }
                            try {
                                ArrayList<LPShapeModel.ShapePoint> dtos = LPJsonUtils.gson.fromJson(model.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                                }.getType());
                                for (LPShapeModel.ShapePoint dto : dtos) {
                                    PointF p = new PointF();
                                    p.x = Float.parseFloat(dto.x);
                                    p.y = Float.parseFloat(dto.y);
                                    bitmapPoints.add(p);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The bounding box is taken over ratio points. An empty list throws here
                        // and is caught outside.
                        float minX = bitmapPoints.get(0).x;
                        float maxX = bitmapPoints.get(0).x;
                        float minY = bitmapPoints.get(0).y;
                        float maxY = bitmapPoints.get(0).y;

                        for (int i = 1; i < bitmapPoints.size(); i++) {
                            minX = Math.min(minX, bitmapPoints.get(i).x);
                            maxX = Math.max(maxX, bitmapPoints.get(i).x);
                            minY = Math.min(minY, bitmapPoints.get(i).y);
                            maxY = Math.max(maxY, bitmapPoints.get(i).y);
                        }

                        // Example: points (0.1, 0.2) and (0.4, 0.6) on a 600x400 view give a
                        // position of (60+startX, 80+startY) and a size of 180x160.
                        temp.setSourcePoint(new PointF(minX * width + startX, minY * height + startY));
                        bitmapShape.setWidth((maxX - minX) * width);
                        bitmapShape.setHeight((maxY - minY) * height);
                        // Ratio is height divided by width, e.g. 160/180 ≈ 0.889. A zero width
                        // gives Infinity or NaN rather than an exception.
                        bitmapShape.setRatio(bitmapShape.getHeight() / bitmapShape.getWidth());
                    } else {
                        bitmapShape.setWidth(Float.parseFloat(model.width) * width);
                        bitmapShape.setHeight(Float.parseFloat(model.height) * height);
                        bitmapShape.setRatio(bitmapShape.getHeight() / bitmapShape.getWidth());
                    }
                    // The url is set last, so any earlier failure returns a bitmap without a url.
                    bitmapShape.setUrl(model.url);
                    break;
                // getModelFromShape has no ArrowShape branch, so this class only reads Arrow
                // models and never writes them.
                case Arrow:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Here stroke width is a thickness ratio of the view width, unlike the pixel
                    // lineWidth used by the other cases.
                    paint.setStrokeWidth(Float.parseFloat(model.thickness) * width);
                    try {
                        paint.setColor(Color.parseColor(model.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }

                    ArrowShape arrowShape = new ArrowShape(paint);
                    temp = arrowShape;
                    temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                    // End coordinates are truncated to whole pixels before the origin is added.
                    arrowShape.setEx(startX + (int) (Float.parseFloat(model.endX) * width));
                    arrowShape.setEy(startY + (int) (Float.parseFloat(model.endY) * height));
                    // Runs only after both the start and end points have been set.
                    arrowShape.measureArrow();
                    break;
                case Oval:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(model.lineWidth));
                    try {
                        if (!TextUtils.isEmpty(model.strokeStyle)) {
                            paint.setColor(Color.parseColor(model.strokeStyle));
                        }
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // A filled oval is built from the fill paint alone, so the stroke colour,
                    // width and dash effect set above only reach unfilled ovals. The boolean
                    // passed below is therefore true in this branch and false in the other.
                    if (model.fillAlpha != null && model.fillAlpha != 0.0f) {
                        Paint paintFill = new Paint();
                        paintFill.setAntiAlias(true);
                        paintFill.setDither(true);
                        paintFill.setStyle(Style.FILL);
                        // A missing or bad fillStyle throws here before temp is assigned, so the
                        // method returns null.
                        paintFill.setColor(Color.parseColor(model.fillStyle));
                        paintFill.setAlpha((int) (model.fillAlpha * 255f));
                        OvalShape ovalShape =
                            new OvalShape(
                                paintFill,
                                model.fillAlpha != null && model.fillAlpha != 0.0f
                            );
                        temp = ovalShape;
                    } else {
                        OvalShape ovalShape =
                            new OvalShape(
                                paint,
                                model.fillAlpha != null && model.fillAlpha != 0.0f
                            );
                        temp = ovalShape;
                    }
                    ((OvalShape) temp).setAngle(LPShapeConverter.radians2Degrees(model.rotate));
                    // The oval's position and size need x, y, width and height; a missing one
                    // throws after temp is set.
                    temp.setSourcePoint(new PointF(Float.parseFloat(model.x) * width + startX, Float.parseFloat(model.y) * height + startY));
                    ((OvalShape) temp).setWidth(Float.parseFloat(model.width) * width);
                    ((OvalShape) temp).setHeight(Float.parseFloat(model.height) * height);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Identity fields are copied onto any shape that was created, including a partly built one
        // left by a caught exception.
        if (temp != null) {
            temp.id = model.id;
            temp.number = model.number;
            temp.dashType = model.dashType;
            temp.name = model.userName;
        }
        return temp;
    }


    // Rounds to whole degrees and folds exactly 360 to 0. For example 6.2832 rad gives 0 and
    // 3.1416 gives 180. Other out-of-range values are not wrapped, so -0.5 rad gives -29.
    private static float radians2Degrees(float in) {
        float temp = Math.round(Math.toDegrees(in));
        if (temp == 360f) {
            return 0f;
        } else {
            return temp;
        }

    }

    // No rounding is done here; rounding happens only when the angle is read back, so 90° goes out
    // as about 1.5708 and comes back as 90.
    private static float degrees2Radians(float angle) {
        return (float) Math.toRadians(angle);
    }

    // Static, so the values are shared by every later getModelFromShape call in the process; this
    // needs to run first for outgoing models to carry a userNumber.
    public static void setUserInfo(String userName, String userNumber) {
        USER_NUMBER = userNumber;
        USER_NAME = userName;
    }
}
