/*
 * Room message carrying a list of users as LPUserModel records.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;

import java.util.List;

public class LPResRoomUserListModel {
    public String messageType;
    public List<LPUserModel> userList;
}
