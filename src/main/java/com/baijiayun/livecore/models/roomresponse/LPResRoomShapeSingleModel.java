/*
 * Room message carrying one shape for one page of a document, plus a userId.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

public class LPResRoomShapeSingleModel {
    public String messageType;
    public String docId;
    public int page;
    public LPShapeModel shape;
    public String userId;
}
