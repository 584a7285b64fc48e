package com.baijiayun.groupclassui;

import android.content.Context;

import com.baijiayun.groupclassui.expression.ShareResult;
import com.baijiayun.groupclassui.util.ShareGroupClassModel;

import java.util.ArrayList;

/** Entry for the embedding app: it hands in the share listener used by the report screen. */
public class InteractiveClassUI {
    /**
     * Static, so it outlives every activity; it stays null until the embedding app calls
     * setOnShareListener, and callers receive whatever was set.
     */
    private static OnShareListener onShareListener;

    public static void setOnShareListener(OnShareListener listener) {
        onShareListener = listener;
    }

    public static OnShareListener getOnShareListener() {
        return onShareListener;
    }

    public interface OnShareListener {
        void onShareClicked(Context context, ShareResult result);

        ArrayList<? extends ShareGroupClassModel> getShareList();
    }
}
