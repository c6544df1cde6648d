// Stand-in for the app's backend server: the message screen's case and system messages, and the pushes the server sends through the push service.
package stub.server;

import com.alibaba.sdk.android.push.CloudPush;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.Store.str;

/**
 * What MessageActivity / MessageFragment load (ApiService getCaseMessages, getSystemMessages; the
 * read marks are HomeEndpoints' markRead / markAllRead), and the server's pushes: {@link #push}
 * hands a push to the push service for the devices bound to an account, keeps it in the seed section
 * "pushes", and keeps a notice as a system notification message (type 0) of that user.
 */
final class MessageEndpoints {

    /** Messages of this module are case messages (see HomeEndpoints). */
    private static final String CASE_MODULE = "CASE";
    /** Message type of the system notifications (MsgTabFragment's 系统通知 tab). */
    private static final int TYPE_SYSTEM_NOTICE = 0;

    private final Store store;

    MessageEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/app/getCaseMessages", true, this::getCaseMessages);
        s.register("api/app/getSystemMessages", true, this::getSystemMessages);
    }

    /** pageNum, pageSize: the caller's case messages, newest first; data {data, total}. */
    private Object getCaseMessages(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : store.visibleMessages(c.user(), null)) {
            if (!CASE_MODULE.equals(str(m, "module"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("msgId", str(m, "id"));
            item.addProperty("title", str(m, "title"));
            item.addProperty("content", str(m, "content"));
            item.addProperty("createTime", str(m, "publishDate"));
            item.addProperty("messageType", str(m, "messageType"));
            item.addProperty("isRead", readMark(c, m));
            JsonObject kase = store.find("cases", str(m, "caseId"));
            if (kase != null) {
                item.addProperty("caseId", str(kase, "id"));
                item.addProperty("caseName", str(kase, "caseName"));
                item.addProperty("caseType", str(kase, "caseType"));
                item.addProperty("caseConfigId", str(kase, "caseConfigId"));
            }
            items.add(item);
        }
        return newestFirstPage(items, "createTime", c.intParam("pageNum", 1), c.intParam("pageSize", 10));
    }

    /**
     * The caller's other messages, newest first, all in one reply: a record with a page
     * ("article": true) is an ARTICLE with its logo and page address, the others are NOTICEs;
     * data {data, total}.
     */
    private Object getSystemMessages(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : store.visibleMessages(c.user(), null)) {
            if (CASE_MODULE.equals(str(m, "module"))) continue;
            boolean article = m.has("article") && m.get("article").getAsBoolean();
            JsonObject item = new JsonObject();
            item.addProperty("msgId", str(m, "id"));
            item.addProperty("msgTitle", str(m, "title"));
            item.addProperty("msgContent", str(m, "content"));
            item.addProperty("msgType", article ? "ARTICLE" : "NOTICE");
            item.addProperty("createTime", str(m, "publishDate"));
            item.addProperty("createTimeL", String.valueOf(millis(str(m, "publishDate"))));
            item.addProperty("hasLogo", article && m.has("logoFile") ? "YES" : "NO");
            item.addProperty("logoUrl", article ? store.fileUrl(str(m, "logoFile")) : "");
            item.addProperty("detailUrl", article ? store.url("api/app/newsPage?id=" + str(m, "id")) : "");
            item.addProperty("isRead", readMark(c, m));
            items.add(item);
        }
        return newestFirstPage(items, "createTime", 1, Math.max(items.size(), 1));
    }

    private String readMark(Call c, JsonObject m) {
        return store.isRead(c.userId(), str(m, "id")) ? "1" : "0";
    }

    private static JsonObject newestFirstPage(List<JsonObject> items, String dateKey, int page, int size) {
        items.sort((a, b) -> str(b, dateKey).compareTo(str(a, dateKey)));
        JsonObject reply = new JsonObject();
        reply.add("data", Store.page(items, page, size).get("records"));
        reply.addProperty("total", items.size());
        return reply;
    }

    private static long millis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ pushes

    /**
     * Sends the user of the login {@code account} a push: {pushType: NOTICE | MESSAGE, title, body, ext {...},
     * popupActivity, popupTitle, popupBody}. A body or popupBody given as a JSON object is sent as
     * its text, with the send time added as pushTime when it has none. Returns the push as kept,
     * with the number of devices it reached.
     */
    JsonObject push(String account, JsonObject request) {
        JsonObject user = store.userByAccount(account);
        if (user == null) throw new Fail(CODE_BAD_PARAM, "账号不存在: " + account);
        String type = str(request, "pushType");
        if (!"NOTICE".equals(type) && !"MESSAGE".equals(type)) {
            throw new Fail(CODE_BAD_PARAM, "pushType 应为 NOTICE 或 MESSAGE: " + type);
        }
        long now = System.currentTimeMillis();
        CloudPush.Push push = new CloudPush.Push("NOTICE".equals(type), str(request, "title"), text(request.get("body"), now));
        JsonElement ext = request.get("ext");
        push.extParameters = ext == null || ext.isJsonNull() ? null : ext.toString();
        push.popupActivity = str(request, "popupActivity");
        push.popupTitle = str(request, "popupTitle");
        push.popupBody = text(request.get("popupBody"), now);

        JsonArray pushes = store.array("pushes");
        String id = "push-" + (pushes.size() + 1);
        // the app binds its user id as the push account (JPushReceiver2.setJpushAlias)
        int reached = CloudPush.push(str(user, "userId"), push);
        JsonObject kept = request.deepCopy();
        kept.addProperty("id", id);
        kept.addProperty("account", account);
        kept.addProperty("sentAt", now);
        kept.addProperty("reached", reached);
        pushes.add(kept);
        if (push.notice) {
            JsonObject message = new JsonObject();
            message.addProperty("id", id);
            message.addProperty("title", push.title);
            message.addProperty("content", push.body);
            message.addProperty("publishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
            message.addProperty("type", TYPE_SYSTEM_NOTICE);
            message.addProperty("status", 1);
            message.addProperty("userId", str(user, "id"));
            store.array("messages").add(message);
        }
        return kept;
    }

    private static String text(JsonElement e, long now) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!o.has("pushTime")) o.addProperty("pushTime", now);
            return o.toString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
