// Stand-in for the app's backend server: evidence cases (list, filters, types and configs, new case, shelved cases, case detail, evidence list,
// flow steps and their tools, evidence audit, batch save / delete / sort, termination, the price of saving evidence).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.contains;
import static stub.server.Store.str;

/**
 * What the case screens load (CaseApi): AllCaseFragment / CaseListFragment with its tab popups,
 * NewCaseActivity, HideCaseListActivity, CaseEvidActivity with EvidListFragment, CaseDetailFragment.
 *
 * <p>Seed sections: "caseTypes" (types with their configs, each config with its orgs and flows),
 * "cases" (owner storageUserId, cooperators, hiddenBy: the users who shelved it), "caseOrders",
 * "caseEvidence". A user sees a case he owns or cooperates on; an ADMIN also sees every case of
 * his organisations ("clients").
 *
 * <p>Flow steps: a case's "flows" [{id, flowConfigId, flowStatus}] are the steps of its config (name,
 * description, evidence tools, batchSort, needControl); a new case of a config gets them all. Its
 * evidence names its step by "flowId", carries "rank" once sorted and "auditStatus" (0 waiting for
 * the notary, 1 passed, 2 refused); evidStatus 2 or 3 is saved, anything else not yet saved. Seed
 * "charges": the prices of saving evidence and the coins of each organisation.
 */
final class CaseEndpoints {

    private static final int PAGE_SIZE = 10;
    private static final String[][] STATUS = {{"0", "待取证"}, {"1", "取证中"}, {"4", "取证成功"}, {"3", "已终止"}};

    private final Store store;

    CaseEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/case/getCaseList", true, this::getCaseList);
        s.register("api/case/getCaseTypes", true, this::getCaseTypes);
        s.register("api/case/getCaseConfigs", true, this::getCaseConfigs);
        s.register("api/case/getCaseOrgs", true, this::getCaseOrgs);
        s.register("api/case/getFlowConfigs", true, this::getFlowConfigs);
        s.register("api/case/queryOrders", true, this::queryOrders);
        s.register("api/nfc/getOrderCases", true, this::getOrderCases);
        s.register("api/case/createCase", true, this::createCase);
        s.register("api/case/createSimpleCase", true, this::createSimpleCase);
        s.register("api/case/addToHiddenCases", true, c -> shelve(c, true));
        s.register("api/case/moveOutCases", true, c -> shelve(c, false));
        s.register("api/case/getCaseDetail", true, this::getCaseDetail);
        s.register("api/case/getCaseAllVar", true, this::getCaseAllVar);
        s.register("api/case/getEvidList", true, this::getEvidList);
        s.register("api/case/getGroupList", true, this::getGroupList);
        s.register("api/case/getCreateUserList", true, this::getCreateUserList);
        s.register("api/case/getCreateDateList", true, this::getCreateDateList);
        s.register("api/case/getEvidThumb", true, this::getEvidThumb);
        s.register("api/case/getFlowDetail", true, this::getFlowDetail);
        s.register("api/case/getFlowEvidList", true, this::getFlowEvidList);
        s.register("api/case/updateFlowStatus", true, this::updateFlowStatus);
        s.register("api/case/getCaseEvidList", true, this::getCaseEvidList);
        s.register("api/case/updateEvidRank", true, this::updateEvidRank);
        s.register("api/case/batchDeleteEvid", true, this::batchDeleteEvid);
        s.register("api/case/submitEvidence", true, this::submitEvidence);
        s.register("api/case/terminateCase", true, this::terminateCase);
        s.register("api/account/getChargeInfo", true, this::getChargeInfo);
        s.register("api/nfc/auditEvid", true, this::auditEvid);
        s.register("api/nfc/getFinishInfo", true, this::getFinishInfo);
        s.register("api/nfc/finishFlow", true, this::finishFlow);
    }

    // ------------------------------------------------------------------ access

    private static boolean isAdmin(JsonObject user) {
        return Store.strings(user, "roleCodes").contains("ADMIN");
    }

    static boolean visible(JsonObject kase, JsonObject user) {
        String me = str(user, "id");
        if (me.equals(str(kase, "storageUserId")) || Store.strings(kase, "cooperators").contains(me)) return true;
        return isAdmin(user) && Store.strings(user, "clients").contains(str(kase, "orgId"));
    }

    /** The case of {@code caseId} if the caller may see it; 10004 when unknown, 10005 when not his. */
    JsonObject visibleCase(Call c, String caseId) {
        JsonObject kase = store.find("cases", caseId);
        if (kase == null) throw new Fail(CODE_NOT_FOUND, "案件不存在");
        if (!visible(kase, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该案件");
        return kase;
    }

    // ------------------------------------------------------------------ case list

    /**
     * Query {tag (keyword in name or number), status, creator (1 mine, 2 others'), relateOrder,
     * applyGroup, reviewExist (1/0), orderId, hideCase (1 shelved by me, 0 not), page, overdue,
     * overdueSoon (1), stepFrom (case type), stepTo (case config)}: newest first, 10 a page, as
     * {caseList, total, createTotal, cooperateTotal, delEvid}.
     */
    private Object getCaseList(Call c) {
        JsonObject user = c.user();
        String me = c.userId();
        String keyword = c.param("tag");
        String today = day(new Date());
        String soon = day(new Date(System.currentTimeMillis() + 3L * 24 * 3600_000L));
        List<JsonObject> found = new ArrayList<>();
        int createTotal = 0;
        int cooperateTotal = 0;
        for (JsonElement e : store.array("cases")) {
            JsonObject k = e.getAsJsonObject();
            if (!visible(k, user)) continue;
            boolean mine = me.equals(str(k, "storageUserId"));
            boolean shelved = Store.strings(k, "hiddenBy").contains(me);
            if (mine) createTotal++;
            if (Store.strings(k, "cooperators").contains(me)) cooperateTotal++;
            if (!empty(keyword) && !contains(k, keyword, "caseName", "caseNo")) continue;
            if (!empty(c.param("status")) && !c.param("status").equals(str(k, "caseStatus"))) continue;
            String creator = c.param("creator");
            if ("1".equals(creator) && !mine || "2".equals(creator) && mine) continue;
            if (!flagMatches(c.param("relateOrder"), !empty(str(k, "orderId")))) continue;
            if (!flagMatches(c.param("applyGroup"), "1".equals(str(k, "applyGroup")))) continue;
            if (!flagMatches(c.param("reviewExist"), "1".equals(str(k, "reviewExist")))) continue;
            if (!flagMatches(c.param("hideCase"), shelved)) continue;
            if (!empty(c.param("orderId")) && !c.param("orderId").equals(str(k, "orderId"))) continue;
            if (!empty(c.param("stepFrom")) && !c.param("stepFrom").equals(str(k, "caseType"))) continue;
            if (!empty(c.param("stepTo")) && !c.param("stepTo").equals(str(k, "caseConfigId"))) continue;
            String deadline = str(k, "deadline");
            boolean open = !"3".equals(str(k, "caseStatus")) && !"4".equals(str(k, "caseStatus"));
            boolean overdue = open && deadline != null && deadline.compareTo(today) < 0;
            boolean overdueSoon = open && deadline != null && !overdue && deadline.compareTo(soon) <= 0;
            if ("1".equals(c.param("overdue")) && !overdue) continue;
            if ("1".equals(c.param("overdueSoon")) && !overdueSoon) continue;
            found.add(k);
        }
        found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        int page = Math.max(c.intParam("page", 1), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            list.add(caseItem(found.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add("caseList", list);
        reply.addProperty("total", found.size());
        reply.addProperty("createTotal", createTotal);
        reply.addProperty("cooperateTotal", cooperateTotal);
        reply.addProperty("delEvid", isAdmin(user) ? "0" : "1");
        return reply;
    }

    /** orderId: the cases of a pre-notarization order (which the caller may look at) that he may see, newest first. */
    private Object getOrderCases(Call c) {
        JsonObject order = store.find("preOrders", c.require("orderId"));
        if (order == null) throw new Fail(CODE_NOT_FOUND, "订单不存在");
        if (!OrderEndpoints.canSee(order, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("cases")) {
            JsonObject k = e.getAsJsonObject();
            if (str(order, "id").equals(str(k, "orderId")) && visible(k, c.user())) found.add(k);
        }
        found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        JsonArray list = new JsonArray();
        for (JsonObject k : found) list.add(caseItem(k));
        return list;
    }

    /** "1" wants the flag set, "0" wants it unset, anything else takes both. */
    private static boolean flagMatches(String wanted, boolean value) {
        if ("1".equals(wanted)) return value;
        if ("0".equals(wanted)) return !value;
        return true;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(d);
    }

    /** A case as the list and the detail show it (CaseBean's fields). */
    JsonObject caseItem(JsonObject k) {
        JsonObject item = new JsonObject();
        item.addProperty("caseId", str(k, "id"));
        for (String key : new String[]{"caseNo", "caseName", "caseType", "caseConfigId", "caseStatus",
                "storageUserId", "orgId", "orderId", "caseSchedule"}) {
            item.addProperty(key, str(k, key));
        }
        item.addProperty("caseDesc", str(k, "caseRemark"));
        item.addProperty("createTime", str(k, "createTime").substring(0, 10));
        item.addProperty("caseStatusDesc", statusDesc(str(k, "caseStatus")));
        JsonObject type = caseType(str(k, "caseType"));
        item.addProperty("caseTypeName", str(type, "caseTypeName"));
        JsonObject config = config(type, str(k, "caseConfigId"));
        item.addProperty("caseConfigName", str(config, "caseConfigName"));
        item.addProperty("caseConfigChargeCode", str(config, "caseConfigChargeCode"));
        JsonObject owner = store.userById(str(k, "storageUserId"));
        item.addProperty("storageUserName", str(owner, "realName"));
        item.addProperty("storageUserAccount", str(owner, "account"));
        JsonObject org = store.find("clients", str(k, "orgId"));
        item.addProperty("orgName", str(org, "clientName"));
        item.addProperty("notaryName", str(org, "clientName"));
        int waiting = 0;
        for (JsonObject ev : evidence(str(k, "id"))) {
            if ("0".equals(str(ev, "auditStatus"))) waiting++;
        }
        item.addProperty("waitAuditCount", waiting);
        item.addProperty("isRelated", "0");
        JsonArray quick = new JsonArray();
        for (JsonElement f : flows(k)) quick.add(flowItem(k, f.getAsJsonObject(), false));
        item.add("quickObtainCaseFlowList", quick);
        return item;
    }

    private static String statusDesc(String status) {
        for (String[] s : STATUS) {
            if (s[0].equals(status)) return s[1];
        }
        return "";
    }

    // ------------------------------------------------------------------ types, configs, orgs, orders

    private JsonObject caseType(String id) {
        for (JsonElement e : store.array("caseTypes")) {
            if (e.getAsJsonObject().get("caseType").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject config(JsonObject type, String configId) {
        if (type == null || configId == null || !type.has("configs")) return null;
        for (JsonElement e : type.getAsJsonArray("configs")) {
            if (configId.equals(str(e.getAsJsonObject(), "caseConfigId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The config of {@code configId} among all types, with its type under "_type"; 10004 when unknown. */
    private JsonObject configById(String configId) {
        for (JsonElement e : store.array("caseTypes")) {
            JsonObject config = config(e.getAsJsonObject(), configId);
            if (config != null) return config;
        }
        throw new Fail(CODE_NOT_FOUND, "案件二级类型不存在");
    }

    /** rootCode: the case types of that root, as {caseTypes: [{caseType, caseTypeName, guideUrl}]}. */
    private Object getCaseTypes(Call c) {
        String root = c.param("rootCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("caseTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (!empty(root) && !root.equals(str(t, "rootCode"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("caseType", str(t, "caseType"));
            item.addProperty("caseTypeName", str(t, "caseTypeName"));
            item.addProperty("guideUrl", store.url(str(t, "guideUrl")));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("caseTypes", list);
        return reply;
    }

    /** caseTypeId: its configs as {list: [{caseConfigId, caseConfigName, caseConfigChargeCode}]}. */
    private Object getCaseConfigs(Call c) {
        JsonObject type = caseType(c.require("caseTypeId"));
        if (type == null) throw new Fail(CODE_NOT_FOUND, "案件类型不存在");
        JsonArray list = new JsonArray();
        if (type.has("configs")) {
            for (JsonElement e : type.getAsJsonArray("configs")) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"caseConfigId", "caseConfigName", "caseConfigChargeCode"}) {
                    item.addProperty(key, str(e.getAsJsonObject(), key));
                }
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** caseConfigId: the notary offices that handle it, as {list: [{orgId, orgName}]}. */
    private Object getCaseOrgs(Call c) {
        JsonObject config = configById(c.require("caseConfigId"));
        JsonArray list = new JsonArray();
        for (String orgId : Store.strings(config, "orgs")) {
            JsonObject org = store.find("clients", orgId);
            if (org == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("orgId", orgId);
            item.addProperty("orgName", str(org, "clientName"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** caseConfigId, varName: the config's flow steps carrying that variable, as {list: [{flowConfigId, flowName}]}. */
    private Object getFlowConfigs(Call c) {
        JsonObject config = configById(c.require("caseConfigId"));
        String varName = c.param("varName");
        JsonArray list = new JsonArray();
        if (config.has("flows")) {
            for (JsonElement e : config.getAsJsonArray("flows")) {
                JsonObject flow = e.getAsJsonObject();
                if (!empty(varName) && !Store.strings(flow, "vars").contains(varName)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("flowConfigId", str(flow, "flowConfigId"));
                item.addProperty("flowName", str(flow, "flowName"));
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** orderNo (part of the number), page: orders of the caller's organisations, as {chooseSceneOrderVos}. */
    private Object queryOrders(Call c) {
        String orderNo = c.param("orderNo");
        List<String> clients = Store.strings(c.user(), "clients");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("caseOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!clients.contains(str(o, "orgId"))) continue;
            if (!empty(orderNo) && !contains(o, orderNo, "orderNum")) continue;
            JsonObject item = o.deepCopy();
            item.addProperty("orderId", Long.parseLong(str(o, "id")));
            item.remove("id");
            JsonObject org = store.find("clients", str(o, "orgId"));
            item.addProperty("orgName", str(org, "clientName"));
            found.add(item);
        }
        JsonObject page = Store.page(found, c.intParam("page", 1), PAGE_SIZE);
        JsonObject reply = new JsonObject();
        reply.add("chooseSceneOrderVos", page.get("records"));
        reply.addProperty("total", found.size());
        return reply;
    }

    // ------------------------------------------------------------------ new case

    /** Only administrators and first-level users create cases (the app offers 新建案件 only to them). */
    private static void checkMayCreate(JsonObject user) {
        boolean admin = user.has("userType") && user.get("userType").getAsInt() == 3;
        boolean levelOne = user.has("userLevel") && user.get("userLevel").getAsInt() == 1;
        if (!admin && !levelOne) throw new Fail(CODE_FORBIDDEN, "无权新建案件");
    }

    private static String caseName(Call c) {
        String name = c.require("caseName").trim();
        if (name.isEmpty()) throw new Fail(CODE_BAD_PARAM, "案件名不能为空");
        if (name.length() > 30) throw new Fail(CODE_BAD_PARAM, "案件名称最多30个字符");
        return name;
    }

    /**
     * Form {caseName, caseRemark, caseTypeId, caseConfigId, orgId, stepIds..., waybill and express
     * values}: a new case of the caller in state 0 (待取证); data {caseId, caseNo, storageUserId, sonUserId}.
     */
    private Object createCase(Call c) {
        checkMayCreate(c.user());
        String name = caseName(c);
        JsonObject type = caseType(c.require("caseTypeId"));
        if (type == null) throw new Fail(CODE_NOT_FOUND, "案件类型不存在");
        JsonObject config = config(type, c.require("caseConfigId"));
        if (config == null) throw new Fail(CODE_BAD_PARAM, "二级类型不属于该案件类型");
        String orgId = c.require("orgId");
        if (!Store.strings(config, "orgs").contains(orgId)) throw new Fail(CODE_BAD_PARAM, "该公证处不受理此类案件");
        JsonObject k = newCase(c, name, str(type, "caseType"), str(config, "caseConfigId"), orgId);
        JsonArray steps = new JsonArray();
        List<String> stepIds = c.form.get("stepIds");
        if (stepIds != null) {
            for (String id : stepIds) if (!id.isEmpty()) steps.add(id);
        }
        k.add("stepIds", steps);
        JsonObject express = new JsonObject();
        for (String[] pair : new String[][]{{"waybillVarCode", "waybillNo"}, {"companyVarCode", "expressCompany"},
                {"receiptTimeVarCode", "receiptTime"}, {"mobileVarCode", "mobile"}}) {
            if (!empty(c.param(pair[0])) && !empty(c.param(pair[1]))) express.addProperty(c.param(pair[0]), c.param(pair[1]));
        }
        k.add("vars", express);
        return created(k);
    }

    /** Form {caseName, caseRemark, caseTypeId} for a type without configs; the case goes to the caller's organisation. */
    private Object createSimpleCase(Call c) {
        checkMayCreate(c.user());
        String name = caseName(c);
        JsonObject type = caseType(c.require("caseTypeId"));
        if (type == null) throw new Fail(CODE_NOT_FOUND, "案件类型不存在");
        if (type.has("configs") && type.getAsJsonArray("configs").size() > 0) {
            throw new Fail(CODE_BAD_PARAM, "请选择二级类型");
        }
        return created(newCase(c, name, str(type, "caseType"), null, str(c.user(), "applicationClientId")));
    }

    private JsonObject newCase(Call c, String name, String typeId, String configId, String orgId) {
        JsonArray cases = store.array("cases");
        int seq = cases.size() + 1;
        while (store.find("cases", "case-" + (1000 + seq)) != null) seq++;
        Date now = new Date();
        JsonObject k = new JsonObject();
        k.addProperty("id", "case-" + (1000 + seq));
        k.addProperty("caseNo", "AJ" + new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(now) + String.format("%03d", seq));
        k.addProperty("caseName", name);
        k.addProperty("caseRemark", c.param("caseRemark") == null ? "" : c.param("caseRemark"));
        k.addProperty("caseType", typeId);
        k.addProperty("caseConfigId", configId);
        k.addProperty("orgId", orgId);
        k.addProperty("storageUserId", c.userId());
        k.addProperty("caseStatus", "0");
        k.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(now));
        k.add("cooperators", new JsonArray());
        k.add("hiddenBy", new JsonArray());
        JsonObject config = configId == null ? null : config(caseType(typeId), configId);
        if (config != null && config.has("flows") && config.getAsJsonArray("flows").size() > 0) {
            JsonArray flows = new JsonArray();
            for (JsonElement e : config.getAsJsonArray("flows")) {
                JsonObject flow = new JsonObject();
                flow.addProperty("id", str(k, "id") + "-f" + (flows.size() + 1));
                flow.addProperty("flowConfigId", str(e.getAsJsonObject(), "flowConfigId"));
                flow.addProperty("flowStatus", flows.size() == 0 ? 3 : 1);
                flows.add(flow);
            }
            k.add("flows", flows);
        }
        cases.add(k);
        return k;
    }

    private static JsonObject created(JsonObject k) {
        JsonObject reply = new JsonObject();
        reply.addProperty("caseId", str(k, "id"));
        reply.addProperty("caseNo", str(k, "caseNo"));
        reply.addProperty("storageUserId", str(k, "storageUserId"));
        reply.add("sonUserId", null);
        return reply;
    }

    // ------------------------------------------------------------------ shelved cases

    /** caseIds (comma-separated): shelves them for the caller (or takes them out); data {count} of changed cases. */
    private Object shelve(Call c, boolean hide) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : c.require("caseIds").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty()) throw new Fail(CODE_BAD_PARAM, "缺少参数 caseIds");
        List<JsonObject> cases = new ArrayList<>();
        for (String id : ids) cases.add(visibleCase(c, id));
        int count = 0;
        for (JsonObject k : cases) {
            JsonArray hiddenBy = k.has("hiddenBy") ? k.getAsJsonArray("hiddenBy") : new JsonArray();
            k.add("hiddenBy", hiddenBy);
            List<String> now = Store.strings(k, "hiddenBy");
            if (hide && !now.contains(c.userId())) {
                hiddenBy.add(c.userId());
                count++;
            } else if (!hide && now.contains(c.userId())) {
                hiddenBy.remove(now.indexOf(c.userId()));
                count++;
            }
        }
        if (count == 0) throw new Fail(CODE_BAD_PARAM, hide ? "所选案件已在搁置案件中" : "所选案件不在搁置案件中");
        JsonObject reply = new JsonObject();
        reply.addProperty("count", count);
        return reply;
    }

    // ------------------------------------------------------------------ one case

    private Object getCaseDetail(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        JsonObject item = caseItem(k);
        item.addProperty("delEvid", isAdmin(c.user()) ? "0" : "1");
        return item;
    }

    /**
     * The case's variables, groups and flow steps, and what the case menu offers: evidence sorting
     * when a step allows it, termination while the case is open (to its owner or an ADMIN), nothing
     * once it ended (showFinish). A case without flows (most seeded ones) shows the evidence list.
     */
    private Object getCaseAllVar(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        JsonObject reply = new JsonObject();
        JsonObject vars = CaseDetailEndpoints.varLists(store, k, null);
        reply.add("tyList", vars.get("list"));
        reply.add("tyGroupList", vars.get("tyGroupList"));
        JsonArray list = new JsonArray();
        boolean batchSort = false;
        for (JsonElement f : flows(k)) {
            JsonObject flow = flowItem(k, f.getAsJsonObject(), false);
            batchSort |= flow.get("batchSortFlag").getAsBoolean();
            list.add(flow);
        }
        reply.add("flowList", list);
        reply.addProperty("terminationCanApply", isOpen(k) && mayManage(c, k) ? "1" : "0");
        reply.addProperty("verifyCanApply", "0");
        reply.addProperty("showFinish", isOpen(k) ? "0" : "1");
        reply.addProperty("batchSortFlag", batchSort);
        return reply;
    }

    private static boolean isOpen(JsonObject k) {
        return "0".equals(str(k, "caseStatus")) || "1".equals(str(k, "caseStatus"));
    }

    /** The owner, or an ADMIN of the case's organisation. */
    private static boolean mayManage(Call c, JsonObject k) {
        return c.userId().equals(str(k, "storageUserId")) || isAdmin(c.user()) && visible(k, c.user());
    }

    // ------------------------------------------------------------------ flow steps

    private static JsonArray flows(JsonObject k) {
        return k.has("flows") ? k.getAsJsonArray("flows") : new JsonArray();
    }

    /** The step {@code flowId} of the case; 10004 when it has none such. */
    private static JsonObject flow(JsonObject k, String flowId) {
        for (JsonElement e : flows(k)) {
            if (flowId.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new Fail(CODE_NOT_FOUND, "流程不存在");
    }

    /** The config step a case step follows (its name, description, tools, batchSort, needControl). */
    private JsonObject flowConfig(JsonObject k, JsonObject flow) {
        JsonObject config = config(caseType(str(k, "caseType")), str(k, "caseConfigId"));
        if (config != null && config.has("flows")) {
            for (JsonElement e : config.getAsJsonArray("flows")) {
                if (str(flow, "flowConfigId").equals(str(e.getAsJsonObject(), "flowConfigId"))) return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static final String[][] TOOLS = {{"5", "拍照取证"}, {"6", "录像取证"}, {"8", "录音取证"}, {"4", "通话录音"},
            {"14", "直播录像"}, {"15", "录屏取证"}, {"16", "本地导入"}, {"1", "网页取证"}, {"89", "网页取证"}};

    /**
     * A step as CaseFlowBean reads it: {caseFlowId, caseFlowName, flowCase, toolList, batchSortFlag}
     * and, with {@code content}, its evidence (passed, and waiting for the notary) and no variables.
     */
    private JsonObject flowItem(JsonObject k, JsonObject flow, boolean content) {
        JsonObject config = flowConfig(k, flow);
        String id = str(flow, "id");
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("caseId", str(k, "id"));
        info.addProperty("flowConfigId", str(flow, "flowConfigId"));
        info.addProperty("flowName", str(config, "flowName"));
        info.addProperty("flowDesc", str(config, "flowDesc"));
        info.addProperty("flowStatus", flow.get("flowStatus").getAsInt());
        info.addProperty("isNeedControl", config.has("needControl") ? config.get("needControl").getAsInt() : 0);
        int index = 0;
        while (flows(k).get(index) != flow) index++;
        info.addProperty("flowIndex", String.valueOf(index + 1));
        JsonArray tools = new JsonArray();
        for (String type : Store.strings(config, "tools")) {
            JsonObject tool = new JsonObject();
            tool.addProperty("id", id + "-t" + type);
            tool.addProperty("evidType", Integer.parseInt(type));
            for (String[] t : TOOLS) if (t[0].equals(type)) tool.addProperty("toolName", t[1]);
            tool.addProperty("caseId", str(k, "id"));
            tool.addProperty("caseFlowId", id);
            tools.add(tool);
        }
        JsonObject item = new JsonObject();
        item.addProperty("caseFlowId", id);
        item.addProperty("caseFlowName", str(config, "flowName"));
        item.add("flowCase", info);
        item.add("toolList", tools);
        item.addProperty("batchSortFlag", config.has("batchSort") && config.get("batchSort").getAsBoolean());
        if (content) {
            JsonArray passed = new JsonArray();
            JsonArray waiting = new JsonArray();
            for (JsonObject ev : sorted(flowEvidence(k, id))) {
                if ("0".equals(str(ev, "auditStatus"))) waiting.add(evidItem(ev));
                else if (!"2".equals(str(ev, "auditStatus"))) passed.add(evidItem(ev));
            }
            item.add("evidList", passed);
            item.add("waitAuditEvidList", waiting);
            item.add("varList", new JsonArray());
            item.add("groupList", new JsonArray());
        }
        return item;
    }

    private List<JsonObject> flowEvidence(JsonObject k, String flowId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ev : evidence(str(k, "id"))) {
            if (flowId.equals(str(ev, "flowId"))) list.add(ev);
        }
        return list;
    }

    /** caseId, flowId: the step with its tools and evidence (CaseFlowBean). */
    private Object getFlowDetail(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        return flowItem(k, flow(k, c.require("flowId")), true);
    }

    /** caseId, flowId: the step's evidence in its order, as {evidList}. */
    private Object getFlowEvidList(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        String flowId = str(flow(k, c.require("flowId")), "id");
        JsonArray list = new JsonArray();
        for (JsonObject ev : sorted(flowEvidence(k, flowId))) {
            if ("1".equals(str(ev, "auditStatus"))) list.add(evidItem(ev));
        }
        JsonObject reply = new JsonObject();
        reply.add("evidList", list);
        return reply;
    }

    /** caseId, flowId, status (FlowInfo's 0 未开始, 1 待开始, 2 已完成, 3 取证中): sets the step's state; owner, ADMIN or notary. */
    private Object updateFlowStatus(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        if (!mayManage(c, k) && !isNotary(c.user())) throw new Fail(CODE_FORBIDDEN, "无权修改流程状态");
        int status = c.intParam("status", -1);
        if (status < 0 || status > 3) throw new Fail(CODE_BAD_PARAM, "流程状态不正确");
        flow(k, c.require("flowId")).addProperty("flowStatus", status);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ the notary's work on a step

    private static boolean isNotary(JsonObject user) {
        return Store.strings(user, "roleCodes").contains("NOTARY");
    }

    private void checkNotary(Call c) {
        if (!isNotary(c.user())) throw new Fail(CODE_FORBIDDEN, "仅公证员可操作");
    }

    /** caseId, evidIds (comma-separated), isPass, unPassReason: the notary passes or refuses evidence waiting for him. */
    private Object auditEvid(Call c) {
        checkNotary(c);
        JsonObject k = visibleCase(c, c.require("caseId"));
        List<JsonObject> chosen = caseEvidence(k, c.require("evidIds"));
        for (JsonObject ev : chosen) {
            if (!"0".equals(str(ev, "auditStatus"))) throw new Fail(CODE_BAD_PARAM, "证据" + str(ev, "evidName") + "已审核");
        }
        boolean pass = c.flag("isPass");
        for (JsonObject ev : chosen) {
            ev.addProperty("auditStatus", pass ? "1" : "2");
            if (!pass) ev.addProperty("unPassReason", c.param("unPassReason") == null ? "" : c.param("unPassReason"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", chosen.size());
        return reply;
    }

    /** caseId, flowId: {popType 1 (the step may end), caseUserBuyer: the case's buyers}. */
    private Object getFinishInfo(Call c) {
        checkNotary(c);
        JsonObject k = visibleCase(c, c.require("caseId"));
        flow(k, c.require("flowId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("popType", 1);
        reply.add("caseUserBuyer", k.has("buyers") ? k.get("buyers").deepCopy() : new JsonArray());
        return reply;
    }

    /** caseId, flowId: the notary ends the step (已完成) once no evidence of it waits for his audit. */
    private Object finishFlow(Call c) {
        checkNotary(c);
        JsonObject k = visibleCase(c, c.require("caseId"));
        JsonObject flow = flow(k, c.require("flowId"));
        for (JsonObject ev : flowEvidence(k, str(flow, "id"))) {
            if ("0".equals(str(ev, "auditStatus"))) throw new Fail(CODE_BAD_PARAM, "该流程还有待审核的证据");
        }
        flow.addProperty("flowStatus", 2);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ evidence of a case

    private List<JsonObject> evidence(String caseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("caseEvidence")) {
            if (caseId.equals(str(e.getAsJsonObject(), "caseId"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * Evidence as EvidBean reads it: its id as evidId, a number as id (what a new order names), the
     * step as caseFlowId (flowId), the taker's name.
     */
    JsonObject evidItem(JsonObject ev) {
        JsonObject item = ev.deepCopy();
        item.addProperty("evidId", str(ev, "id"));
        item.addProperty("id", number(str(ev, "id")));
        item.addProperty("groupId", groupOf(ev));
        item.addProperty("createUserName", str(store.userById(str(ev, "userId")), "realName"));
        return item;
    }

    /** evidId: the address of its thumbnail (its seed "thumbFile", else the common placeholder picture). */
    private Object getEvidThumb(Call c) {
        JsonObject ev = store.find("caseEvidence", c.require("evidId"));
        if (ev == null) throw new Fail(CODE_NOT_FOUND, "证据不存在");
        visibleCase(c, str(ev, "caseId"));
        return store.fileUrl(ev.has("thumbFile") ? str(ev, "thumbFile") : "evid-thumb.png");
    }

    /** The digits of an evidence id ("ev-12" is 12). */
    private static long number(String evidId) {
        String digits = evidId.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** In the order set by the last sort (ranked first), the rest newest first. */
    private static List<JsonObject> sorted(List<JsonObject> list) {
        list.sort((a, b) -> {
            int ra = a.has("rank") ? a.get("rank").getAsInt() : Integer.MAX_VALUE;
            int rb = b.has("rank") ? b.get("rank").getAsInt() : Integer.MAX_VALUE;
            return ra != rb ? Integer.compare(ra, rb) : str(b, "createTime").compareTo(str(a, "createTime"));
        });
        return list;
    }

    private static boolean isSaved(JsonObject ev) {
        String status = str(ev, "evidStatus");
        return "2".equals(status) || "3".equals(status);
    }

    /** The evidence {@code ids} (comma-separated) of the case; 10004 when one is not the case's. */
    private List<JsonObject> caseEvidence(JsonObject k, String ids) {
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject ev = store.find("caseEvidence", id.trim());
            if (ev == null || !str(k, "id").equals(str(ev, "caseId"))) throw new Fail(CODE_NOT_FOUND, "证据不存在: " + id.trim());
            chosen.add(ev);
        }
        if (chosen.isEmpty()) throw new Fail(CODE_BAD_PARAM, "请选择证据");
        return chosen;
    }

    /** caseId, groupId, userId, createTime (a day), page: in the case's order, as {evidList, total, caseName, caseNo, delEvid}. */
    private Object getEvidList(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        String groupId = c.param("groupId");
        String userId = c.param("userId");
        String day = c.param("createTime");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ev : sorted(evidence(str(k, "id")))) {
            if (!empty(groupId) && !groupId.equals(groupOf(ev))) continue;
            if (!empty(userId) && !userId.equals(str(ev, "userId"))) continue;
            if (!empty(day) && !str(ev, "createTime").startsWith(day)) continue;
            found.add(evidItem(ev));
        }
        JsonObject page = Store.page(found, c.intParam("page", 1), PAGE_SIZE);
        JsonObject reply = new JsonObject();
        reply.add("evidList", page.get("records"));
        reply.addProperty("total", found.size());
        reply.addProperty("caseName", str(k, "caseName"));
        reply.addProperty("caseNo", str(k, "caseNo"));
        reply.addProperty("delEvid", isAdmin(c.user()) ? "0" : "1");
        return reply;
    }

    /** Evidence without a group is in the default group "0". */
    private static String groupOf(JsonObject ev) {
        String g = str(ev, "groupId");
        return empty(g) ? "0" : g;
    }

    /** The case's groups (seed "groups" of the case plus the default one) with their counts; data {groupList}. */
    private Object getGroupList(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        List<JsonObject> evid = evidence(str(k, "id"));
        JsonArray list = new JsonArray();
        JsonArray groups = new JsonArray();
        JsonObject byDefault = new JsonObject();
        byDefault.addProperty("id", "0");
        byDefault.addProperty("name", "默认分组");
        groups.add(byDefault);
        if (k.has("groups")) groups.addAll(k.getAsJsonArray("groups"));
        for (JsonElement g : groups) {
            String id = str(g.getAsJsonObject(), "id");
            int count = 0;
            for (JsonObject ev : evid) if (id.equals(groupOf(ev))) count++;
            list.add(groupItem("groupId", id, "groupName", str(g.getAsJsonObject(), "name"), count));
        }
        JsonObject reply = new JsonObject();
        reply.add("groupList", list);
        return reply;
    }

    /** The people who took the case's evidence, with counts; data {createUserList}. */
    private Object getCreateUserList(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        List<String> ids = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (JsonObject ev : evidence(str(k, "id"))) {
            int i = ids.indexOf(str(ev, "userId"));
            if (i < 0) {
                ids.add(str(ev, "userId"));
                counts.add(1);
            } else {
                counts.set(i, counts.get(i) + 1);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            list.add(groupItem("createUserId", ids.get(i), "createUserName", str(store.userById(ids.get(i)), "realName"), counts.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add("createUserList", list);
        return reply;
    }

    /** The days the case's evidence was taken, newest first, with counts; data {createDateList}. */
    private Object getCreateDateList(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        List<String> days = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (JsonObject ev : evidence(str(k, "id"))) {
            String day = str(ev, "createTime").substring(0, 10);
            int i = days.indexOf(day);
            if (i < 0) {
                days.add(day);
                counts.add(1);
            } else {
                counts.set(i, counts.get(i) + 1);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < days.size(); i++) list.add(groupItem(null, null, "createDate", days.get(i), counts.get(i)));
        JsonObject reply = new JsonObject();
        reply.add("createDateList", list);
        return reply;
    }

    /** A filter entry as GroupBean reads it: {<idKey>, <nameKey>, evidCount} (a date is its own id). */
    private static JsonObject groupItem(String idKey, String id, String nameKey, String name, int count) {
        JsonObject item = new JsonObject();
        if (idKey != null) item.addProperty(idKey, id);
        item.addProperty(nameKey, name);
        item.addProperty("evidCount", count);
        return item;
    }

    // ------------------------------------------------------------------ batch work on a case's evidence

    /**
     * caseId, type ("1" all, "2" not yet saved), page: the case's evidence (not the refused) in its
     * order, as {evidList, total}.
     */
    private Object getCaseEvidList(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        boolean unsaved = "2".equals(c.param("type"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ev : sorted(evidence(str(k, "id")))) {
            if ("2".equals(str(ev, "auditStatus")) || unsaved && isSaved(ev)) continue;
            found.add(evidItem(ev));
        }
        JsonObject page = Store.page(found, c.intParam("page", 1), PAGE_SIZE);
        JsonObject reply = new JsonObject();
        reply.add("evidList", page.get("records"));
        reply.addProperty("total", found.size());
        return reply;
    }

    /** Body {evidList: [{id, rank}]}: the new order of evidence (by its number) of cases the caller sees. */
    private Object updateEvidRank(Call c) {
        JsonArray list = c.body().has("evidList") ? c.body().getAsJsonArray("evidList") : new JsonArray();
        if (list.size() == 0) throw new Fail(CODE_BAD_PARAM, "缺少参数 evidList");
        List<JsonObject[]> ranks = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject found = null;
            for (JsonElement ev : store.array("caseEvidence")) {
                if (number(str(ev.getAsJsonObject(), "id")) == item.get("id").getAsLong()) found = ev.getAsJsonObject();
            }
            if (found == null) throw new Fail(CODE_NOT_FOUND, "证据不存在: " + item.get("id"));
            visibleCase(c, str(found, "caseId"));
            ranks.add(new JsonObject[]{found, item});
        }
        for (JsonObject[] r : ranks) r[0].addProperty("rank", r[1].get("rank").getAsInt());
        return new JsonObject();
    }

    /**
     * Body {evidList: [{caseId, evidIds}]}: deletes that evidence; the case's owner or ADMIN deletes
     * any of it, others only what they took themselves. Data {resultDesc}.
     */
    Object batchDeleteEvid(Call c) {
        JsonArray list = c.body().has("evidList") ? c.body().getAsJsonArray("evidList") : new JsonArray();
        if (list.size() == 0) throw new Fail(CODE_BAD_PARAM, "缺少参数 evidList");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject k = visibleCase(c, str(item, "caseId"));
            for (JsonObject ev : caseEvidence(k, str(item, "evidIds"))) {
                if (!mayManage(c, k) && !c.userId().equals(str(ev, "userId"))) {
                    throw new Fail(CODE_FORBIDDEN, "无权删除证据" + str(ev, "evidName"));
                }
                chosen.add(ev);
            }
        }
        for (JsonObject ev : chosen) store.array("caseEvidence").remove(ev);
        JsonObject reply = new JsonObject();
        reply.addProperty("resultDesc", "已删除" + chosen.size() + "条证据");
        return reply;
    }

    /**
     * fileId (the evidence id), fileMd5: saves evidence whose content is on the server (存证); a live
     * recording not uploaded yet is only confirmed (see EvidenceEndpoints#contentKept); data {evidId}.
     */
    private Object submitEvidence(Call c) {
        JsonObject ev = store.find("caseEvidence", c.require("fileId"));
        if (ev == null) throw new Fail(CODE_NOT_FOUND, "证据不存在");
        if (str(ev, "caseId") != null || !c.userId().equals(str(ev, "userId"))) visibleCase(c, str(ev, "caseId"));
        if (!isSaved(ev) && EvidenceEndpoints.contentKept(ev)) {
            ev.addProperty("evidStatus", 2);
            ev.addProperty("storageTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date()));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("evidId", str(ev, "id"));
        return reply;
    }

    /** caseId, isSuccess ("0" failed, "1" other), reason: ends an open case (已终止); its owner or ADMIN. */
    private Object terminateCase(Call c) {
        JsonObject k = visibleCase(c, c.require("caseId"));
        String isSuccess = c.require("isSuccess");
        if (!"0".equals(isSuccess) && !"1".equals(isSuccess)) throw new Fail(CODE_BAD_PARAM, "终止理由不正确");
        if (!isOpen(k)) throw new Fail(CODE_BAD_PARAM, "案件已结束，不能终止");
        if (!mayManage(c, k)) throw new Fail(CODE_FORBIDDEN, "无权终止该案件");
        k.addProperty("caseStatus", "3");
        k.addProperty("terminateSuccess", isSuccess);
        k.addProperty("terminateReason", c.param("reason") == null ? "" : c.param("reason"));
        return new JsonObject();
    }

    /**
     * itemType, accountId, orgId: the prices of saving evidence (seed "charges") and the
     * organisation's coins, as {chargeServerList, total, token, present, notBalance, lowBalance,
     * consumerDesc, payType 0 (paid online)}.
     */
    private Object getChargeInfo(Call c) {
        JsonObject charges = store.object("charges");
        JsonObject coins = charges.getAsJsonObject("balances").getAsJsonObject(c.require("orgId"));
        int token = coins == null ? 0 : coins.get("token").getAsInt();
        int present = coins == null ? 0 : coins.get("present").getAsInt();
        JsonObject reply = new JsonObject();
        reply.add("chargeServerList", charges.get("items").deepCopy());
        reply.addProperty("total", token + present);
        reply.addProperty("token", token);
        reply.addProperty("present", present);
        reply.add("notBalance", charges.get("notBalance"));
        reply.add("lowBalance", charges.get("lowBalance"));
        reply.add("consumerDesc", charges.get("consumerDesc"));
        reply.addProperty("payType", 0);
        return reply;
    }
}
