/*
 * Hosts the seat area of the class screen: after initVideo it holds a full-size SeatLayer that has
 * been given a VideoDragLayer. switchLayoutMode passes the on/off state to the seat layer, then
 * rewires this view's ConstraintLayout anchors and background by the room's small-class template.
 * So initVideo has to run first, and the parent has to be a ConstraintLayout. onDestroy tears both
 * layers down and clears the references.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.layer.SeatLayer;
import com.baijiayun.groupclassui.layer.VideoDragLayer;
import com.baijiayun.livecore.context.LPConstants;

public class SeatContainer extends FrameLayout {

    private final String TAG = SeatContainer.class.getCanonicalName();

    /**
     * Null before initVideo and again after onDestroy; switchLayoutMode relies on it being set.
     */
    private SeatLayer seatLayer;
    private VideoDragLayer videoDragLayer;


    public SeatContainer(@NonNull Context context) {
        super(context);
    }

    public SeatContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeatContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeatContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SeatLayer getSeatLayer() {
        return seatLayer;
    }

    public VideoDragLayer getVideoDragLayer() {
        return videoDragLayer;
    }

    private void init() {

    }

    /**
     * Only the seat layer is added as a child; the drag layer is reached through it or through
     * getVideoDragLayer. A second call adds another seat layer and loses the reference to the
     * first.
     */
    public void initVideo() {
        seatLayer = new SeatLayer(getContext());
        videoDragLayer = new VideoDragLayer(getContext());
        seatLayer.setVideoDragLayer(videoDragLayer);
        addView(seatLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Children are removed before the layers are destroyed. Because of the null check, a call
     * before initVideo or a repeated call only clears views. videoDragLayer is non-null whenever
     * seatLayer is, since initVideo sets both together.
     */
    public void onDestroy() {
        removeAllViews();
        if (seatLayer == null) return;
        seatLayer.onDestroy();
        seatLayer.removeAllViews();
        seatLayer = null;
        videoDragLayer.onDestroy();
        videoDragLayer = null;
    }

    /**
     * With on, DEFAULT anchors the bottom above the sync container, and ONEONONE fills from below
     * the status bar to the parent's bottom and end. Other templates move the top below the sync
     * container unless the user-position setting hides the seats. With off, DEFAULT re-anchors the
     * bottom to the parent, other templates re-anchor the top to the parent, and the black
     * background returns.
     */
    public void switchLayoutMode(boolean on) {
        seatLayer.switchLayoutMode(on);
        // The same params object is edited and passed back to setLayoutParams at the end, so the
        // parent lays this view out again.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        if (on) {
            if (getContext() instanceof GroupClassActivity) {
                IRouter router = ((GroupClassActivity) getContext()).getRouter();
                if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.DEFAULT) {
                    lp.bottomToTop = R.id.activity_group_class_sync_container;
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                } else if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
                    lp.topToBottom = R.id.activity_group_class_status_bar_container;
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    setBackgroundColor(Color.TRANSPARENT);
                } else {
                    boolean show = true;
                    String[] montiorUsers = null;
                    try {

                        // A failure while fetching or splitting leaves montiorUsers null, and any
                        // length other than 3 keeps show true, so the seats are shown by default.
                        montiorUsers = router.getLiveRoom().getSmallClassUserPosition().split(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (montiorUsers != null && montiorUsers.length == 3) {
                        int userType = router.getLiveRoom().getCurrentUser().getType().getType();
                        // Types 3 and above share the last slot. Example: setting "0,1,0" with
                        // user type 1 reads "1", so show is false and the top anchor is left as it
                        // was.
                        show = montiorUsers[userType >= 3 ? 2 : userType].equals("0");
                    }
                    if (show) {
                        lp.topToBottom = R.id.activity_group_class_sync_container;
                        lp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    }
                }
                setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (getContext() instanceof GroupClassActivity) {
                if (((GroupClassActivity) getContext()).getRouter().getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.DEFAULT) {
                    lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                }

                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.interactive_class_black));
            }
        }
        // Reapplied even when the context is not a GroupClassActivity; in that case only the seat
        // layer's mode changed.
        setLayoutParams(lp);
    }
}
