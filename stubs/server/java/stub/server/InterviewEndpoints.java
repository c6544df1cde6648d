// Stand-in for the app's backend server: video interviews (the call queue, rooms, recordings, completion) and their web socket, with the far side's client (the caller) played through its own calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.ding.rtc.DingRtcEngine;
import com.tencent.liteav.meeting.TRTCMeeting;
import com.tencent.trtc.TRTCCloud;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * What IntervieweeListActivity, the interview room (InterviewV2Fragment and its presenters) and
 * EnterInterviewDelegate use: InterviewVideoApi ({@code notaryCloud/api/video/...}) and the web socket
 * {@code api/video/ws/server} on the same address.
 *
 * <p>Seed "videoOrders": a video call of a client (createUserId) to an organisation (orgId). status 0
 * waits in the queue (callType 0 queued, 1 booked), 1 is in a room with its interviewer (interviewerId),
 * 2 ended before it was taken, 99 completed; invitedUsers are notaries asked into the room.
 *
 * <p>The far side's client has no app here: {@code notaryCloud/api/video/client/call | answer | hangup}
 * play it (no login; the steps and the tests call them). Its user enters and leaves the RTC room of the
 * order through the RTC stand-ins' room lists, and the socket tells the notaries what changed.
 */
final class InterviewEndpoints {

    static final int WAITING = 0;
    static final int IN_ROOM = 1;
    static final int ENDED = 2;
    static final int COMPLETE = 99;
    /** The socket's error code for an interview that has ended (IVConstants.Response.VIDEO_ORDER_COMPLETE). */
    static final int CODE_VIDEO_ORDER_COMPLETE = 10201;
    static final int CODE_TAKEN = 10202;

    private static final String TRTC_APP_ID = "1400000001";
    private static final String DING_APP_ID = "ding-app-1";

    /** A web socket of a signed-in user and the page it last reported (heartbeat). */
    private static final class Conn {
        final String userId;
        WebSocket ws;
        String page = "wait";
        String videoOrderNo;

        Conn(String userId) {
            this.userId = userId;
        }
    }

    private final Store store;
    private BackendServer server;
    private final List<Conn> conns = new ArrayList<>();
    private final Map<String, String> vouchers = new HashMap<>();
    /** Room numbers of the RTC services, unique in the process (their room lists outlive one server). */
    private static int nextRoom = 300001;
    private int nextOrder = 1;

    InterviewEndpoints(Store store) {
        this.store = store;
        for (JsonElement e : store.array("videoOrders")) {
            if (status(e.getAsJsonObject()) == IN_ROOM) clientEnters(e.getAsJsonObject());
        }
    }

    void register(BackendServer s) {
        server = s;
        String api = "notaryCloud/api/video/";
        s.register(api + "voucher/getAuthVoucher", true, this::voucher);
        s.register("api/video/ws/server", false, this::socket);
        s.register(api + "queue/search", true, this::queue);
        s.register(api + "queue/interviewer/accept", true, this::accept);
        s.register(api + "queue/inviter/accept", true, this::acceptInvite);
        s.register(api + "queue/close", true, this::deny);
        s.register(api + "queue/cancel", true, this::cancel);
        s.register(api + "queue/forcedexit", true, this::forcedExit);
        s.register(api + "invite/refuse", true, this::refuse);
        s.register(api + "order/searchOrder", true, this::detail);
        s.register(api + "room/getTraceCode", true, this::traceCode);
        s.register(api + "room/traceLog", true, this::traceLog);
        s.register(api + "operate/record", true, this::traceLog);
        s.register(api + "room/joinUser/save", true, this::saveJoinUser);
        s.register(api + "room/joinUser/search", true, this::searchJoinUser);
        s.register(api + "room/searchClientUser", true, this::clientUsers);
        s.register(api + "room/startTaped", true, this::startTaped);
        s.register(api + "room/tapedJoinUser", true, this::startTaped);
        s.register(api + "room/stopTaped", true, this::stopTaped);
        s.register(api + "room/tapedCount", true, this::tapedCount);
        s.register(api + "room/complete", true, this::complete);
        s.register(api + "client/call", false, this::clientCall);
        s.register(api + "client/answer", false, this::clientAnswer);
        s.register(api + "client/hangup", false, this::clientHangup);
        s.register("api/case/getInterviewers", true, this::interviewers);
        s.register("api/case/addAppointment", true, c -> addAppointment(c, false));
        s.register("api/case/addInterviewNow", true, c -> addAppointment(c, true));
        s.register("api/case/getAppointment", true, this::appointment);
        s.register("api/case/updateAppointment", true, this::updateAppointment);
        s.register("api/case/cancelInterview", true, this::cancelAppointment);
        s.register("api/nfc/createRoom", true, this::createMeeting);
        s.register("api/nfc/createRoomForOrder", true, this::createMeeting);
        s.register("api/nfc/reportMeetingCreated", true, c -> null);
        s.register("api/nfc/startRecord", true, this::recordMeeting);
        s.register("api/nfc/dissolveRoom", true, this::dissolveMeeting);
    }

    // ------------------------------------------------------------------ orders

    private JsonObject order(String videoOrderNo) {
        for (JsonElement e : store.array("videoOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (videoOrderNo != null && videoOrderNo.equals(str(o, "videoOrderNo"))) return o;
        }
        throw new Fail(CODE_NOT_FOUND, "视频订单不存在");
    }

    /** The order of the caller's organisation. */
    private JsonObject ownOrder(Call c) {
        JsonObject o = order(c.require("videoOrderNo"));
        if (!String.valueOf(str(o, "orgId")).equals(str(c.user(), "orgId"))) {
            throw new Fail(CODE_FORBIDDEN, "无权处理该视频订单");
        }
        return o;
    }

    private static int status(JsonObject o) {
        return o.get("status").getAsInt();
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject person(JsonArray people, String userId) {
        for (JsonElement e : people) {
            if (userId != null && userId.equals(str(e.getAsJsonObject(), "videoUserId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject videoUser(String id, String name, String role) {
        JsonObject u = new JsonObject();
        u.addProperty("videoUserId", id);
        u.addProperty("videoUserName", name);
        u.addProperty("videoUserRole", role);
        return u;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String token() {
        return Store.hex(12);
    }

    /** The queue of the caller's organisation: waiting calls, the caller's own rooms, invitations to the caller. */
    private Object queue(Call c) {
        String userId = c.require("videoUserId");
        if (!userId.equals(c.userId())) throw new Fail(CODE_FORBIDDEN, "只能查询本人的接谈队列");
        String orgId = c.require("orgId");
        JsonArray infos = new JsonArray();
        int position = 0;
        for (JsonElement e : store.array("videoOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!orgId.equals(str(o, "orgId"))) continue;
            JsonObject invited = person(list(o, "invitedUsers"), userId);
            boolean mine = status(o) == IN_ROOM && userId.equals(str(o, "interviewerId"));
            boolean invite = status(o) == IN_ROOM && invited != null && !invited.get("inTheRoom").getAsBoolean();
            if (status(o) != WAITING && !mine && !invite) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"videoOrderNo", "bizOrderNo", "itemName", "orgId", "createTime", "createUserId",
                    "createUserName", "callType"}) {
                item.add(key, o.get(key));
            }
            item.addProperty("queueUp", status(o) == WAITING ? ++position : 0);
            item.addProperty("isInvited", invite);
            item.add("intervieweeUsers", clients(o));
            item.add("invitedUsers", list(o, "invitedUsers"));
            JsonObject interviewer = person(list(o, "videoUsers"), str(o, "interviewerId"));
            if (interviewer != null) item.add("interviewerUser", interviewer);
            if (invite) {
                item.addProperty("callType", 2);
                item.add("createUserName", interviewer == null ? o.get("createUserName") : interviewer.get("videoUserName"));
            }
            infos.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("queueInfos", infos);
        return data;
    }

    private static JsonArray clients(JsonObject o) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(o, "videoUsers")) {
            if ("client".equals(str(e.getAsJsonObject(), "videoUserRole"))) result.add(e);
        }
        return result;
    }

    /** The room of the order for one of its users (the room is made when the order is first taken). */
    private JsonObject room(JsonObject o, String userId) {
        if (str(o, "meetingId") == null) {
            synchronized (InterviewEndpoints.class) {
                o.addProperty("meetingId", String.valueOf(nextRoom++));
            }
        }
        JsonObject room = new JsonObject();
        room.addProperty("sdkAppId", "mrtc".equals(str(o, "channel")) ? DING_APP_ID : TRTC_APP_ID);
        room.addProperty("videoUserId", userId);
        // The user signature here is a random hex string that is not tied to the user or the app.
        // The Tencent RTC service works differently: it computes a UserSig from the app's secret
        // key and the user id, checks it on entering a room, and turns away a signature it cannot
        // verify.
        room.addProperty("userSig", token());
        room.addProperty("meetingId", str(o, "meetingId"));
        return room;
    }

    /** The interviewer takes a waiting call: the caller's client enters the room. */
    private Object accept(Call c) {
        JsonObject o = ownOrder(c);
        if (!c.userId().equals(c.require("videoUserId"))) throw new Fail(CODE_FORBIDDEN, "只能本人接听");
        if (status(o) == IN_ROOM && !c.userId().equals(str(o, "interviewerId"))) {
            throw new Fail(CODE_TAKEN, "该连线已被其他人员接听");
        }
        if (status(o) != WAITING && status(o) != IN_ROOM) throw new Fail(CODE_VIDEO_ORDER_COMPLETE, "该连线已结束");
        o.addProperty("status", IN_ROOM);
        o.addProperty("interviewerId", c.userId());
        if (person(list(o, "videoUsers"), c.userId()) == null) {
            list(o, "videoUsers").add(videoUser(c.userId(), str(c.user(), "realName"), "notary"));
        }
        JsonObject room = room(o, c.userId());
        clientEnters(o);
        pushToOrg(str(o, "orgId"), "refresh", new JsonObject());
        return room;
    }

    /** An invited notary joins the room. */
    private Object acceptInvite(Call c) {
        JsonObject o = ownOrder(c);
        JsonObject invited = person(list(o, "invitedUsers"), c.userId());
        if (invited == null || status(o) != IN_ROOM) throw new Fail(CODE_VIDEO_ORDER_COMPLETE, "邀请已失效");
        invited.addProperty("inTheRoom", true);
        if (person(list(o, "videoUsers"), c.userId()) == null) {
            JsonObject u = videoUser(c.userId(), str(c.user(), "realName"), "notary");
            u.addProperty("isInvited", 1);
            list(o, "videoUsers").add(u);
        }
        return room(o, c.userId());
    }

    /** The notary hangs up a waiting call from the queue. */
    private Object deny(Call c) {
        JsonObject o = ownOrder(c);
        if (status(o) != WAITING) throw new Fail(CODE_VIDEO_ORDER_COMPLETE, "该连线已结束");
        o.addProperty("status", ENDED);
        JsonObject close = new JsonObject();
        close.addProperty("id", c.userId());
        close.addProperty("videoOrderNo", str(o, "videoOrderNo"));
        pushToOrg(str(o, "orgId"), "close", close);
        return null;
    }

    /** The caller (a notary calling a client) gives up while it rings. */
    private Object cancel(Call c) {
        JsonObject o = ownOrder(c);
        if (status(o) == WAITING && c.userId().equals(str(o, "callerId"))) {
            o.remove("callerId");
        }
        return null;
    }

    /** Tells the user's other devices to leave (each device ignores the notice carrying its own device id). */
    private Object forcedExit(Call c) {
        if (!c.userId().equals(c.require("videoUserId"))) throw new Fail(CODE_FORBIDDEN, "只能让本人退出");
        JsonObject info = new JsonObject();
        info.addProperty("exitType", c.intParam("exitType", 2));
        info.addProperty("clientType", c.param("clientType"));
        info.addProperty("deviceId", c.param("deviceId"));
        push(c.userId(), "forcedexit", info);
        return null;
    }

    /** An invited notary turns the invitation down; the interviewer in the room hears of it. */
    private Object refuse(Call c) {
        JsonObject o = ownOrder(c);
        JsonArray invitedUsers = list(o, "invitedUsers");
        JsonObject invited = person(invitedUsers, c.userId());
        if (invited == null) throw new Fail(CODE_NOT_FOUND, "没有该邀请");
        invitedUsers.remove(invited);
        JsonObject user = videoUser(c.userId(), str(c.user(), "realName"), "notary");
        user.addProperty("videoOrderNo", str(o, "videoOrderNo"));
        push(str(o, "interviewerId"), "refuse", user);
        return null;
    }

    private Object detail(Call c) {
        JsonObject o = ownOrder(c);
        JsonObject d = new JsonObject();
        d.addProperty("orderNo", str(o, "videoOrderNo"));
        for (String key : new String[]{"bizOrderNo", "channel", "meetingRecord", "status", "appId"}) {
            if (o.has(key)) d.add(key, o.get(key));
        }
        d.addProperty("opNotaryId", str(o, "interviewerId"));
        d.add("videoUsers", list(o, "videoUsers"));
        return d;
    }

    // ------------------------------------------------------------------ in the room

    private Object traceCode(Call c) {
        JsonObject o = ownOrder(c);
        JsonObject codes = o.has("traceCodes") ? o.getAsJsonObject("traceCodes") : new JsonObject();
        o.add("traceCodes", codes);
        String user = c.userId();
        if (!codes.has(user)) codes.addProperty(user, "TC" + token().substring(0, 10).toUpperCase());
        JsonObject data = new JsonObject();
        data.add("traceCode", codes.get(user));
        return data;
    }

    /** Room operations logged by the app (trace log and operation record). */
    private Object traceLog(Call c) {
        JsonObject o = ownOrder(c);
        JsonObject entry = c.body().deepCopy();
        entry.addProperty("videoUserId", c.userId());
        list(o, "operationLogs").add(entry);
        return null;
    }

    private Object saveJoinUser(Call c) {
        JsonObject o = ownOrder(c);
        String userId = c.require("videoUserId");
        JsonObject user = person(list(o, "videoUsers"), userId);
        if (user == null) throw new Fail(CODE_NOT_FOUND, "该人员不在视频订单中");
        if (person(list(o, "joinUsers"), userId) == null) list(o, "joinUsers").add(user.deepCopy());
        return null;
    }

    /** The users who joined the room and those in a recording. */
    private Object searchJoinUser(Call c) {
        JsonObject o = ownOrder(c);
        JsonArray taped = new JsonArray();
        for (JsonElement t : list(o, "tapes")) {
            for (String id : Store.strings(t.getAsJsonObject(), "videoUserIds")) {
                JsonObject user = person(list(o, "videoUsers"), id);
                if (user != null && person(taped, id) == null) taped.add(user);
            }
        }
        JsonObject data = new JsonObject();
        data.add("joinUsers", list(o, "joinUsers"));
        data.add("tapedUsers", taped);
        return data;
    }

    private Object clientUsers(Call c) {
        JsonObject data = new JsonObject();
        data.add("roomUsers", clients(ownOrder(c)));
        return data;
    }

    /** Starts a mixed recording of the users (tapedJoinUser: ends the recording tapedId and starts it again with them). */
    private Object startTaped(Call c) {
        JsonObject o = ownOrder(c);
        if (status(o) != IN_ROOM) throw new Fail(CODE_VIDEO_ORDER_COMPLETE, "视频接谈已结束");
        JsonArray ids = c.body().has("videoUserIds") ? c.body().getAsJsonArray("videoUserIds") : new JsonArray();
        if (ids.size() < 2) throw new Fail(CODE_BAD_PARAM, "录制至少需要两人");
        String previous = c.param("tapedId");
        if (previous != null) stopTape(o, previous);
        JsonObject tape = new JsonObject();
        tape.addProperty("tapedId", "T" + token().substring(0, 8));
        tape.add("videoUserIds", ids);
        tape.addProperty("startTime", now());
        list(o, "tapes").add(tape);
        JsonObject data = new JsonObject();
        data.add("tapedId", tape.get("tapedId"));
        return data;
    }

    private static boolean stopTape(JsonObject o, String tapedId) {
        for (JsonElement t : list(o, "tapes")) {
            JsonObject tape = t.getAsJsonObject();
            if (tapedId.equals(str(tape, "tapedId"))) {
                if (!tape.has("endTime")) tape.addProperty("endTime", now());
                return true;
            }
        }
        return false;
    }

    private Object stopTaped(Call c) {
        String tapedId = c.require("tapedId");
        for (JsonElement e : store.array("videoOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (String.valueOf(str(o, "orgId")).equals(str(c.user(), "orgId")) && stopTape(o, tapedId)) return null;
        }
        throw new Fail(CODE_NOT_FOUND, "录制不存在");
    }

    private Object tapedCount(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("count", list(ownOrder(c), "tapes").size());
        return data;
    }

    /** The interviewer completes the interview: recordings end, the client leaves the room. */
    private Object complete(Call c) {
        JsonObject o = ownOrder(c);
        if (!c.userId().equals(str(o, "interviewerId"))) throw new Fail(CODE_FORBIDDEN, "只有接谈员可以完成接谈");
        if (status(o) == COMPLETE) return null;
        for (JsonElement t : list(o, "tapes")) stopTape(o, str(t.getAsJsonObject(), "tapedId"));
        o.add("completeUsers", c.body().has("joinUsers") ? c.body().get("joinUsers") : new JsonArray());
        o.addProperty("status", COMPLETE);
        o.addProperty("completeTime", now());
        clientLeaves(o);
        pushToOrg(str(o, "orgId"), "interviewed", new JsonObject());
        return null;
    }

    // ------------------------------------------------------------------ the far side's client

    /** The client places a call to an organisation (with the video order it made, or a new one): it waits in that organisation's queue. */
    private Object clientCall(Call c) {
        String orgId = c.require("orgId");
        String userId = c.require("videoUserId");
        String videoOrderNo = c.param("videoOrderNo");
        if (videoOrderNo == null || videoOrderNo.isEmpty()) {
            videoOrderNo = "VO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", nextOrder++);
        }
        for (JsonElement e : store.array("videoOrders")) {
            if (videoOrderNo.equals(str(e.getAsJsonObject(), "videoOrderNo"))) throw new Fail(CODE_BAD_PARAM, "视频订单已存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("videoOrderNo", videoOrderNo);
        o.addProperty("bizOrderNo", c.param("bizOrderNo") == null ? "" : c.param("bizOrderNo"));
        o.addProperty("itemName", c.param("itemName") == null ? "" : c.param("itemName"));
        o.addProperty("orgId", orgId);
        o.addProperty("channel", c.param("channel") == null ? "trtc" : c.param("channel"));
        o.addProperty("callType", c.intParam("callType", 0));
        o.addProperty("status", WAITING);
        o.addProperty("meetingRecord", 1);
        o.addProperty("createTime", now());
        o.addProperty("createUserId", userId);
        o.addProperty("createUserName", c.require("videoUserName"));
        JsonArray users = new JsonArray();
        users.add(videoUser(userId, c.require("videoUserName"), "client"));
        o.add("videoUsers", users);
        store.array("videoOrders").add(o);
        pushToOrg(orgId, "refresh", new JsonObject());
        JsonObject data = new JsonObject();
        data.add("videoOrderNo", o.get("videoOrderNo"));
        return data;
    }

    /** The client answers a notary's call (made on the socket): the room opens for both. */
    private Object clientAnswer(Call c) {
        JsonObject o = order(c.require("videoOrderNo"));
        String caller = str(o, "callerId");
        if (caller == null || status(o) != WAITING) throw new Fail(CODE_BAD_PARAM, "没有等待接听的呼叫");
        o.remove("callerId");
        o.addProperty("status", IN_ROOM);
        o.addProperty("interviewerId", caller);
        JsonObject user = store.userById(caller);
        if (person(list(o, "videoUsers"), caller) == null) {
            list(o, "videoUsers").add(videoUser(caller, str(user, "realName"), "notary"));
        }
        JsonObject room = room(o, caller);
        clientEnters(o);
        push(caller, "join", room);
        return null;
    }

    /**
     * The client hangs up: a waiting call leaves the queue, a ringing call is turned down, and an
     * interview ends (the client leaves the room and the notaries in it are told it has ended).
     */
    private Object clientHangup(Call c) {
        JsonObject o = order(c.require("videoOrderNo"));
        String client = str(o, "createUserId");
        if (status(o) == WAITING && str(o, "callerId") != null) {
            JsonObject close = new JsonObject();
            close.addProperty("id", client);
            close.addProperty("videoOrderNo", str(o, "videoOrderNo"));
            push(str(o, "callerId"), "close", close);
            o.remove("callerId");
        } else if (status(o) == WAITING) {
            o.addProperty("status", ENDED);
            JsonObject user = videoUser(client, str(o, "createUserName"), "client");
            user.addProperty("videoOrderNo", str(o, "videoOrderNo"));
            pushToOrg(str(o, "orgId"), "cancel", user);
        } else if (status(o) == IN_ROOM) {
            o.addProperty("status", COMPLETE);
            o.addProperty("completeTime", now());
            for (JsonElement t : list(o, "tapes")) stopTape(o, str(t.getAsJsonObject(), "tapedId"));
            clientLeaves(o);
            JsonObject error = new JsonObject();
            error.addProperty("code", CODE_VIDEO_ORDER_COMPLETE);
            error.addProperty("msg", "视频接谈已结束");
            push(str(o, "interviewerId"), "error", error);
            for (JsonElement e : list(o, "invitedUsers")) {
                if (e.getAsJsonObject().get("inTheRoom").getAsBoolean()) push(str(e.getAsJsonObject(), "videoUserId"), "error", error);
            }
            pushToOrg(str(o, "orgId"), "interviewed", new JsonObject());
        } else {
            throw new Fail(CODE_VIDEO_ORDER_COMPLETE, "该连线已结束");
        }
        return null;
    }

    private void clientEnters(JsonObject o) {
        for (JsonElement e : clients(o)) {
            JsonObject client = e.getAsJsonObject();
            client.addProperty("conn", true);
            client.addProperty("inTheRoom", true);
            rtc(o, str(client, "videoUserId"), true);
        }
    }

    private void clientLeaves(JsonObject o) {
        for (JsonElement e : clients(o)) {
            JsonObject client = e.getAsJsonObject();
            client.addProperty("conn", false);
            client.addProperty("inTheRoom", false);
            rtc(o, str(client, "videoUserId"), false);
        }
    }

    /** The client's RTC session, in the RTC service the order uses. */
    private static void rtc(JsonObject o, String userId, boolean enter) {
        String room = str(o, "meetingId");
        if (room == null) return;
        if ("mrtc".equals(str(o, "channel"))) {
            if (enter) DingRtcEngine.otherUserJoin(room, userId);
            else DingRtcEngine.otherUserLeave(room, userId);
        } else {
            if (enter) TRTCCloud.otherUserEnter(Integer.parseInt(room), userId);
            else TRTCCloud.otherUserLeave(Integer.parseInt(room), userId);
        }
    }

    // ------------------------------------------------------------------ appointed interviews and their meetings

    /** A review order (notaryChecks) of the caller's organisation by one of its fields. */
    private JsonObject check(Call c, String key, String value) {
        for (JsonElement e : store.array("notaryChecks")) {
            JsonObject o = e.getAsJsonObject();
            if (value == null || !value.equals(str(o, key))) continue;
            if (!o.get("applicationClientId").getAsString().equals(str(c.user(), "applicationClientId"))) {
                throw new Fail(CODE_FORBIDDEN, "无权查看该订单");
            }
            return o;
        }
        throw new Fail(CODE_NOT_FOUND, "订单不存在");
    }

    /** The parties of the order, who can be interviewed: userId (ID number), name, and for a company its contact. */
    private static JsonArray parties(JsonObject check) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(check, "notaryPaperInfos")) {
            JsonObject info = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("userId", str(info, "subjectIdCard"));
            p.addProperty("name", str(info, "subjectAuth"));
            if (str(info, "subjectContactName") != null) p.addProperty("legalPersonName", str(info, "subjectContactName"));
            result.add(p);
        }
        return result;
    }

    private Object interviewers(Call c) {
        return parties(check(c, "id", c.require("orderId")));
    }

    private static final int APPOINTED = 0;
    private static final int MEETING = 1;
    private static final int MET = 2;
    private static final int CANCELLED = 3;

    private JsonObject appointment(Call c, String interviewId) {
        for (JsonElement e : store.array("checkInterviews")) {
            JsonObject i = e.getAsJsonObject();
            if (interviewId != null && interviewId.equals(str(i, "id"))) {
                check(c, "id", str(i, "checkId"));
                return i;
            }
        }
        throw new Fail(CODE_NOT_FOUND, "接谈不存在");
    }

    /** The chosen parties ({@code interviewerIds}, comma-separated) on the appointment. */
    private static void setParties(JsonObject interview, JsonObject check, String ids) {
        JsonArray chosen = new JsonArray();
        List<String> names = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonElement p : parties(check)) {
                if (id.trim().equals(str(p.getAsJsonObject(), "userId"))) {
                    chosen.add(p);
                    String contact = str(p.getAsJsonObject(), "legalPersonName");
                    names.add(contact != null ? contact : str(p.getAsJsonObject(), "name"));
                }
            }
        }
        if (chosen.size() == 0) throw new Fail(CODE_BAD_PARAM, "接谈人必选");
        interview.add("appointmentPersonVoList", chosen);
        interview.addProperty("subjectNames", String.join("、", names));
    }

    /** Books an interview of an accepted review order with its chosen parties, at a time to come or now. */
    private Object addAppointment(Call c, boolean now) {
        JsonObject check = check(c, "orderNum", c.require("orderNum"));
        if (check.get("orderStatus").getAsInt() != 3) throw new Fail(CODE_FORBIDDEN, "当前订单未受理");
        String start = now ? now() : appointmentTime(c.require("appointmentTime"));
        JsonObject interview = new JsonObject();
        int id = 9101;
        for (JsonElement e : store.array("checkInterviews")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        interview.addProperty("id", id);
        interview.add("checkId", check.get("id"));
        setParties(interview, check, c.require("interviewerIds"));
        interview.addProperty("appointmentStartTime", start);
        interview.addProperty("appointmentEndTime", "");
        interview.addProperty("needAttachments", now || c.param("remark") == null ? "" : c.param("remark"));
        interview.addProperty("interviewStatus", APPOINTED);
        interview.addProperty("notaryId", str(c.user(), "notaryId"));
        store.array("checkInterviews").add(interview);
        JsonObject data = new JsonObject();
        data.addProperty("appointmentInterviewId", String.valueOf(id));
        return data;
    }

    /** The time as the app sends it (yyyy/MM/dd HH:mm:ss), in the stored form; it may not be past. */
    private static String appointmentTime(String text) {
        try {
            Date time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(text);
            if (time.getTime() < System.currentTimeMillis()) throw new Fail(CODE_BAD_PARAM, "预约时间不可为过去时间");
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
        } catch (java.text.ParseException e) {
            throw new Fail(CODE_BAD_PARAM, "预约时间格式不正确: " + text);
        }
    }

    private Object appointment(Call c) {
        JsonObject i = appointment(c, c.require("interviewId"));
        JsonObject data = new JsonObject();
        for (String key : new String[]{"needAttachments", "appointmentPersonVoList"}) {
            if (i.has(key)) data.add(key, i.get(key));
        }
        // the time in the form the edit screen shows, checks and sends back (yyyy/MM/dd HH:mm:ss)
        if (i.has("appointmentStartTime")) data.addProperty("appointmentStartTime", str(i, "appointmentStartTime").replace('-', '/'));
        return data;
    }

    private Object updateAppointment(Call c) {
        JsonObject i = appointment(c, c.require("interviewId"));
        if (i.get("interviewStatus").getAsInt() != APPOINTED) throw new Fail(CODE_FORBIDDEN, "接谈已开始，不能修改");
        setParties(i, check(c, "id", str(i, "checkId")), c.require("interviewerIds"));
        i.addProperty("appointmentStartTime", appointmentTime(c.require("appointmentTime")));
        i.addProperty("needAttachments", c.param("remark") == null ? "" : c.param("remark"));
        return null;
    }

    private Object cancelAppointment(Call c) {
        JsonObject i = appointment(c, c.require("interviewId"));
        if (i.get("interviewStatus").getAsInt() == MEETING) throw new Fail(CODE_FORBIDDEN, "接谈进行中，不能取消");
        store.array("checkInterviews").remove(i);
        return null;
    }

    /** The notary's meeting room for an appointed interview: the parties booked for it join the room. */
    private Object createMeeting(Call c) {
        JsonObject i = appointment(c, c.require("interviewId"));
        JsonObject data = new JsonObject();
        if (i.get("interviewStatus").getAsInt() == MET) {
            data.addProperty("success", false);
            return data;
        }
        if (!i.has("roomNum")) {
            synchronized (InterviewEndpoints.class) {
                i.addProperty("roomNum", nextRoom++);
            }
        }
        i.addProperty("interviewStatus", MEETING);
        data.addProperty("success", true);
        data.addProperty("sdkAppId", Long.parseLong(TRTC_APP_ID));
        // As in room(), the signature handed to the meeting is random hex and is never checked.
        // Tencent RTC instead derives it from the app's secret key and the user id and verifies it
        // when the user enters the room.
        data.addProperty("userSign", token());
        data.add("roomNum", i.get("roomNum"));
        data.add("roomMemberId", i.get("id"));
        for (JsonElement p : list(i, "appointmentPersonVoList")) {
            JsonObject person = p.getAsJsonObject();
            String name = str(person, "legalPersonName") != null ? str(person, "legalPersonName") : str(person, "name");
            TRTCMeeting.otherUserEnter(i.get("roomNum").getAsInt(), str(person, "userId"), name);
        }
        return data;
    }

    private JsonObject meetingOf(Call c) {
        int room = c.intParam("roomId", 0);
        for (JsonElement e : store.array("checkInterviews")) {
            JsonObject i = e.getAsJsonObject();
            if (i.has("roomNum") && i.get("roomNum").getAsInt() == room) {
                check(c, "id", str(i, "checkId"));
                return i;
            }
        }
        throw new Fail(CODE_NOT_FOUND, "会议房间不存在");
    }

    private Object recordMeeting(Call c) {
        JsonObject i = meetingOf(c);
        JsonObject data = new JsonObject();
        data.addProperty("success", i.get("interviewStatus").getAsInt() == MEETING);
        if (i.get("interviewStatus").getAsInt() == MEETING) i.addProperty("recordStartTime", now());
        return data;
    }

    /** Ends the meeting: the parties leave, and each one met gets an opinion to give (members). */
    private Object dissolveMeeting(Call c) {
        JsonObject i = meetingOf(c);
        JsonObject check = check(c, "id", str(i, "checkId"));
        JsonArray members = new JsonArray();
        if (i.get("interviewStatus").getAsInt() == MEETING) {
            for (JsonElement p : list(i, "appointmentPersonVoList")) {
                JsonObject person = p.getAsJsonObject();
                TRTCMeeting.otherUserLeave(i.get("roomNum").getAsInt(), str(person, "userId"));
                JsonObject member = new JsonObject();
                member.add("id", i.get("id"));
                member.addProperty("userId", str(person, "userId"));
                member.addProperty("subjectName", str(person, "legalPersonName") != null ? str(person, "legalPersonName") : str(person, "name"));
                member.add("olOrderNo", check.get("orderNum"));
                member.add("olOrderId", check.get("id"));
                member.add("productName", check.get("productName"));
                members.add(member);
            }
            i.addProperty("interviewStatus", MET);
            i.addProperty("appointmentEndTime", now());
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.add("members", members);
        return data;
    }

    // ------------------------------------------------------------------ web socket

    /** A socket voucher for the signed-in user (used once, to open the socket). */
    private Object voucher(Call c) {
        String voucher = token();
        vouchers.put(voucher, c.userId());
        JsonObject data = new JsonObject();
        data.addProperty("voucher", voucher);
        return data;
    }

    /** Opens the socket of videoUserId with its voucher; it answers heartbeats and takes a notary's call. */
    private Object socket(Call c) {
        String userId = c.require("videoUserId");
        String voucher = c.param("voucher");
        if (voucher == null || !userId.equals(vouchers.remove(voucher))) throw new Fail(CODE_FORBIDDEN, "连接凭证无效");
        Conn conn = new Conn(userId);
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (store) {
                    conn.ws = ws;
                    conns.add(conn);
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (store) {
                    receive(conn, text);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                synchronized (store) {
                    conns.remove(conn);
                }
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                synchronized (store) {
                    conns.remove(conn);
                }
            }
        };
    }

    private void receive(Conn conn, String text) {
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = str(message, "msgType");
        JsonObject data = message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
        if ("heartbeat".equals(type)) {
            conn.page = str(data, "pageName");
            conn.videoOrderNo = str(data, "videoOrderNo");
            send(conn, "heartbeat", new JsonObject());
            server.received("WS heartbeat " + conn.page);
        } else if ("call".equals(type)) {
            JsonObject o;
            try {
                o = order(str(data, "videoOrderNo"));
            } catch (Fail f) {
                sendError(conn, f.code, f.getMessage());
                return;
            }
            if (status(o) != WAITING) {
                sendError(conn, CODE_VIDEO_ORDER_COMPLETE, "该连线已结束");
                return;
            }
            o.addProperty("callerId", conn.userId);
            server.received("WS call " + str(o, "videoOrderNo"));
        }
    }

    private void sendError(Conn conn, int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        send(conn, "error", error);
    }

    private static void send(Conn conn, String type, JsonElement data) {
        JsonObject message = new JsonObject();
        message.addProperty("msgType", type);
        message.add("data", data);
        conn.ws.send(message.toString());
    }

    private void push(String userId, String type, JsonElement data) {
        for (Conn conn : conns) {
            if (conn.userId.equals(userId)) send(conn, type, data);
        }
    }

    private void pushToOrg(String orgId, String type, JsonElement data) {
        for (Conn conn : conns) {
            JsonObject user = store.userById(conn.userId);
            if (orgId != null && orgId.equals(str(user, "orgId"))) send(conn, type, data);
        }
    }
}
