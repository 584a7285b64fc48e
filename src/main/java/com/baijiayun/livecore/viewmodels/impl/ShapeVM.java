package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

/** Sends a board's shape changes to the room and hands the room's shape messages to a listener. */
public interface ShapeVM {
    /** docId is the room's document number; the model's docId goes on the wire. */
    void requestShapeAdd(LPResRoomShapeSingleModel m, int docId);

    void requestShapeAppend(LPResRoomShapeSingleModel m);

    void requestShapeLaserUpdate(LPResRoomShapeSingleModel m);

    void requestShapeUpdate(LPResRoomShapeMultipleModel m);

    /**
     * The fields of m go on the wire as they are, with only the message type set.
     */
    void eraseShape(LPResRoomShapeDelModel m, boolean all);

    /** ids: shape ids joined by commas. */
    void eraseShapes(String docId, int page, String ids);

    /**
     * The room answers with the page's shapes through drawAllShape.
     */
    void requestPageAllShape(String docId, int page);

    /**
     * LPShapeViewModel calls these on the main thread and only until the listener is removed.
     */
    interface LPShapeReceiverListener {
        void deleteAllShape(LPMockClearCacheModel m);

        void deleteAllShape(LPResRoomShapeDelModel m);

        void deleteShape(LPResRoomShapeDelModel m);

        void drawAllShape(LPResRoomShapeMultipleModel m);

        void updateShape(LPResRoomShapeMultipleModel m);

        void appendShape(LPResRoomShapeSingleModel m);

        void updateShapeInfo(LPResRoomShapeSingleModel m);
    }
}
