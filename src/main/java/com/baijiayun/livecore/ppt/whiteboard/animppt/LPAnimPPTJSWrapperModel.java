package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.google.gson.JsonObject;

/** A message between the page and the app: its name ("rs_receive", ...) and its JSON data. */
public class LPAnimPPTJSWrapperModel {
    public String name;
    /**
     * data stays a raw Gson tree; each name decides its shape.
     */
    public JsonObject data;
}
