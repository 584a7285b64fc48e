/*
 * Keeps a local copy of the room's H5 document list and of the open document, changed only by room
 * messages. The constructor subscribes to room messages and then asks for the full list. onMessage
 * replaces, adds to or removes from the list by building a new list and storing it through
 * setDocuments, which also emits the new count. deleteH5Document and openH5Document only send
 * requests; local state changes when the matching messages come back through onMessage.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The room's web (H5) documents and the one open in the room. */
public class LPH5CoursewareViewModel {
    private final LiveRoomImpl room;
    /**
     * Replaced as a whole and never edited after it is stored, so a reader holding an older list
     * sees a consistent snapshot.
     */
    private volatile List<LPDocumentModel> documents = new ArrayList<>();
    private volatile LPDocumentModel opened;
    private final PublishSubject<Integer> coursewareChange = PublishSubject.create();

    public LPH5CoursewareViewModel(LiveRoomImpl room) {
        this.room = room;
        // Subscribing before sending the request means the reply is handled whenever it arrives.
        room.getObservableOfRoomMessage().subscribe(this::onMessage);
        room.sendJSCommonRoomRequest("{\"message_type\":\"h5_courseware_all_req\"}");
    }

    public List<LPDocumentModel> getAllH5Documents() {
        // A copy, so callers cannot change the held list.
        return new ArrayList<>(documents);
    }

    /** Emits the number of web documents after each change. */
    public Observable<Integer> getObservableOfCoursewareChange() {
        // A PublishSubject keeps no value, so a subscriber sees only counts emitted after it
        // subscribes; getAllH5Documents gives the current state.
        return coursewareChange;
    }

    public void deleteH5Document(String id) {
        LPResRoomDocDelModel m = new LPResRoomDocDelModel();
        m.messageType = "h5_courseware_del";
        m.docId = id;
        room.sendRequest(m);
    }

    public void openH5Document(LPDocumentModel doc) {
        LPResRoomDocAddModel m = new LPResRoomDocAddModel();
        m.messageType = "h5_courseware_open";
        m.doc = doc;
        room.sendRequest(m);
    }

    /** Null when none is open. */
    public LPDocumentModel getOpenedH5Document() {
        return opened;
    }

    private void onMessage(String line) {
        try {
            switch (LPJsonUtils.toJsonObject(line).get("message_type").getAsString()) {
                case "h5_courseware_all_res":
                    List<LPDocumentModel> all = LPJsonUtils.parseString(line, LPResRoomDocAllModel.class).docList;
                    setDocuments(all == null ? new ArrayList<>() : all);
                    break;
                case "h5_courseware_add":
                    LPDocumentModel doc = LPJsonUtils.parseString(line, LPResRoomDocAddModel.class).doc;
                    // Removing any entry with the same id first keeps ids unique and moves a
                    // re-added document to the end: with [a, b], adding a gives [b, a] and emits
                    // 2. A message without a doc throws here and is dropped before anything
                    // changes.
                    List<LPDocumentModel> added = without(doc.id);
                    added.add(doc);
                    setDocuments(added);
                    break;
                case "h5_courseware_del":
                    String id = LPJsonUtils.parseString(line, LPResRoomDocDelModel.class).docId;
                    LPDocumentModel open = opened;
                    // The open document is cleared before the count is emitted, so a subscriber
                    // reacting to that count already gets null from getOpenedH5Document.
                    if (open != null && open.id != null && open.id.equals(id)) {
                        opened = null;
                    }
                    setDocuments(without(id));
                    break;
                case "h5_courseware_open":
                    // Opening changes no list and emits no count.
                    opened = LPJsonUtils.parseString(line, LPResRoomDocAddModel.class).doc;
                    break;
                default:
            }
        } catch (RuntimeException e) {
            // A missing message_type or a body that fails to parse is logged, and the message is
            // ignored.
            LPLogger.d("LPH5CoursewareViewModel", "bad message: " + e);
        }
    }

    private List<LPDocumentModel> without(String id) {
        List<LPDocumentModel> list = new ArrayList<>();
        for (LPDocumentModel d : documents) {
            // Entries with a null id are always kept, and a null id matches no entry.
            if (d.id == null || !d.id.equals(id)) {
                list.add(d);
            }
        }
        return list;
    }

    private void setDocuments(List<LPDocumentModel> list) {
        documents = list;
        coursewareChange.onNext(list.size());
    }
}
