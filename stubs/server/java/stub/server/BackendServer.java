// Stand-in for the app's backend server: loopback HTTP server (also serving web sockets), route table, request parsing, reply envelope and token check.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server the app talks to in tests and on the start command: {@code BackendServer.start()} binds
 * 127.0.0.1 on a free port; point the app at {@link #baseUrl()} with
 * {@code core.app.net.HttpClient.setBaseUrl}. Every reply is the envelope
 * {@code {"code":0,"message":"...","data":...}}; a path nobody registered answers HTTP 404. An endpoint
 * that answers a {@link WebSocketListener} takes the request as a web socket (on the same address).
 *
 * <p>Endpoints are methods of the *Endpoints classes, each registered by its path with
 * {@link #register}; add a class (cases, evidence, orders ...) and list it in {@link #start(Path)}.
 * All requests run one after another against the in-memory {@link Store}.
 */
public final class BackendServer {

    public static final int CODE_OK = 0;
    public static final int CODE_BAD_PARAM = 400;
    public static final int CODE_NO_ENDPOINT = 404;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_LOGGED_IN_ELSEWHERE = -1000;
    public static final int CODE_BAD_LOGIN = 10001;
    public static final int CODE_BAD_LOGIN_TYPE = 10002;
    public static final int CODE_BAD_PASSWORD = 10003;
    public static final int CODE_NOT_FOUND = 10004;
    public static final int CODE_FORBIDDEN = 10005;
    public static final int CODE_TOKEN_EXPIRED = 999999920;

    /** One endpoint: answers with the reply data (or a {@link Raw} body, or a web socket's listener), or throws {@link Fail}. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** A non-zero reply code with its message (and optional data). */
    public static final class Fail extends RuntimeException {
        public final int code;
        public final Object data;

        public Fail(int code, String message) {
            this(code, message, null);
        }

        public Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply sent as it is (a picture, a page) instead of the envelope. */
    public static final class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An uploaded file of a multipart request. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: its parameters (query, form or multipart fields, JSON body) and the signed-in user. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final Map<String, List<String>> form;
        public final List<Upload> uploads;
        /** The JSON body, or JsonNull when the body is not JSON. */
        public final JsonElement json;
        private final RecordedRequest request;
        /** The session of the token header; set for endpoints that need a user. */
        Store.Session session;
        JsonObject user;

        Call(RecordedRequest request, String path, Map<String, List<String>> query, Map<String, List<String>> form,
             List<Upload> uploads, JsonElement json) {
            this.method = request.getMethod();
            this.request = request;
            this.path = path;
            this.query = query;
            this.form = form;
            this.uploads = uploads;
            this.json = json;
        }

        public String header(String name) {
            return request.getHeader(name);
        }

        /** A parameter from the query, the form fields or the top level of a JSON object body. */
        public String param(String name) {
            List<String> v = query.get(name);
            if (v == null) v = form.get(name);
            if (v != null && !v.isEmpty()) return v.get(0);
            if (json.isJsonObject()) {
                JsonElement e = json.getAsJsonObject().get(name);
                if (e != null && e.isJsonPrimitive()) return e.getAsString();
            }
            return null;
        }

        /** A parameter that must be given and not empty; otherwise the call fails with code 400. */
        public String require(String name) {
            String v = param(name);
            if (v == null || v.isEmpty()) throw new Fail(CODE_BAD_PARAM, "缺少参数 " + name);
            return v;
        }

        public boolean flag(String name) {
            String v = param(name);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        public int intParam(String name, int fallback) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(CODE_BAD_PARAM, "参数 " + name + " 不是数字: " + v);
            }
        }

        /** The JSON object body ({} when there is none). */
        public JsonObject body() {
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** The signed-in user's record (only for endpoints registered as needing a user). */
        public JsonObject user() {
            return user;
        }

        public String userId() {
            return user == null ? null : Store.str(user, "id");
        }

        public String token() {
            return session == null ? null : session.token;
        }
    }

    private static final class Route {
        final boolean needsUser;
        final Endpoint endpoint;

        Route(boolean needsUser, Endpoint endpoint) {
            this.needsUser = needsUser;
            this.endpoint = endpoint;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Served quietly: its log would print every request. */
    private static final Logger HTTP_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer http = new MockWebServer();
    private final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> unknown = new CopyOnWriteArrayList<>();
    private MessageEndpoints messages;

    private BackendServer(Store store) throws IOException {
        this.store = store;
        HTTP_LOG.setLevel(Level.WARNING);
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Starts on a free loopback port with the seed data of {@link Store#seedFile()}. */
    public static BackendServer start() {
        return start(Store.seedFile());
    }

    public static BackendServer start(Path seed) {
        try {
            BackendServer server = new BackendServer(Store.load(seed));
            server.store.baseUrl = server.baseUrl();
            new AccountEndpoints(server.store).register(server);
            new HomeEndpoints(server.store).register(server);
            new UserEndpoints(server.store).register(server);
            new OrderEndpoints(server.store).register(server);
            CaseEndpoints cases = new CaseEndpoints(server.store);
            cases.register(server);
            new CaseDetailEndpoints(server.store, cases).register(server);
            new ScanEndpoints(server.store, cases).register(server);
            server.messages = new MessageEndpoints(server.store);
            server.messages.register(server);
            new PageEndpoints(seed.toAbsolutePath().getParent().resolve("pages")).register(server);
            new EvidDetailEndpoints(server.store, cases).register(server);
            new InterviewEndpoints(server.store).register(server);
            new EvidenceEndpoints(server.store, cases).register(server);
            new PresenceEndpoints(server.store, cases).register(server);
            new NfcEndpoints(server.store, cases).register(server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getPort() + "/";
    }

    public int port() {
        return http.getPort();
    }

    public void stop() {
        try {
            http.shutdown();
        } catch (IOException e) {
            System.err.println("[backend stand-in] stop: " + e);
        }
    }

    public Store store() {
        return store;
    }

    /** The server sends {@code account} a push (see MessageEndpoints#push); returns it as kept. */
    public JsonObject push(String account, JsonObject request) {
        synchronized (store) {
            return messages.push(account, request);
        }
    }

    /** Every call received, as "METHOD path" (a message on a web socket: "WS type key"). */
    public List<String> calls() {
        return Collections.unmodifiableList(calls);
    }

    /** Logs a call that came another way (a web socket message, once handled). */
    void received(String line) {
        calls.add(line);
    }

    /** Calls to paths that have no endpoint, as "METHOD path". */
    public List<String> unknownCalls() {
        return Collections.unmodifiableList(unknown);
    }

    /**
     * Adds an endpoint at {@code path} (relative to the base URL, no leading slash). An endpoint that
     * needs a user answers code 999999920 unless the {@code token} header names a live session.
     */
    public BackendServer register(String path, boolean needsUser, Endpoint endpoint) {
        routes.put(trim(path), new Route(needsUser, endpoint));
        return this;
    }

    /** The endpoint registered at {@code path}, or null (e.g. to wrap it). */
    public Endpoint endpoint(String path) {
        Route route = routes.get(trim(path));
        return route == null ? null : route.endpoint;
    }

    private static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    // ------------------------------------------------------------------ request handling

    private MockResponse serve(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            String path = trim(String.join("/", url.pathSegments()));
            String line = request.getMethod() + " /" + path;
            calls.add(line);
            Route route = routes.get(path);
            if (route == null) {
                unknown.add(line);
                System.err.println("[backend stand-in] no endpoint: " + line);
                return send(404, envelope(CODE_NO_ENDPOINT, "no endpoint: " + line, null));
            }
            Object result;
            int code = CODE_OK;
            String message = "success";
            try {
                Call call = parse(request, url, path);
                synchronized (store) {
                    if (route.needsUser) authenticate(call);
                    result = route.endpoint.handle(call);
                }
            } catch (Fail f) {
                code = f.code;
                message = f.getMessage();
                result = f.data;
            }
            if (result instanceof WebSocketListener) {
                return new MockResponse().withWebSocketUpgrade((WebSocketListener) result);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                return new MockResponse().setHeader("Content-Type", raw.contentType).setBody(new Buffer().write(raw.bytes));
            }
            return send(200, envelope(code, message, result));
        } catch (Exception e) {
            e.printStackTrace();
            return send(500, envelope(CODE_SERVER_ERROR, String.valueOf(e), null));
        }
    }

    private void authenticate(Call call) {
        String token = call.header("token");
        Store.Session session = store.session(token);
        if (session == null) {
            String reason = token == null ? null : store.revokedReason(token);
            throw new Fail(CODE_TOKEN_EXPIRED, reason != null ? reason : "登录已过期，请重新登录");
        }
        JsonObject user = store.userById(session.userId);
        if (user == null) {
            throw new Fail(CODE_TOKEN_EXPIRED, "账号不存在，请重新登录");
        }
        call.session = session;
        call.user = user;
    }

    private static String envelope(int code, String message, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message == null ? "" : message);
        env.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(env);
    }

    private static MockResponse send(int status, String json) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=UTF-8").setBody(json);
    }

    private static Call parse(RecordedRequest request, HttpUrl url, String path) throws IOException {
        Map<String, List<String>> query = decodeForm(url.encodedQuery());
        Map<String, List<String>> form = new LinkedHashMap<>();
        List<Upload> uploads = new ArrayList<>();
        JsonElement json = JsonNull.INSTANCE;
        byte[] body = request.getBody().readByteArray();
        String type = request.getHeader("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form = decodeForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            String boundary = request.getHeader("Content-Type").replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, boundary, form, uploads);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw new Fail(CODE_BAD_PARAM, "请求体不是 JSON");
                }
            }
        }
        return new Call(request, path, query, form, uploads, json);
    }

    private static Map<String, List<String>> decodeForm(String raw) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    /** Splits a multipart body: text parts go to {@code form}, parts with a file name to {@code uploads}. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> form, List<Upload> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            String name = headers.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            boolean isFile = headers.matches("(?is).*filename=\".*");
            String fileName = isFile ? headers.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1") : null;
            String partType = headers.matches("(?is).*content-type:.*")
                    ? headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
            byte[] content = new byte[next - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            if (isFile) {
                uploads.add(new Upload(name, fileName, partType, content));
            } else {
                form.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }
}
