/*
 * Robolectric tests for the two dialogs on the expression report screen: the share grid and the
 * user switch list. start can install a static share listener offering two targets, then launches
 * ExpressionReportingAvtivity with a report for users "7" and "8". open clicks a button, takes the
 * newest dialog and idles the looper so its RecyclerView lays out rows. reset clears the static
 * listener after each test, so one test's listener cannot leak into the next.
 */
package com.baijiayun.groupclassui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.expression.ShareResult;
import com.baijiayun.groupclassui.util.ShareGroupClassModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {
    /**
     * Collects each ShareResult passed to the listener's onShareClicked, in click order.
     */
    final List<ShareResult> shared = new ArrayList<>();

    /**
     * A share target distinguished only by its type; the icon text is "t" followed by the type,
     * and the icon resource is 0.
     */
    static ShareGroupClassModel target(int type) {
        return new ShareGroupClassModel() {
            public int getShareType() { return type; }
            public int getShareIconRes() { return 0; }
            public String getShareIconText() { return "t" + type; }
        };
    }

    @After
    public void reset() { InteractiveClassUI.setOnShareListener(null); }

    Activity start(boolean withListener) {
        if (withListener) InteractiveClassUI.setOnShareListener(new InteractiveClassUI.OnShareListener() {
            public void onShareClicked(Context c, ShareResult r) { shared.add(r); }
            public ArrayList<ShareGroupClassModel> getShareList() {
                ArrayList<ShareGroupClassModel> l = new ArrayList<>();
                l.add(target(1));
                l.add(target(2));
                return l;
            }
        });
        // The report JSON maps user numbers to lists of entries with name, number and image URL.
        // The user_number "7" matches Li's entry, which the switch test expects to be marked
        // current, and link becomes the shared link.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExpressionReportingAvtivity.class)
                .putExtra("report_list", "{\"list\":{\"7\":[{\"userName\":\"Li\",\"userNumber\":\"7\",\"expUrl\":\"http://x/7.png\"}],"
                        + "\"8\":[{\"userName\":\"Wang\",\"userNumber\":\"8\",\"expUrl\":\"http://x/8.png\"}]}}")
                .putExtra("user_number", "7").putExtra("link", "http://x/r");
        return Robolectric.buildActivity(ExpressionReportingAvtivity.class, i).setup().get();
    }

    /** Clicks the button; returns the dialog it opened, laid out. */
    static Dialog open(Activity a, int button) {
        a.findViewById(button).performClick();
        // getLatestDialog returns the most recently shown dialog, so this relies on the click
        // showing its dialog synchronously.
        Dialog d = ShadowDialog.getLatestDialog();
        // Idling lets the RecyclerView lay out its children, and getChildCount depends on that.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Finds a row by its title text view. Only laid-out children are searched, and a missing title
     * fails the test.
     */
    static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(R.id.tv_gc_item_user_list_title)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void shareItemHandsReportToListenerAndDismisses() {
        Dialog d = open(start(true), R.id.btn_exp_report_share);
        RecyclerView rv = d.findViewById(R.id.rlv_shape_list);
        assertEquals(2, rv.getChildCount());
        // The second row is target(2), so the resulting ShareResult carries type 2.
        rv.getChildAt(1).performClick();
        assertEquals(1, shared.size());
        ShareResult r = shared.get(0);
        assertEquals(2, r.type);
        // The title embeds the current user's name in quotes, and the content is expected to be
        // the very same string.
        assertEquals("重磅! \"Li\"表情报告来袭", r.title);
        assertEquals(r.title, r.content);
        // The image URL comes from Li's entry, the current user, and the link comes from the
        // intent extra.
        assertEquals("http://x/7.png", r.imgUrl);
        assertEquals("http://x/r", r.link);
        assertFalse(d.isShowing());
    }

    @Test
    public void switchListsUsersMarksCurrentAndLoadsOther() {
        Activity a = start(true);
        TextView name = a.findViewById(R.id.tv_exp_report_name);
        Dialog d = open(a, R.id.btn_exp_report_switch);
        RecyclerView rv = d.findViewById(R.id.rl_gc_user_list);
        assertEquals(2, rv.getChildCount());
        // Only the current user's row shows its state icon; Wang's row has it hidden or invisible.
        assertEquals(View.VISIBLE, row(rv, "Li").findViewById(R.id.iv_gc_item_user_list_state).getVisibility());
        assertNotEquals(View.VISIBLE, row(rv, "Wang").findViewById(R.id.iv_gc_item_user_list_state).getVisibility());
        // Clicking the user who is already current still dismisses the dialog and leaves the name
        // as "Li".
        row(rv, "Li").performClick();
        assertFalse(d.isShowing());
        assertEquals("Li", name.getText().toString());

        // A fresh dialog is opened for the second switch because the first one was dismissed.
        d = open(a, R.id.btn_exp_report_switch);
        row(d.findViewById(R.id.rl_gc_user_list), "Wang").performClick();
        assertFalse(d.isShowing());
        assertEquals("Wang", name.getText().toString());
    }

    @Test
    public void noListenerShowsEmptyGridAndStaysOpen() {
        Dialog d = open(start(false), R.id.btn_exp_report_share);
        RecyclerView rv = d.findViewById(R.id.rlv_shape_list);
        // With no listener the adapter has no items, and the dialog stays showing because nothing
        // was clicked.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, rv.getChildCount());
        assertTrue(d.isShowing());
    }
}
