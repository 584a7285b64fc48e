/*
 * Robolectric tests that enter real GroupClassActivity screens, and sometimes bare LiveRoomImpl
 * clients, into a ClassServer room, then check what one participant's action does on the other
 * participants' screens. Helpers find the seat layer, the menu layer, the board scroll view and
 * the board by resource id and child position, and read the board's shapes by reflection. Effects
 * across participants arrive asynchronously, so tests poll with Rooms.waitFor instead of asserting
 * once. Every server created through server is stopped after its test.
 */
package com.baijiayun.groupclassui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baijiayun.groupclassui.container.SeatContainer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.window.blackboard.BlackboardScrollView;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import classserver.ClassServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix an 800 by 450 dp landscape screen, which at Robolectric's default density is
 * also 800 by 450 pixels; seatMenuOpensFollowsAndCloses checks the menu against these bounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class ClassroomTest {
    final List<ClassServer> servers = new ArrayList<>();

    @After
    public void stop() {
        // Runs after failing tests too, so no room stays open past its test.
        for (ClassServer s : servers) s.stop();
    }

    ClassServer server(String template, String position) throws Exception {
        ClassServer s = Rooms.server(template, position);
        // Registering the server here is what lets stop close it.
        servers.add(s);
        return s;
    }

    static ViewGroup seats(Activity a) {
        return ((SeatContainer) a.findViewById(R.id.activity_group_class_seat_container)).getSeatLayer();
    }

    static ViewGroup menus(Activity a) {
        return a.findViewById(R.id.activity_group_class_video_menu_container);
    }

    static BlackboardScrollView scroll(Activity a) {
        // Relies on the scroll view being the sync container's first child; board likewise relies
        // on the board being the first child of the scroll view's content.
        return (BlackboardScrollView) ((ViewGroup) a.findViewById(R.id.activity_group_class_sync_container)).getChildAt(0);
    }

    static View board(Activity a) {
        return ((ViewGroup) scroll(a).getChildAt(0)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static List<Shape> shapes(Activity a) {
        try {
            // Whiteboard keeps its shapes in a private field. The list returned is the board's own
            // list, read live, so renaming that field makes every shape test fail with an
            // AssertionError.
            Field f = Whiteboard.class.getDeclaredField("shapes");
            f.setAccessible(true);
            return (List<Shape>) f.get(board(a));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Touches at (x, y) of view v (pairs: down, moves..., up at the last point) through the activity's window. */
    static void touch(Activity a, View v, float... xy) {
        int[] p = at(v);
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair UP, and any pairs between them MOVE: six
            // values give DOWN, MOVE, UP, while a single pair gives only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Positions are offsets from v's on-screen corner. Sending them through the activity
            // lets whatever view is on top at that point, such as the menu layer, receive them.
            MotionEvent e = MotionEvent.obtain(0, 0, action, p[0] + xy[i], p[1] + xy[i + 1], 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the click and message handlers that the touches queued.
        shadowOf(getMainLooper()).idle();
    }

    static void tap(Activity a, View v) {
        // DOWN and UP at the centre, which the view treats as a click.
        touch(a, v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    static void tool(Activity a, String word) {
        // Tools are picked by their label text; a missing label fails with a NullPointerException.
        find(a.findViewById(R.id.activity_group_class_shape_paint), word).performClick();
    }

    static View find(View v, String text) {
        // Depth first, with v checked before its children, so the first match in layout order
        // wins; returns null when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int[] at(View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        return p;
    }

    static int color(View v) {
        // Fails with a ClassCastException unless the background is a plain colour.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void entersRoomAndSeatsFollowUsers() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "Teacher", 1);
        assertEquals(1, seats(t).getChildCount());
        assertEquals("Teacher", text(seats(t).getChildAt(0)));
        // A bare client with no screen; its seat appears on the teacher's screen labelled user9.
        LiveRoomImpl c = Rooms.client(s, "9", LPUserType.Student);
        Rooms.waitFor(() -> seats(t).getChildCount() == 2);
        assertEquals("user9", text(seats(t).getChildAt(1)));
        c.quitRoom();
        // Quitting removes the seat again.
        Rooms.waitFor(() -> seats(t).getChildCount() == 1);
    }

    @Test
    public void layoutToggleFollowsTemplateAndPosition() throws Exception {
        int sync = R.id.activity_group_class_sync_container, bar = R.id.activity_group_class_status_bar_container;
        int unset = ConstraintLayout.LayoutParams.UNSET;
        // template, position, expected topToBottom / bottomToTop when on (teacher: position flag index 1)
        Object[][] cases = {{"DEFAULT", "0,0,0", unset, sync}, {"ONEONONE", "0,0,0", bar, unset},
                {"SECOND", "0,0,0", sync, unset}, {"SECOND", "1,1", sync, unset}, {"SECOND", "0,1,0", unset, unset}};
        // Differences are collected over all cases, so one failure lists every case whose seat
        // bounds did not return.
        StringBuilder moved = new StringBuilder();
        for (Object[] c : cases) {
            // Each case gets its own room, and stop closes all of them.
            GroupClassActivity t = Rooms.enter(server((String) c[0], (String) c[1]), "1", "T", 1);
            View seat = t.findViewById(R.id.activity_group_class_seat_container), toggle = t.findViewById(R.id.activity_group_class_layout_switch);
            int top = seat.getTop(), bottom = seat.getBottom();
            toggle.performClick();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) seat.getLayoutParams();
            String what = c[0] + " " + c[1];
            assertEquals(what, c[2], lp.topToBottom);
            assertEquals(what, c[3], lp.bottomToTop);
            assertEquals(LinearLayout.VERTICAL, ((LinearLayout) seats(t)).getOrientation());
            toggle.performClick();
            // The layout pass after turning the layout off must finish before the seat bounds are
            // compared.
            shadowOf(getMainLooper()).idle();
            assertEquals(what, LinearLayout.HORIZONTAL, ((LinearLayout) seats(t)).getOrientation());
            if (seat.getTop() != top || seat.getBottom() != bottom) moved.append(what).append(" top ").append(top).append("->").append(seat.getTop()).append("; ");
        }
        assertEquals("toggling back restores the seats", "", moved.toString());
    }

    @Test
    public void seatMenuOpensFollowsAndCloses() throws Exception {
        ClassServer s = server("SECOND", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        LiveRoomImpl c = Rooms.client(s, "7", LPUserType.Student);
        Rooms.waitFor(() -> seats(t).getChildCount() == 2);
        View seat = seats(t).getChildAt(1), toggle = t.findViewById(R.id.activity_group_class_layout_switch);
        int normal = color(seat);
        toggle.performClick(); // a column below the board: the second seat reaches the bottom edge
        shadowOf(getMainLooper()).idle();
        int[] p = at(seat);
        assertTrue(p[1] < 446);
        // The touch lands at absolute y 446, four pixels above the 450 bottom edge, on the part of
        // the seat that reaches that edge; the next checks require the menu to open fully on
        // screen.
        touch(t, seat, 10, 446 - p[1], 10, 446 - p[1]);
        assertEquals(1, menus(t).getChildCount());
        // The selected seat changes its background colour.
        assertNotEquals(normal, color(seat));
        View menu = menus(t).getChildAt(0);
        int[] m = at(menu);
        assertTrue(menu.getWidth() > 0 && m[0] >= 0 && m[1] >= 0 && m[0] + menu.getWidth() <= 800 && m[1] + menu.getHeight() <= 450);
        toggle.performClick(); // the seats move; the menu moves with its seat
        // Waits until the seat has moved vertically and the menu has shifted by exactly the seat's
        // offset on both axes.
        Rooms.waitFor(() -> at(menu)[0] - m[0] == at(seat)[0] - p[0] && at(menu)[1] - m[1] == at(seat)[1] - p[1] && at(seat)[1] != p[1]);
        // A touch on the menu layer away from the menu closes the menu and restores the seat
        // colour.
        touch(t, menus(t), 5, 200, 5, 200);
        assertEquals(0, menus(t).getChildCount());
        assertEquals(normal, color(seat));
        tap(t, seat);
        assertEquals(1, menus(t).getChildCount());
        touch(t, menus(t), 5, 200, 5, 200);
        seat.performLongClick(); // dragged to the left edge: its menu still opens on screen
        // DOWN at (10,10) of the root, then MOVE and UP at (64,380), following the long click
        // above.
        touch(t, t.findViewById(R.id.activity_group_class_root), 10, 10, 64, 380, 64, 380);
        // A touch 3 pixels from the seat's left side opens the menu; the menu's left edge must not
        // be off screen.
        touch(t, seat, 3, 10, 3, 10);
        assertTrue(at(menus(t).getChildAt(0))[0] >= 0);
        c.quitRoom();
        // A seat that leaves closes its open menu.
        Rooms.waitFor(() -> menus(t).getChildCount() == 0);
    }

    @Test
    public void teacherGrantsStudentDrawing() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        GroupClassActivity st = Rooms.enter(s, "2", "S", 0);
        Rooms.waitFor(() -> seats(t).getChildCount() == 2);
        tool(st, "画笔");
        touch(st, board(st), 50, 50, 80, 80, 90, 90);
        Rooms.settle();
        // Before the grant, a student's stroke reaches no one.
        assertEquals(0, shapes(t).size());
        tap(t, seats(t).getChildAt(1));
        tap(t, find(menus(t), "授权画笔"));
        assertEquals(0, menus(t).getChildCount());
        // The grant reaches the student asynchronously, so the stroke is retried until the
        // student's board keeps one. Earlier tries leave no shape, so the teacher ends with
        // exactly one.
        Rooms.waitFor(() -> {
            touch(st, board(st), 50, 50, 80, 80, 90, 90);
            return !shapes(st).isEmpty();
        });
        Rooms.waitFor(() -> shapes(t).size() == 1);
        // the item is only for a teacher on a student's seat
        tap(st, seats(st).getChildAt(0));
        tap(t, seats(t).getChildAt(0));
        assertNull(find(menus(st), "授权画笔"));
        assertNull(find(menus(t), "授权画笔"));
    }

    static void assertSamePoints(List<Shape> want, List<Shape> got) {
        assertEquals(want.size(), got.size());
        for (int i = 0; i < want.size(); i++) {
            List<PointF> a = want.get(i).getPoints(), b = got.get(i).getPoints();
            assertEquals(a.size(), b.size());
            for (int j = 0; j < a.size(); j++) {
                // Points must match in order, each coordinate within one pixel.
                assertEquals(a.get(j).x, b.get(j).x, 1);
                assertEquals(a.get(j).y, b.get(j).y, 1);
            }
        }
    }

    @Test
    public void strokeShowsElsewhereAndLateJoinerSeesIt() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        GroupClassActivity st = Rooms.enter(s, "2", "S", 0);
        tool(t, "画笔");
        touch(t, board(t), 100, 100, 120, 110, 140, 120, 160, 130, 180, 140, 200, 150, 220, 160, 240, 170);
        // Waiting for equal point counts covers the whole stroke, which may reach the student in
        // more than one message, and not just its first points.
        Rooms.waitFor(() -> shapes(st).size() == 1 && shapes(st).get(0).getPoints().size() == shapes(t).get(0).getPoints().size());
        assertSamePoints(shapes(t), shapes(st));
        GroupClassActivity late = Rooms.enter(s, "3", "L", 0);
        // The late joiner gets the stroke that was already on the board.
        Rooms.waitFor(() -> shapes(late).size() == 1);
        assertSamePoints(shapes(t), shapes(late));
    }

    @Test
    public void eraseAndDeleteReachOtherBoard() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        GroupClassActivity st = Rooms.enter(s, "2", "S", 0);
        tool(t, "画笔");
        touch(t, board(t), 100, 100, 150, 150, 200, 200);
        Rooms.waitFor(() -> shapes(st).size() == 1);
        tool(t, "橡皮");
        // The eraser touches (150,150), a point on the straight stroke from (100,100) to
        // (200,200).
        touch(t, board(t), 150, 150, 150, 150);
        Rooms.waitFor(() -> shapes(st).isEmpty());
        tool(t, "画笔");
        touch(t, board(t), 100, 100, 150, 150, 200, 200);
        Rooms.waitFor(() -> shapes(st).size() == 1);
        tool(t, "选择");
        // The stroke is selected at the same point, and the delete tool must then remove it from
        // the student's board.
        touch(t, board(t), 150, 150, 150, 150);
        tool(t, "删除");
        Rooms.waitFor(() -> shapes(st).isEmpty());
    }

    @Test
    public void studentFollowsTeacherScroll() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        GroupClassActivity st = Rooms.enter(s, "2", "S", 0);
        // Only the teacher scrolls; the student and a late joiner must both reach the same offset
        // of 200.
        scroll(t).scrollTo(0, 200);
        follows(st, t);
        follows(Rooms.enter(s, "3", "L", 0), t); // a late joiner starts where the room is scrolled
    }

    static void follows(Activity student, Activity teacher) {
        Rooms.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll is called by hand because no frames are drawn here.
            scroll(student).computeScroll(); // what a drawn frame does; Robolectric draws none
            return scroll(student).getScrollY() == scroll(teacher).getScrollY();
        });
    }

    @Test
    public void textGoesOutAndEditsInPlace() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        GroupClassActivity st = Rooms.enter(s, "2", "S", 0);
        View ok = find(t.findViewById(R.id.activity_group_class_shape_paint), "确定");
        // The editor is the fifth child in the confirm button's row, so reordering that row breaks
        // this lookup.
        EditText edit = (EditText) ((ViewGroup) ok.getParent()).getChildAt(4);
        tool(t, "文字");
        touch(t, board(t), 100, 100, 100, 100);
        edit.setText("hello");
        ok.performClick();
        // An empty editor shows the text was committed as well as sent.
        Rooms.waitFor(() -> shapes(st).size() == 1 && text(edit).isEmpty());
        TextShape sent = (TextShape) shapes(st).get(0);
        assertEquals("hello", sent.getText());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // no tap pending: the next two make a double tap
        int[] p = at(board(t));
        long n = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Action i % 2 alternates DOWN (0) and UP (1), 50 ms apart, all at (105,105) near
            // where the text was placed at (100,100), which makes a double tap.
            MotionEvent e = MotionEvent.obtain(n, n + 50 * i, i % 2, p[0] + 105, p[1] + 105, 0);
            t.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(getMainLooper()).idle();
        // The double tap reopens the text for editing with its current content.
        assertEquals("hello", text(edit));
        edit.setText("world");
        ok.performClick();
        Rooms.waitFor(() -> "world".equals(((TextShape) shapes(st).get(0)).getText()));
        // Editing replaces the shape on the other board and keeps its id, rather than adding a
        // second shape.
        assertEquals(1, shapes(st).size());
        assertEquals(sent.id, shapes(st).get(0).id);
    }

    /** What drawing the board records (legacy graphics: a drawn bitmap shows as "Bitmap at (x,y) ..."). */
    static String drawn(Activity a) {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Only the recorded draw calls are read, so a small bitmap is enough whatever the board's
        // size.
        board(a).draw(new Canvas(b));
        return shadowOf(b).getDescription();
    }

    @Test
    public void uploadedPictureIsDrawnOnBoards() throws Exception {
        ClassServer s = server("DEFAULT", "0,0,0");
        GroupClassActivity t = Rooms.enter(s, "1", "T", 1);
        GroupClassActivity st = Rooms.enter(s, "2", "S", 0);
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        t.findViewById(R.id.activity_group_class_courseware).performClick();
        // The courseware button is clicked first, then a picture path is pushed as if the user had
        // chosen it for upload.
        t.getSubjectByKey(EventKey.UploadStaticPPTPath).onNext(f.getPath());
        Rooms.waitFor(() -> drawn(st).contains("Bitmap at (0.0,0.0)") && drawn(t).contains("Bitmap at (0.0,0.0)"));
        // a shape of a kind this board does not know does not keep the picture from a late joiner
        LiveRoomImpl c = Rooms.client(s, "9", LPUserType.Student);
        boolean[] stored = {false};
        // The flag is set once this client sees a room message carrying the Star shape, which the
        // test takes as the room having stored it.
        c.getObservableOfRoomMessage().filter(m -> m.contains("Star")).subscribe(m -> stored[0] = true);
        c.sendJSCommonRoomRequest("{\"message_type\":\"shape_add\",\"doc_id\":\"0\","
                + "\"page\":0,\"user_id\":\"9\",\"shape\":{\"id\":\"u1\",\"name\":\"Star\",\"number\":\"9\"}}");
        Rooms.waitFor(() -> stored[0]);
        GroupClassActivity late = Rooms.enter(s, "3", "L", 0);
        // The late joiner's board must still draw the picture even though the room also holds the
        // unknown shape.
        Rooms.waitFor(() -> drawn(late).contains("Bitmap at (0.0,0.0)"));
    }
}
