package com.baijiayun.groupclassui.model;

import com.baijiayun.groupclassui.window.video.VideoWindow;

/**
 * Where a seat's menu opens (screen pixels); VideoMenuContainer may move the point to keep the
 * menu on screen.
 */
public class VideoMenuControlModel {
    /**
     * Public and mutable so the container can move the point.
     */
    public int currX, currY;
    private final VideoWindow videoWindow;

    /**
     * The coordinates are screen pixels, not view-local.
     */
    public VideoMenuControlModel(VideoWindow videoWindow, int currX, int currY) {
        this.videoWindow = videoWindow;
        this.currX = currX;
        this.currY = currY;
    }

    public int getCurrX() {
        return currX;
    }

    public int getCurrY() {
        return currY;
    }

    public VideoWindow getVideoWindow() {
        return videoWindow;
    }
}
