/*
 * Login request message: messageType defaults to "login_req", and user is the user logging in.
 */
package com.baijiayun.livecore.models;

public class LPRoomLoginModel {
    public String messageType = "login_req";
    public LPUserModel user;
}
