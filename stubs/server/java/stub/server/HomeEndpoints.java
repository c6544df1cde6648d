// Stand-in for the app's backend server: home tabs data (menus, banners, news, statistics), messages and stored files.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Raw;

import static stub.server.BackendServer.CODE_FORBIDDEN;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/** What FirstFragment, SecondFragment, ToolFragment and the message screens load (ApiService, MenuApi, MessageApi). */
final class HomeEndpoints {

    /** Messages of this module count as case / order messages (getUnreadCount's includeCase). */
    private static final String CASE_MODULE = "CASE";

    private final Store store;

    HomeEndpoints(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.register("api/app/getHomeMenus", true, this::getMenus);
        s.register("api/menu/getMenus", true, this::getMenus);
        s.register("api/app/getStatistics", true, this::getStatistics);
        s.register("api/app/getHomeStatistics", true, this::getStatistics);
        s.register("api/app/getBanners", true, this::getBanners);
        s.register("api/app/getNewsList", true, this::getNewsList);
        s.register("api/app/getNewsDetail", true, this::getNewsDetail);
        s.register("api/app/newsPage", false, this::newsPage);
        s.register("api/app/getUnreadCount", true, this::getUnreadCount);
        s.register("api/message/getMessageList", true, this::getMessageList);
        s.register("api/message/getMessageDetail", true, this::getMessageDetail);
        s.register("api/message/markRead", true, this::markRead);
        s.register("api/app/markAllRead", true, this::markAllRead);
        s.register("api/file/get", false, this::getFile);
    }

    /**
     * The menu tree of an application (seed "menus" by applicationId, default the caller's), keeping
     * the entries whose {@code roles} share a role with the caller's roleCodes (no roles: everyone); an
     * entry's page on this server (path h5/...) is given by its full address.
     */
    private Object getMenus(Call c) {
        String userId = c.param("userId");
        if (userId != null && !userId.isEmpty() && store.userById(userId) != c.user()) {
            throw new Fail(CODE_FORBIDDEN, "无权查看其他用户的菜单");
        }
        String applicationId = c.param("applicationId");
        if (applicationId == null || applicationId.isEmpty()) applicationId = str(c.user(), "applicationId");
        List<String> roles = Store.strings(c.user(), "roleCodes");
        JsonArray result = new JsonArray();
        JsonElement menus = applicationId == null ? null : store.object("menus").get(applicationId);
        if (menus == null) return result;
        for (JsonElement g : menus.getAsJsonArray()) {
            JsonObject group = g.getAsJsonObject();
            if (!allowed(group, roles)) continue;
            JsonObject copy = group.deepCopy();
            copy.remove("roles");
            if (group.has("children")) {
                JsonArray children = new JsonArray();
                for (JsonElement ch : group.getAsJsonArray("children")) {
                    if (!allowed(ch.getAsJsonObject(), roles)) continue;
                    JsonObject child = ch.getAsJsonObject().deepCopy();
                    child.remove("roles");
                    // a page of this server (h5/...) goes out as its address, which the toolbox opens in a web page
                    if (str(child, "path") != null && str(child, "path").startsWith("h5/")) child.addProperty("path", store.url(str(child, "path")));
                    children.add(child);
                }
                if (children.size() == 0) continue;
                copy.add("children", children);
            }
            result.add(copy);
        }
        return result;
    }

    private static boolean allowed(JsonObject entry, List<String> roles) {
        List<String> needed = Store.strings(entry, "roles");
        if (needed.isEmpty()) return true;
        for (String r : needed) {
            if (roles.contains(r)) return true;
        }
        return false;
    }

    /**
     * body {businessCode:[...], applicationClientId}: the requested figures of that organisation
     * (seed "statistics" by client id, default the caller's current one); "0" for figures it has none of.
     */
    private Object getStatistics(Call c) {
        JsonObject body = c.body();
        String clientId = str(body, "applicationClientId");
        if (clientId == null || clientId.isEmpty()) clientId = str(c.user(), "applicationClientId");
        if (!Store.strings(c.user(), "clients").contains(clientId)) {
            throw new Fail(CODE_FORBIDDEN, "无权查看该机构的统计");
        }
        JsonObject figures = store.object("statistics").getAsJsonObject(clientId);
        List<String> codes = Store.strings(body, "businessCode");
        if (codes.isEmpty() && figures != null) codes.addAll(figures.keySet());
        JsonObject result = new JsonObject();
        for (String code : codes) {
            String value = figures == null ? null : str(figures, code);
            result.addProperty(code, value == null ? "0" : value);
        }
        result.addProperty("size", codes.size());
        return result;
    }

    /** body {page, size, enable, locationCode, applicationId}: banners as {id, imageId (picture URL), actionUrl}. */
    private Object getBanners(Call c) {
        JsonObject body = c.body();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.array("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!matches(b, body, "locationCode") || !matches(b, body, "applicationId") || !matches(b, body, "enable")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", str(b, "id"));
            item.addProperty("imageId", store.fileUrl(str(b, "imageFile")));
            item.addProperty("actionUrl", store.url(str(b, "actionUrl")));
            item.addProperty("sort", b.has("sort") ? b.get("sort").getAsInt() : 0);
            items.add(item);
        }
        items.sort(Comparator.comparingInt(o -> o.get("sort").getAsInt()));
        return Store.page(items, c.intParam("page", 1), c.intParam("size", 10));
    }

    /** A record matches when the request does not filter on {@code key} or the values are equal. */
    private static boolean matches(JsonObject record, JsonObject filter, String key) {
        String wanted = str(filter, key);
        return wanted == null || wanted.isEmpty() || !record.has(key) || wanted.equals(str(record, key));
    }

    /** body {page, size, status, type, category, applicationClientId}: newest first, with the caller's haveRead. */
    private Object getNewsList(Call c) {
        JsonObject body = c.body();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.array("news")) {
            JsonObject n = e.getAsJsonObject();
            if (!matches(n, body, "category") || !matches(n, body, "status") || !matches(n, body, "type")
                    || !matches(n, body, "applicationClientId")) continue;
            items.add(listItem(n, c.userId()));
        }
        items.sort((a, b) -> str(b, "publishDate").compareTo(str(a, "publishDate")));
        return Store.page(items, c.intParam("page", 1), c.intParam("size", 10));
    }

    private JsonObject listItem(JsonObject record, String userId) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "title", "content", "publishDate", "type"}) {
            if (record.has(key)) item.add(key, record.get(key));
        }
        item.addProperty("haveRead", store.isRead(userId, str(record, "id")) ? 1 : 0);
        return item;
    }

    /** A news item with the address of its page; reading it marks it read for the caller. */
    private Object getNewsDetail(Call c) {
        JsonObject n = store.find("news", c.require("id"));
        if (n == null) throw new Fail(CODE_NOT_FOUND, "资讯不存在");
        store.markRead(c.userId(), str(n, "id"));
        JsonObject detail = listItem(n, c.userId());
        detail.addProperty("url", store.url("api/app/newsPage?id=" + str(n, "id")));
        return detail;
    }

    /** The HTML page of a news item or message (opened by the app's web screen). */
    private Object newsPage(Call c) {
        String id = c.require("id");
        JsonObject n = store.find("news", id);
        if (n == null) n = store.find("messages", id);
        if (n == null) throw new Fail(CODE_NOT_FOUND, "内容不存在");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(str(n, "title"))
                + "</title></head><body><h3>" + escape(str(n, "title")) + "</h3><p>" + escape(str(n, "publishDate"))
                + "</p><div>" + escape(str(n, "content")) + "</div></body></html>";
        return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ messages

    /** Unread messages of the caller; case / order messages only with includeCase=true. */
    private Object getUnreadCount(Call c) {
        boolean withCases = c.flag("includeCase");
        int count = 0;
        for (JsonObject m : store.visibleMessages(c.user(), null)) {
            if (!withCases && CASE_MODULE.equals(str(m, "module"))) continue;
            if (!"0".equals(str(m, "status")) && !store.isRead(c.userId(), str(m, "id"))) count++;
        }
        return count;
    }

    /** body {page, size, status, type | types:[...], applicationClientId}: newest first, with haveRead. */
    private Object getMessageList(Call c) {
        JsonObject body = c.body();
        List<String> types = Store.strings(body, "types");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : store.visibleMessages(c.user(), str(body, "applicationClientId"))) {
            if (!matches(m, body, "status") || !matches(m, body, "type")) continue;
            if (!types.isEmpty() && !types.contains(str(m, "type"))) continue;
            items.add(listItem(m, c.userId()));
        }
        items.sort((a, b) -> str(b, "publishDate").compareTo(str(a, "publishDate")));
        return Store.page(items, c.intParam("page", 1), c.intParam("size", 10));
    }

    private JsonObject visibleMessage(Call c, String id) {
        for (JsonObject m : store.visibleMessages(c.user(), null)) {
            if (id.equals(str(m, "id"))) return m;
        }
        throw new Fail(CODE_NOT_FOUND, "消息不存在");
    }

    private Object getMessageDetail(Call c) {
        JsonObject m = visibleMessage(c, c.require("id"));
        JsonObject detail = listItem(m, c.userId());
        detail.addProperty("url", store.url("api/app/newsPage?id=" + str(m, "id")));
        return detail;
    }

    /** Marks one message read for the caller (userId must be the caller's). */
    private Object markRead(Call c) {
        String userId = c.param("userId");
        if (userId != null && !userId.isEmpty() && store.userById(userId) != c.user()) {
            throw new Fail(CODE_FORBIDDEN, "只能标记本人的消息");
        }
        JsonObject m = visibleMessage(c, c.require("messageId"));
        store.markRead(c.userId(), str(m, "id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("messageId", str(m, "id"));
        reply.addProperty("haveRead", 1);
        return reply;
    }

    /** Marks every message the caller sees read; data {count} of newly read ones. */
    private Object markAllRead(Call c) {
        int count = 0;
        for (JsonObject m : store.visibleMessages(c.user(), null)) {
            if (!store.isRead(c.userId(), str(m, "id"))) {
                store.markRead(c.userId(), str(m, "id"));
                count++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", count);
        return reply;
    }

    /** A stored file (seeded pictures, uploads) by id. */
    private Object getFile(Call c) {
        Store.StoredFile file = store.file(c.require("id"));
        if (file == null) throw new Fail(CODE_NOT_FOUND, "文件不存在");
        return new Raw(file.contentType, file.bytes);
    }
}
