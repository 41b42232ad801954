/*
 * Runs a WeChat Pay v2 app payment in three steps. First a signed unifiedorder request goes to the
 * pay server and returns a prepay id. Next a separately signed PayReq is sent to the WeChat app,
 * and a one-shot listener is left in waitingOrder. Finally onPayResp takes that listener, and on
 * success orderquery asks the pay server for the real trade state. Every request map is signed by
 * sign and sent as XML by post, and each answer comes back as a flat name-to-text map. The
 * listener codes are 0 paid, -1 order rejected, -2 not completed, and -3 exception, plus WeChat's
 * own errCode when the app reports a failure.
 */
package com.caltador.document.signature.loginAndVip.wechatpay;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.caltador.document.signature.account.Md5Util;
import com.caltador.document.signature.config.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WeChat Pay (API v2) for the app: the signed unified order to the pay server, the pay request to
 * WeChat, then, once WeChat answers through WXPayEntryActivity, the order's state from the pay server.
 */
public class WechatPayTools {

    /** Takes WeChat's answer (errCode, errStr) to the order sent to it. */
    private static OnWechatPayListener waitingOrder;

    public interface OnWechatPayListener {
        /**
         * code 0: paid; otherwise message says why not.
         */
        void onResult(int code, String message);
    }

    /**
     * Runs off the main thread; the listener is called on that thread, or on WeChat's answer.
     */
    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey,
                                           WechatModel model, OnWechatPayListener listener) {
        // The pay server is called with blocking OkHttp execute, which Android forbids on the main
        // thread, so the whole flow runs on a new thread.
        new Thread(() -> {
            try {
                // A TreeMap keeps the names sorted, which is also the order sign needs and the
                // order the XML fields are written.
                Map<String, String> order = new TreeMap<>();
                order.put("appid", appId);
                order.put("mch_id", mchId);
                order.put("nonce_str", nonce());
                order.put("body", model.getBody());
                order.put("attach", model.getPackageName());
                order.put("out_trade_no", model.getOutTradeNo());
                order.put("total_fee", model.getTotalFee());
                // spbill_create_ip is a fixed loopback address, not the device's real address.
                order.put("spbill_create_ip", "127.0.0.1");
                order.put("notify_url", model.getNotifyUrl());
                order.put("trade_type", "APP");
                // post adds "sign" to the order map before sending.
                Map<String, String> prepay = post("pay/unifiedorder", order, apiKey);
                String prepayId = prepay.get("prepay_id");
                // return_code covers the call and result_code covers the order; both must be
                // SUCCESS and prepay_id present, or the flow stops with -1.
                if (!"SUCCESS".equals(prepay.get("return_code")) || !"SUCCESS".equals(prepay.get("result_code")) || prepayId == null) {
                    // err_code_des, the business error, is preferred; otherwise the transport
                    // message return_msg is used.
                    String reason = prepay.containsKey("err_code_des") ? prepay.get("err_code_des") : prepay.get("return_msg");
                    listener.onResult(-1, "下单失败：" + reason);
                    return;
                }

                // The WeChat app checks this second signature, which uses its own field names
                // (partnerid, prepayid, package, noncestr, timestamp) over a fresh nonce.
                Map<String, String> pay = new TreeMap<>();
                pay.put("appid", appId);
                pay.put("partnerid", mchId);
                pay.put("prepayid", prepayId);
                pay.put("package", "Sign=WXPay");
                pay.put("noncestr", nonce());
                // The timestamp is in seconds, so for example 1700000000123 ms becomes
                // "1700000000".
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = mchId;
                req.prepayId = prepayId;
                // These fields are read back from the signed map, so the PayReq carries exactly
                // the values the signature covers.
                req.packageValue = pay.get("package");
                req.nonceStr = pay.get("noncestr");
                req.timeStamp = pay.get("timestamp");
                req.sign = sign(pay, apiKey);
                IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                api.registerApp(appId);
                // The listener is stored before sendReq, so an answer that arrives quickly still
                // finds it. Only one order can wait at a time; a later call replaces an earlier
                // listener that has not been answered.
                setWaitingOrder((errCode, errStr) -> {
                    if (errCode == BaseResp.ErrCode.ERR_OK) {
                        // A WeChat success is not taken as proof of payment. The order is queried
                        // on its own thread because that query is blocking network I/O.
                        new Thread(() -> queryOrder(appId, mchId, apiKey, model.getOutTradeNo(), listener)).start();
                    } else {
                        // ERR_USER_CANCEL is -2 in the WeChat SDK; any other nonzero code gets
                        // WeChat's errStr appended.
                        listener.onResult(errCode, errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败：" + errStr);
                    }
                });
                // sendReq's boolean is only logged; nothing waits on it.
                Log.i("WechatPay", "pay request sent to WeChat: " + api.sendReq(req));
            } catch (Exception e) {
                listener.onResult(-3, "支付失败：" + e.getMessage());
            }
        }).start();
    }

    /**
     * WeChat's answer to the pay request, handed on by WXPayEntryActivity: on 0 the pay server's
     * order state decides; -2 is cancelled, anything else failed.
     */
    public static void onPayResp(int errCode, String errStr) {
        // Taking the listener and clearing it happen in one synchronized step, so a repeated
        // answer reaches the listener only once and an answer with nothing waiting is dropped.
        OnWechatPayListener order = setWaitingOrder(null);
        if (order != null) {
            order.onResult(errCode, errStr);
        }
    }

    /**
     * Synchronized because it is written from the pay thread and read from whichever thread
     * delivers WeChat's answer.
     */
    private static synchronized OnWechatPayListener setWaitingOrder(OnWechatPayListener order) {
        OnWechatPayListener before = waitingOrder;
        waitingOrder = order;
        return before;
    }

    private static void queryOrder(String appId, String mchId, String apiKey, String outTradeNo, OnWechatPayListener listener) {
        try {
            Map<String, String> query = new TreeMap<>();
            query.put("appid", appId);
            query.put("mch_id", mchId);
            query.put("out_trade_no", outTradeNo);
            query.put("nonce_str", nonce());
            Map<String, String> state = post("pay/orderquery", query, apiKey);
            // Only trade_state SUCCESS counts as paid; any other state, or a missing one, gives
            // -2.
            if ("SUCCESS".equals(state.get("trade_state"))) {
                listener.onResult(0, "支付成功");
            } else {
                String reason = state.containsKey("trade_state_desc") ? state.get("trade_state_desc") : state.get("return_msg");
                listener.onResult(-2, "支付未完成：" + reason);
            }
        } catch (Exception e) {
            listener.onResult(-3, "支付失败：" + e.getMessage());
        }
    }

    private static String nonce() {
        // A random UUID without dashes, 32 hex characters, is within the 32-character limit WeChat
        // Pay sets for nonces.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * MD5 of the non-empty parameters in name order, joined as a=1&b=2&key=apiKey, upper case.
     */
    static String sign(Map<String, String> params, String apiKey) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts any map passed in. Empty values and an existing "sign" are
        // skipped, so signing a map twice gives the same result. Example: {mch_id=10, appid=wx1,
        // body=} becomes "appid=wx1&mch_id=10&key=K".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (param.getValue() != null && !param.getValue().isEmpty() && !param.getKey().equals("sign")) {
                text.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
        }
        // The pay server expects the hex digest in upper case.
        return Md5Util.md5(text.append("key=").append(apiKey).toString()).toUpperCase();
    }

    /**
     * Posts the signed parameters as XML to the pay server and reads its XML answer.
     */
    private static Map<String, String> post(String path, Map<String, String> params, String apiKey) throws Exception {
        // This changes the caller's map. With a TreeMap, "sign" falls into its sorted place among
        // the fields.
        params.put("sign", sign(params, apiKey));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Each value is wrapped in CDATA so characters like & and < in body need no escaping.
            xml.append('<').append(param.getKey()).append("><![CDATA[").append(param.getValue())
                    .append("]]></").append(param.getKey()).append('>');
        }
        Request request = new Request.Builder().url(AppConfig.WECHAT_PAY_URL + path)
                .post(RequestBody.create(xml.append("</xml>").toString(), MediaType.get("text/xml; charset=utf-8")))
                .build();
        // try-with-resources closes the response; a new OkHttpClient is made for each call.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Map<String, String> answer = new HashMap<>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response.body().string()));
            String name = null;
            // The parser remembers the last start tag and stores the first text after it. next()
            // reports CDATA as TEXT, so <return_code><![CDATA[SUCCESS]]></return_code> gives
            // return_code=SUCCESS. An element with no text gets no entry.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null) {
                    answer.put(name, parser.getText());
                    // The name is cleared so later text after the same tag, such as whitespace, is
                    // not stored under it.
                    name = null;
                }
            }
            return answer;
        }
    }
}
