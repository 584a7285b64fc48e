/*
 * Room message with the full document list, and a docId with its page, step and pageId.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;

import java.util.List;

public class LPResRoomDocAllModel {
    public String messageType;
    public List<LPDocumentModel> docList;
    public String docId;
    public int page, step, pageId;
}
