/*
 * Stand-in for the SDK's backend servers (activation, init, account, login, pay, report, the web
 * pages and the download server), which no one can run here. A small in-memory HTTP server on the
 * JDK's com.sun.net.httpserver, bound to a free port of 127.0.0.1.
 *
 * The SDK names fixed host names (init.api.example, ...), and the init reply hands out more of
 * them (account.api.example, ...). Tests and the example point the JVM's proxy settings at this
 * server (http.proxyHost=127.0.0.1, http.proxyPort=getPort()); HttpURLConnection then sends
 * absolute-form request lines, and this server answers them by path, whatever the host.
 *
 * API calls: the body is the hex AES text (the project's CryptoUtil) of the form k=v&...; calls
 * 100001 and 400008 are keyed with Md5Util.md5Hex16(signKey), every other call with the init
 * reply's "k", which this server makes up when it is created. The reply is keyed alike; its JSON is
 * URL-encoded as a whole, except for 500001, whose parser does not decode the body.
 */
package com.rensavex.backend;

import com.rensavex.common.util.CryptoUtil;
import com.rensavex.common.util.Md5Util;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static final String ACCOUNT_URL = "http://account.api.example/account";
    static final String LOGIN_URL = "http://login.api.example/login";
    static final String PAY_URL = "http://pay.api.example/pay";
    static final String LOG_URL = "http://log.api.example/log";
    static final String WEB = "http://web.api.example/web";
    static final String DOWNLOAD = "http://download.api.example/download";
    static final String UPDATE_FILE = "/game-update.apk";

    /** Paths of the API: the init and activation URLs that the SDK names, and those of the init reply. */
    private static final List<String> API_PATHS = Arrays.asList("/init", "/myinit/init", "/activation",
            "/myactivation/activation", "/account", "/login", "/pay", "/log");

    private final BackendApi api;
    private final String signCipherKey;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile int downloadRate;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param signKey the game's sign key (the app key that the game gives the SDK)
     */
    public BackendServer(String signKey) {
        this.api = new BackendApi(signKey);
        this.signCipherKey = Md5Util.md5Hex16(signKey);
        byte[] update = new byte[128 * 1024];
        for (int i = 0; i < update.length; i++) {
            update[i] = (byte) i;
        }
        files.put(UPDATE_FILE, update);
    }

    // ==================== for tests and the example ====================

    public synchronized BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        System.out.println("[backend] listening on 127.0.0.1:" + getPort());
        return this;
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The AES key that the init reply hands out as "k". */
    public String getProtocolKey() {
        return api.protocolKey;
    }

    /** Sets (or, with null, removes) a field of the init reply, e.g. "nflag", "es", "updateflag". */
    public void setInitValue(String key, Object value) {
        api.setInitValue(key, value);
    }

    /**
     * Rules sent with every login: whether a phone must be bound ("bv"), and the real-name check at
     * login ("auth": 1 none, 2 skippable, else required) and before pay ("payauth": 0 none, 2
     * skippable, else required) for players who have not passed it.
     */
    public void setLoginRules(boolean bindPhoneRequired, int auth, int payAuth) {
        api.setLoginRules(bindPhoneRequired, auth, payAuth);
    }

    /** The pay types of 400009, by partner id (the type id is the partner id). */
    public void setPayTypes(int... partnerIds) {
        api.setPayTypes(partnerIds);
    }

    /** The last SMS code sent to this phone and not used up yet, or null. */
    public String getLastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** The number of the last order created (500001), or null. */
    public String getLastOrderNum() {
        return api.lastOrderNum();
    }

    /** Marks an unpaid order paid, as the pay channel's notice would; false if there is none. */
    public boolean markPaid(String orderNum) {
        return api.markPaid(orderNum);
    }

    /**
     * Grants a voucher to a user (by account name or bound phone), as an operator would.
     *
     * @param type    0 cash, 1 coupon, 2 discount
     * @param bill    yuan: face value (0), deduction (1), most deduction (2)
     * @param balance yuan left (0, 1), or the percent still paid (2, e.g. 85)
     * @return the voucher code
     */
    public String grantVoucher(String username, int type, int bill, int balance) {
        return api.grantVoucher(username, type, bill, balance);
    }

    /** Sends a message to a user, as an operator would; it pops up after the next login. */
    public String sendMessage(String username, String title, String text) {
        return api.sendMessage(username, title, text);
    }

    /** Replaces the update file and sets the init reply's "updateflag" (0 none, 1 forced, 2 optional). */
    public void publishUpdate(byte[] apk, int updateFlag) {
        files.put(UPDATE_FILE, apk.clone());
        api.setInitValue("updateflag", updateFlag);
    }

    /** While refused, every init request (400008) gets an error reply, as a backend in maintenance. */
    public void setInitRefused(boolean refused) {
        api.setInitRefused(refused);
    }

    /** Serves files at most this many bytes a second, as a slow network would (0: at once). */
    public void setDownloadRate(int bytesPerSecond) {
        downloadRate = bytesPerSecond;
    }

    /** Publishes a plugin file; 400001 offers it to clients with an older plugin version. */
    public void publishPlugin(int versionCode, byte[] apk, String tips) {
        files.put(pluginFile(versionCode), apk.clone());
        api.setPlugin(versionCode, tips);
    }

    /** The decrypted forms of the requests received with this API code, oldest first. */
    public List<Map<String, String>> getReceived(int protocol) {
        return api.received(protocol);
    }

    static String pluginFile(int versionCode) {
        return "/plugin-" + versionCode + ".apk";
    }

    // ==================== HTTP ====================

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (API_PATHS.contains(path) && "POST".equals(method)) {
                handleApi(exchange);
            } else if (path.startsWith("/download/")) {
                serveFile(exchange, files.get(path.substring("/download".length())));
            } else if (path.startsWith("/web/")) {
                servePage(exchange, path.substring("/web".length()));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String hex = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        // The cipher text is hex; a body sent as a form field keeps it after the last '='.
        hex = hex.substring(hex.lastIndexOf('=') + 1);
        String key = null;
        Map<String, String> form = null;
        for (String candidate : new String[]{api.protocolKey, signCipherKey}) {
            try {
                Map<String, String> f = parseForm(CryptoUtil.decryptAes(hex, candidate));
                if (f.containsKey("protocol")) {
                    key = candidate;
                    form = f;
                    break;
                }
            } catch (Exception e) {
                // not this key
            }
        }
        if (form == null) {
            send(exchange, 400, "text/plain", "cannot decrypt the request");
            return;
        }
        int code;
        try {
            code = Integer.parseInt(form.get("protocol"));
        } catch (NumberFormatException e) {
            code = 0;
        }
        boolean signKeyed = code == 100001 || code == 400008;
        String json;
        if (signKeyed != key.equals(signCipherKey)) {
            json = "{\"status\":400,\"error\":" + BackendApi.BAD_REQUEST + ",\"errorMsg\":\"密钥错误\"}";
        } else {
            json = api.call(code, form);
        }
        if (!json.startsWith("{\"status\":200")) {
            System.out.println("[backend] " + code + " " + json);
        }
        String text = code == 500001 ? json : BackendApi.encode(json);
        try {
            send(exchange, 200, "text/plain", CryptoUtil.encryptAes(text, key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET or HEAD of a file, whole (200) or from a Range (206). */
    private void serveFile(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int start = 0;
        int end = data.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            start = (int) from;
            if (!m.group(2).isEmpty()) {
                end = (int) Math.min(end, Long.parseLong(m.group(2)));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        int count = end - start + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (OutputStream out = exchange.getResponseBody()) {
            int rate = downloadRate;
            int chunk = rate > 0 ? Math.max(1, rate / 10) : count;
            for (int at = start; at < start + count; at += chunk) {
                out.write(data, at, Math.min(chunk, start + count - at));
                if (rate > 0) {
                    out.flush();
                    pause(100);
                }
            }
        }
    }

    // ==================== web pages ====================

    private void servePage(HttpExchange exchange, String page) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(query == null ? "" : query);
        // Web pay posts its parameter string URL-encoded as a whole.
        params.putAll(parseForm(body.contains("=") ? body : URLDecoder.decode(body, StandardCharsets.UTF_8)));
        String title;
        StringBuilder html = new StringBuilder();
        switch (page) {
            case "/agreement":
                title = "用户协议";
                html.append("<p>欢迎使用本游戏平台。注册或登录即表示你同意遵守本协议。</p>");
                break;
            case "/findpwd":
                title = "找回密码";
                html.append("<p>已绑定手机的帐号可用短信验证码重置密码；未绑定手机请联系客服 400-000-0000。</p>");
                break;
            case "/notice":
                title = api.noticeTitle();
                html.append("<p>欢迎来到游戏，祝你游戏愉快！</p>");
                break;
            case "/help": {
                title = "客服中心";
                Matcher m = Pattern.compile("\"username\":\"([^\"]*)\"").matcher(decrypt(params.get("userinfo")));
                html.append("<p>帐号：").append(escape(m.find() ? m.group(1) : "")).append("</p>")
                        .append("<p><a href=\"tel:4000000000\">客服电话 400-000-0000</a></p>");
                break;
            }
            case "/gift": {
                title = "礼包中心";
                String[] content = decrypt(params.get("content")).split("\\|", -1);
                html.append("<p>帐号：").append(escape(content[0])).append("</p><p>暂无可领取的礼包</p>");
                break;
            }
            case "/messages": {
                title = "消息";
                Map<String, String> info = parseForm(decrypt(query));
                long userId = parseLongOr(info.get("userid"), -1);
                for (BackendApi.Message message : api.readMessages(userId)) {
                    html.append("<h3>").append(escape(message.title)).append("</h3><p>")
                            .append(escape(message.text)).append("</p>");
                }
                if (html.length() == 0) {
                    html.append("<p>暂无消息</p>");
                }
                html.append("<script>if (window.SdkItemClickListener) ")
                        .append("window.SdkItemClickListener.JS2And('setUnreadMsgCount', '0');</script>");
                break;
            }
            case "/message": {
                BackendApi.Message message = api.message(params.get("id"));
                if (message == null) {
                    send(exchange, 404, "text/plain", "not found");
                    return;
                }
                title = message.title;
                html.append("<p>").append(escape(message.text)).append("</p>");
                break;
            }
            case "/sync": {
                // username|password|targetUrl|uid: the player is taken to the target page.
                String[] content = decrypt(params.get("content")).split("\\|", -1);
                if (content.length < 4) {
                    send(exchange, 400, "text/plain", "bad sync content");
                    return;
                }
                exchange.getResponseHeaders().set("Location", content[2]);
                send(exchange, 302, "text/html; charset=utf-8",
                        "<html><body><a href=\"" + escape(content[2]) + "\">continue</a></body></html>");
                return;
            }
            case "/paypage": {
                BackendApi.Order order = api.order(params.get("ordernum"));
                if (order == null) {
                    send(exchange, 404, "text/plain", "no such order");
                    return;
                }
                title = "支付";
                html.append("<p>订单号：").append(order.num).append("</p><p>金额：")
                        .append(order.payBill.toPlainString()).append(" 元</p><p>")
                        .append(order.paid ? "支付成功" : "等待支付").append("</p>");
                if (order.paid) {
                    html.append("<meta http-equiv=\"refresh\" content=\"0; url=").append(WEB)
                            .append("/paydone?ordernum=").append(order.num)
                            // UnionPay web pay (35) watches for this mark in the result address
                            .append(order.payType.partner == 35 ? "&commotion_pay_result=1" : "").append("\">");
                }
                break;
            }
            case "/paydone": {
                BackendApi.Order order = api.order(params.get("ordernum"));
                title = "支付结果";
                html.append("<p>").append(order != null && order.paid ? "成功" : "失败").append("</p>");
                break;
            }
            default:
                send(exchange, 404, "text/plain", "not found");
                return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + html
                + "</body></html>");
    }

    /** Web-page parameters are keyed with the protocol key; "" when they are not. */
    private String decrypt(String hex) {
        try {
            return CryptoUtil.decryptAes(hex, api.protocolKey);
        } catch (Exception e) {
            return "";
        }
    }

    // ==================== helpers ====================

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static long parseLongOr(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
