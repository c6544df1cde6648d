// Stand-in for the app's backend server: electronic seals (NFC signs) bound to cases and their checks, the native real-name steps and the ID-card check.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * Seals (CaseApi, NfcApi#abandonSign): the seed section "seals" lists the seals that were issued,
 * each with the chip's id (innerCode, the hex the phone reads) and the number printed on it and
 * written in its chip (outerCode); "caseSigns" holds the seals bound to cases {id, caseId, varCode
 * (the case variable they were entered under), innerCode, outerCode, signStatus (1 to be checked,
 * 2 checked, -1 void), userId, signTime, addType, records [{datetime, content}]}. A seal is bound to
 * one case at a time; one whose chip and printed number disagree, or that nobody issued, is refused.
 * A check passes only for a seal bound to that case with the number read from it.
 *
 * <p>Real name (UserApi): the form's name, ID number, bank card and mobile are checked, a code goes to
 * the mobile (Store section "smsCodes"), and the right code makes the account real-named
 * (realnameStatus 9). The ID-card check (IdentityApi) refuses a number with a wrong check digit, an
 * expired card and a number real-named under another name. A face check (IdentifyActivity) gets a
 * face id for the caller (Store section "faceChecks"), and its status is passed once for the face id
 * issued. A professional account applied for is pending review (proAuditStatus 0).
 */
final class NfcEndpoints {

    static final int STATUS_TO_CHECK = 1;
    static final int STATUS_CHECKED = 2;
    static final int STATUS_VOID = -1;
    static final int REAL_NAME_DONE = 9;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private final Store store;
    private final CaseEndpoints cases;

    NfcEndpoints(Store store, CaseEndpoints cases) {
        this.store = store;
        this.cases = cases;
    }

    void register(BackendServer s) {
        s.register("api/case/getSigns", true, this::getSigns);
        s.register("api/case/getSignList", true, this::getSignList);
        s.register("api/case/getCaseSigns", true, this::getCaseSigns);
        s.register("api/case/getSignDetail", true, this::getSignDetail);
        s.register("api/case/saveSignInput", true, this::saveSignInput);
        s.register("api/case/verifySign", true, c -> check(c, "验证通过"));
        s.register("api/case/reverifySign", true, c -> check(c, "重新验证通过"));
        s.register("api/case/confirmSign", true, this::confirmSign);
        s.register("api/nfc/abandonSign", true, this::abandonSign);
        s.register("api/user/submitRealName", true, this::submitRealName);
        s.register("api/user/sendCheckCode", true, this::sendCheckCode);
        s.register("api/user/submitCode", true, this::submitCode);
        s.register("api/identity/verifyIdCard", true, this::verifyIdCard);
        s.register("api/app/fetchFaceParams", true, this::fetchFaceParams);
        s.register("api/app/checkFaceStatus", true, this::checkFaceStatus);
        s.register("api/user/applyProAccount", true, this::applyProAccount);
    }

    // ------------------------------------------------------------------ seals

    /** The case variable value {@code id} (its caseId and varCode) of a case the caller sees. */
    private JsonObject caseVar(Call c, String id) {
        JsonObject value = store.find("caseVarValues", id);
        if (value == null) throw new Fail(CODE_NOT_FOUND, "案件变量不存在");
        cases.visibleCase(c, str(value, "caseId"));
        return value;
    }

    private List<JsonObject> signs(String caseId, String varCode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("caseSigns")) {
            JsonObject s = e.getAsJsonObject();
            if (caseId.equals(str(s, "caseId")) && (varCode == null || varCode.equals(str(s, "varCode")))) list.add(s);
        }
        return list;
    }

    /** A bound seal as NfcBean reads it. */
    private JsonObject item(JsonObject s) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "caseId", "innerCode", "outerCode", "userId", "signTime", "addType",
                "checkTime", "checkUserName", "checkAddress"}) {
            if (s.has(key)) item.add(key, s.get(key));
        }
        item.add("signStatus", s.get("signStatus"));
        item.addProperty("uniqueCode", str(issued(str(s, "innerCode"), null), "uniqueCode"));
        item.addProperty("userName", str(store.userById(str(s, "userId")), "realName"));
        return item;
    }

    private JsonArray items(List<JsonObject> signs) {
        JsonArray list = new JsonArray();
        for (JsonObject s : signs) list.add(item(s));
        return list;
    }

    /** caseVarId: the seals entered under that variable. */
    private Object getSigns(Call c) {
        JsonObject value = caseVar(c, c.require("caseVarId"));
        return items(signs(str(value, "caseId"), str(value, "varCode")));
    }

    /** caseId: the case's seals. */
    private Object getSignList(Call c) {
        return items(signs(str(cases.visibleCase(c, c.require("caseId")), "id"), null));
    }

    /** caseId, caseVarId, status, keyword: the case's seals as {signList}. */
    private Object getCaseSigns(Call c) {
        String caseId = str(cases.visibleCase(c, c.require("caseId")), "id");
        String varCode = c.param("caseVarId") == null ? null : str(caseVar(c, c.param("caseVarId")), "varCode");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : signs(caseId, varCode)) {
            if (c.param("status") != null && !c.param("status").equals(str(s, "signStatus"))) continue;
            if (c.param("keyword") != null && !Store.contains(s, c.param("keyword"), "outerCode", "innerCode")) continue;
            found.add(s);
        }
        JsonObject reply = new JsonObject();
        reply.add("signList", items(found));
        return reply;
    }

    /** caseSignId: {uniqueCode, outerCode, innerCode, status (text), recordList}, newest record first. */
    private Object getSignDetail(Call c) {
        JsonObject s = bound(c, c.require("caseSignId"));
        JsonObject detail = new JsonObject();
        detail.addProperty("uniqueCode", str(issued(str(s, "innerCode"), null), "uniqueCode"));
        detail.addProperty("outerCode", str(s, "outerCode"));
        detail.addProperty("innerCode", str(s, "innerCode"));
        int status = s.get("signStatus").getAsInt();
        detail.addProperty("status", status == STATUS_CHECKED ? "已验证" : status == STATUS_VOID ? "已作废" : "待验证");
        JsonArray records = new JsonArray();
        JsonArray kept = s.getAsJsonArray("records");
        for (int i = kept.size() - 1; i >= 0; i--) records.add(kept.get(i));
        detail.add("recordList", records);
        return detail;
    }

    private JsonObject bound(Call c, String signId) {
        JsonObject s = store.find("caseSigns", signId);
        if (s == null) throw new Fail(CODE_NOT_FOUND, "封签不存在");
        cases.visibleCase(c, str(s, "caseId"));
        return s;
    }

    /** The issued seal with that chip id (or, without one, that printed number); null when none. */
    private JsonObject issued(String innerCode, String outerCode) {
        for (JsonElement e : store.array("seals")) {
            JsonObject seal = e.getAsJsonObject();
            if (innerCode != null && !innerCode.isEmpty() ? innerCode.equalsIgnoreCase(str(seal, "innerCode"))
                    : outerCode != null && outerCode.equals(str(seal, "outerCode"))) return seal;
        }
        return null;
    }

    /**
     * caseId or caseVarId, outerCode, innerCode (when read from the chip), remark, address, longitude,
     * latitude: binds the seal to the open case (under the variable), to be checked later.
     */
    private Object saveSignInput(Call c) {
        String outerCode = c.require("outerCode");
        String innerCode = c.param("innerCode");
        JsonObject value = c.param("caseVarId") == null ? null : caseVar(c, c.param("caseVarId"));
        String caseId = value != null ? str(value, "caseId") : c.require("caseId");
        JsonObject k = cases.visibleCase(c, caseId);
        if ("3".equals(str(k, "caseStatus")) || "4".equals(str(k, "caseStatus"))) throw new Fail(CODE_FORBIDDEN, "案件已结束，不能录入封签");
        JsonObject seal = issued(innerCode, outerCode);
        if (seal == null) throw new Fail(CODE_NOT_FOUND, "未找到该电子封签：" + outerCode);
        if (!outerCode.equals(str(seal, "outerCode"))) throw new Fail(CODE_BAD_PARAM, "封签外码与芯片不一致，请核对封签");
        for (JsonElement e : store.array("caseSigns")) {
            JsonObject s = e.getAsJsonObject();
            if (!str(seal, "innerCode").equals(str(s, "innerCode")) || s.get("signStatus").getAsInt() == STATUS_VOID) continue;
            throw new Fail(CODE_BAD_PARAM, caseId.equals(str(s, "caseId")) ? "封签" + outerCode + "已录入本案件" : "封签" + outerCode + "已绑定其他案件");
        }
        String how = innerCode != null && !innerCode.isEmpty() ? "NFC录入" : c.param("remark") != null ? c.param("remark") : "手动录入";
        JsonObject s = new JsonObject();
        s.addProperty("id", "sign-" + digits(10));
        s.addProperty("caseId", caseId);
        s.addProperty("varCode", value != null ? str(value, "varCode") : null);
        s.addProperty("innerCode", str(seal, "innerCode"));
        s.addProperty("outerCode", outerCode);
        s.addProperty("signStatus", STATUS_TO_CHECK);
        s.addProperty("userId", c.userId());
        s.addProperty("signTime", now());
        s.addProperty("addType", how);
        s.add("records", new JsonArray());
        record(s, str(c.user(), "realName") + how + "，地点：" + place(c.param("address"), c));
        store.array("caseSigns").add(s);
        if (value != null) value.addProperty("varValue", outerCodes(caseId, str(value, "varCode")));
        return item(s);
    }

    private String outerCodes(String caseId, String varCode) {
        List<String> codes = new ArrayList<>();
        for (JsonObject s : signs(caseId, varCode)) {
            if (s.get("signStatus").getAsInt() != STATUS_VOID) codes.add(str(s, "outerCode"));
        }
        return String.join(",", codes);
    }

    /** The seal read from the chip (innerCode, outerCode) bound to this case, not void; else a refusal with the reason. */
    private JsonObject sealOfCase(Call c) {
        String caseId = str(cases.visibleCase(c, c.require("caseId")), "id");
        String innerCode = c.require("innerCode");
        String outerCode = c.param("outerCode");
        for (JsonObject s : signs(caseId, null)) {
            if (!innerCode.equalsIgnoreCase(str(s, "innerCode"))) continue;
            if (s.get("signStatus").getAsInt() == STATUS_VOID) throw new Fail(CODE_BAD_PARAM, "该电子封签已作废，无需校验");
            if (!str(s, "outerCode").equals(outerCode)) throw new Fail(CODE_BAD_PARAM, "封签外码与录入的不一致，封签可能已被更换");
            return s;
        }
        throw new Fail(CODE_BAD_PARAM, "该电子封签未录入本案件");
    }

    /** caseId, innerCode, outerCode, position ...: the seal read passes the check (nothing is saved but the record). */
    private Object check(Call c, String what) {
        JsonObject s = sealOfCase(c);
        record(s, str(c.user(), "realName") + what + "，地点：" + place(c.param("position"), c));
        return item(s);
    }

    /** Same check, then the seal is saved as checked. */
    private Object confirmSign(Call c) {
        JsonObject s = sealOfCase(c);
        s.addProperty("signStatus", STATUS_CHECKED);
        s.addProperty("checkTime", now());
        s.addProperty("checkUserName", str(c.user(), "realName"));
        s.addProperty("checkAddress", place(c.param("position"), c));
        record(s, str(c.user(), "realName") + "确认封签完好，验证已保存");
        return item(s);
    }

    /** id, innerCode, type, notaryId: a notary (a notary's id or the NOTARY role, as the app tells one) voids a seal not yet checked. */
    private Object abandonSign(Call c) {
        JsonObject s = bound(c, c.require("id"));
        String notaryId = str(c.user(), "notaryId");
        if (!Store.strings(c.user(), "roleCodes").contains("NOTARY") && (notaryId == null || notaryId.isEmpty())) {
            throw new Fail(CODE_FORBIDDEN, "只有公证员可以作废封签");
        }
        if (s.get("signStatus").getAsInt() != STATUS_TO_CHECK) throw new Fail(CODE_BAD_PARAM, "该封签不能作废");
        s.addProperty("signStatus", STATUS_VOID);
        record(s, str(c.user(), "realName") + "将封签置为作废");
        return null;
    }

    private static void record(JsonObject s, String content) {
        JsonObject r = new JsonObject();
        r.addProperty("datetime", now());
        r.addProperty("content", content);
        s.getAsJsonArray("records").add(r);
    }

    private static String place(String address, Call c) {
        if (address != null && !address.isEmpty()) return address;
        String lat = c.param("latitude");
        String lng = c.param("longitude");
        return lat == null || lng == null ? "未知" : lat + "," + lng;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Store.RANDOM.nextInt(10));
        return sb.toString();
    }

    // ------------------------------------------------------------------ real name, ID card

    static boolean isIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }

    private static boolean isBankCard(String card) {
        if (card == null || !card.matches("\\d{16,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The account other than {@code user} already real-named with that ID number, or null. */
    private JsonObject holderOf(String idNumber, JsonObject user) {
        for (JsonElement e : store.array("accounts")) {
            JsonObject u = e.getAsJsonObject();
            if (u != user && idNumber.equalsIgnoreCase(str(u, "idNo"))) return u;
        }
        return null;
    }

    /** realName, idCard, bankCard, mobile: checked, kept as the caller's pending real name, and a code goes to the mobile. */
    private Object submitRealName(Call c) {
        String name = c.require("realName").trim();
        String idCard = c.require("idCard");
        String mobile = c.require("mobile");
        if (!isIdNumber(idCard)) throw new Fail(CODE_BAD_PARAM, "身份证号校验失败");
        if (!isBankCard(c.require("bankCard"))) throw new Fail(CODE_BAD_PARAM, "银行卡号校验失败");
        if (!mobile.matches("1\\d{10}")) throw new Fail(CODE_BAD_PARAM, "手机号格式不正确");
        if (holderOf(idCard, c.user()) != null) throw new Fail(CODE_BAD_PARAM, "该身份证号已被其他账号实名");
        JsonObject pending = new JsonObject();
        pending.addProperty("realName", name);
        pending.addProperty("idNo", idCard.toUpperCase(Locale.ROOT));
        pending.addProperty("mobile", mobile);
        store.object("pendingRealNames").add(c.userId(), pending);
        store.object("smsCodes").addProperty(mobile, digits(6));
        return null;
    }

    private JsonObject pending(Call c) {
        JsonElement p = store.object("pendingRealNames").get(c.userId());
        if (p == null) throw new Fail(CODE_BAD_PARAM, "请先提交实名信息");
        return p.getAsJsonObject();
    }

    /** A new code to the mobile of the caller's pending real name. */
    private Object sendCheckCode(Call c) {
        store.object("smsCodes").addProperty(str(pending(c), "mobile"), digits(6));
        return null;
    }

    /** code: the code sent to the pending mobile makes the caller real-named with the name and ID number given. */
    private Object submitCode(Call c) {
        JsonObject pending = pending(c);
        String mobile = str(pending, "mobile");
        if (!c.require("code").equals(str(store.object("smsCodes"), mobile))) throw new Fail(CODE_BAD_PARAM, "短信验证码错误");
        store.object("smsCodes").remove(mobile);
        store.object("pendingRealNames").remove(c.userId());
        JsonObject user = c.user();
        user.addProperty("realName", str(pending, "realName"));
        user.addProperty("idNo", str(pending, "idNo"));
        user.addProperty("realnameStatus", REAL_NAME_DONE);
        return null;
    }

    /**
     * name, idNumber, sex, address, issue, validDate (yyyy.MM.dd-yyyy.MM.dd), faceFile, backFile: the
     * card's number and validity are checked, and a number real-named under another name is refused.
     */
    private Object verifyIdCard(Call c) throws java.text.ParseException {
        String name = c.require("name");
        String idNumber = c.require("idNumber");
        if (c.uploads.size() < 2) throw new Fail(CODE_BAD_PARAM, "请上传身份证正反面照片");
        if (!isIdNumber(idNumber)) throw new Fail(CODE_BAD_PARAM, "身份证号校验失败");
        String[] valid = c.require("validDate").split("-");
        boolean longTerm = valid.length == 2 && "长期".equals(valid[1]);
        if (valid.length != 2 || !longTerm && new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).parse(valid[1]).before(new Date())) {
            throw new Fail(CODE_BAD_PARAM, "身份证已过期");
        }
        JsonObject holder = holderOf(idNumber, null);
        if (holder != null && !name.equals(str(holder, "realName"))) throw new Fail(CODE_BAD_PARAM, "姓名与身份证号不一致");
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        reply.addProperty("idNumber", idNumber);
        return reply;
    }

    /** The parameters the face SDK starts with: a new face id for the caller. */
    private Object fetchFaceParams(Call c) {
        JsonObject params = new JsonObject();
        params.addProperty("faceId", Store.hex(16));
        params.addProperty("agreementNo", Store.hex(8));
        params.addProperty("openApiNonce", Store.hex(16));
        store.object("faceChecks").add(c.userId(), params.get("faceId"));
        return params;
    }

    /** Whether the caller's face check was passed: once for each face id issued. */
    private Object checkFaceStatus(Call c) {
        return store.object("faceChecks").remove(c.userId()) != null;
    }

    private Object applyProAccount(Call c) {
        JsonObject user = c.user();
        user.addProperty("proAuditStatus", "0");
        user.remove("proAuditRejectReason");
        return new JsonObject();
    }
}
