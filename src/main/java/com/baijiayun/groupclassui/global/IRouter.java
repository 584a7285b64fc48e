package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.subjects.BehaviorSubject;

/**
 * What windows and containers reach through the activity: the room and one event subject per key.
 */
public interface IRouter {
    LiveRoom getLiveRoom();

    /**
     * GroupClassActivity returns the same subject for a key every time. It replays the last value
     * to new subscribers.
     */
    BehaviorSubject<Object> getSubjectByKey(EventKey key);
}
