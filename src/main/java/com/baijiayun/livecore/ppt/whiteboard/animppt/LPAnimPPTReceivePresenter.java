/*
 * Keeps a local copy of the room's document state for the animated-PPT page and pushes room
 * messages to it. start subscribes to the room message stream. A filter predicate runs on the
 * emitting thread, before observeOn. It caches the user_active_res and doc_all_res replies,
 * updates docAllModel's document and page lists on add and delete messages, and decides which
 * messages reach the page. Passing messages are wrapped as "rs_receive" and sent with callJS on
 * the main thread; a page_change also records the current page in docAllModel. setDocId binds this
 * to one document and writes a doc_all_res snapshot into the cache. LPAnimPPTPresenter reads that
 * cache and docAllModel to answer the page's own requests.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LPAnimPPTReceivePresenter {
    /**
     * docList starts empty and typed "doc_all_res", so a doc_all_req that arrives before any room
     * reply or setDocId gets an empty document list.
     */
    public LPAnimPPTReceivePresenter(LiveRoom liveRoom) {
        this.liveRoom = (LiveRoomImpl) liveRoom;
        cache = new ConcurrentHashMap<>();
        docAllModel = new LPResRoomDocAllModel();
        docAllModel.docList = new ArrayList<>();
        docAllModel.messageType = "doc_all_res";
    }

    private Disposable subscriptionOfRoomServer;
    private LiveRoomImpl liveRoom;
    private LPAnimPPTContract.View view;
    /**
     * Keys are message types and values are raw JSON strings. The map is filled on the emitting
     * thread and read by LPAnimPPTPresenter.
     */
    private ConcurrentHashMap<String, String> cache;
    private LPResRoomDocAllModel docAllModel;
    private WhiteboardView.DocPageInfo docPageInfo;
    /**
     * Set by setDocId. When non-empty and the template is not SECOND, doc_add, doc_del and
     * page_change messages for other documents are filtered out.
     */
    private String docId;

    private void subscribeObservables() {

        subscriptionOfRoomServer = liveRoom.getObservableOfRoomMessage()
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String response) {
                        JsonObject jsonObject = LPJsonUtils.toJsonObject(response);
                        String type = jsonObject.get("message_type").getAsString();
                        // The two reply types are stored and never forwarded; the page gets them
                        // only by asking through LPAnimPPTPresenter.
                        if (type.equals("user_active_res")) {
                            cache.put("user_active_res", response);
                            return false;
                        } else if (type.equals("doc_all_res")) {
                            cache.put("doc_all_res", response);
                            // The parsed reply replaces docAllModel wholesale, including any list
                            // narrowed by setDocId.
                            docAllModel = LPJsonUtils.parseString(response, LPResRoomDocAllModel.class);
                            return false;
                        } else if (type.equals("doc_add")) {
                            LPResRoomDocAddModel addModel = LPJsonUtils.parseString(response, LPResRoomDocAddModel.class);
                            // Example: with docId "12" bound, a doc_add for document "15" returns
                            // false and the list is unchanged. In the SECOND template any added
                            // document passes.
                            if (liveRoom.getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                                if (!TextUtils.isEmpty(docId)) {
                                    // A message without a document is not for the bound one.
                                    if (addModel == null || addModel.doc == null || !docId.equals(addModel.doc.id)) {
                                        return false;
                                    }
                                }
                            }
                            if (addModel != null && addModel.doc != null) {
                                docAllModel.docList.add(addModel.doc);
                            }
                            return true;
                        } else if (type.equals("doc_del")) {
                            LPResRoomDocDelModel delModel = LPJsonUtils.parseString(response, LPResRoomDocDelModel.class);
                            if (liveRoom.getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                                if (!TextUtils.isEmpty(docId)) {
                                    // Same binding rule as doc_add: a delete for another document
                                    // is neither applied nor forwarded.
                                    if (!docId.equals(delModel.docId)) {
                                        return false;
                                    }
                                }
                            }
                            // Only the first document with a matching id is removed, and the loop
                            // stops right after the removal.
                            for (LPDocumentModel m : docAllModel.docList) {
                                if (m.id != null && m.id.equals(delModel.docId)) {
                                    docAllModel.docList.remove(m);
                                    break;
                                }
                            }
                            return true;
                        } else if (type.equals("page_change")) {
                            // A bound, non-SECOND page_change passes only when its doc_id matches;
                            // any other page_change falls through to the final return true.
                            if (liveRoom.getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                                if (!TextUtils.isEmpty(docId)) {
                                    return docId.equals(jsonObject.get("doc_id").getAsString());
                                }
                            }
                        } else if (type.equals("page_add")) {
                            // The loop returns at the first document whose id is not "0", so only
                            // "0" entries at the head of the list gain the page. Example: pageIds
                            // {3,7} with page_id 9 becomes {3,7,9}; null pageIds becomes {9}.
                            for (LPDocumentModel m : docAllModel.docList) {
                                if (!"0".equals(m.id)) {
                                    return true;
                                }
                                LPDocumentModel.LPDocPageInfoModel pageInfo = m.pageInfoModel;
                                int[] ids = pageInfo.pageIds;
                                if (ids != null) {
                                    int[] newIds = new int[ids.length + 1];
                                    System.arraycopy(ids, 0, newIds, 0, ids.length);
                                    newIds[newIds.length - 1] = jsonObject.get("page_id").getAsInt();
                                    m.pageInfoModel.pageIds = newIds;
                                } else {
                                    m.pageInfoModel.pageIds = new int[]{jsonObject.get("page_id").getAsInt()};
                                }
                            }
                            return true;
                        } else if (type.equals("page_del")) {
                            // Same head-of-list rule as page_add: removal stops at the first
                            // document whose id is not "0".
                            int id = jsonObject.get("page_id").getAsInt();
                            for (LPDocumentModel m : docAllModel.docList) {
                                if (!"0".equals(m.id)) {
                                    return true;
                                }
                                int[] ids = m.pageInfoModel.pageIds;
                                if (ids != null) {
                                    // Keeps every other id: {3,7,9} minus 7 is {3,9}, and minus 4
                                    // stays {3,7,9}.
                                    int[] tempPageIds = new int[ids.length];
                                    int count = 0;
                                    for (int n = 0; n < ids.length; n++) {
                                        if (ids[n] != id) {
                                            tempPageIds[count++] = ids[n];
                                        }
                                    }
                                    m.pageInfoModel.pageIds = Arrays.copyOf(tempPageIds, count);
                                }
                            }
                            return true;
                        }
                        // Every other message type is forwarded to the page unchanged.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) {
                        LPAnimPPTJSWrapperModel model = new LPAnimPPTJSWrapperModel();
                        try {
                            model.name = "rs_receive";
                            // The page receives the room message unchanged as "data".
                            model.data = LPJsonUtils.toJsonObject(response);

                            JsonObject jsonObject = LPJsonUtils.toJsonObject(response);
                            String type = jsonObject.get("message_type").getAsString();
                            if ("page_change".equals(type)) {
                                // Recording page and doc_id here means a later doc_all_req reply
                                // starts the page at the current position. page_id is kept only
                                // for the "0" document.
                                docAllModel.page = jsonObject.get("page").getAsInt();
                                docAllModel.docId = jsonObject.get("doc_id").getAsString();
                                // 页码更变的时候更新页码
                                if ("0".equals(docAllModel.docId)) {
                                    if (jsonObject.has("page_id")) {
                                        docAllModel.pageId = jsonObject.get("page_id").getAsInt();
                                    }
                                }
                            }

                            // Messages that arrive before setView are dropped, not queued.
                            if (view != null)
                                view.callJS(LPJsonUtils.toString(model));
                        } catch (Exception e) {
                            // malformed messages are ignored
                        }
                    }
                });

    }

    public void setView(LPAnimPPTContract.View view) {
        this.view = view;
    }

    /**
     * Each call adds a new subscription and overwrites the stored Disposable, so it is meant to be
     * called once.
     */
    public void start() {
        subscribeObservables();
    }

    /**
     * After this, getCache and getDocAllModel return null, and setDocId returns without doing
     * anything.
     */
    public void onDestroy() {
        LPRxUtils.dispose(subscriptionOfRoomServer);
        cache.clear();
        cache = null;
        docAllModel = null;
        liveRoom = null;
        view = null;
    }

    public ConcurrentHashMap<String, String> getCache() {
        return cache;
    }

    public LPResRoomDocAllModel getDocAllModel() {
        return docAllModel;
    }

    /**
     * docId is stored even when no document matches, which still enables the filtering above.
     * Example: with room documents "5" and "0" and docId "5", docList becomes [document 5]. page
     * and step come from the document's update-extra model if one exists, otherwise from the first
     * match's extraModel. pageId is accepted but not used here.
     */
    public void setDocId(@NonNull String docId, int pageId) {
        if (liveRoom == null) {
            return;
        }
        this.docId = docId;
        List<LPDocumentModel> list = liveRoom.getDocListVM().getDocumentList();
        List<LPDocumentModel> dList = new ArrayList<>();
        for (LPDocumentModel m : list) {
            if (docId.equals(m.id)) {
                dList.add(m);
            }
        }
        // When no document matches, docAllModel and the cache keep their previous contents.
        if (dList.isEmpty()) {
            return;
        }
        this.docAllModel.docList = dList;
        this.docAllModel.page = liveRoom.getDocListVM().getDocUpdateExtraModels().get(docId) == null ? dList.get(0).extraModel.page :
                liveRoom.getDocListVM().getDocUpdateExtraModels().get(docId).page;
        this.docAllModel.docId = docId;
        this.docAllModel.step = liveRoom.getDocListVM().getDocUpdateExtraModels().get(docId) == null ? dList.get(0).extraModel.step :
                liveRoom.getDocListVM().getDocUpdateExtraModels().get(docId).step;
        this.docAllModel.messageType = "doc_all_res";
        // The cached snapshot is this model serialized at this moment; later changes to
        // docAllModel do not update it.
        cache.put("doc_all_res", LPJsonUtils.toString(docAllModel));

    }

    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo pageInfo) {
        this.docPageInfo = pageInfo;
    }

    /**
     * Copies the whiteboard URL and URL prefix into the first document whose pageId is 0. It does
     * nothing until setWhiteboardPageInfo has been called.
     */
    public void convertPageInfo(List<LPDocumentModel> list) {
        if (this.docPageInfo == null) {
            return;
        }
        for (LPDocumentModel doc : list) {
            if (doc.pageId != 0) {
                continue;
            }
            LPDocumentModel.LPDocPageInfoModel infoModel = doc.pageInfoModel;
            infoModel.url = this.docPageInfo.url;
            infoModel.urlPrefix = this.docPageInfo.urlPrefix;
            break;
        }
    }
}
