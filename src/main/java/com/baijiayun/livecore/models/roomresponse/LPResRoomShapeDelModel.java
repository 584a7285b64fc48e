package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomShapeDelModel {
    public String messageType;
    public String docId;
    /**
     * Page within docId whose shapes are deleted.
     */
    public int page;
    /** Comma-joined shape ids; empty means every shape of the page. */
    public String shapeId;
}
