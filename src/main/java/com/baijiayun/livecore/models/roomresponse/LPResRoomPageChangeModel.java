/*
 * Room message with a docId and its page and pageId.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomPageChangeModel {
    public String messageType;
    public String docId;
    public int page, pageId;
}
