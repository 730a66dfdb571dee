package com.cyveto.baonovel.base;

/**
 * Envelope of every server answer: {"code":0,"msg":"..",...}. Java, because callers use both
 * {@code code}/{@code responseName} and {@code getCode()}/{@code setResponseName()}.
 */
public class BaseResponse {
    private int code;
    private String msg;
    /** Set by the models to tell the view which request answered; not part of the JSON. */
    private transient String responseName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResponseName() {
        return responseName;
    }

    public void setResponseName(String responseName) {
        this.responseName = responseName;
    }
}
