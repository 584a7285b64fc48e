package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.DisplayUtils;

/**
 * A seat's menu, widthDp wide, at the model's point. A teacher on a student's seat gets one item
 * that grants or withdraws the student's drawing; anyone else sees the user's name only.
 */
public class VideoMenuMoreWindow extends BaseWindow {
    private final int widthDp;
    private final VideoMenuControlModel model;

    public VideoMenuMoreWindow(Context context, int widthDp, VideoMenuControlModel model) {
        // Runs onCreateView while widthDp and model are still unset, so the layout cannot use
        // them.
        super(context);
        this.widthDp = widthDp;
        this.model = model;
        VideoWindow videoWindow = model.getVideoWindow();
        IUserModel user = videoWindow.getUser();
        TextView item = new TextView(context);
        int padding = DisplayUtils.dip2px(context, 8);
        item.setPadding(padding, padding, padding, padding);
        item.setTextColor(Color.WHITE);
        // iRouter is null outside GroupClassActivity, so such a context always gets the name only.
        // This also makes the cast in the click listener hold.
        if (iRouter != null && iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                && user.getType() == LPConstants.LPUserType.Student) {
            boolean on = videoWindow.isDrawAuthOn();
            item.setText(on ? "取消画笔" : "授权画笔");
            item.setOnClickListener(v -> {
                // The local seat state flips right away, without waiting for the room.
                iRouter.getLiveRoom().getSpeakQueueVM().requestStudentDrawingAuth(user.getNumber(), !on);
                videoWindow.setDrawAuth(!on);
                videoWindow.setMenuState(false);
                ((GroupClassActivity) context).getVideoMenuContainer().removeMenu();
            });
        } else {
            item.setText(user.getName());
        }
        ((LinearLayout) getView()).addView(item);
        // Measured as wide as the menu, so VideoMenuContainer's edge fitting uses the menu's width.
        getView().setMinimumWidth(DisplayUtils.dip2px(context, widthDp));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.dip2px(context, widthDp), FrameLayout.LayoutParams.WRAP_CONTENT);
        // The menu's right edge sits at the tap point. With a tap at x 500 and widthDp 120 at
        // density 2 (240 px), left is 260.
        lp.leftMargin = model.getCurrX() - DisplayUtils.dip2px(context, widthDp);
        lp.topMargin = model.getCurrY();
        // FrameLayout params, so the menu's parent has to be a FrameLayout.
        getView().setLayoutParams(lp);
    }

    @Override
    protected View onCreateView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.interactive_class_menu));
        return layout;
    }

    /** Back to the seat's current screen position plus the menu offset the seat keeps. */
    public void repositionMenu() {
        VideoWindow videoWindow = model.getVideoWindow();
        int[] position = videoWindow.getWindowPosition();
        // The same right-edge rule as the constructor, using the offset the seat stored on its
        // last tap.
        int left = position[0] + videoWindow.currentX - DisplayUtils.dip2px(getView().getContext(), widthDp);
        int top = position[1] + videoWindow.currentY;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getView().getLayoutParams();
        // Only a real move lays out again, so the seats' re-layout does not start a loop.
        if (lp.leftMargin == left && lp.topMargin == top) return;
        lp.leftMargin = left;
        lp.topMargin = top;
        getView().setLayoutParams(lp);
    }
}
