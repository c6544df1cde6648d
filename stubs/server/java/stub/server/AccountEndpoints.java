// Stand-in for the app's backend server: login, sessions, user info, password, organisations (clients), job and online status,
// sub-accounts, balance, recharge orders (paid only through the payment notify) and bills.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_LOGIN;
import static stub.server.BackendServer.CODE_BAD_LOGIN_TYPE;
import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_BAD_PASSWORD;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_LOGGED_IN_ELSEWHERE;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * Account endpoints (ApiService login/clients, UserApi, NfcApi job, NotaryApi/CenterApi online status,
 * ApiService sub-accounts, recharge and bills, AccountApi balance). Seed sections: "subAccounts"
 * (by parentId), "rechargeItems", "rechargeOrders" (status UNPAID until the payment notify says
 * paid; the paid ones make the balance and the bills).
 */
final class AccountEndpoints {

    private final Store store;

    AccountEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/app/login", false, this::login);
        s.register("api/app/logout", true, this::logout);
        s.register("api/app/getUserLevel", false, this::getUserLevel);
        s.register("api/user/getUserInfo", true, this::getUserInfo);
        s.register("api/user/changePassword", true, this::changePassword);
        s.register("api/app/getClients", true, this::getClients);
        s.register("api/app/switchClient", true, this::switchClient);
        s.register("api/app/getNotaryCaseUserInfo", true, this::getNotaryCaseUserInfo);
        s.register("api/app/getAllData", true, this::getAllData);
        s.register("api/nfc/updateNotaryJob", true, this::updateNotaryJob);
        s.register("notaryCloud/api/appPortal/user/updateOnlineStatus", true, this::updateOnlineStatus);
        s.register("notaryCloud/api/appPortal/user/getUsers", true, this::getUsers);
        s.register("api/app/getSubAccountList", true, this::getSubAccountList);
        s.register("api/app/createSubAccount", true, this::createSubAccount);
        s.register("api/app/updateSubAccount", true, this::updateSubAccount);
        s.register("api/account/getTotalMoney", true, this::getTotalMoney);
        s.register("api/app/getMoneyList", true, this::getMoneyList);
        s.register("api/app/createAliPayOrder", true, c -> createRechargeOrder(c, CHANNEL_ALIPAY));
        s.register("api/app/createWeChatPayOrder", true, c -> createRechargeOrder(c, CHANNEL_WECHAT));
        s.register("api/pay/aliPayNotify", false, this::aliPayNotify);
        s.register("api/app/getBills", true, this::getBills);
    }

    /**
     * account + password (+ force, optional type and picture code). A live session of the account on another device
     * (the {@code imei} header) answers -1000 unless force is true; a successful login ends the
     * earlier session and gives a new token.
     */
    private Object login(Call c) {
        String account = c.require("account");
        String password = c.require("password");
        String type = c.param("type");
        String imageCodeKey = c.param("imageCodeKey");
        if (imageCodeKey != null && !imageCodeKey.isEmpty()) UserEndpoints.checkImageCode(store, imageCodeKey, c.require("imageCode"));
        JsonObject user = store.userByAccount(account);
        // a person's or an organisation's login (type 2, 4) sends the MD5, the others the plain text
        String sent = "2".equals(type) || "4".equals(type) ? password.toLowerCase(Locale.ROOT) : md5(password);
        if (user == null || !sent.equals(passwordMd5(user))) {
            throw new Fail(CODE_BAD_LOGIN, "账号或密码错误");
        }
        if (type != null && user.has("loginType") && !type.equals(str(user, "loginType"))) {
            throw new Fail(CODE_BAD_LOGIN_TYPE, "账号类型不正确，请选择正确的登录方式");
        }
        String device = c.header("imei");
        String userId = str(user, "id");
        Store.Session active = store.activeSession(userId);
        if (active != null) {
            boolean sameDevice = device != null && device.equals(active.device);
            if (!sameDevice && !c.flag("force")) {
                throw new Fail(CODE_LOGGED_IN_ELSEWHERE, "本账号已在其他设备登录");
            }
            store.end(active, sameDevice ? "账号已重新登录，请使用新的登录信息" : "账号已在其他设备登录，您已被迫下线");
        }
        Store.Session session = store.open(userId, device);
        user.addProperty("loginCount", (user.has("loginCount") ? user.get("loginCount").getAsInt() : 0) + 1);
        JsonObject reply = store.publicUser(user);
        reply.addProperty("token", session.token);
        return reply;
    }

    /** data {userLevel} of an account of that login type (1: needs no invite code); unknown accounts are refused. */
    private Object getUserLevel(Call c) {
        JsonObject user = store.userByAccount(c.require("account"));
        String type = c.require("type");
        if (user == null || user.has("loginType") && !type.equals(str(user, "loginType"))) throw new Fail(CODE_NOT_FOUND, "账号不存在");
        JsonObject reply = new JsonObject();
        reply.addProperty("userLevel", user.has("userLevel") ? user.get("userLevel").getAsInt() : 0);
        return reply;
    }

    /** Ends the caller's session, so the account counts as logged out. */
    private Object logout(Call c) {
        store.end(c.session, "已退出登录");
        return null;
    }

    /** The user of {@code userId} (the caller when not given). */
    private Object getUserInfo(Call c) {
        String userId = c.param("userId");
        JsonObject user = userId == null || userId.isEmpty() ? c.user() : store.userById(userId);
        if (user == null) throw new Fail(CODE_NOT_FOUND, "用户不存在");
        return store.publicUser(user);
    }

    /**
     * Changes the caller's own password after checking the old one. Both come as the MD5 the app
     * sends (login sends the plain text), so they are compared with the MD5 of the stored password.
     */
    private Object changePassword(Call c) {
        JsonObject user = c.user();
        String account = c.param("account");
        if (account != null && !account.isEmpty() && !account.equals(str(user, "account"))) {
            throw new Fail(CODE_FORBIDDEN, "只能修改本人账号的密码");
        }
        String oldPassword = c.require("oldPassword").toLowerCase(Locale.ROOT);
        String newPassword = c.require("newPassword").toLowerCase(Locale.ROOT);
        if (!oldPassword.equals(passwordMd5(user))) throw new Fail(CODE_BAD_PASSWORD, "原密码错误");
        if (newPassword.equals(oldPassword)) throw new Fail(CODE_BAD_PARAM, "新密码不能与原密码相同");
        setPasswordMd5(user, newPassword);
        user.addProperty("isOriginalPassword", false);
        return null;
    }

    // ------------------------------------------------------------------ the one password of an account

    /**
     * An account keeps one password: the seed's plain {@code password} until it is changed, then
     * only the {@code passwordMd5} it was changed to. Requests are checked in the form they send.
     */
    static String passwordMd5(JsonObject user) {
        String hash = str(user, "passwordMd5");
        return hash != null ? hash : md5(str(user, "password"));
    }

    /** Replaces the account's password by one given as its MD5 (lowercase hex, as the app sends it). */
    static void setPasswordMd5(JsonObject user, String md5) {
        if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) throw new Fail(CODE_BAD_PARAM, "密码格式不正确");
        user.remove("password");
        user.addProperty("passwordMd5", md5.toLowerCase(Locale.ROOT));
    }

    static String md5(String text) {
        if (text == null) return "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The organisations the caller belongs to, as {id, clientName, ...}. */
    private Object getClients(Call c) {
        JsonArray list = new JsonArray();
        for (String id : Store.strings(c.user(), "clients")) {
            JsonObject client = store.find("clients", id);
            if (client != null) list.add(client.deepCopy());
        }
        return list;
    }

    /** Makes one of the caller's organisations the current one; data {token, applicationClientId, applicationClientName}. */
    private Object switchClient(Call c) {
        String clientId = c.require("clientId");
        JsonObject client = store.find("clients", clientId);
        if (client == null || !Store.strings(c.user(), "clients").contains(clientId)) {
            throw new Fail(CODE_FORBIDDEN, "您不属于该机构，无法切换");
        }
        JsonObject user = c.user();
        user.addProperty("applicationClientId", clientId);
        user.addProperty("applicationClientName", str(client, "clientName"));
        JsonObject reply = new JsonObject();
        reply.addProperty("token", c.token());
        reply.addProperty("applicationClientId", clientId);
        reply.addProperty("applicationClientName", str(client, "clientName"));
        return reply;
    }

    /** The caller's account in the notary case business (NotaryCaseUserInfo), with its current organisation. */
    private Object getNotaryCaseUserInfo(Call c) {
        JsonObject user = c.user();
        JsonObject info = new JsonObject();
        info.addProperty("userId", str(user, "id"));
        info.addProperty("notaryId", str(user, "notaryId"));
        info.addProperty("notaryAccount", str(user, "notaryAccount"));
        info.addProperty("userAccount", str(user, "account"));
        info.addProperty("notaryName", str(user, "realName"));
        info.addProperty("notaryJob", str(user, "notaryJob"));
        info.addProperty("accountType", str(user, "accountType"));
        info.addProperty("userType", str(user, "userType"));
        info.addProperty("openApp", "1");
        info.addProperty("isFirstLogin", user.has("loginCount") && user.get("loginCount").getAsInt() > 1 ? "1" : "0");
        info.addProperty("token", c.token());
        JsonObject client = store.find("clients", str(user, "applicationClientId"));
        if (client != null) {
            JsonObject org = new JsonObject();
            org.addProperty("orgId", str(client, "id"));
            org.addProperty("orgName", str(client, "clientName"));
            org.addProperty("orgAddress", str(client, "address"));
            org.addProperty("orgPhone", str(client, "phone"));
            info.add("orgInfo", org);
        }
        return info;
    }

    /** The dictionary data of {@code type} (seed section "dictionaries"). */
    private Object getAllData(Call c) {
        JsonElement data = store.object("dictionaries").get(String.valueOf(c.intParam("type", 1)));
        return data == null ? null : data.deepCopy();
    }

    /** job 1 公证员, 0 工作人员. */
    private Object updateNotaryJob(Call c) {
        int job = c.intParam("job", -1);
        if (job != 0 && job != 1) throw new Fail(CODE_BAD_PARAM, "岗位不正确");
        JsonObject user = c.user();
        user.addProperty("notaryJob", job);
        user.addProperty("notaryJobDesc", job == 1 ? "公证员" : "工作人员");
        JsonObject reply = new JsonObject();
        reply.addProperty("notaryJob", job);
        reply.addProperty("notaryJobDesc", str(user, "notaryJobDesc"));
        return reply;
    }

    /** onlineStatus ONLINE / BUSY / OFFLINE of the caller (userId must be the caller's). */
    private Object updateOnlineStatus(Call c) {
        String status = c.require("onlineStatus");
        if (!Arrays.asList("ONLINE", "BUSY", "OFFLINE").contains(status)) {
            throw new Fail(CODE_BAD_PARAM, "在线状态不正确: " + status);
        }
        String userId = c.param("userId");
        if (userId != null && !userId.isEmpty() && store.userById(userId) != c.user()) {
            throw new Fail(CODE_FORBIDDEN, "只能设置本人的在线状态");
        }
        c.user().addProperty("onlineStatus", status);
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", c.userId());
        reply.addProperty("onlineStatus", status);
        return reply;
    }

    /** body {userIds:[...]}: each known user as {userId, realName, notaryId, onlineStatus}. */
    private Object getUsers(Call c) {
        JsonArray list = new JsonArray();
        for (String id : Store.strings(c.body(), "userIds")) {
            JsonObject user = store.userById(id);
            if (user == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("userId", str(user, "id"));
            item.addProperty("realName", str(user, "realName"));
            item.addProperty("notaryId", str(user, "notaryId"));
            item.addProperty("onlineStatus", str(user, "onlineStatus"));
            list.add(item);
        }
        return list;
    }

    // ------------------------------------------------------------------ sub-accounts

    /** A sub-account's isDisable: 0 enabled, 1 frozen, 2 not activated, 3 disabled (final). */
    private static final int SUB_NOT_ACTIVATED = 2;
    private static final int SUB_DISABLED = 3;
    private static final int PAGE_SIZE = 10;

    private List<JsonObject> subAccountsOf(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("subAccounts")) {
            if (parentId.equals(str(e.getAsJsonObject(), "parentId"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** One page of the caller's sub-accounts; data {SonAccountList, total}. */
    private Object getSubAccountList(Call c) {
        List<JsonObject> all = subAccountsOf(c.userId());
        JsonObject page = Store.page(all, c.intParam("page", 1), PAGE_SIZE);
        JsonObject reply = new JsonObject();
        reply.add("SonAccountList", page.get("records"));
        reply.addProperty("total", all.size());
        return reply;
    }

    /**
     * A new, not yet activated sub-account "name@parentAccount" of a main account; status is its
     * delEvid ("1": may not delete evidence). Names and mobiles are unique.
     */
    private Object createSubAccount(Call c) {
        JsonObject user = c.user();
        String parentAccount = str(user, "account");
        if (parentAccount.contains("@")) throw new Fail(CODE_FORBIDDEN, "子账号不能创建子账号");
        String account = c.require("account");
        if (!account.matches("[A-Za-z0-9]{3,10}@" + Pattern.quote(parentAccount))) {
            throw new Fail(CODE_BAD_PARAM, "用户名请输入3-10位数字或英文");
        }
        String name = c.require("name");
        String mobile = c.require("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(CODE_BAD_PARAM, "手机号格式不正确");
        for (JsonElement e : store.array("subAccounts")) {
            JsonObject sub = e.getAsJsonObject();
            if (account.equalsIgnoreCase(str(sub, "accountName"))) throw new Fail(CODE_BAD_PARAM, "用户名已存在");
            if (mobile.equals(str(sub, "contactPhone"))) throw new Fail(CODE_BAD_PARAM, "该手机号已被使用");
        }
        if (store.userByAccount(account) != null) throw new Fail(CODE_BAD_PARAM, "用户名已存在");
        JsonObject sub = new JsonObject();
        sub.addProperty("sonUserId", "s" + System.nanoTime());
        sub.addProperty("parentId", c.userId());
        sub.addProperty("accountName", account);
        sub.addProperty("contact", name);
        sub.addProperty("contactPhone", mobile);
        sub.addProperty("isDisable", SUB_NOT_ACTIVATED);
        sub.addProperty("delEvid", "1".equals(c.param("status")) ? "1" : "0");
        sub.addProperty("auditState", "1".equals(c.param("realNameChecked")) ? "0" : "");
        sub.addProperty("points", 0);
        store.array("subAccounts").add(sub);
        return null;
    }

    /**
     * Sets a sub-account's status (0, 1 or 3) and evidence right; its name and mobile change only
     * while it is not activated. A disabled sub-account stays as it is.
     */
    private Object updateSubAccount(Call c) {
        String id = c.require("sonUserId");
        JsonObject sub = null;
        for (JsonObject s : subAccountsOf(c.userId())) {
            if (id.equals(str(s, "sonUserId"))) sub = s;
        }
        if (sub == null) throw new Fail(CODE_NOT_FOUND, "子账号不存在");
        int current = sub.get("isDisable").getAsInt();
        if (current == SUB_DISABLED) throw new Fail(CODE_FORBIDDEN, "已停用的子账号无法修改");
        int status = c.intParam("status", -1);
        if (current == SUB_NOT_ACTIVATED ? status != SUB_NOT_ACTIVATED : status < 0 || status > SUB_DISABLED || status == SUB_NOT_ACTIVATED) {
            throw new Fail(CODE_BAD_PARAM, "账号状态不正确");
        }
        if (current == SUB_NOT_ACTIVATED) {
            String mobile = c.require("mobile");
            for (JsonElement e : store.array("subAccounts")) {
                if (e != sub && mobile.equals(str(e.getAsJsonObject(), "contactPhone"))) throw new Fail(CODE_BAD_PARAM, "该手机号已被使用");
            }
            sub.addProperty("contact", c.require("name"));
            sub.addProperty("contactPhone", mobile);
        }
        sub.addProperty("isDisable", status);
        sub.addProperty("delEvid", "1".equals(c.param("canDeleteEvid")) ? "1" : "0");
        return null;
    }

    // ------------------------------------------------------------------ balance, recharge and bills

    private static final String CHANNEL_ALIPAY = "支付宝";
    private static final String CHANNEL_WECHAT = "微信";
    private static final String PAID = "PAID";

    private List<JsonObject> paidRecharges(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("rechargeOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (userId.equals(str(order, "userId")) && PAID.equals(str(order, "status"))) list.add(order);
        }
        list.sort((a, b) -> String.valueOf(str(b, "payTime")).compareTo(String.valueOf(str(a, "payTime"))));
        return list;
    }

    /** The caller's coins from its paid recharges: data {total, token (bought), present (given)}. */
    private Object getTotalMoney(Call c) {
        long token = 0, present = 0;
        for (JsonObject order : paidRecharges(c.userId())) {
            token += Long.parseLong(str(order, "vmCurrency"));
            present += Long.parseLong(str(order, "givenVm"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", token + present);
        reply.addProperty("token", token);
        reply.addProperty("present", present);
        return reply;
    }

    /** The recharge packages; data {moneyList}. */
    private Object getMoneyList(Call c) {
        JsonObject reply = new JsonObject();
        reply.add("moneyList", store.array("rechargeItems").deepCopy());
        return reply;
    }

    /**
     * An unpaid order for a recharge package (money and coins must be the package's). Alipay gets
     * an order string naming the order and this server's notify address; WeChat Pay gets the
     * prepay fields its SDK takes.
     */
    private Object createRechargeOrder(Call c, String channel) {
        String itemCode = c.require("itemCode");
        JsonObject item = null;
        for (JsonElement e : store.array("rechargeItems")) {
            JsonObject i = e.getAsJsonObject();
            if (itemCode.equals(str(i, CHANNEL_ALIPAY.equals(channel) ? "itemCode" : "itemRealCode"))) item = i;
        }
        if (item == null) throw new Fail(CODE_NOT_FOUND, "充值套餐不存在");
        String money = c.require("money");
        String coins = c.require("vmCurrency");
        if (!money.equals(str(item, "everyMoney")) || !coins.equals(str(item, "everyVmCurrency"))) {
            throw new Fail(CODE_BAD_PARAM, "充值金额与套餐不符");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String orderNo = "CZ" + now.replaceAll("\\D", "") + String.format("%04d", store.array("rechargeOrders").size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("userId", c.userId());
        order.addProperty("channel", channel);
        order.addProperty("money", money);
        order.addProperty("vmCurrency", coins);
        order.addProperty("givenVm", str(item, "givenVm"));
        order.addProperty("status", "UNPAID");
        order.addProperty("createTime", now);
        store.array("rechargeOrders").add(order);
        JsonObject reply = new JsonObject();
        if (CHANNEL_ALIPAY.equals(channel)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderNo);
            biz.addProperty("total_amount", money);
            biz.addProperty("subject", coins + "公证币");
            // Alipay's app-pay order strings carry charset, sign_type, version and a sign; this
            // one has none of them, only app_id, biz_content, method, notify_url and timestamp.
            reply.addProperty("orderString", "app_id=stub-app&biz_content=" + encode(biz.toString())
                    + "&method=alipay.trade.app.pay&notify_url=" + encode(store.url("api/pay/aliPayNotify"))
                    + "&timestamp=" + encode(now));
        } else {
            reply.addProperty("appid", "stub-app");
            reply.addProperty("partnerid", "stub-partner");
            reply.addProperty("prepayid", orderNo);
            reply.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.addProperty("packageValue", "Sign=WXPay");
            // WeChat Pay signs the sorted app-pay fields with the merchant key; here the sign is
            // only the uppercase MD5 of the order number and nonce, and prepayid is the order
            // number, not an id WeChat issued.
            reply.addProperty("sign", md5(orderNo + reply.get("noncestr").getAsString()).toUpperCase(Locale.ROOT));
        }
        return reply;
    }

    /** Alipay's notice that an order was paid (out_trade_no, total_amount, trade_status); answers "success". */
    private Object aliPayNotify(Call c) {
        String orderNo = c.require("out_trade_no");
        JsonObject order = null;
        for (JsonElement e : store.array("rechargeOrders")) {
            if (orderNo.equals(str(e.getAsJsonObject(), "orderNo"))) order = e.getAsJsonObject();
        }
        if (order == null || !CHANNEL_ALIPAY.equals(str(order, "channel"))) throw new Fail(CODE_NOT_FOUND, "订单不存在");
        if (!c.require("total_amount").equals(str(order, "money"))) throw new Fail(CODE_BAD_PARAM, "金额不符");
        if ("TRADE_SUCCESS".equals(c.param("trade_status")) && !PAID.equals(str(order, "status"))) {
            order.addProperty("status", PAID);
            order.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return new BackendServer.Raw("text/plain", "success".getBytes(StandardCharsets.UTF_8));
    }

    /** One page of the caller's bills, one per paid recharge, newest first; data {data, total}. */
    private Object getBills(Call c) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject order : paidRecharges(c.userId())) {
            JsonObject bill = new JsonObject();
            bill.addProperty("orderType", 1);
            bill.addProperty("orderNo", str(order, "orderNo"));
            bill.addProperty("createTime", str(order, "payTime"));
            bill.addProperty("money", str(order, "money"));
            bill.addProperty("vmCurrency", str(order, "vmCurrency"));
            bill.addProperty("payType", str(order, "channel"));
            String given = str(order, "givenVm");
            bill.addProperty("remark", given == null || "0".equals(given) ? "" : "赠送" + given + "公证币");
            bills.add(bill);
        }
        JsonObject page = Store.page(bills, c.intParam("page", 1), PAGE_SIZE);
        JsonObject reply = new JsonObject();
        reply.add("data", page.get("records"));
        reply.addProperty("total", bills.size());
        return reply;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
