/*
 * Robolectric tests for the courseware management window in a landscape 800×450 dp teacher
 * classroom. open starts a server with the given template, enters the teacher activity as user
 * "1", joins student client "2" and clicks the courseware button. The client then both injects
 * documents into the room and reads back room state. icon finds document icons by label inside the
 * window, and tap sends a raw down/up pair before idling past the double-tap timeout. down stops
 * the server after each test.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.Rooms;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import classserver.ClassServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class CourseManageWindowTest {
    /**
     * Per-test folder for files handed to the upload paths; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ClassServer server;
    GroupClassActivity activity;
    LiveRoomImpl client;

    /** Teacher's classroom and a student client; the "课件" button opens the window. */
    void open(String template) throws Exception {
        server = Rooms.server(template, "0,0,0");
        activity = Rooms.enter(server, "1", "t", 1);
        client = Rooms.client(server, "2", LPConstants.LPUserType.Student);
        activity.findViewById(R.id.activity_group_class_courseware).performClick();
    }

    @After
    public void down() {
        // The server is null when open failed before creating it.
        if (server != null) server.stop();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** The document icon labelled name, or null. */
    View icon(String name) {
        // When the window is closed the layout is gone and the search returns null.
        ViewGroup box = (ViewGroup) view(R.id.window_courseware_document_layout);
        // Index 0 of the layout is skipped. Each later child is a row of icons whose last child is
        // the label, and the label drops the extension, so "a.pdf" is found as "a".
        for (int i = 1; box != null && i < box.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) box.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ViewGroup icon = (ViewGroup) row.getChildAt(j);
                if (name.equals(((TextView) icon.getChildAt(icon.getChildCount() - 1)).getText().toString())) return icon;
            }
        }
        return null;
    }

    static void tap(View icon) {
        // Both events share one downTime, with the up event 20 ms later. Idling 50 ms past the
        // double-tap timeout then lets any pending single-tap handling run before the caller
        // checks results.
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    void addDocs() {
        // Two static documents go through the client's doc list: id "d", a pdf with no pptUrl, and
        // id "m", a pptx with one. Two HTML documents are then announced by raw h5_courseware_add
        // messages, and the wait lasts until all four icons show in the teacher's window.
        for (String[] d : new String[][]{{"d", "a.pdf", ".pdf", null}, {"m", "b.pptx", ".pptx", "http://localhost/b"}}) {
            LPDocumentModel doc = new LPDocumentModel();
            doc.id = d[0];
            doc.name = d[1];
            doc.ext = d[2];
            doc.pptUrl = d[3];
            client.getDocListVM().addDocument(doc);
        }
        for (String h : new String[]{"w", "x"})
            client.sendJSCommonRoomRequest("{\"message_type\":\"h5_courseware_add\",\"doc\":{\"id\":\"" + h + "\",\"name\":\"" + h + ".html\",\"ext\":\".html\"}}");
        Rooms.waitFor(() -> icon("a") != null && icon("b") != null && icon("w") != null && icon("x") != null);
    }

    String page() {
        // Reads the current page's document id as the student client sees it; these tests expect
        // "0" before any page change.
        return client.getDocListVM().getCurrentPage().docId;
    }

    @Test
    public void listsDocumentsAndTapShowsOne() throws Exception {
        open("DEFAULT");
        // The empty-state view shows before any document exists.
        assertEquals(View.VISIBLE, view(R.id.window_courseware_empty_content).getVisibility());
        addDocs();
        assertEquals(View.GONE, view(R.id.window_courseware_empty_content).getVisibility());
        LPDocumentModel renamed = new LPDocumentModel(); // a change that keeps the count shows too
        renamed.id = "d";
        renamed.name = "c.pdf";
        renamed.ext = ".pdf";
        // Adding id "d" again replaces that entry instead of adding one, so the icon labelled "c"
        // takes the place of "a" while the count stays the same.
        client.getDocListVM().addDocument(renamed);
        Rooms.waitFor(() -> icon("c") != null && icon("a") == null);
        // Under the DEFAULT template, tapping the pptx moves the room page to document "m" and
        // leaves an LPAnimPPTView as the last child of the sync container.
        tap(icon("b"));
        Rooms.waitFor(() -> "m".equals(page()));
        ViewGroup sync = (ViewGroup) view(R.id.activity_group_class_sync_container);
        Rooms.waitFor(() -> sync.getChildAt(sync.getChildCount() - 1) instanceof LPAnimPPTView);
        tap(icon("w"));
        // Opening an HTML document is checked on both the student client and the teacher's own
        // room.
        Rooms.waitFor(() -> client.getH5CoursewareVM().getOpenedH5Document() != null
                && activity.getLiveRoom().getH5CoursewareVM().getOpenedH5Document() != null);
        tap(icon("x"));
        // A second HTML document is refused with this toast while one is already open.
        assertEquals("教室内同时只能打开一个网页文档", ShadowToast.getTextOfLatestToast());
        view(R.id.window_courseware_close).performClick();
        // Closing removes the window's views from the activity, so its close button can no longer
        // be found.
        assertNull(view(R.id.window_courseware_close));
    }

    @Test
    public void secondTemplateTapDoesNotChangePage() throws Exception {
        open("SECOND");
        addDocs();
        tap(icon("b"));
        // Under the SECOND template the same tap leaves the page at "0"; settle gives a page
        // change time to arrive before the test asserts that none did.
        Rooms.settle();
        assertEquals("0", page());
    }

    @Test
    public void multiChoiceDeletesChosen() throws Exception {
        open("DEFAULT");
        addDocs();
        view(R.id.window_courseware_multi_choice).performClick();
        // In multi-choice mode taps toggle selection instead of opening. Tapping "b" twice leaves
        // it unselected, so "a" and "w" stay chosen, and the page stays at "0".
        tap(icon("a"));
        tap(icon("w"));
        tap(icon("b"));
        tap(icon("b"));
        Rooms.settle();
        assertEquals("0", page());
        // Deleting removes "a" from the doc list and "w" from the HTML documents. That leaves two
        // doc entries with "m" at index 1, and "x" as the only HTML document.
        view(R.id.window_courseware_delete).performClick();
        Rooms.waitFor(() -> icon("a") == null && icon("w") == null
                && client.getDocListVM().getDocList().size() == 2 && client.getH5CoursewareVM().getAllH5Documents().size() == 1);
        assertEquals("m", client.getDocListVM().getDocList().get(1).docId);
        assertEquals("x", client.getH5CoursewareVM().getAllH5Documents().get(0).id);
        assertNotNull(icon("b"));
        assertNotNull(icon("x"));
    }

    @Test
    public void pickedFileUploadsThenJoinsRoom() throws Exception {
        open("DEFAULT");
        File f = tmp.newFile("up.pdf");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // 40000 zero bytes give the upload a non-empty body; its content is never checked.
            o.write(new byte[40000]);
        }
        view(R.id.window_courseware_add_static_courseware).performClick();
        // The add button starts a picker for a result. Feeding back the file's URI starts the
        // upload, which shows at once as a placeholder icon labelled "上传中...".
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertNotNull(icon("上传中..."));
        // When the upload completes, both the uploading and the transcoding placeholders are gone,
        // and the client sees "up.pdf" after the existing entry.
        Rooms.waitFor(() -> icon("up") != null && client.getDocListVM().getDocList().size() == 2);
        assertNull(icon("上传中..."));
        assertNull(icon("转码中.."));
        assertEquals("up.pdf", client.getDocListVM().getDocList().get(1).name);
        // a reopened window does not upload the picked file again
        view(R.id.window_courseware_close).performClick();
        view(R.id.activity_group_class_courseware).performClick();
        assertNull(icon("上传中..."));
    }

    /** The picture icons under the 图片 header, 0 while the section is hidden. */
    int pictures() {
        // Child 0 is the header, and each later child is a row of picture icons whose counts are
        // summed.
        ViewGroup box = (ViewGroup) view(R.id.window_coursware_picture_layout);
        if (box.getVisibility() != View.VISIBLE) return 0;
        assertEquals("图片", ((TextView) box.getChildAt(0)).getText().toString());
        int n = 0;
        for (int i = 1; i < box.getChildCount(); i++) n += ((ViewGroup) box.getChildAt(i)).getChildCount();
        return n;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pictureSectionListsBoardPictures() throws Exception {
        open("DEFAULT");
        for (String name : new String[]{"p.png", "q.jpg"}) {
            try (FileOutputStream o = new FileOutputStream(tmp.newFile(name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            // Each PNG path is pushed through UploadStaticPPTPath. Image files end up as board
            // pictures, not document uploads, which is why no upload placeholder appears.
            activity.getSubjectByKey(EventKey.UploadStaticPPTPath).onNext(tmp.getRoot() + "/" + name);
        }
        assertNull(icon("上传中..."));
        Rooms.waitFor(() -> pictures() == 2);
        assertEquals(View.GONE, view(R.id.window_courseware_empty_content).getVisibility());
        addDocs(); // rebuilds keep listing them
        assertEquals(2, pictures());
        // The same BitmapShapeList object is read again in the later waits, which therefore see it
        // change in place.
        List<Shape> board = (List<Shape>) activity.getSubjectByKey(EventKey.BitmapShapeList).getValue();
        // The picture icons follow board order, so icon 0 of the first row is board.get(0), the
        // one later deleted in multi-choice.
        String chosen = board.get(0).id, kept = board.get(1).id;
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.window_coursware_picture_layout)).getChildAt(1);
        row.getChildAt(1).performClick(); // outside multi-choice a tap only puts a copy on the board
        Rooms.waitFor(() -> board.size() == 3);
        view(R.id.window_courseware_multi_choice).performClick();
        ((ViewGroup) ((ViewGroup) view(R.id.window_coursware_picture_layout)).getChildAt(1)).getChildAt(0).performClick();
        view(R.id.window_courseware_delete).performClick();
        Rooms.waitFor(() -> board.stream().noneMatch(shape -> chosen.equals(shape.id)));
        assertEquals(2, board.size());
        assertTrue(board.stream().anyMatch(shape -> kept.equals(shape.id)));
    }

    @Test
    public void refusesWrongEndingsAndReportsFailure() throws Exception {
        open("DEFAULT");
        // Unsupported endings are refused at once with a toast. The animated-PPT path accepts only
        // ppt and pptx.
        activity.getSubjectByKey(EventKey.UploadStaticPPTPath).onNext("/x/a.exe");
        assertEquals("上传文件格式不支持", ShadowToast.getTextOfLatestToast());
        activity.getSubjectByKey(EventKey.UploadAnimPPTPath).onNext("/x/a.pdf");
        assertEquals("请上传ppt、pptx文件", ShadowToast.getTextOfLatestToast());
        // A pptx path that does not exist still gets an upload placeholder, and the failure toast
        // names the file.
        activity.getSubjectByKey(EventKey.UploadAnimPPTPath).onNext(tmp.getRoot() + "/gone.pptx");
        assertNotNull(icon("上传中..."));
        Rooms.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("gone.pptx"));
        // a failed upload's icon goes on a multi-choice tap and stays gone
        view(R.id.window_courseware_multi_choice).performClick();
        // In multi-choice, a tap on the failed placeholder removes it instead of selecting it.
        tap(icon("上传中..."));
        assertNull(icon("上传中..."));
        addDocs(); // a rebuild does not bring the failed upload back
        assertNull(icon("上传中..."));
    }
}
