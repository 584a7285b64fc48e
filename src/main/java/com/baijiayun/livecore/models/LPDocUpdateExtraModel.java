/*
 * Holds the page, the step and a scrollTop string that travel with a document update.
 */
package com.baijiayun.livecore.models;

public class LPDocUpdateExtraModel {
    public int page, step;
    public String scrollTop;
}
