/*
 * Relays shape messages between one whiteboard and the room. Incoming room messages are parsed on
 * whichever thread delivers them and routed by message_type in onMessage. The listener is then
 * called through post on the main thread. Each request method sets a message_type on a model and
 * sends it through the room; the replies and other users' changes come back through onMessage.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.disposables.Disposable;

/** One board's shape traffic; listener calls arrive on the main thread until removeShapeReceiver. */
public class LPShapeViewModel implements ShapeVM {
    private final LiveRoomImpl room;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Disposable disposable;
    /**
     * Volatile because it is cleared on the main thread while room messages are parsed on another
     * thread.
     */
    private volatile LPShapeReceiverListener listener;

    public LPShapeViewModel(LiveRoomImpl room, LPShapeReceiverListener listener) {
        this.room = room;
        this.listener = listener;
        disposable = room.getObservableOfRoomMessage().subscribe(this::onMessage);
    }

    /** Called on the main thread; nothing reaches that listener afterwards. */
    public void removeShapeReceiver(LPShapeReceiverListener l) {
        // Only the listener given to the constructor detaches; passing any other listener leaves
        // the subscription and listener in place.
        if (listener == l) {
            listener = null;
            LPRxUtils.dispose(disposable);
        }
    }

    private void post(Runnable call) {
        // The null check runs when the posted call runs, not when it is queued, so calls still
        // queued at removeShapeReceiver are dropped.
        main.post(() -> {
            if (listener != null) {
                call.run();
            }
        });
    }

    private void onMessage(String line) {
        try {
            switch (LPJsonUtils.toJsonObject(line).get("message_type").getAsString()) {
                case "shape_all_res":
                    LPResRoomShapeMultipleModel all = LPJsonUtils.parseString(line, LPResRoomShapeMultipleModel.class);
                    post(() -> listener.drawAllShape(all));
                    break;
                case "shape_add":
                // A laser update reaches the listener the same way as a newly added shape.
                case "shape_laser":
                    LPResRoomShapeSingleModel add = LPJsonUtils.parseString(line, LPResRoomShapeSingleModel.class);
                    post(() -> listener.updateShapeInfo(add));
                    break;
                case "shape_append":
                    LPResRoomShapeSingleModel append = LPJsonUtils.parseString(line, LPResRoomShapeSingleModel.class);
                    post(() -> listener.appendShape(append));
                    break;
                case "shape_update":
                    LPResRoomShapeMultipleModel update = LPJsonUtils.parseString(line, LPResRoomShapeMultipleModel.class);
                    post(() -> listener.updateShape(update));
                    break;
                case "shape_del":
                    LPResRoomShapeDelModel del = LPJsonUtils.parseString(line, LPResRoomShapeDelModel.class);
                    // An empty or null shapeId goes to the deleteAllShape overload that takes this
                    // model; any other shapeId text goes to deleteShape.
                    if (TextUtils.isEmpty(del.shapeId)) {
                        post(() -> listener.deleteAllShape(del));
                    } else {
                        post(() -> listener.deleteShape(del));
                    }
                    break;
                default:
            }
        } catch (RuntimeException e) {
            LPLogger.d("LPShapeViewModel", "bad message: " + e);
        }
    }

    private void send(LPResRoomShapeSingleModel m, String type) {
        m.messageType = type;
        // Sets the type and the current user's id on the caller's own model before sending it.
        m.userId = room.getCurrentUser().getUserId();
        room.sendRequest(m);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel m, int docId) {
        send(m, "shape_add");
    }

    @Override
    public void requestShapeAppend(LPResRoomShapeSingleModel m) {
        send(m, "shape_append");
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel m) {
        send(m, "shape_laser");
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel m) {
        // Unlike send, no user id is set on this model.
        m.messageType = "shape_update";
        room.sendRequest(m);
    }

    @Override
    public void eraseShape(LPResRoomShapeDelModel m, boolean all) {
        m.messageType = "shape_del";
        room.sendRequest(m);
    }

    @Override
    public void eraseShapes(String docId, int page, String ids) {
        LPResRoomShapeDelModel m = new LPResRoomShapeDelModel();
        m.docId = docId;
        m.page = page;
        // An empty ids string leaves shapeId empty, and onMessage routes a shape_del with an empty
        // shapeId to deleteAllShape.
        m.shapeId = ids;
        eraseShape(m, false);
    }

    @Override
    public void requestPageAllShape(String docId, int page) {
        LPResRoomShapeMultipleModel m = new LPResRoomShapeMultipleModel();
        // The room's reply, shape_all_res, reaches the listener through drawAllShape.
        m.messageType = "shape_all_req";
        m.docId = docId;
        m.page = page;
        room.sendRequest(m);
    }
}
