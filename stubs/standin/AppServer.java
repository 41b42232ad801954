/*
 * Plain stand-in for the app's server (a sign-in service, not rebuilt here), on this machine and
 * in memory: the config, account and VIP endpoints the app posts its forms to, answering in the
 * JSON shapes of AdConfigModel, ApiModel and VipConfigModel. updateVip turns a user VIP only for an
 * order the pay server says is paid.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers every form POST under /api/ on a loopback port the system picks, keeping users, config
 * and plans in memory. Each reply is HTTP 200 with a JSON object whose code stays 200 unless fail
 * replaces it and adds a msg. dologin, updatePsw, delAccount and updateVip first check the named
 * user's password through login, which also puts the user in obj. updateVip then also needs
 * payServer to report the orderNo as paid; vipType 1 gives vipDay 365, 2 gives 30, and any other
 * value an empty string.
 */
public class AppServer {

    private final HttpServer server;
    private final WechatPayServer payServer;
    /** Users by name, as the server keeps them (User's JSON fields). */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** The config map of api/queryConfigByKey, with its closeAd and vacation flags. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    public volatile int closeAd;
    public volatile int vacation = 1;
    /** The plans of api/queryVipPriceByKey. */
    public final List<Map<String, String>> plans = new ArrayList<>();

    public AppServer(WechatPayServer payServer) throws IOException {
        this.payServer = payServer;
        config.put("status", "1");
        config.put("meizu", "8");
        config.put("baidu", "8");
        config.put("qq", "800012345");
        plans.add(plan("永久会员", "68", "198"));
        plans.add(plan("年度会员", "38", "98"));
        plans.add(plan("月度会员", "18", "38"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::answer);
        server.start();
    }

    private static Map<String, String> plan(String name, String price, String originalPrice) {
        Map<String, String> plan = new LinkedHashMap<>();
        plan.put("productName", name);
        plan.put("productPrice", price);
        plan.put("productOriginalPrice", originalPrice);
        return plan;
    }

    /** Base address, for AppConfig.SERVER_URL. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String name = form.get("username");
        Map<String, Object> user = name == null ? null : users.get(name);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        switch (exchange.getRequestURI().getPath().substring("/api/".length())) {
            case "queryConfigByKey":
                reply.put("closeAd", closeAd);
                reply.put("vacation", vacation);
                reply.put("obj", config);
                break;
            case "queryVipPriceByKey":
                reply.put("obj", plans);
                break;
            case "doregister":
                if (user != null) {
                    fail(reply, 1, "用户已存在");
                } else if (name == null || name.isEmpty() || form.get("pwd") == null) {
                    fail(reply, 0, "账号或密码为空");
                } else {
                    user = new ConcurrentHashMap<>();
                    user.put("username", name);
                    user.put("nickName", name);
                    user.put("password", form.get("pwd"));
                    user.put("appid", form.get("appid"));
                    user.put("loginType", "1");
                    user.put("isVip", 0);
                    users.put(name, user);
                    reply.put("obj", user);
                }
                break;
            case "dologin":
                login(reply, user, form.get("pwd"));
                break;
            case "updatePsw":
                if (login(reply, user, form.get("oldPsw"))) {
                    user.put("password", form.get("newPsw"));
                }
                break;
            case "delAccount":
                if (login(reply, user, form.get("password"))) {
                    users.remove(name);
                    reply.remove("obj");
                }
                break;
            case "updateVip":
                if (!login(reply, user, form.get("psw"))) {
                    break;
                }
                if (!payServer.isPaid(form.get("orderNo"))) {
                    fail(reply, 0, "订单未支付");
                    break;
                }
                String vipType = form.get("vipType");
                user.put("isVip", 1);
                user.put("vipType", vipType);
                user.put("orderNo", form.get("orderNo"));
                user.put("vipDay", "1".equals(vipType) ? "365" : "2".equals(vipType) ? "30" : "");
                break;
            default:
                fail(reply, 0, "未知接口");
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean login(Map<String, Object> reply, Map<String, Object> user, String password) {
        if (user == null || !user.get("password").equals(password)) {
            fail(reply, 0, "账号或密码错误");
            return false;
        }
        reply.put("obj", user);
        return true;
    }

    private static void fail(Map<String, Object> reply, int code, String msg) {
        reply.put("code", code);
        reply.put("msg", msg);
    }
}
