/*
 * Room message announcing one added document, alongside its messageType.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;

public class LPResRoomDocAddModel {
    public String messageType;
    public LPDocumentModel doc;
}
