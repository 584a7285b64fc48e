/*
 * Room message that names the deleted document by its docId.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomDocDelModel {
    public String messageType;
    public String docId;
}
