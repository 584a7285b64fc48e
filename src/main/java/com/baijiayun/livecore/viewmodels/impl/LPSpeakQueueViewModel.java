/*
 * Sends and receives student_drawing_auth room messages. requestStudentDrawingAuth sends a grant
 * or revoke for one user number through a JSON room request. onMessage passes on the auth flag
 * only for messages that name the current user's number. Nothing is requested at construction, so
 * a subscriber sees only grants that arrive after it subscribes.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.google.gson.JsonObject;

import io.reactivex.subjects.PublishSubject;

/** Drawing permission granted to students. */
public class LPSpeakQueueViewModel {
    private final LiveRoomImpl room;
    private final PublishSubject<Boolean> studentDrawingAuth = PublishSubject.create();

    public LPSpeakQueueViewModel(LiveRoomImpl room) {
        this.room = room;
        room.getObservableOfRoomMessage().subscribe(this::onMessage);
    }

    /** Emits the current user's drawing permission each time the room sends it. */
    public PublishSubject<Boolean> getPublishSubjectOfStudentDrawingAuth() {
        return studentDrawingAuth;
    }

    public void requestStudentDrawingAuth(String userNumber, boolean auth) {
        JsonObject o = new JsonObject();
        o.addProperty("message_type", "student_drawing_auth");
        o.addProperty("user_number", userNumber);
        o.addProperty("auth", auth);
        room.sendJSCommonRoomRequest(o.toString());
    }

    private void onMessage(String line) {
        try {
            JsonObject o = LPJsonUtils.toJsonObject(line);
            // A message without user_number or auth throws, is logged and emits nothing; messages
            // for other users are ignored.
            if ("student_drawing_auth".equals(o.get("message_type").getAsString())
                    && o.get("user_number").getAsString().equals(room.getCurrentUser().getNumber())) {
                studentDrawingAuth.onNext(o.get("auth").getAsBoolean());
            }
        } catch (RuntimeException e) {
            LPLogger.d("LPSpeakQueueViewModel", "bad message: " + e);
        }
    }
}
