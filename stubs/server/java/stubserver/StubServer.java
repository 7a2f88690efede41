// Stand-in for the app's server and its IP lookup service (neither can be had here): a small HTTP server on
// 127.0.0.1 with the endpoints the app calls, its data in server-data.json beside it. It keeps users, tokens,
// feedback and orders; sign-in accepts any non-empty code, and an order stays unpaid until a test's own
// markPaid call.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {
    static final int OK = 200, BAD_REQUEST = 400, TOKEN_EXPIRED = 401, TOKEN_INVALID = 403, NOT_FOUND = 404;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private JSONObject data;
    private final AtomicLong ids = new AtomicLong(1000);
    /** phone -> user record (id, nickname, vipExpires) */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** token -> phone, and token -> expiration millis */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpirations = new HashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    /** orderId -> order (orderId, payId, phone, goodsId, payMethod, status) */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    private StubServer(int port, String dataJson) throws IOException {
        data = JSON.parseObject(dataJson);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0: a free one) with the data file that ships beside this class. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultData());
    }

    /** Starts with the given data in the shape of server-data.json. */
    public static StubServer start(int port, String dataJson) throws IOException {
        return new StubServer(port, dataJson);
    }

    public static String defaultData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/server-data.json")) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server at " + server.baseUrl());
    }

    /** For tests: answers from now on with the given data, in the shape of server-data.json. */
    public synchronized void useData(String dataJson) {
        data = JSON.parseObject(dataJson);
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/app"; }
    public String ipLookupUrl() { return "http://127.0.0.1:" + port() + "/v3/ip?key=stub"; }
    public void stop() { http.stop(0); }

    /** The feedback received so far, each with version, channel and content. */
    public List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }

    /** A copy of the order as it stands (status unpaid, success or closed), or null. */
    public synchronized Map<String, Object> order(String orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : new HashMap<>(order);
    }

    public synchronized List<String> orderIds() { return new ArrayList<>(orders.keySet()); }

    /** For tests only: the order is paid, and its user gets the goods' VIP days. */
    public synchronized void markPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        order.put("status", "success");
        JSONObject user = users.get(order.getString("phone"));
        long days = goods(order.getIntValue("goodsId")).getLongValue("days");
        user.put("vipExpires", Math.max(System.currentTimeMillis(), user.getLongValue("vipExpires")) + days * DAY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            Object reply;
            synchronized (this) {
                reply = path.equals("/v3/ip") ? ipLookup(exchange) : answer(path.replaceFirst("^/app", ""), params, token);
            }
            send(exchange, 200, JSON.toJSONString(reply));
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
    }

    private Object answer(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/ad/config": return ok(data.get("adData"));
            case "/app/config": return ok(data.get("appConfig"));
            case "/app/share/info": return ok(data.get("shareInfo"));
            case "/login/app/phone": return login(p.get("username"), p.get("code"));
        }
        String phone = tokens.get(token);
        if (phone == null) return reply(TOKEN_INVALID, "token无效", null);
        if (tokenExpirations.get(token) < System.currentTimeMillis()) return reply(TOKEN_EXPIRED, "token已过期", null);
        JSONObject user = users.get(phone);
        switch (path) {
            case "/login/app/token":
                tokens.remove(token);
                return ok(loginData(phone, user, false));
            case "/check/token/valid": return ok(null);
            case "/user/info": return ok(user);
            case "/logout":
                tokens.remove(token);
                return ok(null);
            case "/user/delete":
                users.remove(phone);
                tokens.values().removeIf(phone::equals);
                return ok(null);
            case "/feedback/add":
                if (p.getOrDefault("content", "").trim().isEmpty()) return reply(BAD_REQUEST, "反馈内容不能为空", null);
                feedback.add(p);
                return ok(null);
            case "/app/service/contact/list": return ok(data.get("serviceContacts"));
            case "/goods/app/list": return ok(data.get("goods"));
            case "/pay/order/randompay": return placeOrder(phone, p);
            case "/pay/order/status": {
                JSONObject order = orders.get(p.get("orderId"));
                return order == null ? reply(NOT_FOUND, "订单不存在", null) : ok(order.getString("status"));
            }
            case "/order/cancel": {
                JSONObject order = orders.get(p.get("orderId"));
                if (order == null) return reply(NOT_FOUND, "订单不存在", null);
                if ("unpaid".equals(order.getString("status"))) order.put("status", "closed");
                return ok(null);
            }
            case "/pay/exception/alarm": return ok(null);
            default: return reply(NOT_FOUND, "接口不存在：" + path, null);
        }
    }

    private Object login(String phone, String code) {
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty()) return reply(BAD_REQUEST, "验证码错误", null);
        JSONObject user = users.get(phone);
        boolean register = user == null;
        if (register) {
            user = new JSONObject();
            user.put("id", ids.incrementAndGet());
            user.put("nickname", phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
            user.put("vipExpires", 0L);
            users.put(phone, user);
        }
        return ok(loginData(phone, user, register));
    }

    private JSONObject loginData(String phone, JSONObject user, boolean register) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiration = System.currentTimeMillis() + data.getLongValue("tokenDays") * DAY;
        tokens.put(token, phone);
        tokenExpirations.put(token, expiration);
        JSONObject tokenInfo = new JSONObject();
        tokenInfo.put("token", token);
        tokenInfo.put("expiration", expiration);
        JSONObject result = new JSONObject();
        result.put("userInfo", user);
        result.put("tokenInfo", tokenInfo);
        result.put("register", register);
        return result;
    }

    private Object placeOrder(String phone, Map<String, String> p) {
        JSONObject goods = goods(Integer.parseInt(p.getOrDefault("goodsId", "-1")));
        if (goods == null) return reply(BAD_REQUEST, "商品不存在", null);
        int payMethod;
        if (Boolean.parseBoolean(p.get("supportAli"))) payMethod = 0;
        else if (Boolean.parseBoolean(p.get("supportWx"))) payMethod = 1;
        else return reply(BAD_REQUEST, "没有可用的支付方式", null);
        String orderId = "QL" + ids.incrementAndGet();
        String payId = "PAY" + ids.incrementAndGet();
        JSONObject order = new JSONObject();
        order.put("orderId", orderId);
        order.put("payId", payId);
        order.put("phone", phone);
        order.put("goodsId", goods.getIntValue("id"));
        order.put("payMethod", payMethod);
        order.put("status", "unpaid");
        orders.put(orderId, order);
        JSONObject reply = new JSONObject();
        reply.put("orderId", orderId);
        reply.put("payId", payId);
        reply.put("payMethod", payMethod);
        if (payMethod == 0) {
            reply.put("paymentBody", "out_trade_no=" + orderId + "&total_amount=" + goods.getString("price") + "&subject=" + goods.getString("name"));
        } else {
            JSONObject wx = new JSONObject();
            wx.put("appid", data.getString("wechatAppId"));
            wx.put("partnerid", "1900000001");
            wx.put("prepayid", "wx" + payId);
            wx.put("packageValue", "Sign=WXPay");
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", Integer.toHexString((orderId + payId).hashCode()));
            reply.put("paymentBody", wx.toJSONString());
        }
        return ok(reply);
    }

    private JSONObject goods(int id) {
        JSONArray list = data.getJSONArray("goods");
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("id") == id) return list.getJSONObject(i);
        }
        return null;
    }

    /** The IP lookup: status "1" with province and city from the table, else status "0". */
    private Object ipLookup(HttpExchange exchange) {
        // The region is chosen only from the caller's socket address, and the key in the query is
        // never read, whereas the public IP lookup service answers status "0" to a key it does not
        // know.
        JSONObject region = data.getJSONObject("ipRegions").getJSONObject(exchange.getRemoteAddress().getAddress().getHostAddress());
        JSONObject reply = new JSONObject();
        reply.put("status", region == null ? "0" : "1");
        reply.put("info", region == null ? "unknown ip" : "OK");
        if (region != null) reply.putAll(region);
        return reply;
    }

    private static JSONObject ok(Object data) {
        return reply(OK, "success", data);
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
