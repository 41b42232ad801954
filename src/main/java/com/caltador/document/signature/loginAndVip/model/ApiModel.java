package com.caltador.document.signature.loginAndVip.model;

/**
 * Server answer for account calls: code 200 is success, obj the user.
 */
public class ApiModel {
    private int code;
    private String msg;
    /**
     * Absent from the JSON leaves obj null, so check code before using it.
     */
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
