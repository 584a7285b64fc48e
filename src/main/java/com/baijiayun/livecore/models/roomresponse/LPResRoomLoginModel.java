package com.baijiayun.livecore.models.roomresponse;

/**
 * Login reply: board template, seat flags and the upload URL.
 */
public class LPResRoomLoginModel {
    public String messageType;
    /** A SmallClassTemplateType name. */
    public String template;
    /** Three comma-separated flags (student, teacher, assistant), "0" = seats shown. */
    public String userPosition;
    public String uploadUrl;
}
