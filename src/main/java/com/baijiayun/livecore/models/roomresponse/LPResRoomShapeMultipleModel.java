/*
 * Room message carrying the shapes for one page of a document, as a shapeList and a
 * shapeAppendList.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

import java.util.List;

public class LPResRoomShapeMultipleModel {
    public String messageType;
    public String docId;
    public int page;
    public List<LPShapeModel> shapeList, shapeAppendList;
}
