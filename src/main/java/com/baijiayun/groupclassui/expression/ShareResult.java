package com.baijiayun.groupclassui.expression;

/** What the user chose to share: target type and the report's title, text, image and link. */
public class ShareResult {
    /**
     * Fields start unset (type 0, strings null) until filled; readers see whatever was assigned.
     */
    public int type;
    public String title, content, imgUrl, link;
}
