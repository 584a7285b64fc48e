package com.baijiayun.groupclassui.util;

/** One share target offered by the embedding app. */
public interface ShareGroupClassModel {
    /**
     * The meaning of the type value is set by the embedding app.
     */
    int getShareType();

    int getShareIconRes();

    String getShareIconText();
}
