/*
 * Stand-in for the API side of the SDK's backend (activation, init, account, login, pay and report
 * servers), which no one can run here. It keeps its state in memory: the accounts that registered
 * through it and their passwords, the SMS codes it issued, sessions and login tokens, bound phones,
 * real-name state, vouchers that a test granted, messages, orders and the requests it received.
 * Each reply is worked out from the request and that state. BackendServer carries the HTTP and
 * the cipher; this class takes the decrypted form and answers JSON.
 */
package com.rensavex.backend;

import com.rensavex.common.util.Md5Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BackendApi {

    /** Error code of a wrong login password; the client clears the saved password on it. */
    static final int PASSWORD_ERROR = 1003;
    static final int NO_SUCH_USER = 1004;
    static final int NAME_TAKEN = 1005;
    static final int CODE_WRONG = 1006;
    static final int PHONE_TAKEN = 1007;
    static final int NOT_LOGGED_IN = 1008;
    static final int BAD_REQUEST = 1009;
    static final int SIGN_WRONG = 1010;
    static final int ORDER_WRONG = 1011;
    static final int VOUCHER_WRONG = 1012;

    /** SMS code types of 100015. */
    private static final int SMS_UNBIND = 0;
    private static final int SMS_BIND = 1;
    private static final int SMS_FIND_PSW = 2;
    private static final int SMS_REGISTER = 5;
    private static final int SMS_LOGIN = 6;

    static final class User {
        long id;
        String username;
        String password;
        String phone = "";
        String openId;
        boolean verified;
        final Set<String> sessions = new HashSet<>();
        final Set<String> tokens = new HashSet<>();
        final List<Voucher> vouchers = new ArrayList<>();
    }

    static final class Voucher {
        String cid;
        int type; // 0 cash, 1 coupon, 2 discount
        int bill; // face value (type 0), deduction (type 1), most deduction (type 2), in yuan
        int balance; // yuan left (type 0/1), percent still paid (type 2)
        boolean used;
        String title;
        String expire;
    }

    static final class Order {
        String num;
        long userId;
        PayType payType;
        BigDecimal payBill;
        BigDecimal gameBill;
        String cids;
        String time;
        boolean paid;
    }

    static final class Message {
        String id;
        long userId;
        String title;
        String text;
        boolean read;
    }

    static final class PayType {
        int partner;
        int typeId;
        String name;
    }

    private final SecureRandom random = new SecureRandom();
    private final String signKey;
    final String protocolKey;

    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, String[]> pendingRegisters = new HashMap<>(); // id -> {phone, name}
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, type}
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Object> initValues = new LinkedHashMap<>();
    private final List<PayType> payTypes = new ArrayList<>();
    private long nextUserId = 10001;
    private int nextSeq = 1;
    private String lastOrderNum;
    private boolean bindPhoneRequired;
    private int loginAuth = 1;
    private int payAuth = 0;
    private int pluginVersion;
    private boolean initRefused;
    private String pluginTips = "";

    BackendApi(String signKey) {
        this.signKey = signKey;
        this.protocolKey = randomText("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 16);
        initValues.put("validflag", 1);
        initValues.put("content", "");
        initValues.put("k", protocolKey);
        initValues.put("accounturl", BackendServer.ACCOUNT_URL);
        initValues.put("loginurl", BackendServer.LOGIN_URL);
        initValues.put("payurl", BackendServer.PAY_URL);
        initValues.put("logurl", BackendServer.LOG_URL);
        initValues.put("leastcustombill", "1");
        initValues.put("servicephone", "400-000-0000");
        initValues.put("helpurl", BackendServer.WEB + "/help");
        initValues.put("syncloginurl", BackendServer.WEB + "/sync");
        initValues.put("mu", BackendServer.WEB + "/messages");
        initValues.put("gpurl", BackendServer.WEB + "/gift");
        initValues.put("uaurl", BackendServer.WEB + "/agreement");
        initValues.put("findpwdurl", BackendServer.WEB + "/findpwd");
        initValues.put("nurl", BackendServer.WEB + "/notice");
        initValues.put("nt", "公告");
        initValues.put("nflag", 0);
        initValues.put("st", 1);
        initValues.put("rate", "1");
        initValues.put("currency", "CNY");
        initValues.put("updateurl", BackendServer.DOWNLOAD + BackendServer.UPDATE_FILE);
        initValues.put("updateflag", 0);
        initValues.put("tipinfo", "新版本已发布");
        initValues.put("vflag", 1);
        initValues.put("gid", "0");
        initValues.put("logflag", 1);
        initValues.put("rd", 0);
        initValues.put("es", 0);
        initValues.put("sdkflag", 0);
        initValues.put("qreg", 0);
        initValues.put("regtext", "");
        initValues.put("linkid", "");
        setPayTypes(1, 2, 6, 21, 33, 34, 35);
    }

    // ==================== settings and state for tests ====================

    synchronized void setInitValue(String key, Object value) {
        if (value == null) {
            initValues.remove(key);
        } else {
            initValues.put(key, value);
        }
    }

    synchronized void setLoginRules(boolean bindPhoneRequired, int auth, int payAuth) {
        this.bindPhoneRequired = bindPhoneRequired;
        this.loginAuth = auth;
        this.payAuth = payAuth;
    }

    synchronized void setPayTypes(int... partnerIds) {
        payTypes.clear();
        for (int partner : partnerIds) {
            PayType type = new PayType();
            type.partner = partner;
            type.typeId = partner;
            type.name = payTypeName(partner);
            payTypes.add(type);
        }
    }

    synchronized void setInitRefused(boolean refused) {
        initRefused = refused;
    }

    synchronized void setPlugin(int versionCode, String tips) {
        pluginVersion = versionCode;
        pluginTips = tips == null ? "" : tips;
    }

    synchronized String lastSmsCode(String phone) {
        String[] sms = smsCodes.get(phone);
        return sms == null ? null : sms[0];
    }

    synchronized String lastOrderNum() {
        return lastOrderNum;
    }

    /**
     * Orders become paid only through this call from a test or through voucher payment 320006,
     * whereas a real pay server learns of a payment from the payment channel's notification.
     */
    synchronized boolean markPaid(String orderNum) {
        Order order = orders.get(orderNum);
        if (order == null || order.paid) {
            return false;
        }
        Voucher voucher = findVoucher(users.get(order.userId), order.cids);
        if (voucher != null && !voucher.used) {
            if (voucher.type == 0) {
                int price = order.gameBill.setScale(0, RoundingMode.CEILING).intValue();
                voucher.balance -= Math.min(voucher.balance, price);
                voucher.used = voucher.balance == 0;
            } else {
                voucher.used = true;
            }
        }
        order.paid = true;
        return true;
    }

    synchronized String grantVoucher(String username, int type, int bill, int balance) {
        User user = findUser(username);
        if (user == null) {
            throw new IllegalArgumentException("no such user: " + username);
        }
        Voucher voucher = new Voucher();
        voucher.cid = "C" + (nextSeq++);
        voucher.type = type;
        voucher.bill = bill;
        voucher.balance = balance;
        voucher.title = type == 0 ? "代金券" : type == 1 ? "抵扣券" : "折扣券";
        voucher.expire = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        user.vouchers.add(voucher);
        return voucher.cid;
    }

    synchronized String sendMessage(String username, String title, String text) {
        User user = findUser(username);
        if (user == null) {
            throw new IllegalArgumentException("no such user: " + username);
        }
        Message message = new Message();
        message.id = String.valueOf(nextSeq++);
        message.userId = user.id;
        message.title = title;
        message.text = text;
        messages.add(message);
        return message.id;
    }

    synchronized List<Map<String, String>> received(int protocol) {
        List<Map<String, String>> list = received.get(protocol);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    // ==================== what the web pages show ====================

    synchronized String userName(long userId) {
        User user = users.get(userId);
        return user == null ? "" : user.username;
    }

    /** The player's messages, newest first; reading the list marks them read. */
    synchronized List<Message> readMessages(long userId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.userId == userId) {
                message.read = true;
                list.add(0, message);
            }
        }
        return list;
    }

    synchronized Message message(String id) {
        for (Message message : messages) {
            if (message.id.equals(id)) {
                return message;
            }
        }
        return null;
    }

    synchronized Order order(String orderNum) {
        return orderNum == null ? null : orders.get(orderNum);
    }

    synchronized String noticeTitle() {
        Object title = initValues.get("nt");
        return title == null ? "" : title.toString();
    }

    // ==================== the API ====================

    /** Answers one decrypted request with the JSON text of the reply. */
    synchronized String call(int code, Map<String, String> form) {
        List<Map<String, String>> list = received.get(code);
        if (list == null) {
            list = new ArrayList<>();
            received.put(code, list);
        }
        list.add(form);
        try {
            return Json.write(answer(code, form));
        } catch (ApiError e) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", 400);
            reply.put("error", e.code);
            reply.put("errorMsg", e.getMessage());
            return Json.write(reply);
        }
    }

    private Map<String, Object> answer(int code, Map<String, String> form) throws ApiError {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 200);
        switch (code) {
            case 100001: // 激活
                checkSign(form);
                reply.put("content", Md5Util.md5Hex(form.get("appid") + "|" + form.get("devicecode")));
                reply.put("linkid", "");
                return reply;
            case 400008: // 初始化
                checkSign(form);
                if (initRefused) {
                    throw new ApiError(BAD_REQUEST, "服务维护中");
                }
                reply.putAll(initValues);
                return reply;
            case 100002: // 帐号注册
                return login(reply, createUser(nextUserId++, form.get("username"), form.get("password"), ""));
            case 100003: { // 帐号密码登录，手机号也可当帐号
                User user = findUser(form.get("username"));
                if (user == null) {
                    throw new ApiError(NO_SUCH_USER, "帐号不存在");
                }
                if (!user.password.equals(form.get("password"))) {
                    throw new ApiError(PASSWORD_ERROR, "密码错误");
                }
                return login(reply, user);
            }
            case 420003: // 手机号+验证码登录
            case 420004: { // 手机号+登录令牌或验证码登录
                String phone = form.get("phone");
                User user = userByPhone(phone);
                if (user == null) {
                    throw new ApiError(NO_SUCH_USER, "该手机号未注册");
                }
                String token = code == 420003 ? form.get("validatecode") : form.get("logintoken");
                if (isEmpty(token) || !user.tokens.contains(token)) {
                    useCode(phone, SMS_LOGIN, token);
                    user.tokens.add(token);
                }
                return login(reply, user);
            }
            case 100015: // 发送短信验证码
                reply.put("validatecode", sendCode(form));
                return reply;
            case 420001: { // 手机注册第一步：验证手机号
                String phone = form.get("phone");
                if (userByPhone(phone) != null) {
                    throw new ApiError(PHONE_TAKEN, "该手机号已注册");
                }
                useCode(phone, SMS_REGISTER, form.get("validatecode"));
                String name = "m" + phone;
                while (findUser(name) != null) {
                    name = name + random.nextInt(10);
                }
                long id = nextUserId++;
                pendingRegisters.put(id, new String[]{phone, name});
                reply.put("userid", id);
                reply.put("username", name);
                return reply;
            }
            case 420002: { // 手机注册第二步：设置帐号和密码
                long id = parseLong(form.get("userid"));
                String[] pending = pendingRegisters.get(id);
                if (pending == null) {
                    throw new ApiError(BAD_REQUEST, "注册信息已失效，请重新获取验证码");
                }
                if (userByPhone(pending[0]) != null) {
                    throw new ApiError(PHONE_TAKEN, "该手机号已注册");
                }
                String name = isEmpty(form.get("username")) ? pending[1] : form.get("username");
                User user = createUser(id, name, form.get("password"), pending[0]);
                pendingRegisters.remove(id);
                return login(reply, user);
            }
            case 100013: // 注销
                sessionUser(form).sessions.remove(form.get("sessionid"));
                return reply;
            case 100014: { // 修改密码
                User user = sessionUser(form);
                if (!user.password.equals(form.get("oldpassword"))) {
                    throw new ApiError(PASSWORD_ERROR, "原密码错误");
                }
                user.password = checkPassword(form.get("newpassword"));
                return reply;
            }
            case 100016: { // 绑定(type 1)或解绑(type 0)手机
                User user = sessionUser(form);
                String phone = form.get("phone");
                if ("1".equals(form.get("type"))) {
                    if (userByPhone(phone) != null) {
                        throw new ApiError(PHONE_TAKEN, "该手机号已被绑定");
                    }
                    useCode(phone, SMS_BIND, form.get("validatecode"));
                    user.phone = phone;
                } else {
                    if (isEmpty(phone) || !phone.equals(user.phone)) {
                        throw new ApiError(BAD_REQUEST, "该手机号不是当前绑定的手机号");
                    }
                    useCode(phone, SMS_UNBIND, form.get("validatecode"));
                    user.phone = "";
                }
                return reply;
            }
            case 100018: // 找回密码：校验手机号和验证码
                if (userByPhone(form.get("phone")) == null) {
                    throw new ApiError(NO_SUCH_USER, "该手机号未绑定帐号");
                }
                checkCode(form.get("phone"), SMS_FIND_PSW, form.get("validatecode"));
                return reply;
            case 100019: { // 找回密码：设置新密码
                User user = userByPhone(form.get("phone"));
                if (user == null) {
                    throw new ApiError(NO_SUCH_USER, "该手机号未绑定帐号");
                }
                String password = checkPassword(form.get("newpassword"));
                useCode(form.get("phone"), SMS_FIND_PSW, form.get("validatecode"));
                user.password = password;
                return reply;
            }
            case 400010: { // 实名认证
                User user = users.get(parseLong(form.get("userid")));
                if (user == null) {
                    throw new ApiError(NOT_LOGGED_IN, "请先登录");
                }
                if (isEmpty(form.get("realname"))) {
                    throw new ApiError(BAD_REQUEST, "请填写真实姓名");
                }
                String idCard = form.get("idcard");
                if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                    throw new ApiError(BAD_REQUEST, "身份证号码格式错误");
                }
                user.verified = true;
                return reply;
            }
            case 120029: // 角色数据
                sessionUser(form);
                return reply;
            case 400004: { // 登录后的消息弹窗
                User user = sessionUser(form);
                String url = "";
                for (Message message : messages) {
                    if (message.userId == user.id && !message.read) {
                        url = BackendServer.WEB + "/message?id=" + message.id;
                        reply.put("msgid", message.id);
                        reply.put("type", "1");
                        reply.put("flag", 1);
                        break;
                    }
                }
                reply.put("msgurl", encode(url));
                return reply;
            }
            case 400007: // 未读消息数
                reply.put("mn", unreadCount(parseLong(form.get("userid"))));
                return reply;
            case 400005: // 消息已读
                for (Message message : messages) {
                    if (message.id.equals(form.get("msgid"))
                            && message.userId == parseLong(form.get("userid"))) {
                        message.read = true;
                    }
                }
                return reply;
            case 400002: // 启动统计
            case 400003: // 状态统计
            case 400006: // 错误日志
                return reply;
            case 400009: { // 支付方式列表
                List<Object> list = new ArrayList<>();
                for (PayType type : payTypes) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("partnerid", type.partner);
                    item.put("typeid", type.typeId);
                    item.put("typename", type.name);
                    item.put("typerate", "1");
                    list.add(item);
                }
                reply.put("paytypelist", list);
                return reply;
            }
            case 400001: { // 插件更新
                boolean newer = pluginVersion > parseLong(form.get("cid"));
                reply.put("cid", pluginVersion);
                reply.put("uflag", newer ? 1 : 0);
                reply.put("tips", newer ? pluginTips : "");
                reply.put("url", newer ? BackendServer.DOWNLOAD + BackendServer.pluginFile(pluginVersion) : "");
                return reply;
            }
            case 320004: { // 我的代金券和记录
                User user = sessionUser(form);
                List<Object> unused = new ArrayList<>();
                List<Object> used = new ArrayList<>();
                for (Voucher voucher : user.vouchers) {
                    (voucher.used ? used : unused).add(voucherJson(voucher));
                }
                reply.put("clist", unused);
                reply.put("record", used);
                return reply;
            }
            case 320005: { // 本次支付可用的代金券
                User user = sessionUser(form);
                amount(form.get("bill"));
                List<Object> unused = new ArrayList<>();
                for (Voucher voucher : user.vouchers) {
                    if (!voucher.used) {
                        unused.add(voucherJson(voucher));
                    }
                }
                reply.put("clist", unused);
                return reply;
            }
            case 320003: // 代金券余额
                return voucherBalance(reply, sessionUser(form));
            case 500001: // 下单
                return createOrder(reply, sessionUser(form), form);
            case 320006: { // 代金券全额支付
                User user = sessionUser(form);
                Order order = orders.get(form.get("ordernum"));
                if (order == null || order.userId != user.id || order.paid) {
                    throw new ApiError(ORDER_WRONG, "订单不存在或已支付");
                }
                String cids = form.get("cids");
                Voucher voucher = findVoucher(user, isEmpty(cids) || "0".equals(cids) ? order.cids : cids);
                if (voucher == null || voucher.used || voucher.type != 0
                        || new BigDecimal(voucher.balance).compareTo(order.gameBill) < 0) {
                    throw new ApiError(VOUCHER_WRONG, "代金券余额不足");
                }
                order.cids = voucher.cid;
                markPaid(order.num);
                return voucherBalance(reply, user);
            }
            case 500002: { // 充值记录
                User user = sessionUser(form);
                List<Object> list = new ArrayList<>();
                for (Order order : orders.values()) {
                    if (order.userId == user.id) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("bill", order.gameBill.toPlainString());
                        item.put("datetime", order.time);
                        item.put("ordernum", order.num);
                        item.put("status", order.paid ? "成功" : "失败");
                        list.add(0, item);
                    }
                }
                reply.put("recharge", list);
                return reply;
            }
            default:
                throw new ApiError(BAD_REQUEST, "不支持的接口: " + code);
        }
    }

    private Map<String, Object> createOrder(Map<String, Object> reply, User user, Map<String, String> form)
            throws ApiError {
        PayType payType = null;
        for (PayType type : payTypes) {
            if (String.valueOf(type.typeId).equals(form.get("paytype"))) {
                payType = type;
            }
        }
        if (payType == null) {
            throw new ApiError(BAD_REQUEST, "不支持的支付方式");
        }
        BigDecimal gameBill = amount(form.get("gamebill"));
        BigDecimal payBill = amount(form.get("paybill"));
        if (gameBill.signum() <= 0) {
            throw new ApiError(BAD_REQUEST, "金额错误");
        }
        String cids = form.get("cids");
        if (!isEmpty(cids) && !"0".equals(cids)) {
            Voucher voucher = findVoucher(user, cids);
            if (voucher == null || voucher.used) {
                throw new ApiError(VOUCHER_WRONG, "代金券不可用");
            }
        }
        Order order = new Order();
        order.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        order.num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextSeq++);
        order.userId = user.id;
        order.payType = payType;
        order.gameBill = gameBill;
        order.payBill = payBill.max(BigDecimal.ZERO);
        order.cids = cids;
        orders.put(order.num, order);
        lastOrderNum = order.num;

        String payPage = BackendServer.WEB + "/paypage";
        String parameter = "ordernum=" + order.num + "&paybill=" + order.payBill.toPlainString();
        String url = payPage;
        String method = "post";
        switch (payType.partner) {
            case 21: // 支付宝 SDK：订单信息
                // The Alipay order info is a bare query of order number, subject and total. A real
                // Alipay order string also carries sign and sign_type; the PayTask stub never
                // reads it.
                url = "ordernum=" + order.num + "&subject=" + encode(form.get("subject"))
                        + "&total_fee=" + order.payBill.toPlainString();
                break;
            case 6:
            case 33: // 银联 SDK：交易流水号
                // The order number itself is handed out as the UnionPay transaction number,
                // whereas a real one is issued by UnionPay's server for the order.
                parameter = order.num;
                break;
            case 34:
            case 36:
            case 38: // 通过链接拉起支付
                url = payPage + "?" + parameter;
                method = "get";
                break;
            case 35: // 银联网页：参数是一张自动提交的表单
                parameter = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                        + payPage + "\"><input type=\"hidden\" name=\"ordernum\" value=\"" + order.num
                        + "\"/></form></body></html>";
                break;
            default:
                break;
        }
        reply.put("url", encode(url));
        reply.put("method", method);
        reply.put("ordernum", order.num);
        reply.put("signkey", Md5Util.md5Hex(order.num + "|" + protocolKey));
        reply.put("parameter", encode(parameter));
        reply.put("typeid", String.valueOf(payType.typeId));
        reply.put("callbackurl", BackendServer.WEB + "/paydone?ordernum=" + order.num);
        return reply;
    }

    // ==================== helpers ====================

    private void checkSign(Map<String, String> form) throws ApiError {
        if (!Md5Util.md5Hex(form.get("appid") + "|" + signKey).equals(form.get("sign"))) {
            throw new ApiError(SIGN_WRONG, "签名错误");
        }
    }

    private User createUser(long id, String username, String password, String phone) throws ApiError {
        if (isEmpty(username)) {
            throw new ApiError(BAD_REQUEST, "请输入帐号");
        }
        if (findUser(username) != null) {
            throw new ApiError(NAME_TAKEN, "该帐号已被注册");
        }
        User user = new User();
        user.id = id;
        user.username = username;
        user.password = checkPassword(password);
        user.phone = phone;
        user.openId = Md5Util.md5Hex(user.id + "|" + signKey);
        users.put(user.id, user);
        return user;
    }

    private static String checkPassword(String password) throws ApiError {
        if (isEmpty(password)) {
            throw new ApiError(BAD_REQUEST, "请输入密码");
        }
        return password;
    }

    /** A new session and login token, and the user object that every login-type reply carries. */
    private Map<String, Object> login(Map<String, Object> reply, User user) {
        String session = randomText("0123456789abcdef", 32);
        String token = randomText("0123456789abcdef", 32);
        user.sessions.add(session);
        user.tokens.add(token);
        reply.put("userid", user.id);
        reply.put("sessionid", session);
        reply.put("token", token);
        reply.put("logintoken", token);
        reply.put("username", user.username);
        reply.put("openid", user.openId);
        reply.put("phone", user.phone);
        reply.put("bandphoneflag", isEmpty(user.phone) ? 0 : 1);
        reply.put("bv", bindPhoneRequired ? 1 : 0);
        reply.put("auth", user.verified ? 1 : loginAuth);
        reply.put("payauth", user.verified ? 0 : payAuth);
        reply.put("mn", unreadCount(user.id));
        reply.put("balance", "0");
        reply.put("paypwd", 0);
        reply.put("fatigue", 0);
        reply.put("bbsid", "");
        reply.put("timestamp", System.currentTimeMillis() / 1000);
        return voucherBalance(reply, user);
    }

    private static Map<String, Object> voucherBalance(Map<String, Object> reply, User user) {
        int balance = 0;
        int count = 0;
        for (Voucher voucher : user.vouchers) {
            if (!voucher.used) {
                count++;
                balance += voucher.type == 0 ? voucher.balance : 0;
            }
        }
        reply.put("vb", String.valueOf(balance));
        reply.put("vc", count);
        return reply;
    }

    private static Map<String, Object> voucherJson(Voucher voucher) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", voucher.type);
        item.put("useflag", voucher.used ? 1 : 0);
        item.put("cid", voucher.cid);
        item.put("title", voucher.title);
        item.put("bill", String.valueOf(voucher.bill));
        item.put("balance", String.valueOf(voucher.balance));
        item.put("dt", voucher.expire);
        item.put("des", voucher.type == 2 ? "最多抵扣" + voucher.bill + "元" : "");
        return item;
    }

    private String sendCode(Map<String, String> form) throws ApiError {
        String phone = form.get("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new ApiError(BAD_REQUEST, "手机号格式错误");
        }
        int type = (int) parseLong(form.get("type"));
        User owner = userByPhone(phone);
        switch (type) {
            case SMS_LOGIN:
            case SMS_FIND_PSW:
                if (owner == null) {
                    throw new ApiError(NO_SUCH_USER, "该手机号未绑定帐号");
                }
                break;
            case SMS_REGISTER:
            case SMS_BIND:
                if (owner != null) {
                    throw new ApiError(PHONE_TAKEN, "该手机号已被使用");
                }
                break;
            case SMS_UNBIND:
                if (owner == null || owner.id != parseLong(form.get("userid"))) {
                    throw new ApiError(BAD_REQUEST, "该手机号不是当前绑定的手机号");
                }
                break;
            default:
                throw new ApiError(BAD_REQUEST, "验证码类型错误");
        }
        String code = randomText("0123456789", 6);
        smsCodes.put(phone, new String[]{code, String.valueOf(type)});
        // The code reaches the tester only through standard output and the 100015 reply. Nothing
        // is texted to the phone, as an SMS service would do.
        System.out.println("[backend] SMS code for " + phone + " (type " + type + "): " + code);
        return code;
    }

    private void checkCode(String phone, int type, String code) throws ApiError {
        String[] sms = phone == null ? null : smsCodes.get(phone);
        if (sms == null || isEmpty(code) || !sms[0].equals(code) || !sms[1].equals(String.valueOf(type))) {
            throw new ApiError(CODE_WRONG, "验证码错误或已失效");
        }
    }

    private void useCode(String phone, int type, String code) throws ApiError {
        checkCode(phone, type, code);
        smsCodes.remove(phone);
    }

    private User sessionUser(Map<String, String> form) throws ApiError {
        User user = users.get(parseLong(form.get("userid")));
        String session = form.get("sessionid");
        if (user == null || isEmpty(session)
                || !(user.sessions.contains(session) || user.tokens.contains(session))) {
            throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return user;
    }

    private User findUser(String name) {
        if (isEmpty(name)) {
            return null;
        }
        for (User user : users.values()) {
            if (name.equals(user.username)) {
                return user;
            }
        }
        return userByPhone(name);
    }

    private User userByPhone(String phone) {
        if (isEmpty(phone)) {
            return null;
        }
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private static Voucher findVoucher(User user, String cid) {
        if (user != null && cid != null) {
            for (Voucher voucher : user.vouchers) {
                if (voucher.cid.equals(cid)) {
                    return voucher;
                }
            }
        }
        return null;
    }

    private int unreadCount(long userId) {
        int count = 0;
        for (Message message : messages) {
            if (message.userId == userId && !message.read) {
                count++;
            }
        }
        return count;
    }

    /** An amount the client sends in cents ("600" or "600.0"), in yuan. */
    private static BigDecimal amount(String cents) throws ApiError {
        try {
            return new BigDecimal(cents.trim()).movePointLeft(2).stripTrailingZeros();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_REQUEST, "金额错误");
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String payTypeName(int partner) {
        switch (partner) {
            case 1: return "支付宝网页";
            case 2: return "财付通";
            case 6: return "银联";
            case 21: return "支付宝";
            case 33: return "信用卡";
            case 34: case 36: case 38: return "微信";
            case 35: return "银联网页";
            default: return "支付方式" + partner;
        }
    }

    static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Writes maps, lists, numbers, booleans and strings as JSON. */
    static final class Json {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            append(sb, value);
            return sb.toString();
        }

        private static void append(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sep);
                    append(sb, String.valueOf(entry.getKey()));
                    sb.append(':');
                    append(sb, entry.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof Collection) {
                sb.append('[');
                String sep = "";
                for (Object item : (Collection<?>) value) {
                    sb.append(sep);
                    append(sb, item);
                    sep = ",";
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
