/*
 * Plain holder of an uploaded document's url, int width and height, fid, name and ext.
 */
package com.baijiayun.livecore.models;

public class LPUploadDocModel {
    public String url;
    public int width, height;
    public String fid, name, ext;
}
