/*
 * Plain stand-in for the WeChat Pay server (a billing service, not rebuilt here), on this machine
 * and in memory: pay/unifiedorder checks the order's signature and keeps it unpaid; pay/orderquery
 * tells its state. Nothing here pays an order: only a test's own call to payNextOrder does.
 */
package standin;

import com.caltador.document.signature.account.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks each XML request's sign against the MD5 of its sorted non-empty fields plus key=apiKey,
 * and records each unified order as unpaid unless payNextOrder came first.
 */
public class WechatPayServer {

    private final String apiKey;
    private final HttpServer server;
    /** Orders by out_trade_no; true once paid. */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private volatile boolean payNext;

    public WechatPayServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/unifiedorder", exchange -> answer(exchange, true));
        server.createContext("/pay/orderquery", exchange -> answer(exchange, false));
        server.start();
    }

    /** Base address, for AppConfig.WECHAT_PAY_URL. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Test hook: the next order placed counts as paid. */
    public void payNextOrder() {
        payNext = true;
    }

    public boolean isPaid(String outTradeNo) {
        return outTradeNo != null && orders.getOrDefault(outTradeNo, false);
    }

    public Set<String> orders() {
        return orders.keySet();
    }

    private void answer(HttpExchange exchange, boolean unifiedOrder) throws IOException {
        Map<String, String> request = new TreeMap<>();
        // Only CDATA-wrapped fields are read, so <total_fee>1</total_fee> is skipped, whereas
        // WeChat Pay parses the body as XML and takes both forms.
        Matcher field = Pattern.compile("<(\\w+)><!\\[CDATA\\[(.*?)]]></\\1>")
                .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (field.find()) {
            request.put(field.group(1), field.group(2));
        }
        Map<String, String> reply = new TreeMap<>();
        String orderNo = request.get("out_trade_no");
        if (!sign(request).equals(request.get("sign"))) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "签名错误");
        } else if (unifiedOrder && (orderNo == null || request.get("total_fee") == null)) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "缺少参数");
        } else if (unifiedOrder) {
            orders.put(orderNo, payNext);
            payNext = false;
            reply.put("return_code", "SUCCESS");
            reply.put("result_code", "SUCCESS");
            reply.put("prepay_id", "wx" + Math.abs(orderNo.hashCode()));
        } else {
            reply.put("return_code", "SUCCESS");
            reply.put("result_code", orders.containsKey(orderNo) ? "SUCCESS" : "FAIL");
            reply.put("trade_state", isPaid(orderNo) ? "SUCCESS" : "NOTPAY");
            reply.put("trade_state_desc", isPaid(orderNo) ? "支付成功" : "订单未支付");
        }
        // The reply carries no sign or nonce_str, whereas WeChat Pay signs its replies the same
        // way it checks requests.
        StringBuilder xml = new StringBuilder("<xml>");
        reply.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        byte[] body = xml.append("</xml>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        params.forEach((k, v) -> {
            if (!k.equals("sign") && !v.isEmpty()) {
                text.append(k).append('=').append(v).append('&');
            }
        });
        return Md5Util.md5(text.append("key=").append(apiKey).toString()).toUpperCase();
    }
}
