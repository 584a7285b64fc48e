/*
 * Tests the animated PPT presenter pair against a live class server. LPAnimPPTPresenter handles JS
 * callbacks from the page and answers through the view's callJS. LPAnimPPTReceivePresenter listens
 * to room messages, caches replies, tracks the current page and forwards messages to the same
 * view. setUp joins two teacher clients and records each room message the second one sees. It
 * links the receive presenter into the presenter and starts both; tearDown destroys the receive
 * presenter, quits the rooms and stops the servers.
 */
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
    static class RecordingView implements LPAnimPPTContract.View {
        /**
         * Copy-on-write lets the test thread read the list while callbacks keep appending to it.
         */
        final List<String> js = new CopyOnWriteArrayList<>();
        /**
         * Holds only the latest page callback, formatted as text so one string compare covers all
         * its arguments.
         */
        String page;

        public void callJS(String s) {
            js.add(s);
        }

        public void onPageChangeFinish(int page, int width, int height, boolean hasPrevPage, boolean hasNextPage,
                                       boolean hasPrevStep, boolean hasNextStep, boolean isStepChange) {
            // The booleans are joined with no separators; true, false, false, true, false becomes
            // "truefalsefalsetruefalse".
            this.page = "end " + page + " " + width + " " + height + hasPrevPage + hasNextPage + hasPrevStep + hasNextStep + isStepChange;
        }

        public void onPageChangeStart(boolean s) {
            page = "start " + s;
        }

        public void onPageSize(int w, int h) {
            page = "size " + w + " " + h;
        }

        /**
         * The newest JS call, parsed as a JSON object with name and data members.
         */
        JsonObject last() {
            return JsonParser.parseString(js.get(js.size() - 1)).getAsJsonObject();
        }

        boolean got(String part) {
            return js.stream().anyMatch(s -> s.contains(part));
        }
    }

    final List<ClassServer> servers = new ArrayList<>();
    final List<LiveRoomImpl> rooms = new ArrayList<>();
    /**
     * Raw room messages received by the second client, used to confirm that the first client's
     * sends went out.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    final RecordingView view = new RecordingView();
    LiveRoomImpl room, other;
    LPAnimPPTPresenter presenter;
    LPAnimPPTReceivePresenter receivePresenter;

    void setUp(String template) throws Exception {
        ClassServer s = Rooms.server(template, "0,0,0");
        servers.add(s);
        room = join(s, "1");
        other = join(s, "2");
        other.getObservableOfRoomMessage().subscribe(seen::add);
        presenter = new LPAnimPPTPresenter(view, room);
        receivePresenter = new LPAnimPPTReceivePresenter(room);
        receivePresenter.setView(view);
        receivePresenter.start();
        // The link gives the presenter the receive presenter's cached replies for rs_send
        // requests. When it is set to null, as in the last test, those requests get no answer.
        presenter.setPPTPresenter(receivePresenter);
        presenter.start();
    }

    LiveRoomImpl join(ClassServer s, String n) {
        LiveRoomImpl r = Rooms.client(s, n, LPUserType.Teacher);
        rooms.add(r);
        // Waiting for a current page means the document list has arrived from the server before
        // tests use it.
        Rooms.waitFor(() -> r.getDocListVM().getCurrentPage() != null);
        return r;
    }

    void rs(String data) {
        // Wraps data as an rs_send callback, the route the page uses to send messages to the room
        // server.
        presenter.onJSCallBack("{\"name\":\"rs_send\",\"data\":" + data + "}");
    }

    void fetchDocAll() {
        room.sendJSCommonRoomRequest("{\"message_type\":\"doc_all_req\"}");
        // Polls until the receive presenter has cached the doc_all_res reply.
        Rooms.waitFor(() -> receivePresenter.getCache().containsKey("doc_all_res"));
    }

    /**
     * A pptx document whose extra and page info models are non-null.
     */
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
        // The receive presenter is null when setUp failed early.
        if (receivePresenter != null) receivePresenter.onDestroy();
        rooms.forEach(LiveRoomImpl::quitRoom);
        servers.forEach(ClassServer::stop);
    }

    @Test
    public void presenterAnswersAndForwardsPageMessages() throws Exception {
        setUp("DEFAULT");
        room.sendJSCommonRoomRequest("{\"message_type\":\"user_active_req\"}");
        Rooms.waitFor(() -> receivePresenter.getCache().containsKey("user_active_res"));
        fetchDocAll();

        // server_info_req is answered on the spot with the room server's host and port, as an
        // ms_receive message.
        presenter.onJSCallBack("{\"name\":\"ms_send\",\"data\":{\"message_type\":\"server_info_req\"}}");
        assertEquals("ms_receive", view.last().get("name").getAsString());
        assertEquals(room.getRoomServerAddress().port, view.last().getAsJsonObject("data").get("port").getAsInt());
        assertEquals("localhost", view.last().getAsJsonObject("data").get("host").getAsString());
        // login_req is answered with this client's own user, number "1".
        rs("{\"message_type\":\"login_req\"}");
        assertEquals("rs_receive", view.last().get("name").getAsString());
        assertEquals("1", view.last().getAsJsonObject("data").getAsJsonObject("user").get("number").getAsString());
        // user_active_req and doc_all_req are answered from the receive presenter's cached
        // replies; the cache lists two active users.
        rs("{\"message_type\":\"user_active_req\"}");
        assertEquals(JsonParser.parseString(receivePresenter.getCache().get("user_active_res")), view.last().get("data"));
        assertEquals(2, view.last().getAsJsonObject("data").getAsJsonArray("user_list").size());
        rs("{\"message_type\":\"doc_all_req\"}");
        assertEquals("0", view.last().getAsJsonObject("data").getAsJsonArray("doc_list").get(0).getAsJsonObject().get("id").getAsString());

        // Other rs_send messages go out to the room, where the second client sees them.
        rs("{\"message_type\":\"anim_step\",\"step\":3}");
        Rooms.waitFor(() -> seen.stream().anyMatch(s -> s.contains("anim_step") && s.contains("3")));

        // Page callbacks from JS reach the view's matching methods with their data fields.
        presenter.onJSCallBack("{\"name\":\"page_change_start\",\"data\":{\"is_step_change\":true}}");
        assertEquals("start true", view.page);
        presenter.onJSCallBack("{\"name\":\"page_change_end\",\"data\":{\"page\":2,\"width\":640,\"height\":480,\"has_prev_page\":true,"
                + "\"has_next_page\":false,\"has_prev_step\":false,\"has_next_step\":true,\"is_step_change\":false}}");
        assertEquals("end 2 640 480truefalsefalsetruefalse", view.page);
        presenter.onJSCallBack("{\"name\":\"size_change\",\"data\":{\"width\":400,\"height\":300}}");
        assertEquals("size 400 300", view.page);
    }

    @Test
    public void receivePresenterCachesForwardsAndRecordsPage() throws Exception {
        setUp("DEFAULT");
        // A third client joins so the test can check that the cached user_active_res is updated.
        rooms.add(Rooms.client(servers.get(0), "3", LPUserType.Student));
        fetchDocAll();
        // Broadcast messages reach the view wrapped as rs_receive, while the cached replies are
        // not forwarded. page_change also stores page 2, page_id 5 and doc "0" in the doc-all
        // model.
        other.sendJSCommonRoomRequest("{\"message_type\":\"shape_add\",\"doc_id\":\"0\",\"page\":0,\"shape\":{\"id\":\"s9\"}}");
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_change\",\"doc_id\":\"0\",\"page\":2,\"page_id\":5}");
        Rooms.waitFor(() -> view.got("page_change"));
        assertTrue(view.got("rs_receive") && view.got("\"s9\""));
        assertFalse(view.got("user_active_res") || view.got("doc_all_res"));
        assertTrue(receivePresenter.getCache().get("user_active_res").contains("\"3\""));
        assertEquals(2, receivePresenter.getDocAllModel().page);
        assertEquals(5, receivePresenter.getDocAllModel().pageId);
        assertEquals("0", receivePresenter.getDocAllModel().docId);
    }

    @Test
    public void docFilterAndPageIdsOutsideSecond() throws Exception {
        setUp("DEFAULT");
        fetchDocAll();
        // page_add appends ids 7 and 8. Deleting the absent id 4 and then id 0 forwards both
        // deletions, but pageIds ends as 7, 8.
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_add\",\"doc_id\":\"0\",\"page_id\":7}");
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_add\",\"doc_id\":\"0\",\"page_id\":8}");
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_del\",\"doc_id\":\"0\",\"page_id\":4}"); // no such page
        other.sendJSCommonRoomRequest("{\"message_type\":\"page_del\",\"doc_id\":\"0\",\"page_id\":0}");
        Rooms.waitFor(() -> view.js.stream().filter(s -> s.contains("page_del")).count() == 2);
        assertArrayEquals(new int[]{7, 8}, receivePresenter.getDocAllModel().docList.get(0).pageInfoModel.pageIds);

        other.getDocListVM().addDocument(doc("d1"));
        Rooms.waitFor(() -> room.getDocListVM().getDocumentList().size() == 2 && view.got("\"d1\""));
        // setDocId narrows the doc-all model to "d1" alone even though two documents exist. After
        // that, d2's add, page change and delete never reach the view, while d1's page change sets
        // page to 3.
        receivePresenter.setDocId("d1", 0);
        assertEquals(1, receivePresenter.getDocAllModel().docList.size());
        other.sendJSCommonRoomRequest("{\"message_type\":\"doc_add\"}"); // no document: dropped, later messages still pass
        other.getDocListVM().addDocument(doc("d2"));
        other.getDocListVM().requestPageChange("d2", 1);
        other.getDocListVM().deleteDocument("d2");
        other.getDocListVM().requestPageChange("d1", 3);
        Rooms.waitFor(() -> view.got("page_change"));
        assertFalse(view.got("d2"));
        assertEquals(1, receivePresenter.getDocAllModel().docList.size());
        assertEquals(3, receivePresenter.getDocAllModel().page);
    }

    @Test
    public void docAllReplyInSecondAndWithoutReceivePresenter() throws Exception {
        // Under SECOND, the doc_all reply lists only "d2" even after setDocId("d1"), unlike the
        // DEFAULT filtering.
        setUp("SECOND");
        receivePresenter.setDocId("d1", 0);
        other.getDocListVM().addDocument(doc("d2"));
        Rooms.waitFor(() -> view.got("\"d2\""));
        fetchDocAll();
        rs("{\"message_type\":\"doc_all_req\"}");
        List<String> ids = new ArrayList<>();
        view.last().getAsJsonObject("data").getAsJsonArray("doc_list").forEach(d -> ids.add(d.getAsJsonObject().get("id").getAsString()));
        assertEquals(Arrays.asList("d2"), ids);
        int before = view.js.size();
        // Without a receive presenter, the two cached-reply requests produce no JS call at all.
        presenter.setPPTPresenter(null);
        rs("{\"message_type\":\"user_active_req\"}");
        rs("{\"message_type\":\"doc_all_req\"}");
        assertEquals(before, view.js.size());
    }
}
