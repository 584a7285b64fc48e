/*
 * Bridges the animated-PPT JavaScript page to the live room. onJSCallBack parses each JSON
 * callback and picks a handler by its "name". It either answers the page through view.callJS,
 * forwards the request to the room server, or relays page events to the view. Replies about user
 * activity and the document list come from the LPAnimPPTReceivePresenter passed to
 * setPPTPresenter, which holds the room's cached replies; until it is set, those two requests get
 * no reply. destroy clears the view, room and receive presenter, so onJSCallBack must not run
 * after it.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAnimPPTPresenter implements LPAnimPPTContract.Presenter {
    private final String TAG = LPAnimPPTPresenter.class.getSimpleName();
    private LPAnimPPTContract.View view;
    private LiveRoomImpl liveRoom;
    private LPAnimPPTReceivePresenter pptReceivePresenter;

    /**
     * The LiveRoom is cast to LiveRoomImpl because the room-server address, login model and raw
     * request methods used below are called on that type.
     */
    LPAnimPPTPresenter(LPAnimPPTContract.View view, LiveRoom liveRoom) {
        this.view = view;
        this.liveRoom = (LiveRoomImpl) liveRoom;
    }

    @Override
    public void start() {
        subscribeObservables();
    }

    @Override
    public void destroy() {
        // Only references are dropped here; the receive presenter's own subscription is disposed
        // by its onDestroy, not by this call.
        pptReceivePresenter = null;
        liveRoom = null;
        view = null;
    }

    private void subscribeObservables() {
    }

    @Override
    public void onJSCallBack(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A callback without "name", or with a missing field read below, throws JSONException
            // and ends in the catch, so the page gets no reply.
            String type = jsonObject.getString("name");
            switch (type) {
                case "ms_send":
                    if ("server_info_req".equals(jsonObject.getJSONObject("data").getString("message_type"))) {
                        LPAnimPPTJSWrapperModel jsWrapperModel = new LPAnimPPTJSWrapperModel();
                        jsWrapperModel.name = "ms_receive";
                        // The reply carries whatever liveRoom.getRoomServerAddress() returns,
                        // wrapped under the name "ms_receive". Any other ms_send message type is
                        // dropped.
                        jsWrapperModel.data = LPJsonUtils.toJsonObject(liveRoom.getRoomServerAddress());
                        view.callJS(LPJsonUtils.toString(jsWrapperModel));
                    }
                    break;
                // login_req, user_active_req and doc_all_req are answered locally from room state;
                // every other message type goes to the room server unchanged.
                case "rs_send":  //向房间服务申请数据
                    String messageType = jsonObject.getJSONObject("data").getString("message_type");
                    if ("login_req".equals(messageType)) {
                        LPAnimPPTJSWrapperModel jsWrapperModel = new LPAnimPPTJSWrapperModel();
                        jsWrapperModel.name = "rs_receive";
                        jsWrapperModel.data = LPJsonUtils.toJsonObject(liveRoom.getRoomLoginModel());
                        view.callJS(LPJsonUtils.toString(jsWrapperModel));
                    } else if ("user_active_req".equals(messageType)) {
                        // Without a receive presenter there is no cached reply to send, so the
                        // request is dropped silently.
                        if (pptReceivePresenter == null) {
                            return;
                        }
                        LPAnimPPTJSWrapperModel jsWrapperModel = new LPAnimPPTJSWrapperModel();
                        jsWrapperModel.name = "rs_receive";
                        // This is the raw user_active_res JSON the receive presenter cached from
                        // the room, sent back as it arrived.
                        String strCache = pptReceivePresenter.getCache().get("user_active_res");
                        jsWrapperModel.data = LPJsonUtils.toJsonObject(strCache);
                        view.callJS(LPJsonUtils.toString(jsWrapperModel));
                    } else if ("doc_all_req".equals(messageType)) {
                        if (pptReceivePresenter == null) {
                            return;
                        }
                        LPAnimPPTJSWrapperModel jsWrapperModel = new LPAnimPPTJSWrapperModel();
                        jsWrapperModel.name = "rs_receive";
                        // In the SECOND template the first document with id "0" is removed from
                        // the receive presenter's own list, not a copy, so later doc_all_req
                        // replies also lack it. Other templates fill that entry's page URLs from
                        // the whiteboard page info instead.
                        if (liveRoom.getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.SECOND) {
                            for (Iterator<LPDocumentModel> it = pptReceivePresenter.getDocAllModel().docList.iterator(); it.hasNext(); ) {
                                LPDocumentModel docModel = it.next();
                                if (docModel.id.equals("0")) {
                                    it.remove();
                                    break;
                                }
                            }
                        } else {
                            pptReceivePresenter.convertPageInfo(pptReceivePresenter.getDocAllModel().docList);
                        }
                        jsWrapperModel.data = LPJsonUtils.toJsonObject(pptReceivePresenter.getDocAllModel());
                        view.callJS(LPJsonUtils.toString(jsWrapperModel));
                    } else {  //重服务器发送 动态ppt命令
                        // The whole "data" object is sent as the room request, so the page chooses
                        // its message_type and fields.
                        liveRoom.sendJSCommonRoomRequest(jsonObject.getJSONObject("data").toString());
                    }
                    break;
                case "page_change_end":
                    // All eight values are read from "data"; if any one is missing, the whole
                    // event is dropped by the catch.
                    view.onPageChangeFinish(jsonObject.getJSONObject("data").getInt("page"),
                            jsonObject.getJSONObject("data").getInt("width"),
                            jsonObject.getJSONObject("data").getInt("height"),
                            jsonObject.getJSONObject("data").getBoolean("has_prev_page"),
                            jsonObject.getJSONObject("data").getBoolean("has_next_page"),
                            jsonObject.getJSONObject("data").getBoolean("has_prev_step"),
                            jsonObject.getJSONObject("data").getBoolean("has_next_step"),
                            jsonObject.getJSONObject("data").getBoolean("is_step_change"));
                    break;
                case "page_change_start":
                    view.onPageChangeStart(jsonObject.getJSONObject("data").getBoolean("is_step_change"));
                    break;
                case "log":
                    // "data" is read as a string here, unlike the other cases where it is an
                    // object.
                    LPLogger.d("AnimPPT", jsonObject.getString("data"));
                    break;
                case "size_change":
                    view.onPageSize(jsonObject.getJSONObject("data").getInt("width"),
                            jsonObject.getJSONObject("data").getInt("height"));
                    break;
                // max_page_change and unknown names are accepted and ignored.
                case "max_page_change":
                    break;
                default:
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSize(int width, int height) {
    }

    @Override
    public void setPPTPresenter(LPAnimPPTReceivePresenter pptPresenter) {
        // Until this is called, user_active_req and doc_all_req go unanswered.
        this.pptReceivePresenter = pptPresenter;
    }
}
