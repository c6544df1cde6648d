// Stand-in for the app's backend server: login, sessions, user info, password, organisations (clients), job and online status.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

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

/** Account endpoints (ApiService login/clients, UserApi, NfcApi job, NotaryApi/CenterApi online status). */
final class AccountEndpoints {

    private final Store store;

    AccountEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/app/login", false, this::login);
        s.register("api/app/logout", true, this::logout);
        s.register("api/user/getUserInfo", true, this::getUserInfo);
        s.register("api/user/changePassword", true, this::changePassword);
        s.register("api/app/getClients", true, this::getClients);
        s.register("api/app/switchClient", true, this::switchClient);
        s.register("api/app/getNotaryCaseUserInfo", true, this::getNotaryCaseUserInfo);
        s.register("api/app/getAllData", true, this::getAllData);
        s.register("api/nfc/updateNotaryJob", true, this::updateNotaryJob);
        s.register("notaryCloud/api/appPortal/user/updateOnlineStatus", true, this::updateOnlineStatus);
        s.register("notaryCloud/api/appPortal/user/getUsers", true, this::getUsers);
    }

    /**
     * account + password (+ force, optional type). A live session of the account on another device
     * (the {@code imei} header) answers -1000 unless force is true; a successful login ends the
     * earlier session and gives a new token.
     */
    private Object login(Call c) {
        String account = c.require("account");
        String password = c.require("password");
        JsonObject user = store.userByAccount(account);
        if (user == null || !md5(password).equals(passwordMd5(user))) {
            throw new Fail(CODE_BAD_LOGIN, "账号或密码错误");
        }
        String type = c.param("type");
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
}
