/*
 * Starts a class server, builds launch intents, and brings either a full GroupClassActivity or a
 * bare LiveRoomImpl into that server's room. Each helper blocks until entry completes. Every wait
 * goes through waitFor, which drains the Robolectric main looper between polls so callbacks posted
 * there run on the test thread; settle reuses it as a fixed delay.
 */
package com.baijiayun.groupclassui;

import android.content.Intent;
import android.os.Looper;

import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPUserModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import classserver.ClassServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: a class server on loopback, classrooms and bare room clients joined to it. */
public final class Rooms {
    private Rooms() {
    }

    public static ClassServer server(String template, String position) throws Exception {
        // Both port arguments are zero, and the room port actually used is read back through
        // getRoomPort by the other helpers.
        ClassServer server = new ClassServer(0, 0, template, position);
        // The server is already started on return, so callers can build intents from its room port
        // right away.
        server.start();
        return server;
    }

    public static Intent intent(ClassServer server, String number, String name, int type) {
        // The extras point the activity at localhost and the server's room port; the user type is
        // passed through unchanged.
        return new Intent(RuntimeEnvironment.getApplication(), GroupClassActivity.class)
                .putExtra("host", "localhost").putExtra("port", server.getRoomPort())
                .putExtra("user_number", number).putExtra("user_name", name).putExtra("user_type", type);
    }

    /** GroupClassActivity entered into the server's room (type 0 student, 1 teacher, 2 assistant). */
    public static GroupClassActivity enter(ClassServer server, String number, String name, int type) {
        // setup() drives the activity through create, start and resume, then the wait polls until
        // the sync container view can be found.
        GroupClassActivity activity = Robolectric.buildActivity(GroupClassActivity.class, intent(server, number, name, type)).setup().get();
        waitFor(() -> activity.findViewById(R.id.activity_group_class_sync_container) != null);
        return activity;
    }

    /** A bare room client, entered. */
    public static LiveRoomImpl client(ClassServer server, String number, LPConstants.LPUserType type) {
        LPUserModel user = new LPUserModel();
        // userId and number share the same string.
        user.userId = user.number = number;
        user.name = "user" + number;
        user.type = type;
        LiveRoomImpl room = new LiveRoomImpl("localhost", server.getRoomPort(), user);
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read, since captured locals must be effectively final.
        boolean[] entered = {false};
        room.enterRoom(new LiveRoomImpl.OnEnterListener() {
            public void onEntered(LiveRoomImpl r) {
                entered[0] = true;
            }

            public void onError(Exception e) {
                // An entry error surfaces as an AssertionError thrown from the callback.
                throw new AssertionError(e);
            }
        });
        // Fails through waitFor's final assertion if onEntered has not run within its limit.
        waitFor(() -> entered[0]);
        return room;
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 250 rounds with a 20 ms sleep each give the five-second limit (250 × 20 = 5000 ms), plus
        // the time spent idling.
        for (int i = 0; i < 250; i++) {
            // Idling first runs any queued main-thread work, and only then is the condition
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after the loop turns a timeout into an assertion failure named "timed
        // out", unless the condition became true during the final sleep.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets in-flight messages arrive and run (for checks that something did not happen). */
    public static void settle() {
        // The 300 ms deadline is well inside waitFor's limit, so this returns normally after
        // roughly 15 idle-and-sleep rounds.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
