// Stand-in for the app's backend server: what a scanned code means (PC login, file codes, codes of other systems), cases found by a scanned value, notaries added to a case (by their QR code, which UserEndpoints checks), the notary offices of the city the device is in.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * What OnlyScanActivity and QrCodeRecognitionActivity ask about a scanned code (ApiService, CaseApi).
 *
 * <p>Seed sections: "qrCodes" [{content, parameterCode}] (codes the server issued: a PC login page's
 * code is appLogin and gets a new ticket each time it is scanned), "notaryFiles" [{id, code, name,
 * orgId}] (a file code is a NOTARY_CODE), "clientCities" {clientId: city code}
 * (where each notary office is, for NotarySelectActivity). A code of the OA system ends with ",sign"
 * (meeting sign-in) or ",gdzc" (fixed assets); any other web address is a page to open.
 */
final class ScanEndpoints {

    /** The code a file code not found answers with (the app asks to scan again). */
    private static final int CODE_NO_MATCH = -1;

    private final Store store;
    private final CaseEndpoints cases;

    ScanEndpoints(Store store, CaseEndpoints cases) {
        this.store = store;
        this.cases = cases;
    }

    void register(BackendServer s) {
        s.register("api/app/checkQrCode", true, c -> parse(c.require("code")));
        s.register("api/app/parseQrParams", true, c -> parse(c.require("content")));
        s.register("api/app/matchNotaryCode", true, c -> notaryFile(c, c.require("code")));
        s.register("api/app/findAcceptFile", true, c -> notaryFile(c, c.require("qrcode")));
        s.register("api/case/searchCase", true, this::searchCase);
        s.register("api/case/addNotaryStaff", true, this::addNotaryStaff);
        s.register("api/case/updateCaseVar", true, this::updateCaseVar);
        s.register("api/app/getOrgList", false, this::getOrgList);
    }

    /** {parameterCode} of a scanned code (and the ticket of a PC login); 10004 for a code nobody issued. */
    private Object parse(String content) {
        JsonObject reply = new JsonObject();
        for (JsonElement e : store.array("qrCodes")) {
            JsonObject code = e.getAsJsonObject();
            if (content.equals(str(code, "content"))) {
                reply.addProperty("parameterCode", str(code, "parameterCode"));
                if ("appLogin".equals(str(code, "parameterCode"))) {
                    code.addProperty("ticket", UUID.randomUUID().toString().replace("-", ""));
                    reply.addProperty("ticket", str(code, "ticket"));
                }
                return reply;
            }
        }
        if (fileByCode(content) != null) {
            reply.addProperty("parameterCode", "NOTARY_CODE");
        } else if (content.endsWith(",sign")) {
            reply.addProperty("parameterCode", "OA_SIGN_IN");
        } else if (content.endsWith(",gdzc")) {
            reply.addProperty("parameterCode", "OA_GDZC_DETAIL");
        } else if (content.startsWith("http://") || content.startsWith("https://")) {
            reply.addProperty("parameterCode", "URL");
        } else {
            throw new Fail(CODE_NOT_FOUND, "无法识别的二维码");
        }
        return reply;
    }

    private JsonObject fileByCode(String code) {
        for (JsonElement e : store.array("notaryFiles")) {
            if (code.equals(str(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The file of a file code in one of the caller's organisations: {id, code, name}. */
    private Object notaryFile(Call c, String code) {
        JsonObject file = fileByCode(code);
        if (file == null) throw new Fail(CODE_NO_MATCH, "未找到该编码的卷宗");
        if (!Store.strings(c.user(), "clients").contains(str(file, "orgId"))) {
            throw new Fail(CODE_FORBIDDEN, "该卷宗不属于您的公证处");
        }
        JsonObject reply = file.deepCopy();
        reply.remove("orgId");
        return reply;
    }

    /**
     * varType (the variable's name: 运单号码, 证物编号, 电子封签 ...), content: the caller's cases with a
     * value of that variable equal to the content, as {list}.
     */
    private Object searchCase(Call c) {
        String varName = c.require("varType");
        String content = c.require("content").trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("cases")) {
            JsonObject k = e.getAsJsonObject();
            if (!CaseEndpoints.visible(k, c.user())) continue;
            for (JsonObject v : CaseDetailEndpoints.values(store, k)) {
                if (varName.equals(str(v, "varName")) && content.equalsIgnoreCase(str(v, "varValue"))) {
                    list.add(cases.caseItem(k));
                    break;
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** notaryId, caseId: the notary (a notary of the case's organisation) takes part in the caller's open case. */
    private Object addNotaryStaff(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        if ("3".equals(str(k, "caseStatus")) || "4".equals(str(k, "caseStatus"))) throw new Fail(CODE_FORBIDDEN, "案件已结束");
        JsonObject notary = notary(c.require("notaryId"));
        if (notary == null || !"1".equals(str(notary, "notaryJob")) || !str(k, "orgId").equals(str(notary, "orgId"))) {
            throw new Fail(CODE_BAD_PARAM, "该人员不是本公证处的公证员");
        }
        JsonArray notaries = k.has("notaries") ? k.getAsJsonArray("notaries") : new JsonArray();
        if (Store.strings(k, "notaries").contains(str(notary, "id"))) throw new Fail(CODE_BAD_PARAM, "该公证员已在案件中");
        notaries.add(str(notary, "id"));
        k.add("notaries", notaries);
        CaseDetailEndpoints.map(k, "notaryJoinTimes").addProperty(str(notary, "id"), CaseDetailEndpoints.now());
        return null;
    }

    /** The account whose notary id is {@code notaryId} (what a notary's QR code carries), or null. */
    private JsonObject notary(String notaryId) {
        for (JsonElement e : store.array("accounts")) {
            if (notaryId.equals(str(e.getAsJsonObject(), "notaryId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** cityId (a city code): {allOrgList, currCityOrg} of {orgId, orgName}, every office and those of the city. */
    private Object getOrgList(Call c) {
        String city = c.param("cityId");
        JsonArray all = new JsonArray();
        JsonArray inCity = new JsonArray();
        for (JsonElement e : store.array("clients")) {
            JsonObject client = e.getAsJsonObject();
            JsonObject org = new JsonObject();
            org.addProperty("orgId", str(client, "id"));
            org.addProperty("orgName", str(client, "clientName"));
            all.add(org);
            if (city != null && city.equals(str(store.object("clientCities"), str(client, "id")))) inCity.add(org);
        }
        JsonObject reply = new JsonObject();
        reply.add("allOrgList", all);
        reply.add("currCityOrg", inCity);
        return reply;
    }

    /** caseVarId, value: sets one value of a variable of the caller's open case. */
    private Object updateCaseVar(Call c) {
        JsonObject v = store.find("caseVarValues", c.require("caseVarId"));
        if (v == null) throw new Fail(CODE_NOT_FOUND, "变量不存在");
        JsonObject k = cases.visibleCase(c, str(v, "caseId"));
        if ("3".equals(str(k, "caseStatus")) || "4".equals(str(k, "caseStatus"))) throw new Fail(CODE_FORBIDDEN, "案件已结束");
        v.addProperty("varValue", c.require("value"));
        return null;
    }
}
