// Stand-in for the app's backend server: the in-memory data (accounts, sessions, seeded records, files), seeded from backend.json.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in server knows. The seed file's sections stay as mutable JSON
 * ({@link #array(String)}, {@link #object(String)}), so endpoints read and change them in place;
 * accounts are the {@code accounts} records (with their {@code password}), sessions live only here.
 * The server calls endpoints one at a time while holding this object's lock.
 */
public final class Store {

    /** A signed-in device: one per account at a time. */
    public static final class Session {
        public final String token;
        public final String userId;
        public final String device;
        public final long issuedAt;

        Session(String token, String userId, String device, long issuedAt) {
            this.token = token;
            this.userId = userId;
            this.device = device;
            this.issuedAt = issuedAt;
        }
    }

    /** A stored file: seeded pictures and uploads. */
    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        public StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> activeByUser = new HashMap<>();
    private final Map<String, String> revoked = new HashMap<>();
    private final Map<String, Set<String>> readByUser = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    /** How long a token stays valid; tests may shorten it. */
    public long tokenLifetimeMillis;
    /** The server's address, for the links put into replies. */
    String baseUrl = "";

    private Store(JsonObject seed) throws IOException {
        this.seed = seed;
        tokenLifetimeMillis = (long) ((seed.has("tokenHours") ? seed.get("tokenHours").getAsDouble() : 24) * 3600_000L);
        for (JsonElement e : array("accounts")) {
            JsonObject user = e.getAsJsonObject();
            users.put(str(user, "id"), user);
        }
        for (Map.Entry<String, JsonElement> e : object("files").entrySet()) {
            JsonObject spec = e.getValue().getAsJsonObject();
            byte[] png = picture(str(spec, "color"), spec.get("width").getAsInt(), spec.get("height").getAsInt());
            // "size": the file is that long, the picture followed by zeros (as a file of a known length).
            files.put(e.getKey(), new StoredFile("image/png", spec.has("size") ? Arrays.copyOf(png, spec.get("size").getAsInt()) : png));
        }
    }

    /**
     * The seed file: the system property {@code backend.seed}, else {@code stubs/server/backend.json}
     * in the working directory or one of its parents.
     */
    public static Path seedFile() {
        String property = System.getProperty("backend.seed");
        if (property != null && !property.isEmpty()) return Paths.get(property);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/backend.json");
            if (Files.isRegularFile(candidate)) return candidate;
        }
        throw new IllegalStateException("stubs/server/backend.json not found from " + Paths.get("").toAbsolutePath()
                + " (set -Dbackend.seed=...)");
    }

    static Store load(Path seed) throws IOException {
        try (InputStream in = Files.newInputStream(seed);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ seeded sections

    /** A list section of the seed data (empty and kept when missing). */
    public JsonArray array(String section) {
        if (!seed.has(section)) seed.add(section, new JsonArray());
        return seed.getAsJsonArray(section);
    }

    /** An object section of the seed data (empty and kept when missing). */
    public JsonObject object(String section) {
        if (!seed.has(section)) seed.add(section, new JsonObject());
        return seed.getAsJsonObject(section);
    }

    /** The record of {@code section} whose {@code id} is {@code id}, or null. */
    public JsonObject find(String section, String id) {
        for (JsonElement e : array(section)) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    // ------------------------------------------------------------------ users and sessions

    public JsonObject userById(String id) {
        if (id == null) return null;
        JsonObject user = users.get(id);
        if (user != null) return user;
        for (JsonObject u : users.values()) {
            if (id.equals(str(u, "userId"))) return u;
        }
        return null;
    }

    /** Adds an account (a registration): it can log in from now on. */
    public void addUser(JsonObject user) {
        array("accounts").add(user);
        users.put(str(user, "id"), user);
    }

    public JsonObject userByAccount(String account) {
        for (JsonObject u : users.values()) {
            if (account != null && account.equals(str(u, "account"))) return u;
        }
        return null;
    }

    /** The user as replies show it: the record without password and internal lists, its login account as userAccount. */
    public JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("userAccount", str(user, "account"));
        copy.remove("password");
        copy.remove("passwordMd5");
        copy.remove("account");
        copy.remove("clients");
        copy.remove("loginType");
        copy.remove("loginCount");
        return copy;
    }

    /** The live session of {@code token}, or null (unknown, ended or expired). */
    public Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && System.currentTimeMillis() - s.issuedAt > tokenLifetimeMillis) {
            end(s, "登录已过期，请重新登录");
            return null;
        }
        return s;
    }

    /** The account's live session (its "logged in" state), or null. */
    public Session activeSession(String userId) {
        Session s = activeByUser.get(userId);
        return s == null ? null : session(s.token);
    }

    /** n random bytes in hex. */
    static String hex(int n) {
        byte[] raw = new byte[n];
        RANDOM.nextBytes(raw);
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A new token for the user on {@code device}; any earlier session of the account must be ended first. */
    public Session open(String userId, String device) {
        Session s = new Session(hex(24), userId, device, System.currentTimeMillis());
        sessions.put(s.token, s);
        activeByUser.put(userId, s);
        return s;
    }

    /** Ends a session; later calls with its token get code 999999920 with {@code reason}. */
    public void end(Session s, String reason) {
        sessions.remove(s.token);
        activeByUser.remove(s.userId, s);
        revoked.put(s.token, reason);
    }

    public String revokedReason(String token) {
        return revoked.get(token);
    }

    // ------------------------------------------------------------------ read marks

    public boolean isRead(String userId, String itemId) {
        Set<String> read = readByUser.get(userId);
        return read != null && read.contains(itemId);
    }

    public void markRead(String userId, String itemId) {
        readByUser.computeIfAbsent(userId, k -> new HashSet<>()).add(itemId);
    }

    /** The messages for everyone or for {@code user}, of everyone's or the organisation {@code clientId} (default the user's current one). */
    public List<JsonObject> visibleMessages(JsonObject user, String clientId) {
        String client = clientId == null || clientId.isEmpty() ? str(user, "applicationClientId") : clientId;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array("messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = str(m, "userId");
            String org = str(m, "applicationClientId");
            if ((to == null || to.equals(str(user, "id"))) && (org == null || org.equals(client))) list.add(m);
        }
        return list;
    }

    // ------------------------------------------------------------------ files

    public StoredFile file(String id) {
        return files.get(id);
    }

    public void putFile(String id, StoredFile file) {
        files.put(id, file);
    }

    /** A download address of a stored file on this server. */
    public String fileUrl(String id) {
        return id == null || id.isEmpty() ? "" : baseUrl + "api/file/get?id=" + id;
    }

    /** {@code link} itself when absolute, else resolved against the server address. */
    public String url(String link) {
        if (link == null || link.isEmpty() || link.matches("(?i)[a-z][a-z0-9+.-]*:.*")) return link == null ? "" : link;
        return baseUrl + (link.startsWith("/") ? link.substring(1) : link);
    }

    private static byte[] picture(String color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color == null ? "#808080" : color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** True when one of the record's fields {@code keys} holds {@code text}. */
    public static boolean contains(JsonObject o, String text, String... keys) {
        for (String key : keys) {
            String v = str(o, key);
            if (v != null && v.contains(text)) return true;
        }
        return false;
    }

    public static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsString());
        }
        return list;
    }

    /** One page of {@code items} as {records, total, size, current, pages}; page counts from 1. */
    public static JsonObject page(List<JsonObject> items, int page, int size) {
        int p = Math.max(page, 1);
        int s = size <= 0 ? 10 : size;
        JsonArray records = new JsonArray();
        for (int i = (p - 1) * s; i < Math.min(items.size(), p * s); i++) records.add(items.get(i));
        JsonObject result = new JsonObject();
        result.add("records", records);
        result.addProperty("total", items.size());
        result.addProperty("size", s);
        result.addProperty("current", p);
        result.addProperty("pages", (items.size() + s - 1) / s);
        return result;
    }
}
