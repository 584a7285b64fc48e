package com.baijiahulian.common.networkv2;

/** Stand-in for the network library's exception: an HTTP failure with its status code (-1 when no answer came) and message. */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
