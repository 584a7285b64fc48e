package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.groupclassui.Rooms;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocUpdateExtraModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import classserver.ClassServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnimPPTPresenterTest {
    static class V implements LPAnimPPTContract.View {
        final List<String> js = new CopyOnWriteArrayList<>();
        String page;

        public void callJS(String s) {
            js.add(s);
        }

        public void onPageChangeFinish(int p, int w, int h, boolean a, boolean b, boolean c, boolean d, boolean e) {
            page = "end " + p + " " + w + " " + h + a + b + c + d + e;
        }

        public void onPageChangeStart(boolean s) {
            page = "start " + s;
        }

        public void onPageSize(int w, int h) {
            page = "size " + w + " " + h;
        }

        JsonObject last() {
            return JsonParser.parseString(js.get(js.size() - 1)).getAsJsonObject();
        }

        boolean got(String part) {
            return js.stream().anyMatch(s -> s.contains(part));
        }
    }

    final List<ClassServer> servers = new ArrayList<>();
    final List<LiveRoomImpl> rooms = new ArrayList<>();
    final List<String> seen = new CopyOnWriteArrayList<>();
    final V v = new V();
    LiveRoomImpl room, other;
    LPAnimPPTPresenter p;
    LPAnimPPTReceivePresenter rp;

    void setUp(String template) throws Exception {
        ClassServer s = Rooms.server(template, "0,0,0");
        servers.add(s);
        room = join(s, "1");
        other = join(s, "2");
        other.getObservableOfRoomMessage().subscribe(seen::add);
        p = new LPAnimPPTPresenter(v, room);
        rp = new LPAnimPPTReceivePresenter(room);
        rp.setView(v);
        rp.start();
        p.setPPTPresenter(rp);
        p.start();
    }

    LiveRoomImpl join(ClassServer s, String n) {
        LiveRoomImpl r = Rooms.client(s, n, LPUserType.Teacher);
        rooms.add(r);
        Rooms.waitFor(() -> r.getDocListVM().getCurrentPage() != null);
        return r;
    }

    void rs(String data) {
        p.onJSCallBack("{\"name\":\"rs_send\",\"data\":" + data + "}");
    }

    void fetchDocAll() {
        room.sendJSCommonRoomRequest("{\"message_type\":\"doc_all_req\"}");
        Rooms.waitFor(() -> rp.getCache().containsKey("doc_all_res"));
    }

    static LPDocumentModel doc(String id) {
        LPDocumentModel d = new LPDocumentModel();
        d.id = id;
        d.ext = ".pptx";
        d.extraModel = new LPDocUpdateExtraModel();
        d.pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        return d;
    }

    @After
    public void tearDown() {
        if (rp != null) rp.onDestroy();
        rooms.forEach(LiveRoomImpl::quitRoom);
        servers.forEach(ClassServer::stop);
    }

    @Test
    public void presenterAnswersAndForwardsPageMessages() throws Exception {
        setUp("DEFAULT");
        room.sendJSCommonRoomRequest("{\"message_type\":\"user_active_req\"}");
        Rooms.waitFor(() -> rp.getCache().containsKey("user_active_res"));
        fetchDocAll();

        p.onJSCallBack("{\"name\":\"ms_send\",\"data\":{\"message_type\":\"server_info_req\"}}");
        assertEquals("ms_receive", v.last().get("name").getAsString());
        assertEquals(room.getRoomServerAddress().port, v.last().getAsJsonObject("data").get("port").getAsInt());
        assertEquals("localhost", v.last().getAsJsonObject("data").get("host").getAsString());
        rs("{\"message_type\":\"login_req\"}");
        assertEquals("rs_receive", v.last().get("name").getAsString());
        assertEquals("1", v.last().getAsJsonObject("data").getAsJsonObject("user").get("number").getAsString());
        rs("{\"message_type\":\"user_active_req\"}");
        assertEquals(JsonParser.parseString(rp.getCache().get("user_active_res")), v.last().get("data"));
        assertEquals(2, v.last().getAsJsonObject("data").getAsJsonArray("user_list").size());
        rs("{\"message_type\":\"doc_all_req\"}");
        assertEquals("0", v.last().getAsJsonObject("data").getAsJsonArray("doc_list").get(0).getAsJsonObject().get("id").getAsString());

        rs("{\"message_type\":\"anim_step\",\"step\":3}");
        Rooms.waitFor(() -> seen.stream().anyMatch(s -> s.contains("anim_step") && s.contains("3")));

        p.onJSCallBack("{\"name\":\"page_change_start\",\"data\":{\"is_step_change\":true}}");
        assertEquals("start true", v.page);
        p.onJSCallBack("{\"name\":\"page_change_end\",\"data\":{\"page\":2,\"width\":640,\"height\":480,\"has_prev_page\":true,"
                + "\"has_next_page\":false,\"has_prev_step\":false,\"has_next_step\":true,\"is_step_change\":false}}");
        assertEquals("end 2 640 480truefalsefalsetruefalse", v.page);
        p.onJSCallBack("{\"name\":\"size_change\",\"data\":{\"width\":400,\"height\":300}}");
        assertEquals("size 400 300", v.page);
    }

    @Test
    public void receivePresenterCachesForwardsAndRecordsPage() throws Exception {
        setUp("DEFAULT");
        rooms.add(Rooms.client(servers.get(0), "3", LPUserType.Student));
        fetchDocAll();
        other.sendJSCommonRoomRequest("{\"message_type\":\"shape_add\",\"doc_id\":\"0\",\"page\":0,\"shape\":{\"id\":\"s9\"}}");
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_change\",\"doc_id\":\"0\",\"page\":2,\"page_id\":5}");
        Rooms.waitFor(() -> v.got("page_change"));
        assertTrue(v.got("rs_receive") && v.got("\"s9\""));
        assertFalse(v.got("user_active_res") || v.got("doc_all_res"));
        assertTrue(rp.getCache().get("user_active_res").contains("\"3\""));
        assertEquals(2, rp.getDocAllModel().page);
        assertEquals(5, rp.getDocAllModel().pageId);
        assertEquals("0", rp.getDocAllModel().docId);
    }

    @Test
    public void docFilterAndPageIdsOutsideSecond() throws Exception {
        setUp("DEFAULT");
        fetchDocAll();
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_add\",\"doc_id\":\"0\",\"page_id\":7}");
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_add\",\"doc_id\":\"0\",\"page_id\":8}");
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_del\",\"doc_id\":\"0\",\"page_id\":4}"); // no such page
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_del\",\"doc_id\":\"0\",\"page_id\":0}");
        Rooms.waitFor(() -> v.js.stream().filter(s -> s.contains("page_del")).count() == 2);
        assertArrayEquals(new int[]{7, 8}, rp.getDocAllModel().docList.get(0).pageInfoModel.pageIds);

        other.getDocListVM().addDocument(doc("d1"));
        Rooms.waitFor(() -> room.getDocListVM().getDocumentList().size() == 2 && v.got("\"d1\""));
        rp.setDocId("d1", 0);
        assertEquals(1, rp.getDocAllModel().docList.size());
        other.sendJSCommonRoomRequest("{\"message_type\":\"doc_add\"}"); // no document: dropped, later messages still pass
        other.getDocListVM().addDocument(doc("d2"));
        other.getDocListVM().requestPageChange("d2", 1);
        other.getDocListVM().deleteDocument("d2");
        other.getDocListVM().requestPageChange("d1", 3);
        Rooms.waitFor(() -> v.got("page_change"));
        assertFalse(v.got("d2"));
        assertEquals(1, rp.getDocAllModel().docList.size());
        assertEquals(3, rp.getDocAllModel().page);
    }

    @Test
    public void docAllReplyInSecondAndWithoutReceivePresenter() throws Exception {
        setUp("SECOND");
        rp.setDocId("d1", 0);
        other.getDocListVM().addDocument(doc("d2"));
        Rooms.waitFor(() -> v.got("\"d2\""));
        fetchDocAll();
        rs("{\"message_type\":\"doc_all_req\"}");
        List<String> ids = new ArrayList<>();
        v.last().getAsJsonObject("data").getAsJsonArray("doc_list").forEach(d -> ids.add(d.getAsJsonObject().get("id").getAsString()));
        assertEquals(Arrays.asList("d2"), ids);
        int before = v.js.size();
        p.setPPTPresenter(null);
        rs("{\"message_type\":\"user_active_req\"}");
        rs("{\"message_type\":\"doc_all_req\"}");
        assertEquals(before, v.js.size());
    }
}
