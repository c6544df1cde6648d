// Stand-in for the app's backend server: people present at a case or an order, on-site records and their signing, materials handed in for an order.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * What PresenceFragment / AddPresenceActivity (people present), PresenceRecordActivity and
 * SignatureActivity (an on-site record and its signatures), BatchSignOnSiteRecordActivity (records
 * waiting for signatures, by order) and UploadMatrialActivity (materials of an order) call (NfcApi).
 *
 * <p>People present are kept on the case ("presence": {id, name, content}) or on the pre-notarization
 * order ("presences": {id, name, phone}); one id numbering serves both. Seed "siteRecords": one record
 * per case flow (flowId, caseId, name, sceneInfo, participants, signs [{id, name, content, signStatus
 * "1" signed with signPic / "0" refused with rejectReason / none}]). "orderMaterials": what was handed
 * in for an order (sceneOrderId), with its file ("files", as evidence keeps them) sent by the app's upload
 * service as evidence "MIS$_&lt;material id&gt;" (uploadEvidFile, then submitEvidence marks it uploaded).
 */
final class PresenceEndpoints {

    private static final int PAGE_SIZE = 20;
    /** How the app's upload service names a material's file: "MIS$_" and the material's id. */
    private static final String MATERIAL = "MIS$_";

    private final Store store;
    private final CaseEndpoints cases;

    PresenceEndpoints(Store store, CaseEndpoints cases) {
        this.store = store;
        this.cases = cases;
    }

    void register(BackendServer s) {
        s.register("api/nfc/addCasePresence", true, this::addCasePresence);
        s.register("api/nfc/addOrderPresence", true, this::addOrderPresence);
        s.register("api/nfc/updatePresence", true, this::updatePresence);
        s.register("api/nfc/deletePresence", true, this::deletePresence);
        s.register("api/nfc/getRecordDetail", true, c -> recordDetail(record(c, c.require("flowId"), null)));
        s.register("api/nfc/getPreviewDetail", true, c -> recordDetail(record(c, c.require("flowId"), c.require("caseId"))));
        s.register("api/nfc/signSceneRecord", true, this::signSceneRecord);
        s.register("api/nfc/getSiteRecords", true, this::getSiteRecords);
        s.register("api/nfc/uploadMaterials", true, this::uploadMaterials);
        BackendServer.Endpoint evidFile = s.endpoint("api/case/uploadEvidFile"), submit = s.endpoint("api/case/submitEvidence");
        s.register("api/case/uploadEvidFile", true, c -> material(c, c.require("evidId")) == null ? evidFile.handle(c) : uploadMaterialFile(c));
        s.register("api/case/submitEvidence", true, c -> material(c, c.require("fileId")) == null ? submit.handle(c) : submitMaterial(c));
        s.register("api/common/file/getImage.do", false, this::getImage);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    // ------------------------------------------------------------------ people present

    /** A pre-notarization order the caller may look at. */
    private JsonObject visibleOrder(Call c, String id) {
        JsonObject order = store.find("preOrders", id);
        if (order == null) throw new Fail(CODE_NOT_FOUND, "订单不存在");
        if (!OrderEndpoints.canSee(order, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
        return order;
    }

    /** Every list of people present: the cases' and the orders'. */
    private List<JsonArray> presenceLists() {
        List<JsonArray> lists = new ArrayList<>();
        for (JsonElement e : store.array("cases")) lists.add(list(e.getAsJsonObject(), "presence"));
        for (JsonElement e : store.array("preOrders")) lists.add(list(e.getAsJsonObject(), "presences"));
        return lists;
    }

    private long nextPresenceId() {
        long max = 0;
        for (JsonArray l : presenceLists()) {
            for (JsonElement p : l) max = Math.max(max, p.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static void checkPerson(String name, String phone) {
        if (name == null || name.trim().isEmpty()) throw new Fail(CODE_BAD_PARAM, "请输入姓名");
        if (phone == null || phone.trim().isEmpty()) throw new Fail(CODE_BAD_PARAM, "请输入联系方式");
    }

    /** caseId, name, phone: someone present at the case. */
    private Object addCasePresence(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        checkPerson(c.param("name"), c.param("phone"));
        JsonObject p = new JsonObject();
        p.addProperty("id", nextPresenceId());
        p.addProperty("name", c.param("name").trim());
        p.addProperty("content", c.param("phone").trim());
        list(k, "presence").add(p);
        return p;
    }

    /** orderId, name, phone: someone present at the order, whom each case of the order may take. */
    private Object addOrderPresence(Call c) {
        JsonObject order = visibleOrder(c, c.require("orderId"));
        checkPerson(c.param("name"), c.param("phone"));
        JsonObject p = new JsonObject();
        p.addProperty("id", nextPresenceId());
        p.addProperty("name", c.param("name").trim());
        p.addProperty("phone", c.param("phone").trim());
        list(order, "presences").add(p);
        return p;
    }

    /** The person present of that id with the list that holds him, on a case or an order the caller may see. */
    private Map.Entry<JsonArray, JsonObject> presence(Call c, String id) {
        for (JsonElement e : store.array("cases")) {
            JsonObject k = e.getAsJsonObject();
            for (JsonElement p : list(k, "presence")) {
                if (!id.equals(str(p.getAsJsonObject(), "id"))) continue;
                cases.visibleCase(c, str(k, "id"));
                return Map.entry(list(k, "presence"), p.getAsJsonObject());
            }
        }
        for (JsonElement e : store.array("preOrders")) {
            JsonObject order = e.getAsJsonObject();
            for (JsonElement p : list(order, "presences")) {
                if (!id.equals(str(p.getAsJsonObject(), "id"))) continue;
                visibleOrder(c, str(order, "id"));
                return Map.entry(list(order, "presences"), p.getAsJsonObject());
            }
        }
        throw new Fail(CODE_NOT_FOUND, "在场人员不存在");
    }

    /** id, name, phone. */
    private Object updatePresence(Call c) {
        JsonObject p = presence(c, c.require("id")).getValue();
        checkPerson(c.param("name"), c.param("phone"));
        p.addProperty("name", c.param("name").trim());
        p.addProperty(p.has("phone") ? "phone" : "content", c.param("phone").trim());
        return p;
    }

    private Object deletePresence(Call c) {
        Map.Entry<JsonArray, JsonObject> found = presence(c, c.require("id"));
        found.getKey().remove(found.getValue());
        return new JsonObject();
    }

    // ------------------------------------------------------------------ on-site records

    /** The record of a case flow, on a case the caller may see (and, when given, of that case). */
    private JsonObject record(Call c, String flowId, String caseId) {
        for (JsonElement e : store.array("siteRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (!flowId.equals(str(r, "flowId"))) continue;
            if (caseId != null && !caseId.equals(str(r, "caseId"))) break;
            cases.visibleCase(c, str(r, "caseId"));
            return r;
        }
        throw new Fail(CODE_NOT_FOUND, "现场记录不存在");
    }

    private static boolean signed(JsonObject sign) {
        return "1".equals(str(sign, "signStatus")) || "0".equals(str(sign, "signStatus"));
    }

    /** PresenceRecordDetailBean: signTime, sceneInfoList, participantList, detailSignStatusList. */
    private Object recordDetail(JsonObject r) {
        JsonObject d = new JsonObject();
        d.addProperty("signTime", str(r, "signTime") == null ? "" : str(r, "signTime"));
        d.add("sceneInfoList", list(r, "sceneInfo").deepCopy());
        d.add("participantList", list(r, "participants").deepCopy());
        JsonArray signs = new JsonArray();
        for (JsonElement s : list(r, "signs")) signs.add(s.deepCopy());
        d.add("detailSignStatusList", signs);
        return d;
    }

    /**
     * ids (sign ids, comma-separated: one person under several records), signStatus 1 with signPic (an
     * uploaded file) or 0 with rejectReason. A signature once given stays.
     */
    private Object signSceneRecord(Call c) {
        boolean sign = "1".equals(c.require("signStatus"));
        String pic = c.param("signPic");
        String reason = c.param("rejectReason");
        if (sign && (pic == null || store.file(pic) == null)) throw new Fail(CODE_BAD_PARAM, "签名图片不存在");
        if (!sign && (reason == null || reason.trim().isEmpty())) throw new Fail(CODE_BAD_PARAM, "请输入拒签原因");
        Map<JsonObject, JsonObject> found = new LinkedHashMap<>();
        for (String id : c.require("ids").split(",")) {
            boolean hit = false;
            for (JsonElement e : store.array("siteRecords")) {
                for (JsonElement s : list(e.getAsJsonObject(), "signs")) {
                    if (!id.trim().equals(str(s.getAsJsonObject(), "id"))) continue;
                    cases.visibleCase(c, str(e.getAsJsonObject(), "caseId"));
                    if (signed(s.getAsJsonObject())) throw new Fail(CODE_BAD_PARAM, str(s.getAsJsonObject(), "name") + "已签署");
                    found.put(s.getAsJsonObject(), e.getAsJsonObject());
                    hit = true;
                }
            }
            if (!hit) throw new Fail(CODE_NOT_FOUND, "签署人不存在");
        }
        String now = now();
        found.forEach((s, r) -> {
            s.addProperty("signStatus", sign ? "1" : "0");
            if (sign) s.addProperty("signPic", pic);
            else s.addProperty("rejectReason", reason.trim());
            r.addProperty("signTime", now);
        });
        return new JsonObject();
    }

    /**
     * body {pageNum, pageSize, sceneOrderIds}: the records still waiting for a signature on the caller's
     * cases of those orders (all orders when none), grouped by case as [SiteRecordBean].
     */
    private Object getSiteRecords(Call c) {
        JsonObject body = c.body();
        List<String> orderIds = Store.strings(body, "sceneOrderIds");
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : store.array("cases")) {
            JsonObject k = e.getAsJsonObject();
            if (!CaseEndpoints.visible(k, c.user())) continue;
            if (!orderIds.isEmpty() && !orderIds.contains(str(k, "orderId"))) continue;
            JsonArray logs = new JsonArray();
            for (JsonElement re : store.array("siteRecords")) {
                JsonObject r = re.getAsJsonObject();
                if (!str(k, "id").equals(str(r, "caseId"))) continue;
                int done = 0;
                JsonArray signers = new JsonArray();
                for (JsonElement s : list(r, "signs")) {
                    if (signed(s.getAsJsonObject())) done++;
                    signers.add(s.deepCopy());
                }
                if (done == signers.size()) continue;
                JsonObject log = new JsonObject();
                log.addProperty("flowId", str(r, "flowId"));
                log.addProperty("name", str(r, "name"));
                log.addProperty("flowName", str(r, "name"));
                log.addProperty("count", done);
                log.addProperty("allCount", signers.size());
                log.add("signLogSignVoList", signers);
                logs.add(log);
            }
            if (logs.size() == 0) continue;
            JsonObject group = new JsonObject();
            group.addProperty("caseName", str(k, "caseName"));
            group.add("logSignLogCaseFlowVos", logs);
            groups.add(group);
        }
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : PAGE_SIZE;
        int page = body.has("pageNum") ? body.get("pageNum").getAsInt() : 1;
        return Store.page(groups, page, size).get("records");
    }

    // ------------------------------------------------------------------ materials

    /**
     * body {sceneOrderId, materialsList: [{fileId (the app's own id for the file), code, fileName}]}:
     * the materials are listed on the order; data [{id, fileId}] to swap the app's ids for these.
     */
    private Object uploadMaterials(Call c) {
        JsonObject body = c.body();
        JsonObject order = visibleOrder(c, str(body, "sceneOrderId") == null ? "" : str(body, "sceneOrderId"));
        JsonElement list = body.get("materialsList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new Fail(CODE_BAD_PARAM, "请选择材料");
        for (JsonElement e : list.getAsJsonArray()) {
            String code = str(e.getAsJsonObject(), "code");
            if (code == null || code.isEmpty()) throw new Fail(CODE_BAD_PARAM, "没有设置材料分类");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            JsonObject saved = new JsonObject();
            saved.addProperty("id", OrderEndpoints.nextId(store.array("orderMaterials")));
            saved.addProperty("sceneOrderId", str(order, "id"));
            saved.addProperty("code", str(m, "code"));
            saved.addProperty("fileName", str(m, "fileName"));
            saved.addProperty("userId", c.userId());
            saved.addProperty("createTime", now());
            store.array("orderMaterials").add(saved);
            JsonObject answer = new JsonObject();
            answer.add("id", saved.get("id"));
            answer.addProperty("fileId", str(m, "fileId"));
            result.add(answer);
        }
        return result;
    }

    /** The material of an upload id "MIS$_<id>" (null for other evidence), handed in by the caller or on an order he may see. */
    private JsonObject material(Call c, String evidId) {
        if (!evidId.startsWith(MATERIAL)) return null;
        JsonObject m = store.find("orderMaterials", evidId.substring(MATERIAL.length()));
        if (m == null) throw new Fail(CODE_NOT_FOUND, "材料不存在");
        if (!c.userId().equals(str(m, "userId"))) visibleOrder(c, str(m, "sceneOrderId"));
        return m;
    }

    /** Multipart {evidId "MIS$_<id>", fileName, sliceIndex, sliceCount, file}: keeps the material's file (or a slice of it). */
    private Object uploadMaterialFile(Call c) {
        JsonObject m = material(c, c.require("evidId"));
        if ("1".equals(str(m, "fileStatus"))) throw new Fail(CODE_BAD_PARAM, "材料已上传");
        BackendServer.Upload file = c.uploads.isEmpty() ? null : c.uploads.get(0);
        if (file == null || file.bytes.length == 0) throw new Fail(CODE_BAD_PARAM, "缺少文件");
        String fileName = c.param("fileName") == null || c.param("fileName").isEmpty() ? file.fileName : c.param("fileName");
        JsonArray files = list(m, "files");
        JsonObject reply = EvidenceEndpoints.keep(store, files, "material/" + str(m, "id") + "/" + fileName, fileName, file, c.intParam("sliceIndex", 0));
        files.get(files.size() - 1).getAsJsonObject().addProperty("sliceCount", c.intParam("sliceCount", 1));
        return reply;
    }

    /** fileId "MIS$_<id>": the material's file is complete (all its slices kept) and marked uploaded; data {evidId}. */
    private Object submitMaterial(Call c) {
        JsonObject m = material(c, c.require("fileId"));
        JsonArray files = list(m, "files");
        int count = files.size() == 0 ? 1 : files.get(0).getAsJsonObject().get("sliceCount").getAsInt();
        if (files.size() < count) throw new Fail(CODE_BAD_PARAM, "材料文件未上传");
        m.addProperty("fileStatus", "1");
        m.addProperty("uploadTime", now());
        JsonObject reply = new JsonObject();
        reply.addProperty("evidId", c.require("fileId"));
        return reply;
    }

    /** A stored picture by fileId or path (the signature pictures of on-site records). */
    private Object getImage(Call c) {
        String id = c.param("fileId") != null ? c.param("fileId") : c.require("path");
        Store.StoredFile file = store.file(id);
        if (file == null) throw new Fail(CODE_NOT_FOUND, "文件不存在");
        return new BackendServer.Raw(file.contentType, file.bytes);
    }
}
