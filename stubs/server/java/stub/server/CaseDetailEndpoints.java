// Stand-in for the app's backend server: the case detail (basic info and exit, case variables, people and roles, notaries, people present, related cases and orders).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.contains;
import static stub.server.Store.str;

/**
 * What CaseDetailActivity's tabs and their screens call (CaseApi, NfcApi): CaseDetailFragment
 * (name, remark, keeping for good, exit), CaseInfoFragment / CaseInfoEditActivity / ExpressVarValueListActivity (case
 * variables), PersonListFragment / AddPersonActivity / PersonDetailActivity (people and roles),
 * NotaryListFragment, PresenceFragment, RelatedCaseFragment / CaseRelatedActivity, RelatedOrderFragment.
 *
 * <p>Kept on the case record: cooperators, quitUsers (who left or were removed), roles {userId:
 * [role codes]}, applyUsers (who may apply for certificates), joinTimes {userId: when he became a
 * collaborator}, notaries (user ids), notaryJoinTimes {userId: when he joined as a notary}, quitNotaries,
 * presence, orderId. Seed sections: "orderRoles" [{code, desc}] (the roles people take, as on orders), "caseVarConfigs" {caseConfigId:
 * [variable definitions; those with a "group" form one group variable]}, "caseVarValues" (every
 * case variable value: made from its case's config the first time the case's variables are read,
 * with the values the case was created with), "caseRelations" [{caseId, relateCaseId}] (caseId
 * is related to relateCaseId).
 */
final class CaseDetailEndpoints {

    private final Store store;
    private final CaseEndpoints cases;

    CaseDetailEndpoints(Store store, CaseEndpoints cases) {
        this.store = store;
        this.cases = cases;
    }

    void register(BackendServer s) {
        s.register("api/case/updateCase", true, this::updateCase);
        s.register("api/case/saveCaseForever", true, this::saveCaseForever);
        s.register("api/case/deleteCase", true, this::deleteCase);
        s.register("api/case/quitCase", true, c -> leave(c, false));
        s.register("api/nfc/withdraw", true, c -> leave(c, true));
        s.register("api/case/getCaseVarList", true, this::getCaseVarList);
        s.register("api/case/saveCaseVarValues", true, this::saveCaseVarValues);
        s.register("api/case/updateAddress", true, this::updateAddress);
        s.register("api/case/getCaseUsers", true, this::getCaseUsers);
        s.register("api/case/getCaseUserDetail", true, this::getCaseUserDetail);
        s.register("api/case/searchUsers", true, this::searchUsers);
        s.register("api/case/addCooperators", true, this::addCooperators);
        s.register("api/case/removeCaseUser", true, this::removeCaseUser);
        s.register("api/case/updateCaseRole", true, this::updateCaseRole);
        s.register("api/case/setCaseUserApply", true, this::setCaseUserApply);
        s.register("api/nfc/getCasePersons", true, this::getCasePersons);
        s.register("api/case/listRelatedCases", true, this::listRelatedCases);
        s.register("api/case/searchRelatedCases", true, this::searchRelatedCases);
        s.register("api/case/relateCases", true, this::relateCases);
        s.register("api/case/cancelCaseRelation", true, this::cancelCaseRelation);
        s.register("api/case/getRelatedOrderType", true, this::getRelatedOrderType);
        s.register("api/case/changeRelatedOrder", true, this::changeRelatedOrder);
    }

    // ------------------------------------------------------------------ case, people of a case

    private static boolean finished(JsonObject k) {
        return "3".equals(str(k, "caseStatus")) || "4".equals(str(k, "caseStatus"));
    }

    /** A case that may still change; 10005 for a terminated or finished one. */
    private JsonObject openCase(Call c, String caseId) {
        JsonObject k = cases.visibleCase(c, caseId);
        if (finished(k)) throw new Fail(CODE_FORBIDDEN, "3".equals(str(k, "caseStatus")) ? "案件已终止" : "案件已取证成功");
        return k;
    }

    /** The case's creator: the storage user or the sub-account the case was made for. */
    private static boolean isCreator(JsonObject k, String userId) {
        return userId != null && (userId.equals(str(k, "storageUserId")) || userId.equals(str(k, "sonUserId")));
    }

    /** A case only its creator manages (people, roles, rights). */
    private JsonObject managedCase(Call c, String caseId) {
        JsonObject k = openCase(c, caseId);
        if (!isCreator(k, c.userId())) throw new Fail(CODE_FORBIDDEN, "只有案件创建人可以管理协作人员");
        return k;
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject map(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (value.equals(array.get(i).getAsString())) array.remove(i);
        }
    }

    /** A yyyy-MM-dd day as epoch milliseconds (0 when it is not one). */
    private static long millis(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).parse(day).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date());
    }

    /** A user as the people lists show him (PersonBean); real-name means an ID number is on record. */
    private JsonObject person(JsonObject k, JsonObject user) {
        JsonObject p = new JsonObject();
        String id = str(user, "id");
        p.addProperty("userId", id);
        p.addProperty("userName", str(user, "realName"));
        p.addProperty("userAccount", str(user, "account"));
        p.addProperty("userMobile", str(user, "mobile"));
        p.addProperty("userType", user.has("userType") ? user.get("userType").getAsInt() : 1);
        p.addProperty("isRealname", realName(user) ? 1 : 0);
        JsonObject org = store.find("clients", str(user, "applicationClientId"));
        p.addProperty("orgName", str(org, "clientName"));
        if (k != null) {
            int count = 0;
            for (JsonElement e : store.array("caseEvidence")) {
                JsonObject ev = e.getAsJsonObject();
                if (str(k, "id").equals(str(ev, "caseId")) && id.equals(str(ev, "userId"))) count++;
            }
            p.addProperty("evidCount", count);
            p.addProperty("id", str(k, "id") + ":" + id);
        }
        return p;
    }

    private static boolean realName(JsonObject user) {
        String idNo = str(user, "idNo");
        return idNo != null && !idNo.isEmpty();
    }

    private JsonObject user(String id) {
        JsonObject u = store.userById(id);
        if (u == null) throw new Fail(CODE_NOT_FOUND, "用户不存在");
        return u;
    }

    /** The role codes of a user on the case, as RoleBean: {id, participantType, participantTypeName}. */
    private JsonArray roles(JsonObject k, String userId) {
        JsonArray result = new JsonArray();
        for (String code : Store.strings(map(k, "roles"), userId)) {
            JsonObject r = new JsonObject();
            r.addProperty("id", userId + ":" + code);
            r.addProperty("participantType", code);
            r.addProperty("participantTypeName", roleName(code));
            r.addProperty("caseUserId", str(k, "id") + ":" + userId);
            result.add(r);
        }
        return result;
    }

    private String roleName(String code) {
        for (JsonElement e : store.array("orderRoles")) {
            if (code.equals(str(e.getAsJsonObject(), "code"))) return str(e.getAsJsonObject(), "desc");
        }
        return null;
    }

    /**
     * caseId, userType: "1" the creator and the collaborators (also those who left) as {caseUserList,
     * noRealNameCount, roles}; "2" the case's notaries as {caseUserList}.
     */
    private Object getCaseUsers(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        JsonArray users = new JsonArray();
        JsonObject reply = new JsonObject();
        if ("2".equals(c.param("userType"))) {
            List<String> quit = Store.strings(k, "quitNotaries");
            for (String id : Store.strings(k, "notaries")) {
                JsonObject u = user(id);
                JsonObject p = person(k, u);
                p.addProperty("notaryJob", str(u, "notaryJob"));
                p.addProperty("isQuitted", quit.contains(id) ? 1 : 0);
                p.addProperty("role", 1);
                p.addProperty("createTime", str(map(k, "notaryJoinTimes"), id));
                users.add(p);
            }
            reply.add("caseUserList", users);
            return reply;
        }
        int noRealName = 0;
        List<String> ids = new ArrayList<>();
        ids.add(str(k, "storageUserId"));
        ids.addAll(Store.strings(k, "cooperators"));
        for (String id : Store.strings(k, "quitUsers")) if (!ids.contains(id)) ids.add(id);
        List<String> active = Store.strings(k, "cooperators");
        for (String id : ids) {
            JsonObject u = user(id);
            JsonObject p = person(k, u);
            boolean creator = id.equals(str(k, "storageUserId"));
            p.addProperty("role", creator ? 0 : 1);
            p.addProperty("isQuitted", creator || active.contains(id) ? 0 : 1);
            p.add("roleList", roles(k, id));
            if (!creator && active.contains(id) && !realName(u)) noRealName++;
            users.add(p);
        }
        reply.add("caseUserList", users);
        reply.addProperty("noRealNameCount", noRealName);
        reply.add("roles", store.array("orderRoles").deepCopy());
        return reply;
    }

    /** caseId, cooperateUserId: {userAccount, isRealName, userName, userMobile, createTime, canApply}. */
    private Object getCaseUserDetail(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        String id = c.require("cooperateUserId");
        if (!id.equals(str(k, "storageUserId")) && !Store.strings(k, "cooperators").contains(id)
                && !Store.strings(k, "quitUsers").contains(id)) {
            throw new Fail(CODE_NOT_FOUND, "该用户不是案件人员");
        }
        JsonObject u = user(id);
        JsonObject reply = new JsonObject();
        reply.addProperty("userAccount", str(u, "account"));
        reply.addProperty("isRealName", realName(u) ? "1" : "0");
        reply.addProperty("userName", str(u, "realName"));
        reply.addProperty("userMobile", str(u, "mobile"));
        reply.addProperty("createTime", id.equals(str(k, "storageUserId")) ? str(k, "createTime") : str(map(k, "joinTimes"), id));
        reply.addProperty("canApply", Store.strings(k, "applyUsers").contains(id) ? "1" : "0");
        return reply;
    }

    /** caseId, keyword (name, account or mobile): users of the case's organisation not yet on it, as {userList}. */
    private Object searchUsers(Call c) {
        JsonObject k = managedCase(c, c.require("caseId"));
        String keyword = c.param("keyword");
        JsonArray found = new JsonArray();
        for (JsonElement e : store.array("accounts")) {
            JsonObject u = e.getAsJsonObject();
            String id = str(u, "id");
            if (!Store.strings(u, "clients").contains(str(k, "orgId"))) continue;
            if (isCreator(k, id) || Store.strings(k, "cooperators").contains(id)) continue;
            if (keyword != null && !keyword.isEmpty() && !contains(u, keyword, "realName", "account", "mobile")) continue;
            JsonObject p = person(null, u);
            p.addProperty("lastCooperateTime", str(map(k, "joinTimes"), id));
            found.add(p);
        }
        JsonObject reply = new JsonObject();
        reply.add("userList", found);
        return reply;
    }

    /** caseId, userIds (comma-separated): they join the case as collaborators. */
    private Object addCooperators(Call c) {
        JsonObject k = managedCase(c, c.require("caseId"));
        List<String> ids = new ArrayList<>();
        for (String id : c.require("userIds").split(",")) {
            String userId = id.trim();
            if (userId.isEmpty()) continue;
            JsonObject u = user(userId);
            if (!Store.strings(u, "clients").contains(str(k, "orgId"))) throw new Fail(CODE_BAD_PARAM, str(u, "realName") + "不是本机构用户");
            if (isCreator(k, userId) || Store.strings(k, "cooperators").contains(userId)) {
                throw new Fail(CODE_BAD_PARAM, str(u, "realName") + "已是案件人员");
            }
            ids.add(userId);
        }
        if (ids.isEmpty()) throw new Fail(CODE_BAD_PARAM, "您还没有选择协作人");
        for (String id : ids) {
            list(k, "cooperators").add(id);
            remove(list(k, "quitUsers"), id);
            map(k, "joinTimes").addProperty(id, now());
        }
        return null;
    }

    /** caseId, userId, reason: the creator removes a collaborator, who stays listed as having left. */
    private Object removeCaseUser(Call c) {
        JsonObject k = managedCase(c, c.require("caseId"));
        String id = c.require("userId");
        if (!Store.strings(k, "cooperators").contains(id)) throw new Fail(CODE_BAD_PARAM, "该用户不是案件协作人");
        quit(k, id);
        return null;
    }

    private static void quit(JsonObject k, String userId) {
        remove(list(k, "cooperators"), userId);
        remove(list(k, "applyUsers"), userId);
        map(k, "roles").remove(userId);
        list(k, "quitUsers").add(userId);
    }

    /**
     * quitCase (caseId, userId, exitReason) or, for a notary, withdraw (caseId, notaryId, type): the
     * caller leaves the case. Its creator cannot leave it, nor can someone who is not on it.
     */
    private Object leave(Call c, boolean notary) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        String me = c.userId();
        String given = c.param(notary ? "notaryId" : "userId");
        if (given != null && !given.isEmpty() && !given.equals(me) && !given.equals(str(c.user(), "notaryCaseNotaryId"))) {
            throw new Fail(CODE_FORBIDDEN, "只能退出自己参与的案件");
        }
        if (isCreator(k, me)) throw new Fail(CODE_FORBIDDEN, "案件创建人不能退出案件");
        boolean cooperator = Store.strings(k, "cooperators").contains(me);
        boolean caseNotary = Store.strings(k, "notaries").contains(me) && !Store.strings(k, "quitNotaries").contains(me);
        if (!cooperator && !(notary && caseNotary)) throw new Fail(CODE_FORBIDDEN, "您未参与该案件，无法退出");
        if (!notary && (c.param("exitReason") == null || c.param("exitReason").trim().isEmpty())) {
            throw new Fail(CODE_BAD_PARAM, "请输入退出原因");
        }
        if (cooperator) quit(k, me);
        if (caseNotary) list(k, "quitNotaries").add(me);
        return notary ? new JsonObject() : null;
    }

    /** caseId, caseName, caseRemark: renames an open case. */
    private Object updateCase(Call c) {
        JsonObject k = openCase(c, c.require("caseId"));
        String name = c.param("caseName") == null ? "" : c.param("caseName").trim();
        if (name.isEmpty()) throw new Fail(CODE_BAD_PARAM, "案件名称不能为空");
        if (name.length() > 30) throw new Fail(CODE_BAD_PARAM, "案件名称最多30个字符");
        k.addProperty("caseName", name);
        k.addProperty("caseRemark", c.param("caseRemark") == null ? "" : c.param("caseRemark"));
        return null;
    }

    /** caseId: the case is kept for good (no longer cleared after its term). */
    private Object saveCaseForever(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        if ("1".equals(str(k, "saveForever"))) throw new Fail(CODE_BAD_PARAM, "案件已永久保存");
        k.addProperty("saveForever", "1");
        return null;
    }

    /** caseId: the creator deletes a finished (terminated or successful) case with its evidence. */
    private Object deleteCase(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        if (!finished(k)) throw new Fail(CODE_FORBIDDEN, "案件未结束，不能删除");
        if (!isCreator(k, c.userId())) throw new Fail(CODE_FORBIDDEN, "只有案件创建人可以删除案件");
        store.array("cases").remove(k);
        JsonArray evidence = store.array("caseEvidence");
        for (int i = evidence.size() - 1; i >= 0; i--) {
            if (str(k, "id").equals(str(evidence.get(i).getAsJsonObject(), "caseId"))) evidence.remove(i);
        }
        return null;
    }

    /** delete ("true" removes), role (code), id (caseId:userId of the case user): the creator sets a user's roles. */
    private Object updateCaseRole(Call c) {
        String[] id = c.require("id").split(":");
        if (id.length != 2) throw new Fail(CODE_BAD_PARAM, "参数 id 不正确");
        JsonObject k = managedCase(c, id[0]);
        String role = c.require("role");
        if (roleName(role) == null) throw new Fail(CODE_BAD_PARAM, "参与角色未配置");
        if (!Store.strings(k, "cooperators").contains(id[1]) && !isCreator(k, id[1])) throw new Fail(CODE_BAD_PARAM, "该用户不是案件人员");
        JsonArray roles = list(map(k, "roles"), id[1]);
        List<String> now = Store.strings(map(k, "roles"), id[1]);
        if (c.flag("delete")) {
            if (!now.contains(role)) throw new Fail(CODE_BAD_PARAM, "该用户没有这个角色");
            remove(roles, role);
            return new JsonObject();
        }
        if (!realName(user(id[1]))) throw new Fail(CODE_BAD_PARAM, "当前用户未实名，不能设置角色");
        if (now.contains(role)) throw new Fail(CODE_BAD_PARAM, "该用户已是" + roleName(role));
        roles.add(role);
        return new JsonObject();
    }

    /** caseId, cooperateUserId, apply ("1"/"0"): whether a collaborator may apply for certificates. */
    private Object setCaseUserApply(Call c) {
        JsonObject k = managedCase(c, c.require("caseId"));
        String id = c.require("cooperateUserId");
        if (!Store.strings(k, "cooperators").contains(id)) throw new Fail(CODE_BAD_PARAM, "该用户不是案件协作人");
        remove(list(k, "applyUsers"), id);
        if ("1".equals(c.param("apply"))) list(k, "applyUsers").add(id);
        return new JsonObject();
    }

    /** businessId (a case id): the people present at the case, as [DemolitionPersonBean]. */
    private Object getCasePersons(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("businessId"));
        return list(k, "presence").deepCopy();
    }

    // ------------------------------------------------------------------ case variables

    /** The variable values of a case, made from its config's definitions when there are none yet. */
    static List<JsonObject> values(Store store, JsonObject k) {
        String caseId = str(k, "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("caseVarValues")) {
            if (caseId.equals(str(e.getAsJsonObject(), "caseId"))) found.add(e.getAsJsonObject());
        }
        if (!found.isEmpty() || str(k, "caseConfigId") == null) return found;
        JsonElement defs = store.object("caseVarConfigs").get(str(k, "caseConfigId"));
        if (defs == null) return found;
        JsonObject given = k.has("vars") && k.get("vars").isJsonObject() ? k.getAsJsonObject("vars") : new JsonObject();
        for (JsonElement d : defs.getAsJsonArray()) {
            JsonObject v = d.getAsJsonObject().deepCopy();
            v.addProperty("id", newValueId(store));
            v.addProperty("caseId", caseId);
            if (v.has("group")) v.addProperty("varGroupId", v.get("id").getAsString());
            String value = str(given, str(v, "varCode"));
            v.addProperty("varValue", value == null ? "" : value);
            store.array("caseVarValues").add(v);
            found.add(v);
        }
        // the values of one group share the id of the group's first value
        Map<String, String> firstOfGroup = new LinkedHashMap<>();
        for (JsonObject v : found) {
            if (!v.has("group")) continue;
            firstOfGroup.putIfAbsent(str(v, "group"), str(v, "varGroupId"));
            v.addProperty("varGroupId", firstOfGroup.get(str(v, "group")));
        }
        return found;
    }

    private static String newValueId(Store store) {
        int n = store.array("caseVarValues").size() + 1;
        while (valueById(store, "cv-" + n) != null) n++;
        return "cv-" + n;
    }

    private static JsonObject valueById(Store store, String id) {
        for (JsonElement e : store.array("caseVarValues")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The case's variables: {list: [CaseVarBean {varName, varType, list: [value]}], tyGroupList:
     * [{groupName, list: [{groupId, groupName, list: [values]}]}]}; {@code varCode} keeps only that
     * variable. CaseEndpoints' getCaseAllVar answers its tyList and tyGroupList from here.
     */
    static JsonObject varLists(Store store, JsonObject k, String varCode) {
        JsonArray vars = new JsonArray();
        Map<String, Map<String, JsonArray>> groups = new LinkedHashMap<>();
        for (JsonObject v : values(store, k)) {
            if (varCode != null && !varCode.isEmpty() && !varCode.equals(str(v, "varCode"))) continue;
            if (v.has("group")) {
                groups.computeIfAbsent(str(v, "group"), g -> new LinkedHashMap<>())
                        .computeIfAbsent(str(v, "varGroupId"), g -> new JsonArray()).add(v.deepCopy());
                continue;
            }
            JsonObject var = new JsonObject();
            var.addProperty("varName", str(v, "varName"));
            var.addProperty("varType", str(v, "varType"));
            JsonArray one = new JsonArray();
            one.add(v.deepCopy());
            var.add("list", one);
            vars.add(var);
        }
        JsonArray groupList = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("groupName", g.getKey());
            JsonArray items = new JsonArray();
            int n = 0;
            for (Map.Entry<String, JsonArray> item : g.getValue().entrySet()) {
                JsonObject one = new JsonObject();
                one.addProperty("groupId", item.getKey());
                one.addProperty("groupName", g.getKey() + (++n));
                one.add("list", item.getValue());
                items.add(one);
            }
            group.add("list", items);
            groupList.add(group);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", vars);
        reply.add("tyGroupList", groupList);
        return reply;
    }

    /** type, caseId, varCode: see {@link #varLists}. */
    private Object getCaseVarList(Call c) {
        return varLists(store, cases.visibleCase(c, c.require("caseId")), c.param("varCode"));
    }

    /**
     * caseId, flowId, values (JSON array of CaseVarValueBean), deleteIds (comma-separated value ids):
     * sets the values of an open case, removes those deleted; values without an id form a new group
     * of their group variable. A required value may not be empty.
     */
    private Object saveCaseVarValues(Call c) {
        JsonObject k = openCase(c, c.require("caseId"));
        JsonArray sent;
        try {
            sent = JsonParser.parseString(c.require("values")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(CODE_BAD_PARAM, "参数 values 不是 JSON 数组");
        }
        List<JsonObject> own = values(store, k);
        List<JsonObject> changed = new ArrayList<>();
        for (JsonElement e : sent) {
            JsonObject v = e.getAsJsonObject();
            String value = str(v, "varValue") == null ? "" : str(v, "varValue");
            JsonObject target = str(v, "id") == null ? null : valueById(store, str(v, "id"));
            if (str(v, "id") != null && (target == null || !own.contains(target))) throw new Fail(CODE_NOT_FOUND, "变量不存在");
            JsonObject def = target != null ? target : v;
            if ("1".equals(str(def, "isNotNull")) && value.trim().isEmpty()) throw new Fail(CODE_BAD_PARAM, str(def, "varName") + "不能为空");
            changed.add(v);
        }
        String newGroup = null;
        for (JsonObject v : changed) {
            String value = str(v, "varValue") == null ? "" : str(v, "varValue");
            if (str(v, "id") != null) {
                valueById(store, str(v, "id")).addProperty("varValue", value);
                continue;
            }
            JsonObject template = null;
            for (JsonObject o : own) if (str(o, "varCode") != null && str(o, "varCode").equals(str(v, "varCode"))) template = o;
            if (template == null || !template.has("group")) throw new Fail(CODE_NOT_FOUND, "变量不存在");
            JsonObject added = template.deepCopy();
            added.addProperty("id", newValueId(store));
            if (newGroup == null) newGroup = str(added, "id");
            added.addProperty("varGroupId", newGroup);
            added.addProperty("varValue", value);
            store.array("caseVarValues").add(added);
        }
        String deleteIds = c.param("deleteIds");
        if (deleteIds != null && !deleteIds.isEmpty()) {
            JsonArray all = store.array("caseVarValues");
            for (String id : deleteIds.split(",")) {
                JsonObject v = valueById(store, id.trim());
                if (v != null && own.contains(v)) all.remove(v);
            }
        }
        return new JsonObject();
    }

    /** caseVarId, isDefault, address, latitude, longitude: sets an address (location) value. */
    private Object updateAddress(Call c) {
        JsonObject v = valueById(store, c.require("caseVarId"));
        if (v == null) throw new Fail(CODE_NOT_FOUND, "变量不存在");
        openCase(c, str(v, "caseId"));
        JsonObject place = new JsonObject();
        place.addProperty("address", c.require("address"));
        place.addProperty("longitude", c.param("longitude"));
        place.addProperty("latitude", c.param("latitude"));
        v.addProperty("varValue", place.toString());
        return null;
    }

    // ------------------------------------------------------------------ related cases

    /** caseId, type: the cases related to this case, as [CaseBean]. */
    private Object listRelatedCases(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        JsonArray result = new JsonArray();
        for (JsonElement e : store.array("caseRelations")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(k, "id").equals(str(r, "relateCaseId"))) continue;
            JsonObject other = store.find("cases", str(r, "caseId"));
            if (other != null) result.add(cases.caseItem(other));
        }
        return result;
    }

    private boolean related(String caseId, String relateCaseId) {
        for (JsonElement e : store.array("caseRelations")) {
            JsonObject r = e.getAsJsonObject();
            if (caseId.equals(str(r, "caseId")) && relateCaseId.equals(str(r, "relateCaseId"))) return true;
        }
        return false;
    }

    /**
     * caseId, orgId, value (in the name, number or a variable value; varCode limits it to that
     * variable), scheduleTime, type (2 to this case, 1 to others): cases the caller may relate, as {list}.
     */
    private Object searchRelatedCases(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        String value = c.require("value");
        String varCode = c.param("varCode");
        boolean toThis = c.intParam("type", 2) == 2;
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("cases")) {
            JsonObject o = e.getAsJsonObject();
            if (o == k || !cases.visible(o, c.user())) continue;
            if (toThis ? related(str(o, "id"), str(k, "id")) : related(str(k, "id"), str(o, "id"))) continue;
            boolean match = varCode == null || varCode.isEmpty() ? contains(o, value, "caseName", "caseNo") : false;
            for (JsonObject v : values(store, o)) {
                if ((varCode == null || varCode.isEmpty() || varCode.equals(str(v, "varCode"))) && value.equals(str(v, "varValue"))) match = true;
            }
            if (match) list.add(cases.caseItem(o));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * caseId, relateCaseId (one of them comma-separated), type: relates each case of caseId to the
     * case of relateCaseId. A case already related, or a finished case related to others, is
     * refused with {caseError: {msg, caseNo: [...]}}.
     */
    private Object relateCases(Call c) {
        List<String[]> pairs = new ArrayList<>();
        for (String from : c.require("caseId").split(",")) {
            for (String to : c.require("relateCaseId").split(",")) {
                if (!from.trim().isEmpty() && !to.trim().isEmpty()) pairs.add(new String[]{from.trim(), to.trim()});
            }
        }
        JsonArray conflicts = new JsonArray();
        String msg = null;
        for (String[] p : pairs) {
            JsonObject from = cases.visibleCase(c, p[0]);
            JsonObject to = cases.visibleCase(c, p[1]);
            if (from == to) throw new Fail(CODE_BAD_PARAM, "案件不能关联自己");
            if (related(p[0], p[1])) {
                msg = "案件关联冲突：所选案件已关联";
                conflicts.add(str(from, "caseNo"));
            } else if (finished(to)) {
                msg = "禁止关联：目标案件已结束";
                conflicts.add(str(to, "caseNo"));
            }
        }
        if (msg != null) {
            JsonObject error = new JsonObject();
            error.addProperty("msg", msg);
            error.add("caseNo", conflicts);
            JsonObject data = new JsonObject();
            data.add("caseError", error);
            throw new Fail(CODE_BAD_PARAM, msg, data);
        }
        for (String[] p : pairs) {
            JsonObject r = new JsonObject();
            r.addProperty("caseId", p[0]);
            r.addProperty("relateCaseId", p[1]);
            store.array("caseRelations").add(r);
        }
        return new JsonObject();
    }

    /** caseId, caseRelationId (the related case): ends the relation to this case. */
    private Object cancelCaseRelation(Call c) {
        JsonObject k = openCase(c, c.require("caseId"));
        String other = c.require("caseRelationId");
        JsonArray all = store.array("caseRelations");
        for (int i = 0; i < all.size(); i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            if (other.equals(str(r, "caseId")) && str(k, "id").equals(str(r, "relateCaseId"))) {
                all.remove(i);
                return new JsonObject();
            }
        }
        throw new Fail(CODE_NOT_FOUND, "案件未关联");
    }

    // ------------------------------------------------------------------ related order

    /**
     * caseId: the order related to the case, {caseRelationOrderType: -1 none, 0 an order
     * (CaseRelationOrderDetailDTO), 1 a platform order (valetObtainOrderDetailVO)}.
     */
    private Object getRelatedOrderType(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        JsonObject order = store.find("caseOrders", str(k, "orderId"));
        JsonObject reply = new JsonObject();
        if (order == null) {
            reply.addProperty("caseRelationOrderType", -1);
            return reply;
        }
        JsonObject org = store.find("clients", str(order, "orgId"));
        JsonObject type = cases.caseItem(k);
        JsonObject d = new JsonObject();
        d.addProperty("id", str(order, "id"));
        d.addProperty("orderNum", str(order, "orderNum"));
        d.addProperty("orderName", str(order, "orderName"));
        d.addProperty("orgName", str(org, "clientName"));
        d.addProperty("caseConfigName", str(type, "caseConfigName"));
        if ("1".equals(str(order, "orderType"))) {
            d.addProperty("orderStatusName", "已关联案件");
            d.addProperty("serviceTypeCn", "代取证");
            d.addProperty("businessTypeName", str(order, "orderTypeDesc"));
            d.addProperty("customerName", str(order, "customerName"));
            d.addProperty("createTime", str(order, "createTime"));
            reply.addProperty("caseRelationOrderType", 1);
            reply.add("valetObtainOrderDetailVO", d);
        } else {
            d.addProperty("orderTypeDecs", str(order, "orderTypeDesc"));
            d.addProperty("serviceTypeName", str(order, "orderTypeDesc"));
            d.addProperty("caseTypeName", str(type, "caseTypeName"));
            d.addProperty("userName", str(order, "customerName"));
            d.addProperty("createTime", millis(str(order, "createTime")));
            reply.addProperty("caseRelationOrderType", 0);
            reply.add("CaseRelationOrderDetailDTO", d);
        }
        return reply;
    }

    /** caseId, orderId, operate ("1" relates, "2" ends the relation), tipType: the case's order. */
    private Object changeRelatedOrder(Call c) {
        JsonObject k = openCase(c, c.require("caseId"));
        String orderId = c.require("orderId");
        if ("2".equals(c.param("operate"))) {
            if (!orderId.equals(str(k, "orderId"))) throw new Fail(CODE_BAD_PARAM, "案件未关联该订单");
            k.remove("orderId");
            return new JsonObject();
        }
        JsonObject order = store.find("caseOrders", orderId);
        if (order == null) throw new Fail(CODE_NOT_FOUND, "订单不存在");
        if (!Store.strings(c.user(), "clients").contains(str(order, "orgId"))) throw new Fail(CODE_FORBIDDEN, "无权关联该订单");
        k.addProperty("orderId", orderId);
        return new JsonObject();
    }
}
