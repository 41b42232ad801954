package com.caltador.document.signature.loginAndVip.model;

import java.util.List;

/**
 * Server answer listing the VIP plans: code 200 is success.
 */
public class VipConfigModel {
    private int code;
    private String msg;
    /**
     * Null when the answer carries no obj, so check code first.
     */
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
