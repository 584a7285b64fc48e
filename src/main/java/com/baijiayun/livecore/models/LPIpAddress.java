/*
 * Plain holder of a host string and an int port.
 */
package com.baijiayun.livecore.models;

public class LPIpAddress {
    public String host;
    public int port;
}
