/*
 * Overlay that shows a video-window menu and closes it when a touch reaches the container. addMenu
 * builds a VideoMenuMoreWindow sized by the window's active features, shifts it to fit on screen
 * and adds its view. removeMenu, such touches and the HideVideoMenu event take it away again. init
 * subscribes to router events and needs a GroupClassActivity context; detaching disposes those
 * subscriptions. Child count is the shared signal that a menu is open, and the model and window
 * fields are cleared whenever the children are.
 */
package com.baijiayun.groupclassui.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.video.VideoMenuMoreWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoMenuContainer extends FrameLayout {

    private IRouter iRouter;
    /**
     * Holds the subscriptions made in init; they are disposed and the list is emptied on detach.
     */
    private List<Disposable> disposables = new ArrayList<>();

    private VideoMenuMoreWindow menuMoreWindow;
    /**
     * Model of the open menu; adjustWindow shifts its currX/currY in place. Null while no menu is
     * shown.
     */
    private VideoMenuControlModel videoMenuControlModel;


    public VideoMenuContainer(@NonNull Context context) {
        this(context, null);
    }

    public VideoMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 调整菜单位置，使其完整显示在屏幕内
     *
     * @return 是否调整了位置
     */
    private boolean adjustWindow(VideoMenuControlModel videoMenuControlModel, View view, int menuWidth) {
        // The menu box is the measured size of the not-yet-attached view, hanging down from currY
        // and centred on currX shifted left by half the menu width in dp. Each edge that crosses
        // the screen moves the point back inside with an 8 dp margin. Every edge is tested against
        // the original box, so a menu larger than the screen is shifted both ways.
        boolean needAdjust = false;
        int[] menuSize = Utils.unDisplayViewSize(view);
        int top = videoMenuControlModel.currY;
        int bottom = videoMenuControlModel.currY + menuSize[1];
        int left = videoMenuControlModel.currX - menuSize[0] / 2 - DisplayUtils.dip2px(view.getContext(), (float) (0.5 * menuWidth));
        // Example at a density where dip2px leaves values unchanged: screen width 1000,
        // menuSize[0] 100, menuWidth 80, currX 1000. Then right = 1000 + 50 - 40 = 1010 and
        // rightdiff = 10, so currX becomes 1000 - (10 + 8) = 982.
        int right = videoMenuControlModel.currX + menuSize[0] / 2 - DisplayUtils.dip2px(view.getContext(), (float) (0.5 * menuWidth));
        int bottomdiff = bottom - Utils.getScreenHeight(view.getContext());
        int rightdiff = right - Utils.getScreenWidth(view.getContext());
        int padding = DisplayUtils.dip2px(view.getContext(), 8);
        if (bottomdiff >= 0) {
            needAdjust = true;
            videoMenuControlModel.currY -= bottomdiff + padding;
        }
        if (rightdiff >= 0) {
            needAdjust = true;
            videoMenuControlModel.currX -= rightdiff + padding;
        }
        if (top <= 0) {
            needAdjust = true;
            videoMenuControlModel.currY += -top + padding;
        }
        if (left <= 0) {
            //不可见方向
            needAdjust = true;
            videoMenuControlModel.currX += -left + padding;
        }
        return needAdjust;
    }


    /**
     * 需要addview
     */
    public void addMenu(VideoMenuControlModel videoMenuControlModel) {
        this.videoMenuControlModel = videoMenuControlModel;
        VideoWindow videoWindow = videoMenuControlModel.getVideoWindow();
        //动态宽度
        int menuWidth;
        // Width is in dp: 105 when any of PPT authority, assist camera, screen share or draw
        // authority is on, otherwise 80.
        if (videoWindow.isPPTAuthOn() || videoWindow.isAssistCameraOn() || videoWindow.isScreenShareOn() || videoWindow.isDrawAuthOn()) {
            menuWidth = 105;
        } else {
            menuWidth = 80;
        }
        menuMoreWindow = new VideoMenuMoreWindow(getContext(), menuWidth, videoMenuControlModel);
        View menuView = menuMoreWindow.getView();
        // Params are set only when the point moved; otherwise the view keeps whatever params
        // VideoMenuMoreWindow gave it. The left margin puts the menu's right edge at currX. The
        // video window's currentX/currentY receive the adjusted point relative to the window's
        // position.
        if (adjustWindow(this.videoMenuControlModel, menuView, menuWidth)) {
            LayoutParams layoutParams = new LayoutParams(DisplayUtils.dip2px(menuView.getContext(), menuWidth), LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = this.videoMenuControlModel.getCurrX() - DisplayUtils.dip2px(menuView.getContext(), menuWidth);
            layoutParams.topMargin = this.videoMenuControlModel.getCurrY();
            menuView.setLayoutParams(layoutParams);
            videoWindow.currentX = this.videoMenuControlModel.getCurrX() - videoWindow.getWindowPosition()[0];
            videoWindow.currentY = this.videoMenuControlModel.getCurrY() - videoWindow.getWindowPosition()[1];
        }
        addView(menuView);
    }

    public void init() {
        // With any other context iRouter stays null and the subscribe call below throws.
        if (getContext() instanceof GroupClassActivity) {
            iRouter = ((GroupClassActivity) getContext()).getRouter();
        }

        Disposable hideMenuDisposable = iRouter.getSubjectByKey(EventKey.HideVideoMenu).ofType(IUserModel.class).subscribe(userModel -> {
            // No child means no menu is open. Hiding the menu owner's video removes the menu;
            // hiding another user's only repositions it.
            if (getChildCount() <= 0) return;
            String userId = userModel.getUserId();
            String menuUserId = this.videoMenuControlModel.getVideoWindow().getUserId();
            if (userId.equals(menuUserId)) {
                removeMenu();
            } else {
                menuMoreWindow.repositionMenu();
            }
        });
        Disposable repositionMenuDisposable = iRouter.getSubjectByKey(EventKey.RepositionVideoMenu).subscribe(o -> {
            if (getChildCount() == 0) return;
            menuMoreWindow.repositionMenu();
        });


        disposables.add(hideMenuDisposable);
        disposables.add(repositionMenuDisposable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the router and disposing every subscription stops events from reaching a
        // detached view.
        super.onDetachedFromWindow();
        iRouter = null;
        //检查有无未dispose的disposable 有则dispose
        for (Disposable d : disposables) {
            LPRxUtils.dispose(d);
        }
        disposables.clear();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that arrives while a menu is shown closes it and marks the video window's menu
        // state off. The event is reported consumed if default handling consumed it or a menu was
        // just closed, so the closing touch does not reach views below. With no menu and no
        // default handling, it returns false and the touch passes through.
        boolean retnValue;
        boolean childAttached = false;
        if (getChildCount() > 0) {
            videoMenuControlModel.getVideoWindow().setMenuState(false);
            removeAllViews();
            videoMenuControlModel = null;
            menuMoreWindow = null;
            childAttached = true;
        }
        retnValue = super.onTouchEvent(event);
        if (!retnValue && !childAttached) return false;
        return true;
    }

    public void removeMenu() {
        // Clears the same state as a closing touch but leaves the video window's menu state
        // untouched; it does nothing when no menu is open.
        if (getChildCount() > 0) {
            removeAllViews();
            videoMenuControlModel = null;
            menuMoreWindow = null;
        }
    }

}
