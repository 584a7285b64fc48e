package com.baijiayun.livecore.ppt.photoview;

import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

/** Double taps on a whiteboard: on a (text) shape, or elsewhere. */
public interface OnDoubleTapListener {
    /**
     * From WhiteboardView the shape is always a TextShape.
     */
    void onDoubleTapOnShape(Shape shape);

    void onDoubleTapConfirmed();
}
