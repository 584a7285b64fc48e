/*
 * Holds the room's user list as the latest value of a subject, refreshed only by user_active_res
 * messages. The constructor subscribes first and then sends user_active_req to get the first list.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserListModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/** The users in the room, from user_active_res; a new subscriber gets the current list at once. */
public class LPOnlineUserViewModel {
    private final BehaviorSubject<List<IUserModel>> userList = BehaviorSubject.createDefault(new ArrayList<>());

    public LPOnlineUserViewModel(LiveRoomImpl room) {
        room.getObservableOfRoomMessage().subscribe(this::onMessage);
        room.sendJSCommonRoomRequest("{\"message_type\":\"user_active_req\"}");
    }

    public List<IUserModel> getUserList() {
        // A copy of the held list, so callers may change it freely.
        return new ArrayList<>(userList.getValue());
    }

    public Observable<List<IUserModel>> getObservableOfUserList() {
        return userList;
    }

    private void onMessage(String line) {
        try {
            if ("user_active_res".equals(LPJsonUtils.toJsonObject(line).get("message_type").getAsString())) {
                LPResRoomUserListModel m = LPJsonUtils.parseString(line, LPResRoomUserListModel.class);
                // Each response replaces the whole list rather than merging into it. A missing
                // list becomes an empty list rather than null, and copying it keeps later changes
                // to the parsed model out of the held value.
                userList.onNext(m.userList == null ? new ArrayList<>() : new ArrayList<>(m.userList));
            }
        } catch (RuntimeException e) {
            LPLogger.d("LPOnlineUserViewModel", "bad message: " + e);
        }
    }
}
