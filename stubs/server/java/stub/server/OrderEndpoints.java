// Stand-in for the app's backend server: pre-notarization orders (list, accept, transfer, expiry, detail, people and their roles) and issuance review with its opinions.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.contains;
import static stub.server.Store.str;

/**
 * What NotaryBeforeFragment / OrderFragment, OrderDetailActivity (OrderDetailFragment, OrderJoinFragment
 * with PresenceFragment, OrderPersonListFragment, OrderNotaryListFragment), NotaryCheckFragment and
 * NotaryCheckDetailFragment, InterviewListFragment and InterviewOpinionFragment load (NfcApi orders,
 * NotaryApi, CaseApi getNotaryCheckDetail / getInterviews / getConsultInterviews).
 *
 * <p>Seed "preOrders": an order is assigned to one notary ({@code notaryId}); status 1 waits for that
 * notary to accept it, 2 is accepted. Seed "notaryChecks": issuance review orders of an organisation;
 * status 0 waits, 3 accepted with a host notary, 1 refused.
 */
final class OrderEndpoints {

    static final int WAITING = 1;
    static final int ACCEPTED = 2;

    static final int CHECK_WAITING = 0;
    static final int CHECK_REFUSED = 1;
    static final int CHECK_ACCEPTED = 3;

    private static final int PAGE_SIZE = 10;

    private final Store store;

    OrderEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/nfc/getOrders", true, this::getOrders);
        s.register("api/nfc/getOrderDetail", true, this::getOrderDetail);
        s.register("api/nfc/accept", true, this::accept);
        s.register("api/nfc/getNotaryList", true, this::getNotaryList);
        s.register("api/nfc/transfer", true, this::transfer);
        s.register("api/nfc/updateExpireDate", true, this::updateExpireDate);
        s.register("api/nfc/getOrderPersonList", true, this::getOrderPresences);
        s.register("api/nfc/getOrderRoles", true, this::getOrderRoles);
        s.register("api/nfc/getOrderPersons", true, this::getOrderPersons);
        s.register("api/nfc/getOrderNotaries", true, this::getOrderNotaries);
        s.register("api/nfc/addOrderNotary", true, this::addOrderNotary);
        s.register("api/nfc/getOrderUsers", true, this::getOrderUsers);
        s.register("api/nfc/addOrderCooperator", true, this::addOrderCooperator);
        s.register("api/nfc/removeOrderCooperator", true, c -> removeOrderPerson(c, c.require("cooperateUserId")));
        s.register("api/nfc/exitCase", true, c -> removeOrderPerson(c, c.require("id")));
        s.register("api/nfc/setOrderCooperatorApply", true, this::setOrderCooperatorApply);
        s.register("api/nfc/updatePersonRole", true, this::updatePersonRole);
        s.register("api/notary/getOrderList", true, this::getCheckList);
        s.register("api/notary/getHostNotaries", true, this::getHostNotaries);
        s.register("api/notary/acceptOrder", true, this::acceptCheck);
        s.register("api/notary/refuseOrder", true, this::refuseCheck);
        s.register("api/case/getNotaryCheckDetail", true, this::getCheckDetail);
        s.register("api/case/getInterviews", true, this::getInterviews);
        s.register("api/case/getConsultInterviews", true, this::getConsultInterviews);
        s.register("api/case/saveOpinion", true, this::saveOpinion);
        s.register("api/case/addOpinion", true, this::addOpinion);
        s.register("onlineSignature/show-pdf.htm", false, this::showDocument);
    }

    // ------------------------------------------------------------------ pre-notarization orders

    private static boolean assignedTo(JsonObject order, JsonObject user) {
        String notaryId = str(user, "notaryId");
        return notaryId != null && notaryId.equals(str(order, "notaryId"));
    }

    /** The assigned notary, a notary of the order or one of its people may look at it. */
    static boolean canSee(JsonObject order, JsonObject user) {
        if (assignedTo(order, user)) return true;
        String notaryId = str(user, "notaryId");
        if (notaryId != null && Store.strings(order, "notaries").contains(notaryId)) return true;
        for (JsonElement p : array(order, "persons")) {
            if (str(user, "id").equals(str(p.getAsJsonObject(), "userId"))) return true;
        }
        return false;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonObject order(Call c, String idParam) {
        String id = c.require(idParam);
        JsonObject order = store.find("preOrders", id);
        if (order == null) throw new Fail(CODE_NOT_FOUND, "订单不存在");
        if (!canSee(order, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
        return order;
    }

    /** An order the caller must be the assigned notary of, with a notary's job. */
    private JsonObject ownOrder(Call c) {
        JsonObject order = order(c, "orderId");
        if (!assignedTo(order, c.user())) throw new Fail(CODE_FORBIDDEN, "该订单不属于您");
        if ("0".equals(str(c.user(), "notaryJob"))) throw new Fail(CODE_FORBIDDEN, "只有公证员才可操作");
        return order;
    }

    private static int status(JsonObject order) {
        return order.get("status").getAsInt();
    }

    private static long startOfDay(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** An order as the list and detail read it (OrderConfigBean.Order). */
    private static JsonObject orderItem(JsonObject o) {
        JsonObject item = new JsonObject();
        item.addProperty("orderId", o.get("id").getAsLong());
        for (String key : new String[]{"orderNum", "orderName", "orderType", "orderTypeDesc", "serviceTypeName",
                "caseConfigName", "orgName", "notaryName", "testifyNotaryName", "createTime", "expireDate",
                "operatorPhone", "operatorCardNo", "testifyApplyName", "testifyApplyCardNo", "preserveContent",
                "preserveNote", "testifyComment", "receiveTypeDesc"}) {
            if (o.has(key)) item.add(key, o.get(key));
        }
        item.addProperty("operatorName", str(o, "operator"));
        item.addProperty("orderStatus", status(o));
        item.addProperty("orderStatusDesc", status(o) == ACCEPTED ? "已接受" : "待接收");
        item.addProperty("expireDateLong", startOfDay(str(o, "expireDate")));
        return item;
    }

    /**
     * The caller's orders, newest first: orderType "" all, "1" passed review, "0" not passed;
     * searchType "" all, "1" waiting, "2" accepted; searchText in number, name, operator or applicant.
     * data {rows, total}.
     */
    private Object getOrders(Call c) {
        String passed = c.param("orderType");
        String searchType = c.param("searchType");
        String text = c.param("searchText");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.array("preOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!assignedTo(o, c.user())) continue;
            if (passed != null && !passed.isEmpty() && !passed.equals(str(o, "passed"))) continue;
            if ("1".equals(searchType) && status(o) != WAITING) continue;
            if ("2".equals(searchType) && status(o) != ACCEPTED) continue;
            if (text != null && !text.trim().isEmpty() && !contains(o, text.trim(),
                    "orderNum", "orderName", "operator", "testifyApplyName")) continue;
            items.add(orderItem(o));
        }
        items.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        JsonObject page = Store.page(items, c.intParam("page", 1), PAGE_SIZE);
        JsonObject result = new JsonObject();
        result.add("rows", page.get("records"));
        result.add("total", page.get("total"));
        return result;
    }

    private Object getOrderDetail(Call c) {
        return orderItem(order(c, "orderId"));
    }

    /** The assigned notary accepts a waiting order. */
    private Object accept(Call c) {
        JsonObject order = ownOrder(c);
        if (status(order) != WAITING) throw new Fail(CODE_BAD_PARAM, "订单已接受，请勿重复操作");
        if (System.currentTimeMillis() > startOfDay(str(order, "expireDate")) + 86399000L) {
            throw new Fail(CODE_BAD_PARAM, "订单已过期");
        }
        order.addProperty("status", ACCEPTED);
        order.addProperty("notaryName", str(c.user(), "realName"));
        return orderItem(order);
    }

    /** Notaries of the caller's organisation other than the order's own, as {id, name, loginName}. */
    private List<JsonObject> transferTargets(JsonObject order) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String notaryId = str(a, "notaryId");
            if (notaryId == null || notaryId.equals(str(order, "notaryId"))) continue;
            if (!"1".equals(str(a, "notaryJob"))) continue;
            if (!Store.strings(a, "clients").contains(str(order, "applicationClientId"))) continue;
            JsonObject n = new JsonObject();
            n.addProperty("id", notaryId);
            n.addProperty("name", str(a, "realName"));
            n.addProperty("loginName", str(a, "notaryAccount"));
            list.add(n);
        }
        return list;
    }

    private Object getNotaryList(Call c) {
        JsonObject order = ownOrder(c);
        JsonArray result = new JsonArray();
        transferTargets(order).forEach(result::add);
        return result;
    }

    /** Hands the order to another notary of the organisation; it waits for that notary to accept. */
    private Object transfer(Call c) {
        JsonObject order = ownOrder(c);
        String target = c.require("notaryId");
        for (JsonObject n : transferTargets(order)) {
            if (target.equals(str(n, "id"))) {
                order.addProperty("notaryId", target);
                order.addProperty("notaryName", str(n, "name"));
                order.addProperty("status", WAITING);
                JsonArray notaries = array(order, "notaries");
                if (!Store.strings(order, "notaries").contains(target)) notaries.add(target);
                order.add("notaries", notaries);
                return orderItem(order);
            }
        }
        throw new Fail(CODE_BAD_PARAM, "不能转交给该公证员");
    }

    /** expireDate "yyyy-M-d", today or later, on an accepted order. */
    private Object updateExpireDate(Call c) {
        JsonObject order = ownOrder(c);
        if (status(order) != ACCEPTED) throw new Fail(CODE_BAD_PARAM, "接受订单后才能修改有效期");
        LocalDate date;
        try {
            date = LocalDate.parse(c.require("expireDate"), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            throw new Fail(CODE_BAD_PARAM, "有效期格式错误");
        }
        if (date.isBefore(LocalDate.now())) throw new Fail(CODE_BAD_PARAM, "有效期不能早于今天");
        order.addProperty("expireDate", date.toString());
        return orderItem(order);
    }

    // ------------------------------------------------------------------ people of an order

    /** On-site people of an order (businessId = order id), as {id, name, content (phone), type "0"}. */
    private Object getOrderPresences(Call c) {
        JsonObject order = order(c, "businessId");
        JsonArray result = new JsonArray();
        for (JsonElement e : array(order, "presences")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", p.get("id"));
            item.addProperty("name", str(p, "name"));
            item.addProperty("content", str(p, "phone"));
            item.addProperty("type", "0");
            result.add(item);
        }
        return result;
    }

    /** data {roles: [{code, desc}], noRealNameCount}. */
    private Object getOrderRoles(Call c) {
        JsonObject order = order(c, "orderId");
        int noRealName = 0;
        for (JsonElement e : array(order, "persons")) {
            JsonElement real = e.getAsJsonObject().get("hasRealName");
            if (real == null || !real.getAsBoolean()) noRealName++;
        }
        JsonObject result = new JsonObject();
        result.add("roles", store.array("orderRoles").deepCopy());
        result.addProperty("noRealNameCount", noRealName);
        return result;
    }

    private String roleName(String code) {
        for (JsonElement e : store.array("orderRoles")) {
            if (code.equals(str(e.getAsJsonObject(), "code"))) return str(e.getAsJsonObject(), "desc");
        }
        return code;
    }

    /** A page of the order's people (PersonBean) with their roles; data {rows, total}. */
    private Object getOrderPersons(Call c) {
        JsonObject order = order(c, "orderId");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(order, "persons")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject account = store.userById(str(p, "userId"));
            JsonObject item = new JsonObject();
            item.addProperty("id", str(p, "id"));
            item.addProperty("userId", str(p, "userId"));
            item.addProperty("userName", str(account, "realName"));
            item.addProperty("userAccount", str(account, "username"));
            item.addProperty("userMobile", str(account, "mobile"));
            item.add("hasRealName", p.get("hasRealName"));
            item.add("role", p.get("role"));
            item.addProperty("canApply", str(p, "canApply"));
            item.addProperty("createTime", str(p, "createTime"));
            JsonArray roles = new JsonArray();
            for (String code : Store.strings(p, "roles")) {
                JsonObject r = new JsonObject();
                r.addProperty("id", str(p, "id") + "-" + code);
                r.addProperty("participantType", code);
                r.addProperty("participantTypeName", roleName(code));
                roles.add(r);
            }
            item.add("roleList", roles);
            items.add(item);
        }
        JsonObject page = Store.page(items, c.intParam("page", 1), c.intParam("pageSize", PAGE_SIZE));
        JsonObject result = new JsonObject();
        result.add("rows", page.get("records"));
        result.add("total", page.get("total"));
        return result;
    }

    /** Notaries working on the order (PersonBean). */
    private Object getOrderNotaries(Call c) {
        JsonObject order = order(c, "orderId");
        JsonArray result = new JsonArray();
        for (String notaryId : Store.strings(order, "notaries")) {
            for (JsonElement e : store.array("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (!notaryId.equals(str(a, "notaryId"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", notaryId);
                item.addProperty("userId", str(a, "id"));
                item.addProperty("notaryId", notaryId);
                item.addProperty("userName", str(a, "realName"));
                item.addProperty("userAccount", str(a, "notaryAccount"));
                item.addProperty("userMobile", str(a, "mobile"));
                item.addProperty("notaryJob", str(a, "notaryJob"));
                item.addProperty("notaryJobDesc", str(a, "notaryJobDesc"));
                item.addProperty("orgName", str(a, "applicationClientName"));
                result.add(item);
            }
        }
        return result;
    }

    /** orderId, notaryId: the assigned notary has another notary of the order's organisation work on the accepted order. */
    private Object addOrderNotary(Call c) {
        JsonObject order = ownOrder(c);
        if (status(order) != ACCEPTED) throw new Fail(CODE_BAD_PARAM, "接受订单后才能添加公证人员");
        String notaryId = c.require("notaryId");
        for (JsonElement e : store.array("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!notaryId.equals(str(a, "notaryId"))) continue;
            if (!Store.strings(a, "clients").contains(str(order, "applicationClientId"))) throw new Fail(CODE_BAD_PARAM, "该公证员不属于本公证处");
            if (Store.strings(order, "notaries").contains(notaryId)) throw new Fail(CODE_BAD_PARAM, "该公证员已参与订单");
            JsonArray notaries = array(order, "notaries");
            notaries.add(notaryId);
            order.add("notaries", notaries);
            return null;
        }
        throw new Fail(CODE_NOT_FOUND, "公证员不存在");
    }

    /** The order of that number, which only its creator manages (people, roles, rights). */
    private JsonObject managedOrder(Call c) {
        String orderNum = c.require("orderNum");
        for (JsonElement e : store.array("preOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!orderNum.equals(str(o, "orderNum"))) continue;
            if (!canSee(o, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
            if (!c.userId().equals(str(o, "creatorId"))) throw new Fail(CODE_FORBIDDEN, "只有订单创建人可以管理参与人");
            return o;
        }
        throw new Fail(CODE_NOT_FOUND, "订单不存在");
    }

    private static JsonObject orderPerson(JsonObject order, String id) {
        for (JsonElement e : array(order, "persons")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new Fail(CODE_BAD_PARAM, "该用户不是订单参与人");
    }

    private static boolean onOrder(JsonObject order, String userId) {
        for (JsonElement e : array(order, "persons")) {
            if (userId.equals(str(e.getAsJsonObject(), "userId"))) return true;
        }
        return false;
    }

    /** orderNum, condition (name, account or mobile): users of the order's organisation not on it yet (PersonBean). */
    private Object getOrderUsers(Call c) {
        JsonObject order = managedOrder(c);
        String condition = c.param("condition");
        JsonArray result = new JsonArray();
        for (JsonElement e : store.array("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!Store.strings(a, "clients").contains(str(order, "applicationClientId")) || onOrder(order, str(a, "id"))) continue;
            if (condition != null && !condition.trim().isEmpty() && !contains(a, condition.trim(), "realName", "account", "mobile")) continue;
            JsonObject p = new JsonObject();
            p.addProperty("userId", str(a, "id"));
            p.addProperty("userName", str(a, "realName"));
            p.addProperty("userAccount", str(a, "account"));
            p.addProperty("userMobile", str(a, "mobile"));
            p.add("userType", a.get("userType"));
            result.add(p);
        }
        return result;
    }

    /** orderNum, userId (comma-separated): they join the order as collaborators, real-named when an ID number is on record. */
    private Object addOrderCooperator(Call c) {
        JsonObject order = managedOrder(c);
        List<JsonObject> added = new ArrayList<>();
        for (String id : c.require("userId").split(",")) {
            JsonObject a = store.userById(id.trim());
            if (a == null || !Store.strings(a, "clients").contains(str(order, "applicationClientId"))) throw new Fail(CODE_BAD_PARAM, "不是本机构用户");
            if (onOrder(order, str(a, "id"))) throw new Fail(CODE_BAD_PARAM, str(a, "realName") + "已是订单参与人");
            JsonObject p = new JsonObject();
            p.addProperty("id", "op-" + str(order, "id") + "-" + str(a, "id"));
            p.addProperty("userId", str(a, "id"));
            p.addProperty("role", 1);
            p.add("roles", new JsonArray());
            p.addProperty("hasRealName", str(a, "idNo") != null && !str(a, "idNo").isEmpty());
            p.addProperty("canApply", "0");
            p.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            added.add(p);
        }
        JsonArray persons = array(order, "persons");
        added.forEach(persons::add);
        order.add("persons", persons);
        return null;
    }

    /** orderNum and the order person's id: the creator takes a collaborator off the order (not himself). */
    private Object removeOrderPerson(Call c, String id) {
        JsonObject order = managedOrder(c);
        JsonObject person = orderPerson(order, id);
        if (c.userId().equals(str(person, "userId"))) throw new Fail(CODE_BAD_PARAM, "不能删除订单创建人");
        array(order, "persons").remove(person);
        return null;
    }

    /** orderNum, cooperateUserId (the order person's id), apply "1"/"0": whether he may apply for certificates. */
    private Object setOrderCooperatorApply(Call c) {
        JsonObject person = orderPerson(managedOrder(c), c.require("cooperateUserId"));
        person.addProperty("canApply", "1".equals(c.param("apply")) ? "1" : "0");
        return new JsonObject();
    }

    /** id (an order person's), role (a role code), delete: adds or removes the role; only real-named people get roles. */
    private Object updatePersonRole(Call c) {
        String id = c.require("id");
        String role = c.require("role");
        for (JsonElement e : store.array("preOrders")) {
            JsonObject order = e.getAsJsonObject();
            for (JsonElement p : array(order, "persons")) {
                JsonObject person = p.getAsJsonObject();
                if (!id.equals(str(person, "id"))) continue;
                if (!c.userId().equals(str(order, "creatorId"))) throw new Fail(CODE_FORBIDDEN, "只有订单创建人可以设置角色");
                if (roleName(role).equals(role)) throw new Fail(CODE_BAD_PARAM, "参与角色未配置");
                JsonArray roles = array(person, "roles");
                person.add("roles", roles);
                if (c.flag("delete")) {
                    if (!roles.remove(new JsonPrimitive(role))) throw new Fail(CODE_BAD_PARAM, "该用户没有这个角色");
                    return new JsonObject();
                }
                JsonElement real = person.get("hasRealName");
                if (real == null || !real.getAsBoolean()) throw new Fail(CODE_BAD_PARAM, "当前用户未实名，不能设置角色");
                if (roles.contains(new JsonPrimitive(role))) throw new Fail(CODE_BAD_PARAM, "该用户已是" + roleName(role));
                roles.add(role);
                return new JsonObject();
            }
        }
        throw new Fail(CODE_NOT_FOUND, "订单参与人不存在");
    }

    // ------------------------------------------------------------------ issuance review

    private static String checkStatusName(int status) {
        switch (status) {
            case CHECK_WAITING: return "待受理";
            case CHECK_REFUSED: return "不予受理";
            case CHECK_ACCEPTED: return "已受理";
            default: return "处理中";
        }
    }

    private static int checkStatus(JsonObject o) {
        return o.get("orderStatus").getAsInt();
    }

    /** Review orders of the caller's current organisation. */
    private boolean ownOrg(JsonObject check, JsonObject user) {
        return str(user, "applicationClientId") != null && str(user, "applicationClientId").equals(str(check, "applicationClientId"));
    }

    private static JsonObject checkItem(JsonObject o) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "orderStatus", "payStatus", "orderNum", "hostNotaryId", "hostNotaryName",
                "notaryId", "notaryName", "notaryItemName", "notarialNum", "createTime", "userName"}) {
            if (o.has(key)) item.add(key, o.get(key));
        }
        item.addProperty("orderStatusName", checkStatusName(checkStatus(o)));
        item.addProperty("payStatusName", "1".equals(str(o, "payStatus")) ? "已支付" : "未支付");
        return item;
    }

    /** page, orderStatus "0,3,..." and keyword (number, applicant, notarial item); data {remoteTestifyOrderVos, total}. */
    private Object getCheckList(Call c) {
        String statusParam = c.param("orderStatus");
        List<String> statuses = statusParam == null || statusParam.isEmpty()
                ? new ArrayList<>() : Arrays.asList(statusParam.split(","));
        String keyword = c.param("keyword");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.array("notaryChecks")) {
            JsonObject o = e.getAsJsonObject();
            if (!ownOrg(o, c.user())) continue;
            if (!statuses.isEmpty() && !statuses.contains(String.valueOf(checkStatus(o)))) continue;
            if (keyword != null && !keyword.trim().isEmpty()
                    && !contains(o, keyword.trim(), "orderNum", "userName", "notaryItemName")) continue;
            items.add(checkItem(o));
        }
        items.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        JsonObject page = Store.page(items, c.intParam("page", 1), PAGE_SIZE);
        JsonObject result = new JsonObject();
        result.add("remoteTestifyOrderVos", page.get("records"));
        result.add("total", page.get("total"));
        return result;
    }

    /** Notaries of the caller's organisation, as [{hostNotaryId, name}]. */
    private JsonArray hostNotaries(JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.array("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "notaryId") == null || !"1".equals(str(a, "notaryJob"))) continue;
            if (!Store.strings(a, "clients").contains(str(user, "applicationClientId"))) continue;
            JsonObject n = new JsonObject();
            n.addProperty("hostNotaryId", str(a, "notaryId"));
            n.addProperty("name", str(a, "realName"));
            result.add(n);
        }
        return result;
    }

    private Object getHostNotaries(Call c) {
        return hostNotaries(c.user());
    }

    /** A waiting review order of the caller's organisation, for a notary to decide on. */
    private JsonObject waitingCheck(Call c) {
        JsonObject check = store.find("notaryChecks", c.require("orderId"));
        if (check == null || !ownOrg(check, c.user())) throw new Fail(CODE_NOT_FOUND, "订单不存在");
        if ("0".equals(str(c.user(), "notaryJob"))) throw new Fail(CODE_FORBIDDEN, "只有公证员才可审查");
        if (checkStatus(check) != CHECK_WAITING) throw new Fail(CODE_BAD_PARAM, "订单已处理，请刷新");
        return check;
    }

    private Object acceptCheck(Call c) {
        JsonObject check = waitingCheck(c);
        String host = c.require("hostNotaryId");
        for (JsonElement e : hostNotaries(c.user())) {
            JsonObject n = e.getAsJsonObject();
            if (host.equals(str(n, "hostNotaryId"))) {
                check.addProperty("orderStatus", CHECK_ACCEPTED);
                check.addProperty("hostNotaryId", host);
                check.addProperty("hostNotaryName", str(n, "name"));
                check.addProperty("certificateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return checkItem(check);
            }
        }
        throw new Fail(CODE_BAD_PARAM, "签发公证员不存在");
    }

    private Object refuseCheck(Call c) {
        JsonObject check = waitingCheck(c);
        String reason = c.param("refuseReason");
        if (reason == null || reason.trim().isEmpty()) throw new Fail(CODE_BAD_PARAM, "请输入不予受理事由");
        if (reason.length() > 50) throw new Fail(CODE_BAD_PARAM, "不予受理事由不能超过50字");
        check.addProperty("orderStatus", CHECK_REFUSED);
        check.addProperty("abortReason", reason.trim());
        return checkItem(check);
    }

    /** The review order of that number (RemoteOrderDetailBean). */
    private Object getCheckDetail(Call c) {
        String orderNo = c.require("orderNo");
        for (JsonElement e : store.array("notaryChecks")) {
            JsonObject o = e.getAsJsonObject();
            if (!orderNo.equals(str(o, "orderNum"))) continue;
            if (!ownOrg(o, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
            JsonObject d = new JsonObject();
            d.addProperty("orderNo", orderNo);
            d.add("orderStatus", o.get("orderStatus"));
            d.addProperty("orderStatusName", checkStatusName(checkStatus(o)));
            for (String key : new String[]{"notaryNum", "documentPath", "abortReason", "productName", "productNo",
                    "certificateTime", "paperTitle", "notaryPaperInfos", "orderTrusteeInfoList"}) {
                if (o.has(key)) d.add(key, o.get(key));
            }
            d.addProperty("orderCreateTime", str(o, "createTime"));
            d.addProperty("notaryItem", str(o, "notaryItemName"));
            return d;
        }
        throw new Fail(CODE_NOT_FOUND, "订单不存在");
    }

    /**
     * The online viewer of a review order's document (filePath, the order's documentPath), for the
     * web page's user (token) of the order's organisation: a page with the document's title and details.
     */
    private Object showDocument(Call c) {
        Store.Session session = store.session(c.param("token"));
        JsonObject user = session == null ? null : store.userById(session.userId);
        for (JsonElement e : store.array("notaryChecks")) {
            JsonObject o = e.getAsJsonObject();
            if (!c.require("filePath").equals(str(o, "documentPath")) || user == null || !ownOrg(o, user)) continue;
            StringBuilder parties = new StringBuilder();
            for (JsonElement p : array(o, "notaryPaperInfos")) parties.append(parties.length() > 0 ? "、" : "").append(str(p.getAsJsonObject(), "subjectAuth"));
            String html = "<html><head><title>" + str(o, "paperTitle") + "</title></head><body><h1>" + str(o, "paperTitle")
                    + "</h1><p>" + str(o, "notaryNum") + "</p><p>公证事项：" + str(o, "productName") + "</p><p>当事人：" + parties
                    + "</p><p>出证时间：" + str(o, "certificateTime") + "</p></body></html>";
            return new BackendServer.Raw("text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        throw new Fail(CODE_NOT_FOUND, "文书不存在");
    }

    // ------------------------------------------------------------------ interviews of a review order

    private JsonObject visibleCheck(Call c, String key, String value) {
        for (JsonElement e : store.array("notaryChecks")) {
            JsonObject o = e.getAsJsonObject();
            if (!value.equals(str(o, key))) continue;
            if (!ownOrg(o, c.user())) throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
            return o;
        }
        throw new Fail(CODE_NOT_FOUND, "订单不存在");
    }

    /** Appointed interviews of a review order (orderId = its id); initiate when the caller is their notary. */
    private Object getInterviews(Call c) {
        JsonObject check = visibleCheck(c, "id", c.require("orderId"));
        JsonArray result = new JsonArray();
        for (JsonElement e : store.array("checkInterviews")) {
            JsonObject i = e.getAsJsonObject();
            if (!str(check, "id").equals(str(i, "checkId"))) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "interviewStatus", "appointmentStartTime", "appointmentEndTime",
                    "subjectNames", "notaryId"}) {
                if (i.has(key)) item.add(key, i.get(key));
            }
            item.addProperty("initiate", str(c.user(), "notaryId") != null && str(c.user(), "notaryId").equals(str(i, "notaryId")));
            result.add(item);
        }
        return result;
    }

    /**
     * Consult / interview opinions of an order: taskSource = a review order's number (checked against
     * the caller's organisation), or licenseNo; data {rows, total}.
     */
    private Object getConsultInterviews(Call c) {
        String taskSource = c.param("taskSource");
        String licenseNo = c.param("licenseNo");
        String orderNum;
        if (taskSource != null && !taskSource.isEmpty()) {
            orderNum = str(visibleCheck(c, "orderNum", taskSource), "orderNum");
        } else if (licenseNo != null && !licenseNo.isEmpty()) {
            orderNum = licenseNo;
        } else {
            throw new Fail(CODE_BAD_PARAM, "缺少参数 taskSource");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.array("consultInterviews")) {
            JsonObject o = e.getAsJsonObject();
            if (!orderNum.equals(str(o, "orderNum"))) continue;
            JsonObject item = new JsonObject();
            item.add("consultInterviewId", o.get("id"));
            for (String key : new String[]{"type", "subjectName", "notaryName", "startTime", "endTime",
                    "consultInterviewResult"}) {
                if (o.has(key)) item.add(key, o.get(key));
            }
            JsonArray videos = new JsonArray();
            for (String file : Store.strings(o, "videoFiles")) {
                JsonObject v = new JsonObject();
                v.addProperty("fileName", file);
                v.addProperty("videoUrl", store.fileUrl(file));
                videos.add(v);
            }
            item.add("consultInterviewVideos", videos);
            items.add(item);
        }
        items.sort((a, b) -> str(b, "startTime").compareTo(str(a, "startTime")));
        JsonObject page = Store.page(items, c.intParam("page", 1), PAGE_SIZE);
        JsonObject result = new JsonObject();
        result.add("rows", page.get("records"));
        result.add("total", page.get("total"));
        return result;
    }

    // ------------------------------------------------------------------ opinions

    /** The consult / interview opinion of that id, on a review order of the caller's organisation. */
    private JsonObject opinion(Call c, String id) {
        JsonObject o = store.find("consultInterviews", id);
        if (o == null) throw new Fail(CODE_NOT_FOUND, "意见不存在");
        JsonObject check = visibleCheck(c, "orderNum", str(o, "orderNum"));
        if (checkStatus(check) == CHECK_REFUSED) throw new Fail(CODE_BAD_PARAM, "当前订单状态不允许修改意见");
        return o;
    }

    static long nextId(JsonArray records) {
        long max = 0;
        for (JsonElement e : records) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    /** body [{consultInterviewId, notaryId, result}]: the opinions' new text. */
    private Object saveOpinion(Call c) {
        if (!c.json.isJsonArray() || c.json.getAsJsonArray().size() == 0) throw new Fail(CODE_BAD_PARAM, "缺少意见");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : c.json.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            found.add(opinion(c, str(item, "consultInterviewId")));
        }
        for (int i = 0; i < found.size(); i++) {
            JsonObject o = found.get(i);
            o.addProperty("consultInterviewResult", str(c.json.getAsJsonArray().get(i).getAsJsonObject(), "result"));
            o.addProperty("notaryName", str(c.user(), "realName"));
        }
        return new JsonObject();
    }

    /**
     * body {notaryId, orgId, reqDto: [{id, olOrderId, olOrderNo, testifyOrderId, testifyOrderNum, subjectContactName, result}]}:
     * the opinions of a finished meeting, one per subject, on the review order of that number.
     */
    private Object addOpinion(Call c) {
        JsonElement list = c.body().get("reqDto");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new Fail(CODE_BAD_PARAM, "缺少意见");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String testifyNum = str(item, "testifyOrderNum");
            String orderNum = str(visibleCheck(c, "orderNum", testifyNum != null ? testifyNum : str(item, "olOrderNo")), "orderNum");
            JsonObject o = new JsonObject();
            o.addProperty("id", nextId(store.array("consultInterviews")));
            o.addProperty("orderNum", orderNum);
            o.addProperty("type", testifyNum != null ? "2" : "1");
            o.addProperty("subjectName", str(item, "subjectContactName"));
            o.addProperty("notaryName", str(c.user(), "realName"));
            o.addProperty("startTime", now);
            o.addProperty("endTime", now);
            o.addProperty("consultInterviewResult", str(item, "result"));
            o.add("videoFiles", new JsonArray());
            store.array("consultInterviews").add(o);
        }
        return new JsonObject();
    }
}
