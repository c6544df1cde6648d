// Stand-in for the app's backend server: one piece of evidence (detail, file and its download, track, name, remark, group, category, screenshots, deleting it).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * What the evidence detail screens call (CaseApi): EvidDetailActivity, LocalEvidDetailActivity (offline
 * evidence, type 16), ScreenEvidDetailActivity (screen recordings, type 15, with their screenshots),
 * EvidRemarkActivity, EvidTrackActivity, GroupPopup.
 *
 * <p>Kept on the evidence record ("caseEvidence" of CaseEndpoints): comments (the remark), groupId,
 * evidCategory, screenshots [{id, fileName, fileSize, uploadStatus}], latitude / longitude / address
 * (where it was taken) and track [{latitude, longitude}], storageNo, md5. Seed section
 * "evidCategories" [{catagory, desc}]: the categories offline evidence is filed under. Saved
 * evidence (evidStatus 2 or 3) keeps its name and screenshots.
 */
final class EvidDetailEndpoints {

    private final Store store;
    private final CaseEndpoints cases;

    EvidDetailEndpoints(Store store, CaseEndpoints cases) {
        this.store = store;
        this.cases = cases;
    }

    void register(BackendServer s) {
        s.register("api/case/getEvid", true, this::getEvid);
        s.register("api/case/getEvidDetail", true, this::getEvidDetail);
        s.register("api/case/getEvidFileUrl", true, this::getEvidFileUrl);
        s.register("api/case/downloadEvidFile", true, this::downloadEvidFile);
        s.register("api/case/getTrack", true, this::getTrack);
        s.register("api/case/renameEvid", true, this::renameEvid);
        s.register("api/case/updateRemark", true, this::updateRemark);
        s.register("api/case/updateEvidGroup", true, this::updateEvidGroup);
        s.register("api/case/updateCategory", true, this::updateCategory);
        s.register("api/case/deleteScreenshot", true, this::deleteScreenshot);
        s.register("api/case/deleteEvids", true, cases::batchDeleteEvid);
    }

    /** The evidence {@code evidId} of a case the caller sees; 10004 when unknown. */
    private JsonObject evidence(Call c, String evidId) {
        JsonObject ev = store.find("caseEvidence", evidId);
        if (ev == null) throw new Fail(CODE_NOT_FOUND, "证据不存在");
        cases.visibleCase(c, str(ev, "caseId"));
        return ev;
    }

    private static boolean isSaved(JsonObject ev) {
        String status = str(ev, "evidStatus");
        return "2".equals(status) || "3".equals(status);
    }

    /** Taken at its createTime, in milliseconds (the app names a recording's folder after it). */
    private static long startTime(JsonObject ev) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str(ev, "createTime")).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The name of group {@code groupId} of the case ("0" or none is the default group); null when the case has no such group. */
    private String groupName(String caseId, String groupId) {
        if (groupId == null || groupId.isEmpty() || "0".equals(groupId)) return "默认分组";
        JsonObject k = store.find("cases", caseId);
        if (k != null && k.has("groups")) {
            for (JsonElement g : k.getAsJsonArray("groups")) {
                if (groupId.equals(str(g.getAsJsonObject(), "id"))) return str(g.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    /** The notary office of the evidence's case. */
    private String orgName(JsonObject ev) {
        return str(store.find("clients", str(store.find("cases", str(ev, "caseId")), "orgId")), "clientName");
    }

    /** evidId: the evidence as EvidBean reads it, with its group, organisation, start time and screenshots. */
    private Object getEvid(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        JsonObject item = cases.evidItem(ev);
        item.addProperty("startTime", startTime(ev));
        item.addProperty("groupName", groupName(str(ev, "caseId"), str(ev, "groupId")));
        item.addProperty("orgName", orgName(ev));
        item.addProperty("isHavePosition", ev.has("latitude") || ev.has("track"));
        if (!item.has("screenshots") && "15".equals(str(ev, "evidType"))) item.add("screenshots", new JsonArray());
        if (item.has("screenshots")) {
            for (JsonElement shot : item.getAsJsonArray("screenshots")) {
                if (!shot.getAsJsonObject().has("startTime")) shot.getAsJsonObject().addProperty("startTime", startTime(ev));
            }
        }
        return item;
    }

    /**
     * evidId: offline evidence as LocalEvidDetailActivity reads it, {detail: {evidName, storageNo, createTime,
     * storageTime, dataFingerprint, evidStatus, obtainUserId, obtainUserName, addStr, latitude,
     * longitude, note, evidCategoryName, checkStatus, fileType, orgName}, categorys: [{catagory, desc}]}.
     */
    private Object getEvidDetail(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"evidName", "storageNo", "createTime", "storageTime", "latitude", "longitude"}) {
            if (ev.has(key)) detail.add(key, ev.get(key));
        }
        detail.add("evidStatus", ev.get("evidStatus"));
        detail.addProperty("dataFingerprint", str(ev, "md5"));
        detail.addProperty("obtainUserId", str(ev, "userId"));
        detail.addProperty("obtainUserName", str(store.userById(str(ev, "userId")), "realName"));
        detail.addProperty("addStr", str(ev, "address"));
        detail.addProperty("note", str(ev, "comments"));
        detail.addProperty("checkStatus", Integer.parseInt(str(ev, "auditStatus") == null ? "0" : str(ev, "auditStatus")));
        detail.addProperty("fileType", ev.has("fileType") ? str(ev, "fileType") : "photo");
        detail.addProperty("orgName", orgName(ev));
        JsonObject category = category(str(ev, "evidCategory"));
        detail.addProperty("evidCategoryName", category == null ? "" : str(category, "desc"));
        JsonObject reply = new JsonObject();
        reply.add("detail", detail);
        reply.add("categorys", store.array("evidCategories").deepCopy());
        return reply;
    }

    private JsonObject category(String code) {
        for (JsonElement e : store.array("evidCategories")) {
            if (str(e.getAsJsonObject(), "catagory").equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** evidId: the address of its file (its seed "file", else the common placeholder picture). */
    private Object getEvidFileUrl(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        return store.fileUrl(ev.has("file") ? str(ev, "file") : "evid-thumb.png");
    }

    /** evidId, fileName: a stored file of the evidence (uploaded by uploadEvidFile, or seeded as "evid/{id}/{fileName}"), as it is. */
    private Object downloadEvidFile(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        Store.StoredFile file = store.file("evid/" + str(ev, "id") + "/" + c.require("fileName"));
        if (file == null) throw new Fail(CODE_NOT_FOUND, "文件不存在");
        return new BackendServer.Raw(file.contentType, file.bytes);
    }

    /** evidId: where it was taken, {mapType, position: [{latitude, longitude}]}: its track, else its one point. */
    private Object getTrack(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        JsonArray position = new JsonArray();
        if (ev.has("track")) {
            position = ev.getAsJsonArray("track").deepCopy();
        } else if (ev.has("latitude")) {
            JsonObject point = new JsonObject();
            point.add("latitude", ev.get("latitude"));
            point.add("longitude", ev.get("longitude"));
            position.add(point);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("mapType", ev.has("mapType") ? ev.get("mapType").getAsInt() : 2);
        reply.add("position", position);
        return reply;
    }

    /** evidId, evidName: renames evidence not yet saved. */
    private Object renameEvid(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        String name = c.require("evidName").trim();
        if (name.isEmpty()) throw new Fail(CODE_BAD_PARAM, "请输入证据名称");
        if (isSaved(ev)) throw new Fail(CODE_FORBIDDEN, "已存证的证据不能修改名称");
        ev.addProperty("evidName", name);
        return new JsonObject();
    }

    /**
     * evidIds (comma-separated), remark: the remark of that evidence. The case screens send a case's
     * id here with param (its description) to rename the case: remark is then the new name.
     */
    private Object updateRemark(Call c) {
        String ids = c.require("evidIds");
        String remark = c.param("remark") == null ? "" : c.param("remark").trim();
        JsonObject k = store.find("cases", ids);
        if (k != null) {
            cases.visibleCase(c, ids);
            if ("3".equals(str(k, "caseStatus")) || "4".equals(str(k, "caseStatus"))) throw new Fail(CODE_FORBIDDEN, "案件已结束，不能修改");
            if (remark.isEmpty()) throw new Fail(CODE_BAD_PARAM, "案件名称不能为空");
            if (remark.length() > 30) throw new Fail(CODE_BAD_PARAM, "案件名称最多30个字符");
            k.addProperty("caseName", remark);
            if (c.param("param") != null) k.addProperty("caseRemark", c.param("param"));
            return new JsonObject();
        }
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) evidence(c, id.trim()).addProperty("comments", remark);
        }
        return new JsonObject();
    }

    /** evidIds (comma-separated), groupId: moves evidence into a group of its case ("0" the default group). */
    private Object updateEvidGroup(Call c) {
        String groupId = c.require("groupId");
        for (String id : c.require("evidIds").split(",")) {
            JsonObject ev = evidence(c, id.trim());
            if (groupName(str(ev, "caseId"), groupId) == null) throw new Fail(CODE_NOT_FOUND, "分组不存在");
            ev.addProperty("groupId", "0".equals(groupId) ? "" : groupId);
        }
        return new JsonObject();
    }

    /** evidId, category: files offline evidence under one of the categories. */
    private Object updateCategory(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        String code = c.require("category");
        if (category(code) == null) throw new Fail(CODE_NOT_FOUND, "证据分类不存在");
        ev.addProperty("evidCategory", code);
        return new JsonObject();
    }

    /** evidId, screenshotId: removes a screenshot of a recording not yet saved. */
    private Object deleteScreenshot(Call c) {
        JsonObject ev = evidence(c, c.require("evidId"));
        if (isSaved(ev)) throw new Fail(CODE_FORBIDDEN, "已存证的证据不能删除截图");
        String shot = c.require("screenshotId");
        JsonArray shots = ev.has("screenshots") ? ev.getAsJsonArray("screenshots") : new JsonArray();
        for (int i = 0; i < shots.size(); i++) {
            if (shot.equals(str(shots.get(i).getAsJsonObject(), "id"))) {
                shots.remove(i);
                return new JsonObject();
            }
        }
        throw new Fail(CODE_NOT_FOUND, "截图不存在");
    }
}
