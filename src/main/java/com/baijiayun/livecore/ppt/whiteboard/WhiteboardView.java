/*
 * Turns touches into edits of the inherited shape list according to the edit mode and shape type.
 * One gesture runs touchDown, a touchMove for each move, then touchEnd on release or cancel. The
 * fields drawing, down, last, sent and moved hold that one gesture's state, and touchEnd resets
 * it. A doodle is sent as a first shape and then as batched appends. A drag-box shape is sent
 * once, when the touch ends. The laser is sent on every move. Changing mode or type first finishes
 * any gesture in progress.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baijiayun.livecore.context.LPConstants.PPTEditMode;
import com.baijiayun.livecore.context.LPConstants.ShapeType;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The drawable whiteboard: while touchable, touches draw, select, move or erase shapes according
 * to the edit mode, and every local change goes out through the LPShapeSendListener (positions in
 * view pixels: x = y = 0, no offset, scale 1, page 0).
 */
public class WhiteboardView extends Whiteboard {
    /**
     * A move flushes once this many doodle points are unsent. With sent = 1, the move that brings
     * the stroke to 6 points sends points 1..5 as one append.
     */
    private static final int APPEND_BATCH = 5;
    private LPShapeSendListener sender;
    private OnBitmapShapeListener bitmapListener;
    private OnDoubleTapListener tapListener;
    private final GestureDetector detector;
    /**
     * When touchAble is false, onTouchEvent returns false and the gesture detector sees nothing.
     * zoomable enables the double-tap zoom, pcBlackboard enlarges the measured height, and
     * showOwner draws names beside the shapes.
     */
    private boolean touchAble = true, zoomable, pcBlackboard, showOwner;
    private PPTEditMode mode = PPTEditMode.Normal;
    private ShapeType type = ShapeType.Doodle;
    /**
     * Style for new shapes: color applies to all of them except the red laser, and textSize
     * applies to new texts.
     */
    private int color = Color.BLACK, textSize = 32;
    /**
     * strokeWidth is for doodles and customStrokeWidth is for drag-box shapes.
     */
    private float strokeWidth = 4, customStrokeWidth = 4;
    private String userNumber, userName;
    private Shape drawing;      // shape being drawn by the current touch
    private int sent;           // doodle points already sent
    /**
     * down is the touch-down point, the fixed corner of a drag box, and is null between gestures.
     * last is the previous touch point, used for move deltas. mark is where the next new text will
     * be placed.
     */
    private PointF down, last, mark;
    /**
     * Stored as an id, not a reference, so a shape replaced or deleted by another update simply
     * stops being selected.
     */
    private String selected;    // id of the selected shape
    private boolean moved;
    private TextShape editing;  // text last double-tapped
    /**
     * Shared by the dashed selection outline and the filled owner names. onDraw sets the style and
     * path effect before each use.
     */
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WhiteboardView(Context context) {
        super(context);
        markPaint.setTextSize(24);
        markPaint.setColor(Color.GRAY);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public interface LPShapeSendListener {
        void eraseShape(Shape shape, int page);

        void laserShapeUpdate(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY);

        void sendShape(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY, int dashType);

        /**
         * index is the position of the first appended point within the whole stroke, the same
         * value as the shape's own index field.
         */
        void sendShapeAppend(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY, int index);

        void shapeUpdate(java.util.List<Shape> shapes, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY);

        void sendShape(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY, int docId, int dashType);
    }

    public interface OnBitmapShapeListener {
        void onBitmapShapeSelected(BitmapShape shape);
    }

    public static class DocPageInfo {
        public String url, urlPrefix;
    }

    public void setShapeSendListener(LPShapeSendListener l) {
        sender = l;
    }

    public void setOnBitmapShapeListener(OnBitmapShapeListener l) {
        bitmapListener = l;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener l) {
        tapListener = l;
    }

    /** The current user, written on every new shape. */
    public void setCurrentUser(String number, String name) {
        userNumber = number;
        userName = name;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /** When on, the board is three times the height its parent offers, so a scroll view scrolls it. */
    public void setPCBlackboard(boolean pc) {
        pcBlackboard = pc;
        requestLayout();
    }

    public void setShowPaintOwnerEnable(boolean show) {
        showOwner = show;
        invalidate();
    }

    public void setShapeColor(int color) {
        this.color = color;
    }

    public void setShapeStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setCustomShapeStrokeWidth(float width) {
        customStrokeWidth = width;
    }

    public void setPaintTextSize(int size) {
        textSize = size;
    }

    /**
     * Ends any gesture first, so a half-drawn shape is committed under the old mode. A selection
     * survives only while the mode stays SelectMode.
     */
    public void setPPTEditMode(PPTEditMode mode) {
        touchEnd(null);
        this.mode = mode;
        if (mode != PPTEditMode.SelectMode) {
            selected = null;
        }
        invalidate();
    }

    public void setCustomShapeType(ShapeType type) {
        // Commits the shape in progress before the type changes, because box rebuilds the shape
        // from type on every move.
        touchEnd(null);
        this.type = type;
    }

    /** Deletes the selection locally; returns its ids joined by commas, "" when none. */
    public String eraseShapes() {
        // Only one shape can be selected, so the result is one id or "". The deletion is not
        // passed to the listener here.
        String id = selected;
        selected = null;
        if (find(id) == null) {
            return "";
        }
        onShapeDelete(id);
        return id;
    }

    /** Sets the text of the text being edited (or with that id), else adds a text at the marked point. */
    public void sendDrawTextConfirmed(String id, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // An explicit id wins; otherwise the text last double-tapped is used. editing is cleared
        // either way, so a second confirm without a new double tap falls through to the mark
        // branch.
        Shape s = find(id != null ? id : editing == null ? null : editing.id);
        editing = null;
        if (s instanceof TextShape) {
            ((TextShape) s).setText(text);
            if (sender != null) {
                sender.shapeUpdate(Collections.singletonList(s), 0, 0, 0, 0, 1, 1);
            }
        } else if (mark != null) {
            // New text is filled, with stroke width 0 and the current textSize. The mark is
            // consumed, so one tap places only one text.
            Paint p = paint(0, Paint.Style.FILL);
            p.setTextSize(textSize);
            TextShape t = own(new TextShape(p));
            t.setSourcePoint(mark);
            t.setText(text);
            mark = null;
            onShapeAdd(t);
            send(t);
        }
        invalidate();
    }

    /** Finishes the stroke in progress as a release would; the event may be null. */
    public void touchEnd(MotionEvent event) {
        Shape d = drawing;
        if (d instanceof DoodleShape) {
            // Sends the last unsent points, then adds the doodle to the list; until now it was
            // drawn only through drawing. No sendShape is needed, because touchDown already
            // announced the doodle.
            flush();
            onShapeAdd(d);
        } else if (d instanceof LaserShape) {
            // Hidden: marked invalid here, and sent at an off-page point (-1, -1 in page ratios).
            ((LaserShape) d).setValid(false);
            d.setSourcePoint(new PointF(-getMeasuredWidth(), -getMeasuredHeight()));
            if (sender != null) {
                sender.laserShapeUpdate(d, 0, 0, 0, 0, 1, 1);
            }
        } else if (d != null) {
            // Drag-box shapes are added and sent only here, once, at their final size.
            onShapeAdd(d);
            send(d);
        }
        // A moved selection is sent once on release, not on every move.
        Shape s = find(selected);
        if (moved && s != null && sender != null) {
            sender.shapeUpdate(Collections.singletonList(s), 0, 0, 0, 0, 1, 1);
        }
        drawing = null;
        // Clearing down stops drag-box building, because touchMove needs down to make a box.
        down = null;
        moved = false;
        invalidate();
    }

    public void destroy() {
        // Listeners are dropped so later touches reach none of them. The shapes and the laser are
        // then cleared.
        sender = null;
        bitmapListener = null;
        tapListener = null;
        drawing = null;
        editing = null;
        selected = null;
        onShapeClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false refuses the gesture, so no later events of it arrive here and the parent
        // can handle them.
        if (!touchAble) {
            return false;
        }
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Outside Normal mode, the parent is asked not to intercept the rest of the
                // gesture, so a scrolling parent does not take over a stroke.
                if (mode != PPTEditMode.Normal && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEnd(e);
                break;
        }
        // Every event also reaches the detector, in any mode, so a double tap works while drawing
        // too. Returning true keeps the rest of the gesture coming.
        detector.onTouchEvent(e);
        return true;
    }

    private void touchDown(float x, float y) {
        down = new PointF(x, y);
        last = new PointF(x, y);
        if (mode == PPTEditMode.SelectMode) {
            // A tap on empty space clears the selection. A hit on a picture also notifies the
            // bitmap listener.
            Shape s = hit(x, y, false);
            selected = s == null ? null : s.id;
            if (s instanceof BitmapShape && bitmapListener != null) {
                bitmapListener.onBitmapShapeSelected((BitmapShape) s);
            }
        } else if (mode == PPTEditMode.EraserMode) {
            erase(x, y);
        } else if (mode == PPTEditMode.ShapeMode && type == ShapeType.Doodle) {
            // A doodle starts with its first point and is sent at once. sent = 1 marks that point
            // as delivered, so appends start at index 1.
            DoodleShape d = own(new DoodleShape(paint(strokeWidth, Paint.Style.STROKE), null, 0));
            d.setSourcePoint(new PointF(x, y));
            d.getPoints().add(new PointF(x, y));
            drawing = d;
            sent = 1;
            send(d);
        } else if (mode == PPTEditMode.ShapeMode && type == ShapeType.Text) {
            // A text tap only marks the place; the text itself arrives through
            // sendDrawTextConfirmed. editing is cleared so that call adds a new text instead of
            // changing the last double-tapped one.
            mark = new PointF(x, y);
            editing = null;
        } else if (mode == PPTEditMode.ShapeMode && type == ShapeType.Point) {
            Paint p = paint(0, Paint.Style.FILL);
            p.setColor(Color.RED);
            // The laser is red whatever the current color. onShapeAdd puts it in the laser slot
            // rather than in the list.
            drawing = own(new LaserShape(p));
            drawing.setSourcePoint(new PointF(x, y));
            onShapeAdd(drawing);
            if (sender != null) {
                sender.laserShapeUpdate(drawing, 0, 0, 0, 0, 1, 1);
            }
        }
        invalidate();
    }

    private void touchMove(float x, float y) {
        Shape s = find(selected);
        // Moves the selection by the delta from the previous point. For example, last (100, 100)
        // and now (110, 95) move it by (+10, -5).
        if (mode == PPTEditMode.SelectMode && s != null && last != null) {
            PointF p = s.getSourcePoint();
            s.setSourcePoint(new PointF(p.x + x - last.x, p.y + y - last.y));
            moved = true;
        } else if (mode == PPTEditMode.EraserMode) {
            erase(x, y);
        } else if (drawing instanceof DoodleShape) {
            drawing.getPoints().add(new PointF(x, y));
            if (drawing.getPoints().size() - sent >= APPEND_BATCH) {
                flush();
            }
        } else if (drawing instanceof LaserShape) {
            drawing.setSourcePoint(new PointF(x, y));
            if (sender != null) {
                sender.laserShapeUpdate(drawing, 0, 0, 0, 0, 1, 1);
            }
        } else if (mode == PPTEditMode.ShapeMode && down != null) {
            // Each move builds a fresh box with a new id from down to here, and only the last box
            // is kept. For a type that box does not draw, drawing becomes null.
            drawing = box(x, y);
        }
        // last is updated in every mode, after the delta above has used it.
        last = new PointF(x, y);
        invalidate();
    }

    /** The drag-box shape from the touch-down point to (x, y), or null for a type not drawn so. */
    private Shape box(float x, float y) {
        Paint p = paint(customStrokeWidth, Paint.Style.STROKE);
        PointF start = new PointF(down.x, down.y), end = new PointF(x, y);
        // Normalises the drag to a top-left corner and a positive size. Dragging from (200, 150)
        // to (50, 300) gives l = 50, t = 150, w = 150 and h = 150.
        float l = Math.min(start.x, x), t = Math.min(start.y, y), w = Math.abs(x - start.x), h = Math.abs(y - start.y);
        switch (type) {
            case Rect:
                RectShape r = new RectShape(p, false);
                r.setSourcePoint(new PointF(l, t));
                // Rect takes int sizes, so fractions are dropped.
                r.setWidth((int) w);
                r.setHeight((int) h);
                return own(r);
            case Oval:
                OvalShape o = new OvalShape(p, false);
                o.setSourcePoint(new PointF(l, t));
                o.setWidth(w);
                o.setHeight(h);
                return own(o);
            case StraightLine:
                // Lines, triangles and arrows keep the raw start and end points, so their
                // direction is preserved.
                return own(new StraightLineShape(p, start, end));
            case ETriangle:
                return own(new ETriangleShape(p, null, start, end));
            case SingleArrow:
            // Arrow and SingleArrow both produce a single arrow.
            case Arrow:
                return own(new SingleArrowShape(p, start, end));
            default:
                return null;
        }
    }

    /** Sends the doodle's points not yet sent as an append. */
    private void flush() {
        // Requires drawing to be a DoodleShape.
        DoodleShape d = (DoodleShape) drawing;
        int n = d.getPoints().size();
        // Sends nothing when no point has been added since the last flush, for example on a
        // release right after a flush.
        if (n <= sent) {
            return;
        }
        // The append copies the stroke's id, owner and source point but holds only the new points.
        // With sent = 1 and 6 points, it carries points 1..5 with index 1. The slice is copied, so
        // later points added to the stroke do not change it.
        DoodleShape append = new DoodleShape(d.getPaint(), null, 0);
        append.id = d.id;
        append.number = d.number;
        append.name = d.name;
        append.setSourcePoint(new PointF(d.getSourcePoint().x, d.getSourcePoint().y));
        append.setPoints(new ArrayList<>(d.getPoints().subList(sent, n)));
        append.index = sent;
        if (sender != null) {
            sender.sendShapeAppend(append, 0, 0, 0, 0, 1, 1, sent);
        }
        // sent moves to the end only after the send, so the next batch starts where this one
        // stopped.
        sent = n;
    }

    private void erase(float x, float y) {
        // Removes the topmost shape under the point, at most one per event, and reports it with
        // page 0. The caller repaints.
        Shape s = hit(x, y, false);
        if (s != null) {
            shapes.remove(s);
            if (sender != null) {
                sender.eraseShape(s, 0);
            }
        }
    }

    private void doubleTap(float x, float y) {
        // Only text shapes count as a shape here: the listener treats the shape as text.
        Shape s = hit(x, y, true);
        if (s != null) {
            // Remembered so that sendDrawTextConfirmed without an id changes this text.
            editing = (TextShape) s;
            if (tapListener != null) {
                tapListener.onDoubleTapOnShape(s);
            }
            return;
        }
        if (tapListener != null) {
            tapListener.onDoubleTapConfirmed();
        }
        if (zoomable) {
            // Toggles between 1x and 2x around the tapped point. Any scale other than 1 goes back
            // to 1.
            float z = getScaleX() == 1f ? 2f : 1f;
            setPivotX(x);
            setPivotY(y);
            setScaleX(z);
            setScaleY(z);
        }
    }

    /** The topmost shape whose hit box holds (x, y). */
    private Shape hit(float x, float y, boolean textOnly) {
        // Scans from the end of the list, where the shapes drawn last sit, so overlapping shapes
        // resolve to the one on top. The laser is not in the list, so it is never hit.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape s = shapes.get(i);
            if ((!textOnly || s instanceof TextShape) && s.getBounds().contains(x, y)) {
                return s;
            }
        }
        return null;
    }

    private <T extends Shape> T own(T s) {
        // Each new shape gets a fresh 32-hex-digit id (a UUID without its dashes) and the current
        // user. A null number becomes "", while a null name stays null.
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.number = userNumber == null ? "" : userNumber;
        s.name = userName;
        return s;
    }

    private Paint paint(float width, Paint.Style style) {
        // A new Paint for each shape, so later color or width changes leave existing shapes
        // unchanged.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p.setColor(color);
        p.setStyle(style);
        p.setStrokeWidth(width);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        return p;
    }

    private void send(Shape s) {
        if (sender != null) {
            // Always sends with dashType 0.
            sender.sendShape(s, 0, 0, 0, 0, 1, 1, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A height the parent fixes with EXACTLY is kept. Otherwise it is tripled: an AT_MOST spec
        // of 600 gives a height of 1800.
        if (pcBlackboard && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), 3 * MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The base class already draws the laser, so it is skipped here. drawing holds a doodle or
        // drag box that is not yet committed.
        if (drawing != null && drawing != laser) {
            drawing.draw(canvas);
        }
        // The selection gets a dashed gray outline of its bounds, 10 pixels on and 10 off.
        Shape s = find(selected);
        if (s != null) {
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            canvas.drawRect(s.getBounds(), markPaint);
        }
        // Each listed shape's name is drawn from its top-right corner, with the baseline one text
        // size below the top edge.
        if (showOwner) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setPathEffect(null);
            for (Shape o : shapes) {
                if (!TextUtils.isEmpty(o.name)) {
                    RectF r = o.getBounds();
                    canvas.drawText(o.name, r.right, r.top + markPaint.getTextSize(), markPaint);
                }
            }
        }
    }
}
