// Stand-in for the app's backend server: the notary's QR code and what a scanned one stands for, picture codes, SMS codes, account activation, contact change, uploads and the hand signature,
// registration of a person or an organisation and the forgotten password.
package stub.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Raw;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * What the mine tab's QR code screen (NfcApi#getQrCode) and the screens scanning it (CaseApi#checkNotaryQr), the activation screen
 * (ApiService#fetchImageCode, #sendSmsCode, #activateAccount), the contact change
 * (UserApi#sendCode(phone, ...), ApiService#changeContact) and the signature screen
 * (ApiService#uploadFile, SignatureService#uploadSignature), registration (UserApi#getSmsCode, #register,
 * ApiService#sendEmailCode, #registerOrg) and the forgotten password (ApiService#checkRegister,
 * #sendForgetPswCode, #forgetPassword, #sendOrgResetCode, #resetOrgPassword; UserApi#queryUsers, #sendCode,
 * #checkCode, #resetPassword) call. Issued codes are kept in the Store's sections "notaryQrCodes" (by user
 * id), "imageCodes" (by key), "smsCodes" (by the mobile or e-mail address they went to) and "resetCodes" (by bizId).
 */
final class UserEndpoints {

    /** userStatus of an account that has to be activated before use. */
    static final int STATUS_NOT_ACTIVATED = 2;
    private static final long QR_CODE_VALID_MILLIS = 24 * 3600_000L;

    private final Store store;

    UserEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/nfc/getQrCode", true, this::getQrCode);
        s.register("api/case/checkNotaryQr", true, this::checkNotaryQr);
        s.register("api/app/fetchImageCode", false, this::fetchImageCode);
        s.register("api/app/imageCode", false, this::imageCode);
        s.register("api/app/sendSmsCode", false, this::sendSmsCode);
        s.register("api/app/activateAccount", true, this::activateAccount);
        s.register("api/user/sendContactCode", true, this::sendContactCode);
        s.register("api/app/changeContact", true, this::changeContact);
        s.register("api/app/uploadFile", true, this::uploadFile);
        s.register("api/signature/uploadSignature", true, this::uploadSignature);
        s.register("api/user/getSmsCode", false, this::registerCode);
        s.register("api/user/register", false, this::registerPerson);
        s.register("api/app/sendEmailCode", false, this::sendEmailCode);
        s.register("api/app/registerOrg", false, this::registerOrg);
        s.register("api/app/checkRegister", false, this::checkRegister);
        s.register("api/app/sendForgetPswCode", false, this::sendForgetPswCode);
        s.register("api/app/forgetPassword", false, this::forgetPassword);
        s.register("api/app/sendOrgResetCode", false, this::sendOrgResetCode);
        s.register("api/app/resetOrgPassword", false, this::resetOrgPassword);
        s.register("api/user/queryUsers", false, this::queryUsers);
        s.register("api/user/sendCode", false, this::sendResetCode);
        s.register("api/user/checkCode", false, this::checkResetCode);
        s.register("api/user/resetPassword", false, this::resetPassword);
    }

    /**
     * A new QR code for the calling notary (the earlier one stops counting): data {qrCodeUrl,
     * expirationDate}. Accounts without a notary id have no code.
     */
    private Object getQrCode(Call c) {
        JsonObject user = c.user();
        String notaryId = str(user, "notaryId");
        if (notaryId == null || notaryId.isEmpty()) throw new Fail(CODE_FORBIDDEN, "非公证员账号，无法生成二维码");
        String code = digits(16);
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + QR_CODE_VALID_MILLIS));
        JsonObject issued = new JsonObject();
        issued.addProperty("code", code);
        issued.addProperty("notaryId", notaryId);
        issued.addProperty("expirationDate", expires);
        store.object("notaryQrCodes").add(c.userId(), issued);
        JsonObject reply = new JsonObject();
        reply.addProperty("qrCodeUrl", store.url("notaryQrcode/findNotaryInfoById.action?code=" + code));
        reply.addProperty("expirationDate", expires);
        return reply;
    }

    /**
     * content: a scanned notary QR code (its code parameter): data {notaryInfo: {notaryId, notaryName,
     * orgId, expirationDate (ms)}} of the notary who holds it, or {} when no notary holds it now.
     */
    private Object checkNotaryQr(Call c) {
        String content = c.require("content");
        String code = content.replaceFirst("^.*[?&]code=([^&#]*).*$", "$1");
        JsonObject reply = new JsonObject();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : store.object("notaryQrCodes").entrySet()) {
            JsonObject issued = e.getValue().getAsJsonObject();
            if (!code.equals(str(issued, "code"))) continue;
            JsonObject notary = store.userById(e.getKey());
            JsonObject info = new JsonObject();
            info.addProperty("notaryId", str(issued, "notaryId"));
            info.addProperty("notaryName", str(notary, "realName"));
            info.addProperty("orgId", str(notary, "applicationClientId"));
            try {
                info.addProperty("expirationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(issued, "expirationDate")).getTime());
            } catch (java.text.ParseException ex) {
                info.addProperty("expirationDate", 0);
            }
            reply.add("notaryInfo", info);
        }
        return reply;
    }

    /** A new picture code: data {key, imageCodeKey, imgUrl}; imgUrl is a path on this server. */
    private Object fetchImageCode(Call c) {
        String key = digits(20);
        store.object("imageCodes").addProperty(key, digits(4));
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("imageCodeKey", key);
        reply.addProperty("imgUrl", "/api/app/imageCode?key=" + key);
        return reply;
    }

    /** The picture of the code of {@code key} (PNG, the digits drawn as segments). */
    private Object imageCode(Call c) throws IOException {
        String code = str(store.object("imageCodes"), c.require("key"));
        if (code == null) throw new Fail(CODE_NOT_FOUND, "图形码已失效");
        return new Raw("image/png", picture(code));
    }

    /** After the right picture code (used once), sends a 6-digit code to a known account's mobile. */
    private Object sendSmsCode(Call c) {
        String mobile = c.require("mobile");
        checkImageCode(store, c.require("imageCodeKey"), c.require("imageCode"));
        if (accountByMobile(mobile) == null) throw new Fail(CODE_NOT_FOUND, "该手机号未注册");
        store.object("smsCodes").addProperty(mobile, digits(6));
        return null;
    }

    /**
     * Activates the caller's not-activated account with the SMS code sent to its mobile; the new
     * password comes as the MD5 the app sends and becomes the account's password.
     */
    private Object activateAccount(Call c) {
        JsonObject user = c.user();
        String userId = c.require("userId");
        if (store.userById(userId) != user) throw new Fail(CODE_FORBIDDEN, "只能激活本人账号");
        if (user.get("userStatus").getAsInt() != STATUS_NOT_ACTIVATED) throw new Fail(CODE_BAD_PARAM, "账号已激活");
        String mobile = c.require("mobile");
        if (!mobile.equals(str(user, "mobile"))) throw new Fail(CODE_BAD_PARAM, "手机号与账号不一致");
        String code = c.require("code");
        if (!code.equals(str(store.object("smsCodes"), mobile))) throw new Fail(CODE_BAD_PARAM, "短信验证码错误");
        AccountEndpoints.setPasswordMd5(user, c.require("password"));
        store.object("smsCodes").remove(mobile);
        user.addProperty("userStatus", 0);
        return null;
    }

    /** After the right picture code (used once), sends a 6-digit code to a new contact mobile. */
    private Object sendContactCode(Call c) {
        String phone = c.require("phone");
        checkImageCode(store, c.require("imageCodeKey"), c.require("imageCode"));
        if (!phone.matches("1\\d{10}")) throw new Fail(CODE_BAD_PARAM, "手机号格式不正确");
        store.object("smsCodes").addProperty(phone, digits(6));
        return null;
    }

    /**
     * Makes {@code contact} the caller's mobile and {@code contactName} its contact person, after
     * the account's password (the MD5 the app sends) and the SMS code sent to the new mobile.
     */
    private Object changeContact(Call c) {
        JsonObject user = c.user();
        String name = c.param("contactName");
        if (name == null || name.trim().isEmpty()) throw new Fail(CODE_BAD_PARAM, "联系人姓名不能为空");
        if (!c.require("password").equalsIgnoreCase(AccountEndpoints.passwordMd5(user))) {
            throw new Fail(BackendServer.CODE_BAD_PASSWORD, "密码错误");
        }
        String contact = c.require("contact");
        if (!c.require("code").equals(str(store.object("smsCodes"), contact))) throw new Fail(CODE_BAD_PARAM, "短信验证码错误");
        JsonObject owner = accountByMobile(contact);
        if (owner != null && owner != user) throw new Fail(CODE_BAD_PARAM, "手机号已被使用");
        store.object("smsCodes").remove(contact);
        user.addProperty("mobile", contact);
        user.addProperty("orgContact", name.trim());
        return null;
    }

    /** Keeps the uploaded file (field "file"); data {fileId, fileUrl}. */
    private Object uploadFile(Call c) {
        BackendServer.Upload file = c.uploads.isEmpty() ? null : c.uploads.get(0);
        if (file == null || file.bytes.length == 0) throw new Fail(CODE_BAD_PARAM, "缺少文件");
        String name = file.fileName == null ? "" : file.fileName;
        String id = "upload-" + digits(12) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        store.putFile(id, new Store.StoredFile(file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes));
        JsonObject reply = new JsonObject();
        reply.addProperty("fileId", id);
        reply.addProperty("fileUrl", store.fileUrl(id));
        return reply;
    }

    /** Makes an uploaded file the caller's hand signature (handSignImage); data {handSignImage}. */
    private Object uploadSignature(Call c) {
        if (store.userById(c.require("userId")) != c.user()) throw new Fail(CODE_FORBIDDEN, "只能设置本人的签名");
        String fileId = c.require("fileId");
        if (store.file(fileId) == null) throw new Fail(CODE_NOT_FOUND, "签名文件不存在");
        c.user().addProperty("handSignImage", fileId);
        JsonObject reply = new JsonObject();
        reply.addProperty("handSignImage", fileId);
        return reply;
    }

    // ------------------------------------------------------------------ registration

    /**
     * After the right picture code and the app's signature (MD5 of its salt and the minute), sends a
     * registration code to a mobile no account has; data {mobile} (no notary office
     * suggested: the user picks one).
     */
    private Object registerCode(Call c) {
        String phone = c.require("phone");
        checkImageCode(store, c.require("imageCodeKey"), c.require("imageCode"));
        if (!AccountEndpoints.md5("YOUR_SIGN_SALT" + c.require("time")).equals(c.require("sign"))) throw new Fail(CODE_FORBIDDEN, "签名错误");
        if (!phone.matches("1\\d{10}")) throw new Fail(CODE_BAD_PARAM, "手机号格式不正确");
        if (accountByMobile(phone) != null) throw new Fail(CODE_BAD_PARAM, "该手机号已注册");
        store.object("smsCodes").addProperty(phone, digits(6));
        return reply("mobile", phone);
    }

    /** A person's account (login type 2, its mobile as account) at the chosen notary office, after the code sent to the mobile. */
    private Object registerPerson(Call c) {
        String phone = c.require("phone");
        useCode(phone, c.require("code"));
        if (accountByMobile(phone) != null || store.userByAccount(phone) != null) throw new Fail(CODE_BAD_PARAM, "该手机号已注册");
        store.addUser(newAccount(phone, c.require("password"), c.require("notaryId"), 2, 3, 2, "mobile", phone));
        return null;
    }

    /** Sends a code to an organisation's e-mail address. */
    private Object sendEmailCode(Call c) {
        String email = c.require("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(CODE_BAD_PARAM, "邮箱格式不正确");
        store.object("smsCodes").addProperty(email, digits(6));
        return null;
    }

    /** An organisation's account (login type 4) at the chosen notary office, after the code sent to its e-mail. */
    private Object registerOrg(Call c) {
        String account = c.require("account");
        String email = c.require("email");
        useCode(email, c.require("code"));
        if (store.userByAccount(account) != null) throw new Fail(CODE_BAD_PARAM, "该账号已注册");
        store.addUser(newAccount(account, c.require("password"), c.require("notaryId"), 4, 2, 1, "email", email));
        return null;
    }

    private JsonObject newAccount(String account, String passwordMd5, String notaryId, int loginType, int userType, int accountType, String contactKey, String contact) {
        JsonObject client = store.find("clients", notaryId);
        if (client == null) throw new Fail(CODE_NOT_FOUND, "公证处不存在");
        JsonObject user = new JsonObject();
        String id = "u" + digits(8);
        user.addProperty("id", id);
        user.addProperty("userId", id);
        user.addProperty("account", account);
        user.addProperty("username", account);
        user.addProperty("loginType", loginType);
        user.addProperty("userType", userType);
        user.addProperty("accountType", accountType);
        user.addProperty("userStatus", 0);
        // the fields every account carries (the mine tab reads them): no real name yet, offline, no notary's job
        user.addProperty("realName", "");
        user.addProperty("isOriginalPassword", false);
        user.addProperty("avatarId", "");
        user.addProperty("handSignImage", "");
        user.addProperty("onlineStatus", "OFFLINE");
        user.addProperty("notaryJob", 0);
        user.addProperty("notaryJobDesc", "工作人员");
        user.addProperty("applicationId", str(client, "applicationId"));
        user.addProperty("notaryOfficeId", str(client, "notaryOfficeId"));
        JsonObject orgInfo = new JsonObject();
        orgInfo.addProperty("orgId", notaryId);
        user.add("orgInfo", orgInfo);
        user.addProperty(contactKey, contact);
        user.add("roleCodes", new com.google.gson.JsonArray());
        user.addProperty("applicationClientId", notaryId);
        user.addProperty("applicationClientName", str(client, "clientName"));
        user.addProperty("orgId", notaryId);
        com.google.gson.JsonArray clients = new com.google.gson.JsonArray();
        clients.add(notaryId);
        user.add("clients", clients);
        AccountEndpoints.setPasswordMd5(user, passwordMd5);
        return user;
    }

    // ------------------------------------------------------------------ forgotten password

    /** data {isReg}: "0" when an account has this mobile (as the app reads it), else "1". */
    private Object checkRegister(Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isReg", accountByMobile(c.require("phone")) != null ? "0" : "1");
        return reply;
    }

    /** After the right picture code, sends a code to the mobile of a person's account. */
    private Object sendForgetPswCode(Call c) {
        String phone = c.require("phone");
        checkImageCode(store, c.require("imageCodeKey"), c.require("imageCode"));
        if (accountByMobile(phone) == null) throw new Fail(CODE_NOT_FOUND, "该手机号未注册");
        store.object("smsCodes").addProperty(phone, digits(6));
        return null;
    }

    /** With the code sent to the mobile, the account gets a new password, sent to that mobile (its last text in smsCodes); data {message}. */
    private Object forgetPassword(Call c) {
        String phone = c.require("phone");
        JsonObject user = accountByMobile(phone);
        if (user == null) throw new Fail(CODE_NOT_FOUND, "该手机号未注册");
        useCode(phone, c.require("code"));
        String password = "Pw" + digits(6);
        user.remove("passwordMd5");
        user.addProperty("password", password);
        store.object("smsCodes").addProperty(phone, password);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "新密码已发送至您的手机");
        return reply;
    }

    /** After the right picture code, sends a code to the mobile or e-mail address of that account. */
    private Object sendOrgResetCode(Call c) {
        String phone = c.require("phone");
        checkImageCode(store, c.require("imageCodeKey"), c.require("imageCode"));
        accountWith(c.require("account"), phone);
        store.object("smsCodes").addProperty(phone, digits(6));
        return null;
    }

    /** With the code sent to the account's mobile or e-mail, its new password (MD5); data {message}. */
    private Object resetOrgPassword(Call c) {
        String phone = c.require("phone");
        JsonObject user = accountWith(c.require("account"), phone);
        useCode(phone, c.require("code"));
        AccountEndpoints.setPasswordMd5(user, c.require("password"));
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "密码重置成功");
        return reply;
    }

    private JsonObject accountWith(String account, String contact) {
        JsonObject user = store.userByAccount(account);
        if (user == null || !contact.equals(str(user, "mobile")) && !contact.equals(str(user, "email"))) {
            throw new Fail(CODE_NOT_FOUND, "账号与手机号或邮箱不一致");
        }
        return user;
    }

    /** After the right picture code, data {userList} of the accounts whose name, mobile, e-mail or ID number it is. */
    private Object queryUsers(Call c) {
        String value = c.require("account");
        checkImageCode(store, c.require("imageCodeKey"), c.require("imageCode"));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement e : store.array("accounts")) {
            JsonObject u = e.getAsJsonObject();
            if (!value.equals(str(u, "account")) && !value.equals(str(u, "mobile")) && !value.equals(str(u, "email")) && !value.equals(str(u, "idNo"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", str(u, "id"));
            item.addProperty("username", str(u, "account"));
            item.addProperty("phone", str(u, "mobile"));
            item.addProperty("email", str(u, "email"));
            item.addProperty("userType", str(u, "userType"));
            item.addProperty("accountType", str(u, "accountType"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("userList", list);
        return reply;
    }

    /** Sends a code to the account's own mobile or e-mail (sendValue); data {bizId} naming the reset. */
    private Object sendResetCode(Call c) {
        String value = c.require("sendValue");
        JsonObject user = store.userById(c.require("userId"));
        if (user == null || !value.equals(str(user, "mobile")) && !value.equals(str(user, "email"))) throw new Fail(CODE_NOT_FOUND, "账号信息不一致");
        String bizId = digits(16);
        JsonObject reset = new JsonObject();
        reset.addProperty("userId", str(user, "id"));
        reset.addProperty("account", value);
        store.object("resetCodes").add(bizId, reset);
        store.object("smsCodes").addProperty(value, digits(6));
        return reply("bizId", bizId);
    }

    /** The code sent for that reset: a right one marks the reset checked. */
    private Object checkResetCode(Call c) {
        JsonObject reset = reset(c);
        if (!c.require("code").equals(str(store.object("smsCodes"), str(reset, "account")))) throw new Fail(CODE_BAD_PARAM, "验证码错误");
        reset.addProperty("checked", true);
        return new JsonObject();
    }

    /** The checked reset's account gets the new password (plain, as the app sends it). */
    private Object resetPassword(Call c) {
        JsonObject reset = reset(c);
        if (!reset.has("checked") || !c.require("code").equals(str(store.object("smsCodes"), str(reset, "account")))) throw new Fail(CODE_BAD_PARAM, "请先完成验证");
        String password = c.require("newPassword");
        JsonObject user = store.userById(str(reset, "userId"));
        user.remove("passwordMd5");
        user.addProperty("password", password);
        store.object("resetCodes").remove(c.require("bizId"));
        store.object("smsCodes").remove(str(reset, "account"));
        return new JsonObject();
    }

    private JsonObject reset(Call c) {
        com.google.gson.JsonElement e = store.object("resetCodes").get(c.require("bizId"));
        JsonObject reset = e == null ? null : e.getAsJsonObject();
        if (reset == null || !c.require("userId").equals(str(reset, "userId")) || !c.require("account").equals(str(reset, "account"))) {
            throw new Fail(CODE_BAD_PARAM, "验证已失效，请重新获取验证码");
        }
        return reset;
    }

    /** The code last sent to that mobile or e-mail, used once: a wrong one is refused. */
    private void useCode(String to, String code) {
        if (!code.equals(str(store.object("smsCodes"), to))) throw new Fail(CODE_BAD_PARAM, "验证码错误");
        store.object("smsCodes").remove(to);
    }

    private static JsonObject reply(String key, String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty(key, value);
        return reply;
    }

    /** The picture code issued under key, used once: a wrong one is refused. */
    static void checkImageCode(Store store, String key, String typed) {
        String code = str(store.object("imageCodes"), key);
        if (code == null) throw new Fail(CODE_BAD_PARAM, "图形码已失效，请重新获取");
        store.object("imageCodes").remove(key);
        if (!code.equalsIgnoreCase(typed.trim())) throw new Fail(CODE_BAD_PARAM, "图形码错误");
    }

    private JsonObject accountByMobile(String mobile) {
        for (com.google.gson.JsonElement e : store.array("accounts")) {
            if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Store.RANDOM.nextInt(10));
        return sb.toString();
    }

    /** Segments a..g of each digit, as on a seven-segment display. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    private static byte[] picture(String code) throws IOException {
        int w = 22, h = 36, pad = 8;
        BufferedImage image = new BufferedImage(pad + code.length() * (w + pad), h + 2 * pad, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x2F6FD6));
        for (int i = 0; i < code.length(); i++) {
            int x = pad + i * (w + pad), y = pad, t = 4, half = h / 2;
            String on = SEGMENTS[code.charAt(i) - '0'];
            if (on.indexOf('a') >= 0) g.fillRect(x, y, w, t);
            if (on.indexOf('b') >= 0) g.fillRect(x + w - t, y, t, half);
            if (on.indexOf('c') >= 0) g.fillRect(x + w - t, y + half, t, half);
            if (on.indexOf('d') >= 0) g.fillRect(x, y + h - t, w, t);
            if (on.indexOf('e') >= 0) g.fillRect(x, y + half, t, half);
            if (on.indexOf('f') >= 0) g.fillRect(x, y, t, half);
            if (on.indexOf('g') >= 0) g.fillRect(x, y + half - t / 2, w, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
