/*
 * Plain data holder for an ad configuration result: a code and message, two int settings and a
 * string map. Its setters store values without checks, and the int fields read 0 until set.
 */
package com.caltador.document.signature.loginAndVip.model;

import java.util.Map;

/**
 * 广告配置
 */
public class AdConfigModel {

    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;

    private int closeAd;
    private int code;
    private String msg;
    /**
     * getObj returns this same map, not a copy, so a caller's changes show up in the model; it is
     * null until set.
     */
    private Map<String, String> obj;
    private int vacation;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
