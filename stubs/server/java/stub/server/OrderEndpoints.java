// Stand-in for the app's backend server: pre-notarization orders (list, accept, transfer, expiry, detail, people) and issuance review.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        s.register("api/notary/getOrderList", true, this::getCheckList);
        s.register("api/notary/getHostNotaries", true, this::getHostNotaries);
        s.register("api/notary/acceptOrder", true, this::acceptCheck);
        s.register("api/notary/refuseOrder", true, this::refuseCheck);
        s.register("api/case/getNotaryCheckDetail", true, this::getCheckDetail);
        s.register("api/case/getInterviews", true, this::getInterviews);
        s.register("api/case/getConsultInterviews", true, this::getConsultInterviews);
    }

    // ------------------------------------------------------------------ pre-notarization orders

    private static boolean assignedTo(JsonObject order, JsonObject user) {
        String notaryId = str(user, "notaryId");
        return notaryId != null && notaryId.equals(str(order, "notaryId"));
    }

    /** The assigned notary, a notary of the order or one of its people may look at it. */
    private static boolean canSee(JsonObject order, JsonObject user) {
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
        boolean creator = str(c.user(), "id").equals(str(order, "creatorId"));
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
            JsonArray roles = new JsonArray();
            for (String code : Store.strings(p, "roles")) {
                JsonObject r = new JsonObject();
                r.addProperty("id", str(p, "id") + "-" + code);
                r.addProperty("participantType", code);
                r.addProperty("participantTypeName", roleName(code));
                r.addProperty("canDelete", creator);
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
}
