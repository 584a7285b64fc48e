package com.baijiayun.groupclassui.window.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.models.imodels.IUserModel;

/**
 * One user's seat. Stand-in for the video: the camera device and player are not held by this
 * project, so a plain dark panel with the user's name takes the video's place. A tap opens the
 * seat's menu in the activity's VideoMenuContainer.
 */
public class VideoWindow extends BaseWindow {
    /** Menu position relative to this window's screen position. */
    public int currentX, currentY;
    /**
     * The user is fixed for the seat's lifetime.
     */
    private final IUserModel user;
    private boolean menuOn, drawAuthOn;
    private float lastRawX, lastRawY;

    @SuppressLint("ClickableViewAccessibility")
    public VideoWindow(Context context, IUserModel user) {
        super(context);
        this.user = user;
        // Only here, once user is set, can the panel get its text; onCreateView ran before that.
        refresh();
        View view = getView();
        view.setOnTouchListener((v, event) -> {
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            // Returning false lets the click still fire, using the coordinates saved here.
            return false;
        });
        view.setOnClickListener(v -> {
            if (!(v.getContext() instanceof GroupClassActivity)) return;
            int[] position = getWindowPosition();
            // The offset is kept so the menu can follow the seat when it moves.
            currentX = (int) lastRawX - position[0];
            currentY = (int) lastRawY - position[1];
            setMenuState(true);
            ((GroupClassActivity) v.getContext()).getVideoMenuContainer()
                    .addMenu(new VideoMenuControlModel(this, (int) lastRawX, (int) lastRawY));
        });
    }

    @Override
    protected View onCreateView(Context context) {
        TextView panel = new TextView(context);
        panel.setGravity(Gravity.CENTER);
        panel.setTextColor(Color.WHITE);
        return panel;
    }

    public IUserModel getUser() {
        return user;
    }

    public String getUserId() {
        return user.getUserId();
    }

    public int[] getWindowPosition() {
        int[] position = new int[2];
        // Screen coordinates, the same space as the raw touch points.
        getView().getLocationOnScreen(position);
        return position;
    }

    public void setMenuState(boolean on) {
        menuOn = on;
        refresh();
    }

    /** Set when the teacher grants (true) or withdraws (false) this user's drawing. */
    public void setDrawAuth(boolean on) {
        drawAuthOn = on;
        refresh();
    }

    public boolean isDrawAuthOn() {
        return drawAuthOn;
    }

    /**
     * Always false in this class.
     */
    public boolean isPPTAuthOn() {
        return false;
    }

    public boolean isAssistCameraOn() {
        return false;
    }

    public boolean isScreenShareOn() {
        return false;
    }

    private void refresh() {
        TextView panel = (TextView) getView();
        // A granted user gets a second line under the name.
        panel.setText(drawAuthOn ? user.getName() + "\n画笔" : user.getName());
        panel.setBackgroundColor(ContextCompat.getColor(panel.getContext(),
                menuOn ? R.color.interactive_class_group_item_press : R.color.interactive_class_seat));
    }
}
