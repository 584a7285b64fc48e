/*
 * Room message for a document update: the docId and its extra page, step and scrollTop state.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocUpdateExtraModel;

public class LPResRoomDocUpdateModel {
    public String messageType;
    public String docId;
    public LPDocUpdateExtraModel docUpdateExtraModel;
}
