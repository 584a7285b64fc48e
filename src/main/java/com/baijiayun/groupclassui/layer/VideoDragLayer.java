/*
 * Lifts a seat's view from its current parent into this layer and moves it there by FrameLayout
 * margins, which moveTo works out as screen coordinates minus the layer's own screen position.
 * startDrag must come first. While dragging is set, the touch overrides send each event of the
 * gesture to handleDrag, which centres the view on the finger and, on release over seatLayer,
 * hands the view back to the seat layer.
 */
package com.baijiayun.groupclassui.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.window.video.VideoWindow;

/**
 * Layer over the activity's content. A seat long-pressed in the seat layer moves here and follows
 * the finger; dropped over the seat layer it goes back there, anywhere else it stays floating
 * where it was dropped (and can be long-pressed and dragged again). Touches elsewhere pass through.
 */
public class VideoDragLayer extends FrameLayout {
    /**
     * Set by the owner; while it is null, a dropped seat always stays floating here.
     */
    SeatLayer seatLayer;
    private VideoWindow dragging;

    public VideoDragLayer(Context context) {
        super(context);
    }

    void startDrag(VideoWindow seat) {
        View view = seat.getView();
        // If the view already floats here, it keeps its place. Otherwise its screen position is
        // read before removal, since a detached view has none, and it is re-added at its old size
        // so it does not jump.
        if (view.getParent() != this) {
            int[] position = seat.getWindowPosition();
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            addView(view, new LayoutParams(view.getWidth(), view.getHeight()));
            moveTo(view, position[0], position[1]);
        }
        dragging = seat;
    }

    boolean isDragging() {
        return dragging != null;
    }

    void handleDrag(MotionEvent event) {
        if (dragging == null) return;
        View view = dragging.getView();
        float rawX = event.getRawX(), rawY = event.getRawY();
        moveTo(view, (int) rawX - view.getWidth() / 2, (int) rawY - view.getHeight() / 2);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = null;
            if (seatLayer != null && seatLayer.isOver(rawX, rawY)) {
                removeView(view);
                seatLayer.layoutSeats();
            }
        }
    }

    private void moveTo(View view, int screenX, int screenY) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Example: layer at screen (0, 80), target (400, 325) gives margins 400 and 245.
        lp.leftMargin = screenX - own[0];
        lp.topMargin = screenY - own[1];
        view.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragging == null) return false;
        // An intercepted DOWN also reaches onTouchEvent, so handling it here would apply it twice.
        // A later intercepted event instead becomes a CANCEL for the child and never reaches
        // onTouchEvent, so it is handled here.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) handleDrag(event);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging == null) return false;
        handleDrag(event);
        return true;
    }

    public void onDestroy() {
        dragging = null;
        removeAllViews();
    }
}
