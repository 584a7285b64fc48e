/*
 * Keeps one VideoWindow per user id in step with the room's online-user list and lays the
 * non-floating ones out as fixed 120x90 dp children. Each update reuses seats by user id, creates
 * new ones with a long-press that starts a drag in the paired VideoDragLayer, and destroys seats
 * whose users left, publishing HideVideoMenu for each. Every layout pass posts a
 * RepositionVideoMenu event, and during a drag this layer forwards touch events to the drag layer.
 * It only wires up when its context is a GroupClassActivity.
 */
package com.baijiayun.groupclassui.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The row (or column) of seats: one fixed-size VideoWindow per online user, the current user
 * first. A seat floating in the VideoDragLayer keeps its place in the order and is skipped here.
 */
public class SeatLayer extends LinearLayout {
    private IRouter iRouter;
    private VideoDragLayer videoDragLayer;
    /**
     * Insertion order is seat order; each update replaces the whole map.
     */
    private Map<String, VideoWindow> seats = new LinkedHashMap<>();
    private Disposable disposable;
    /**
     * Posted from onLayout; removing before posting folds several layouts in one frame into a
     * single event.
     */
    private final Runnable reposition = () -> {
        if (iRouter != null) iRouter.getSubjectByKey(EventKey.RepositionVideoMenu).onNext(true);
    };

    public SeatLayer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setMinimumWidth(DisplayUtils.dip2px(context, 120));
        setMinimumHeight(DisplayUtils.dip2px(context, 90));
        if (!(context instanceof GroupClassActivity)) return;
        iRouter = ((GroupClassActivity) context).getRouter();
        updateSeats(iRouter.getLiveRoom().getOnlineUserVM().getUserList());
        disposable = iRouter.getLiveRoom().getOnlineUserVM().getObservableOfUserList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateSeats);
    }

    public void setVideoDragLayer(VideoDragLayer videoDragLayer) {
        this.videoDragLayer = videoDragLayer;
        // Links both ways; the drag layer reads seatLayer through package access.
        videoDragLayer.seatLayer = this;
    }

    /** Seats in a column when on, in a row when off. */
    public void switchLayoutMode(boolean on) {
        setOrientation(on ? VERTICAL : HORIZONTAL);
    }

    public void onDestroy() {
        LPRxUtils.dispose(disposable);
        removeCallbacks(reposition);
        for (VideoWindow seat : seats.values()) seat.onDestroy();
        seats.clear();
        // With iRouter null, a user-list emission still in flight returns at the first check of
        // updateSeats.
        iRouter = null;
    }

    private void updateSeats(List<IUserModel> users) {
        if (iRouter == null) return;
        List<IUserModel> ordered = new ArrayList<>();
        // Current user first; if the online list also holds them, the containsKey check skips the
        // repeat, so with current A and list [B, A, C] the order is A, B, C.
        ordered.add(iRouter.getLiveRoom().getCurrentUser());
        if (users != null) ordered.addAll(users);
        Map<String, VideoWindow> next = new LinkedHashMap<>();
        for (IUserModel user : ordered) {
            if (next.containsKey(user.getUserId())) continue;
            // Reused seats are taken out of the old map, leaving only departed users' seats for
            // the loop below.
            VideoWindow seat = seats.remove(user.getUserId());
            if (seat == null) {
                seat = new VideoWindow(getContext(), user);
                // A final copy for the lambda, since seat is reassigned in the loop.
                VideoWindow dragged = seat;
                seat.getView().setOnLongClickListener(v -> {
                    if (videoDragLayer == null) return false;
                    videoDragLayer.startDrag(dragged);
                    return true;
                });
            }
            next.put(user.getUserId(), seat);
        }
        for (VideoWindow gone : seats.values()) {
            gone.onDestroy();
            iRouter.getSubjectByKey(EventKey.HideVideoMenu).onNext(gone.getUser());
        }
        seats = next;
        layoutSeats();
    }

    /** Re-adds, in order, every seat that is not floating in the drag layer. */
    void layoutSeats() {
        removeAllViews();
        int margin = DisplayUtils.dip2px(getContext(), 2);
        for (VideoWindow seat : seats.values()) {
            View view = seat.getView();
            // After removeAllViews, a view that still has a parent is floating in the drag layer;
            // it keeps its place in the map but is not added here.
            if (view.getParent() != null) continue;
            LayoutParams lp = new LayoutParams(DisplayUtils.dip2px(getContext(), 120), DisplayUtils.dip2px(getContext(), 90));
            lp.setMargins(margin, margin, margin, margin);
            addView(view, lp);
        }
    }

    /**
     * Screen-coordinate hit test: a layer at (100, 50) sized 300x90 contains rawX 399 but not 400.
     */
    boolean isOver(float rawX, float rawY) {
        int[] p = new int[2];
        getLocationOnScreen(p);
        return rawX >= p[0] && rawX < p[0] + getWidth() && rawY >= p[1] && rawY < p[1] + getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        removeCallbacks(reposition);
        post(reposition);
    }

    // A seat taken out of this layer mid-press leaves the rest of the gesture here.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a seat has left this layer mid-press, the rest of that gesture still arrives here
        // and is passed to the drag layer.
        if (videoDragLayer != null && videoDragLayer.isDragging()) {
            videoDragLayer.handleDrag(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
