/*
 * Brings up one screen for inspection. When the system property screen is report, the report
 * activity is built from the properties report, number and link. Otherwise a ClassServer is made
 * from the template and position properties, and an activity enters it using number, name and
 * type, which default to number 1 and type 1. show idles the main looper so pending layout runs,
 * prints the visible view tree with sizes, and then renders the decor view into a PNG.
 */
package com.baijiayun.groupclassui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.global.GroupClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import classserver.ClassServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test (surefire runs it only when named with -Dtest): the class server
 * stand-in on loopback and GroupClassActivity entering its room under Robolectric, or with
 * -Dscreen=report ExpressionReportingAvtivity with a report list. Prints the screen's views and
 * saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class ClassroomStart {

    @Test
    public void start() throws Exception {
        if ("report".equals(System.getProperty("screen"))) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressionReportingAvtivity.class)
                    .putExtra("report_list", System.getProperty("report"))
                    .putExtra("user_number", System.getProperty("number"))
                    .putExtra("link", System.getProperty("link", ""));
            show(Robolectric.buildActivity(ExpressionReportingAvtivity.class, intent).setup().get(), "target/report.png");
            return;
        }
        ClassServer server = Rooms.server(System.getProperty("template", "DEFAULT"), System.getProperty("position", "0,0,0"));
        // Integer.getInteger reads the type system property as an integer and falls back to 1 when
        // it is unset or not a number.
        GroupClassActivity activity = Rooms.enter(server, System.getProperty("number", "1"), System.getProperty("name", "老师"), Integer.getInteger("type", 1));
        Rooms.settle();
        show(activity, "target/classroom.png");
        server.stop();
    }

    private static void show(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Runs pending layout and posted work first, so the printed sizes and the bitmap size are
        // the laid-out ones.
        shadowOf(Looper.getMainLooper()).idle();
        print(decor, "");
        // Sized to the decor view, so the capture covers the whole window set by the configuration
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, app resource ids such as 0x7f0a0012, are looked up by
        // name; ids from View.generateViewId have a zero top byte and no resource entry.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
