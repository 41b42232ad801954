package com.caltador.document.signature.loginAndVip.wechatpay;

/**
 * One WeChat Pay order: order number, amount in fen, description, the app's package name (sent
 * back as attach) and the payment notify address.
 */
public class WechatModel {
    private final String outTradeNo;
    /**
     * A string of whole fen, e.g. "6800" for 68.00 yuan.
     */
    private final String totalFee;
    private final String body;
    /**
     * Sent as attach, which the pay server returns unchanged with the order.
     */
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getBody() {
        return body;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
