// Stand-in for the app's backend server: taking evidence (photo, video, live recording, offline evidence) and its upload (files, the queue of cases with evidence to save, arrears).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stub.server.BackendServer.Call;
import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Upload;

import static stub.server.BackendServer.CODE_BAD_PARAM;
import static stub.server.BackendServer.CODE_NOT_FOUND;
import static stub.server.Store.str;

/**
 * What the capture screens and the upload queue call (CaseApi): TakePhotoActivity (uploadPhoto),
 * TakeVideoActivity (getRecordingConfig, saveVideoEvidence), LiveRecordingActivity (getSecretKey),
 * the upload service's tasks (uploadEvidFile, uploadOfflineEvids) and UploadFileActivity
 * (getUploadCaseList, checkArrearage).
 *
 * <p>Evidence taken for a case is a new "caseEvidence" record (see CaseEndpoints): not yet saved
 * (evidStatus 1) until submitEvidence, passed (auditStatus "1"), with where it was taken (latitude,
 * longitude, address), its md5 and, once uploaded, its "files" [{fileName, fileId, fileSize,
 * sliceIndex}]: each uploaded file or slice is kept by the Store under fileId. Offline evidence
 * comes with its details encrypted by the app with the session's token (AES/CBC, key SHA-256 of
 * the token, Base64 of IV and cipher text), which the server reads back with the same token.
 */
final class EvidenceEndpoints {

    /**
     * How calls are recorded: C00, the recording platform calls the caller's phone and then the
     * other party, and records the call (the app only asks for the call log).
     */
    private static final String CALL_FUNCTION = "C00";
    /** The platform's number that rings the caller. */
    private static final String PLATFORM_NUMBER = "010-5710-0000";

    /** The longest video a recording may take, in seconds (the app caps it further by free storage). */
    private static final int MAX_RECORDING_SECONDS = 2 * 3600;

    private final Store store;
    private final CaseEndpoints cases;

    EvidenceEndpoints(Store store, CaseEndpoints cases) {
        this.store = store;
        this.cases = cases;
    }

    void register(BackendServer s) {
        s.register("api/case/uploadPhoto", true, this::uploadPhoto);
        s.register("api/case/getRecordingConfig", true, this::getRecordingConfig);
        s.register("api/case/saveVideoEvidence", true, this::saveVideoEvidence);
        s.register("api/case/getSecretKey", true, this::getSecretKey);
        s.register("api/case/uploadEvidFile", true, this::uploadEvidFile);
        s.register("api/case/uploadOfflineEvids", true, this::uploadOfflineEvids);
        s.register("api/case/getUploadCaseList", true, this::getUploadCaseList);
        s.register("api/case/checkArrearage", true, this::checkArrearage);
        s.register("api/case/getEvidCategories", true, this::getEvidCategories);
        s.register("api/download-file.action", false, this::downloadFile);
        s.register("api/case/getPushUrl", true, this::getPushUrl);
        s.register("api/case/startLive", true, c -> live(c, "1"));
        s.register("api/case/stopLive", true, c -> live(c, "2"));
        s.register("api/case/getCallingNumbers", true, this::getCallingNumbers);
        s.register("api/case/setMainCallingNumber", true, this::setMainCallingNumber);
        s.register("api/case/sendCallingNumberCode", true, this::sendCallingNumberCode);
        s.register("api/case/checkCallingNumber", true, this::checkCallingNumber);
        s.register("api/case/getFunctionCode", true, c -> CALL_FUNCTION);
        s.register("api/case/getCallNumberStatus", true, c -> CALL_FUNCTION);
        s.register("api/case/startRecording", true, this::startRecording);
        s.register("api/case/getCallRecordResult", true, this::getCallRecordResult);
        s.register("api/case/getCallRecords", true, this::getCallRecords);
    }

    // ------------------------------------------------------------------ new evidence

    /** A new evidence record of the case (which the caller must see and which must be open). */
    private JsonObject newEvidence(Call c, String caseId, String flowId, String name, int type, long takenAt) {
        if (name == null || name.trim().isEmpty()) throw new Fail(CODE_BAD_PARAM, "缺少参数 name");
        JsonObject k = cases.visibleCase(c, caseId);
        String status = str(k, "caseStatus");
        if ("3".equals(status) || "4".equals(status)) throw new Fail(CODE_BAD_PARAM, "案件已结束，不能取证");
        if (flowId != null && !flowId.isEmpty()) {
            boolean found = false;
            if (k.has("flows")) {
                for (JsonElement f : k.getAsJsonArray("flows")) found |= flowId.equals(str(f.getAsJsonObject(), "id"));
            }
            if (!found) throw new Fail(CODE_NOT_FOUND, "流程不存在");
        }
        long max = 0;
        for (JsonElement e : store.array("caseEvidence")) {
            String digits = str(e.getAsJsonObject(), "id").replaceAll("\\D", "");
            if (!digits.isEmpty()) max = Math.max(max, Long.parseLong(digits));
        }
        JsonObject ev = new JsonObject();
        ev.addProperty("id", "ev-" + (max + 1));
        ev.addProperty("caseId", caseId);
        if (flowId != null && !flowId.isEmpty()) ev.addProperty("flowId", flowId);
        ev.addProperty("evidName", name.trim());
        ev.addProperty("evidType", type);
        ev.addProperty("evidStatus", 1);
        ev.addProperty("auditStatus", "1");
        ev.addProperty("userId", c.userId());
        ev.addProperty("groupId", "");
        ev.addProperty("createTime", time(takenAt > 0 ? takenAt : System.currentTimeMillis()));
        ev.add("files", new JsonArray());
        store.array("caseEvidence").add(ev);
        return ev;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date(millis));
    }

    private static void place(JsonObject ev, String lat, String lon, String address) {
        ev.addProperty("latitude", lat == null || lat.isEmpty() ? "0" : lat);
        ev.addProperty("longitude", lon == null || lon.isEmpty() ? "0" : lon);
        ev.addProperty("address", address == null ? "" : address);
    }

    /** A name without its file extension ("sjpz2024.jpg" is "sjpz2024"). */
    private static String baseName(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Form {md5, time (yyyy-MM-dd_HH:mm:ss), mapType, name, lat, lon, addr, caseId, mainUserId,
     * sonUserId, caseOrgId, flowId, type}: registers a photo taken for the case; data {fileId}, the
     * id its file is uploaded and saved under.
     */
    private Object uploadPhoto(Call c) throws ParseException {
        long taken = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINESE).parse(c.require("time")).getTime();
        JsonObject ev = newEvidence(c, c.require("caseId"), c.param("flowId"), baseName(c.param("name")), 5, taken);
        ev.addProperty("md5", c.require("md5"));
        place(ev, c.param("lat"), c.param("lon"), c.param("addr"));
        JsonObject reply = new JsonObject();
        reply.addProperty("fileId", str(ev, "id"));
        return reply;
    }

    /** The limits of a video recording: {maxRecordingTime (seconds), timestamp (the server's clock, ms)}. */
    private Object getRecordingConfig(Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("maxRecordingTime", MAX_RECORDING_SECONDS);
        reply.addProperty("timestamp", System.currentTimeMillis());
        return reply;
    }

    /**
     * Form {startTime, endTime, fileSize, evidName, fileMd5, longitude, latitude, address, caseId,
     * groupId, orgId, flowId}: registers a recorded video; data {evidId}.
     */
    private Object saveVideoEvidence(Call c) {
        long start = Long.parseLong(c.require("startTime"));
        long end = Long.parseLong(c.require("endTime"));
        if (end < start) throw new Fail(CODE_BAD_PARAM, "结束时间早于开始时间");
        JsonObject ev = newEvidence(c, c.require("caseId"), c.param("flowId"), c.param("evidName"), 6, start);
        ev.addProperty("md5", c.require("fileMd5"));
        ev.addProperty("fileSize", Long.parseLong(c.require("fileSize")));
        ev.addProperty("duration", duration((end - start) / 1000));
        place(ev, c.param("latitude"), c.param("longitude"), c.param("address"));
        if (c.param("groupId") != null) ev.addProperty("groupId", c.param("groupId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("evidId", str(ev, "id"));
        return reply;
    }

    private static String duration(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Query {longitude, latitude, address, orgId}: the key of a new live (audio) recording of the
     * caller: {fileId, time (the server's clock, ms), positionTime}. The recording is kept under
     * fileId, for the caller and the organisation, until submitEvidence saves it.
     */
    private Object getSecretKey(Call c) {
        String orgId = c.require("orgId");
        long max = 0;
        for (JsonElement e : store.array("caseEvidence")) {
            String digits = str(e.getAsJsonObject(), "id").replaceAll("\\D", "");
            if (!digits.isEmpty()) max = Math.max(max, Long.parseLong(digits));
        }
        long now = System.currentTimeMillis();
        JsonObject ev = new JsonObject();
        ev.addProperty("id", "ev-" + (max + 1));
        ev.addProperty("orgId", orgId);
        ev.addProperty("evidName", "xcly" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date(now)));
        ev.addProperty("evidType", 8);
        ev.addProperty("evidStatus", 42);
        ev.addProperty("auditStatus", "1");
        ev.addProperty("userId", c.userId());
        ev.addProperty("groupId", "");
        ev.addProperty("createTime", time(now));
        place(ev, c.param("latitude"), c.param("longitude"), c.param("address"));
        ev.add("files", new JsonArray());
        store.array("caseEvidence").add(ev);
        JsonObject reply = new JsonObject();
        reply.addProperty("fileId", str(ev, "id"));
        reply.addProperty("time", now);
        reply.addProperty("positionTime", time(now));
        return reply;
    }

    // ------------------------------------------------------------------ files

    /** Evidence the caller took (or may see through its case); 10004 when unknown. */
    private JsonObject ownEvidence(Call c, String evidId) {
        JsonObject ev = store.find("caseEvidence", evidId);
        if (ev == null) throw new Fail(CODE_NOT_FOUND, "证据不存在");
        if (str(ev, "caseId") != null) {
            cases.visibleCase(c, str(ev, "caseId"));
        } else if (!c.userId().equals(str(ev, "userId"))) {
            throw new Fail(CODE_NOT_FOUND, "证据不存在");
        }
        return ev;
    }

    /**
     * Multipart {evidId, fileName, fileMd5, sliceIndex, sliceCount, file}: keeps one file of the
     * evidence (the whole file, a slice small_N of it, a cover or a screenshot), replacing an
     * earlier upload of the same name; data {id, fileName, fileUrl, fileLength, fileExtension}.
     */
    private Object uploadEvidFile(Call c) {
        JsonObject ev = ownEvidence(c, c.require("evidId"));
        if (isSaved(ev)) throw new Fail(CODE_BAD_PARAM, "证据已存证");
        Upload file = c.uploads.isEmpty() ? null : c.uploads.get(0);
        if (file == null || file.bytes.length == 0) throw new Fail(CODE_BAD_PARAM, "缺少文件");
        String fileName = c.param("fileName") == null || c.param("fileName").isEmpty() ? file.fileName : c.param("fileName");
        int sliceIndex = c.intParam("sliceIndex", 0);
        int sliceCount = c.intParam("sliceCount", 1);
        if (sliceIndex > sliceCount) throw new Fail(CODE_BAD_PARAM, "分片序号超出分片数");
        String fileId = "evid/" + str(ev, "id") + "/" + fileName;
        JsonArray files = ev.has("files") ? ev.getAsJsonArray("files") : new JsonArray();
        JsonObject reply = keep(store, files, fileId, fileName, file, sliceIndex);
        ev.add("files", files);
        if (sliceIndex <= 1 && sliceCount <= 1 && !fileName.startsWith("small_")) ev.addProperty("fileSize", file.bytes.length);
        reply.addProperty("fileExtension", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "");
        return reply;
    }

    /**
     * Stores an uploaded file as fileId and lists it in files as {fileName, fileId, fileSize, sliceIndex},
     * replacing an earlier upload of that name; returns the upload's answer {id, fileName, fileUrl, fileLength}.
     */
    static JsonObject keep(Store store, JsonArray files, String fileId, String fileName, Upload file, int sliceIndex) {
        store.putFile(fileId, new Store.StoredFile(file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes));
        for (int i = files.size() - 1; i >= 0; i--) {
            if (fileName.equals(str(files.get(i).getAsJsonObject(), "fileName"))) files.remove(i);
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("fileName", fileName);
        kept.addProperty("fileId", fileId);
        kept.addProperty("fileSize", file.bytes.length);
        kept.addProperty("sliceIndex", sliceIndex);
        files.add(kept);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", fileId);
        reply.addProperty("fileName", fileName);
        reply.addProperty("fileUrl", store.fileUrl(fileId));
        reply.addProperty("fileLength", String.valueOf(file.bytes.length));
        return reply;
    }

    /**
     * Whether the evidence's content is on the server, so submitEvidence may save it: seeded and
     * server-made evidence (no "files" list) always; taken evidence once a file of it is uploaded.
     * A live recording without its file stays confirmed only (42); other taken evidence without a
     * file is refused.
     */
    static boolean contentKept(JsonObject ev) {
        if (!ev.has("files") || ev.getAsJsonArray("files").size() > 0) return true;
        if ("8".equals(str(ev, "evidType"))) return false;
        throw new Fail(CODE_BAD_PARAM, "证据文件未上传");
    }

    /** filePath: a stored file (an attachment of a case variable), as it is. */
    private Object downloadFile(Call c) {
        Store.StoredFile file = store.file(c.require("filePath"));
        if (file == null) throw new Fail(CODE_NOT_FOUND, "文件不存在");
        return new BackendServer.Raw(file.contentType, file.bytes);
    }

    private static boolean isSaved(JsonObject ev) {
        String status = str(ev, "evidStatus");
        return "2".equals(status) || "3".equals(status);
    }

    // ------------------------------------------------------------------ offline evidence

    /**
     * Evidence taken while the server could not be reached, either from the upload service: body
     * {evidList: [{evidId, offlineId (the details the app encrypted), evidType, orgId}]}, data
     * {evidId} of the first; or from the local evidence screen: body {caseId, caseFlowId,
     * uploadFileList: [{fileId, fileMd5, fileName, locationAddress, locationLongitude,
     * locationLatitude, obtainTime, evidCategory}]}, data {uploadEvidVoList: [{evidId, fileId}]}.
     */
    private Object uploadOfflineEvids(Call c) throws ParseException {
        JsonObject body = c.body();
        JsonArray done = new JsonArray();
        if (body.has("uploadFileList")) {
            String caseId = str(body, "caseId");
            for (JsonElement e : body.getAsJsonArray("uploadFileList")) {
                JsonObject file = e.getAsJsonObject();
                long taken = file.has("obtainTime") ? file.get("obtainTime").getAsLong() : 0;
                JsonObject ev = newEvidence(c, caseId, str(body, "caseFlowId"), str(file, "fileName"), 16, taken);
                ev.addProperty("md5", str(file, "fileMd5"));
                ev.addProperty("evidCategory", str(file, "evidCategory"));
                place(ev, str(file, "locationLatitude"), str(file, "locationLongitude"), str(file, "locationAddress"));
                done.add(registered(ev, str(file, "fileId")));
            }
        } else {
            JsonArray list = body.has("evidList") ? body.getAsJsonArray("evidList") : new JsonArray();
            if (list.size() == 0) throw new Fail(CODE_BAD_PARAM, "缺少参数 evidList");
            for (JsonElement e : list) {
                JsonObject item = e.getAsJsonObject();
                JsonObject details = JsonParser.parseString(decrypt(str(item, "offlineId"), c.token())).getAsJsonObject();
                done.add(registered(offline(c, item.get("evidType").getAsInt(), details), str(item, "evidId")));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("uploadEvidVoList", done);
        reply.addProperty("evidId", str(done.get(0).getAsJsonObject(), "evidId"));
        return reply;
    }

    private static JsonObject registered(JsonObject ev, String fileId) {
        JsonObject item = new JsonObject();
        item.addProperty("evidId", str(ev, "id"));
        item.addProperty("fileId", fileId);
        return item;
    }

    /** Registers offline evidence of {@code type} from the details the capture screen kept. */
    private JsonObject offline(Call c, int type, JsonObject d) throws ParseException {
        switch (type) {
            case 5: {
                long taken = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINESE).parse(str(d, "time")).getTime();
                JsonObject ev = newEvidence(c, str(d, "caseId"), str(d, "flowID"), baseName(str(d, "name")), 5, taken);
                ev.addProperty("md5", str(d, "md5"));
                place(ev, str(d, "lat"), str(d, "lon"), str(d, "addr"));
                return ev;
            }
            case 6: {
                long start = d.get("starttime").getAsLong();
                JsonObject ev = newEvidence(c, str(d, "caseid"), str(d, "flowId"), str(d, "name"), 6, start);
                ev.addProperty("md5", str(d, "md5"));
                ev.addProperty("fileSize", d.get("filesize").getAsLong());
                ev.addProperty("duration", duration((d.get("endtime").getAsLong() - start) / 1000));
                place(ev, str(d, "lat"), str(d, "lon"), str(d, "addr"));
                return ev;
            }
            case 8: {
                JsonObject ev = ownEvidence(c, str(d, "fileId"));
                ev.addProperty("md5", str(d, "fileMd5"));
                return ev;
            }
            default:
                throw new Fail(CODE_BAD_PARAM, "不支持的离线证据类型: " + type);
        }
    }

    /** The text the app encrypted with {@code token} (CryptoUtils.TextCrypto); 400 when it does not open. */
    private static String decrypt(String data, String token) {
        try {
            byte[] all = Base64.getDecoder().decode(data);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new Fail(CODE_BAD_PARAM, "离线证据信息无法读取");
        }
    }

    /**
     * caseId, flowId: what offline evidence of the case may be filed under (seed section
     * "evidCategories" [{catagory, desc}]) and the code of this batch: {categorys, uniqueCode}.
     */
    private Object getEvidCategories(Call c) {
        cases.visibleCase(c, c.require("caseId"));
        JsonObject reply = new JsonObject();
        reply.add("categorys", store.array("evidCategories").deepCopy());
        reply.addProperty("uniqueCode", "LE" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE).format(new Date()));
        return reply;
    }

    // ------------------------------------------------------------------ the upload queue

    /**
     * page, pageSize: the caller's cases with evidence kept only on the server (web pages, calls,
     * live video) that is not saved yet, as {caseList: [{caseInfo, evidList}]}, newest case first.
     */
    private Object getUploadCaseList(Call c) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("cases")) {
            JsonObject k = e.getAsJsonObject();
            if (!CaseEndpoints.visible(k, c.user())) continue;
            JsonArray evid = new JsonArray();
            for (JsonElement x : store.array("caseEvidence")) {
                JsonObject ev = x.getAsJsonObject();
                String type = str(ev, "evidType");
                boolean serverOnly = "1".equals(type) || "89".equals(type) || "4".equals(type) || "14".equals(type);
                if (serverOnly && str(k, "id").equals(str(ev, "caseId")) && c.userId().equals(str(ev, "userId"))
                        && !isSaved(ev) && !"2".equals(str(ev, "auditStatus"))) {
                    evid.add(cases.evidItem(ev));
                }
            }
            if (evid.size() == 0) continue;
            JsonObject item = new JsonObject();
            item.add("caseInfo", cases.caseItem(k));
            item.add("evidList", evid);
            found.add(item);
        }
        found.sort((a, b) -> str(b.getAsJsonObject("caseInfo"), "createTime").compareTo(str(a.getAsJsonObject("caseInfo"), "createTime")));
        JsonObject page = Store.page(found, c.intParam("page", 1), c.intParam("pageSize", 50));
        JsonObject reply = new JsonObject();
        reply.add("caseList", page.get("records"));
        reply.addProperty("total", found.size());
        return reply;
    }

    /**
     * caseIds (comma-separated): whether each case's organisation has no coins left to save evidence
     * with (seed "charges": coins at or below notBalance), as [{caseId, arrearage}].
     */
    private Object checkArrearage(Call c) {
        JsonObject charges = store.object("charges");
        int floor = charges.has("notBalance") ? charges.get("notBalance").getAsInt() : 0;
        JsonArray reply = new JsonArray();
        for (String id : c.require("caseIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject k = cases.visibleCase(c, id.trim());
            JsonObject coins = charges.has("balances") ? charges.getAsJsonObject("balances").getAsJsonObject(str(k, "orgId")) : null;
            int total = coins == null ? 0 : coins.get("token").getAsInt() + coins.get("present").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("caseId", str(k, "id"));
            item.addProperty("arrearage", total <= floor);
            reply.add(item);
        }
        return reply;
    }

    // ------------------------------------------------------------------ live video (the stream server)

    /**
     * Query {caseId, mainUserId, sonUserId, resolution, longitude, latitude, address, groupId,
     * orgId, flowId}: a stream of the case to push to: {pushUrl (rtmp), streamId, serverTime,
     * allowRecordTime (minutes the organisation's coins pay for at the HD price)}. The stream is
     * kept in the Store's section "liveStreams" by its id.
     */
    private Object getPushUrl(Call c) {
        JsonObject k = cases.visibleCase(c, c.require("caseId"));
        JsonObject charges = store.object("charges");
        JsonObject coins = charges.has("balances") ? charges.getAsJsonObject("balances").getAsJsonObject(str(k, "orgId")) : null;
        int total = coins == null ? 0 : coins.get("token").getAsInt() + coins.get("present").getAsInt();
        int price = 1;
        for (JsonElement e : charges.getAsJsonArray("items")) {
            if ("018".equals(str(e.getAsJsonObject(), "itemCode"))) price = Math.max(1, e.getAsJsonObject().get("unitPrice").getAsInt());
        }
        if (total <= 0) throw new Fail(CODE_BAD_PARAM, "账户余额不足");
        String streamId = "live-" + str(k, "id") + "-" + System.currentTimeMillis();
        JsonObject stream = new JsonObject();
        stream.addProperty("caseId", str(k, "id"));
        stream.addProperty("flowId", c.param("flowId"));
        stream.addProperty("userId", c.userId());
        stream.addProperty("status", "0");
        place(stream, c.param("latitude"), c.param("longitude"), c.param("address"));
        store.object("liveStreams").add(streamId, stream);
        JsonObject reply = new JsonObject();
        reply.addProperty("pushUrl", "rtmp://" + store.baseUrl.replaceFirst("^https?://", "").replaceFirst("/$", "") + "/live/" + streamId);
        reply.addProperty("streamId", streamId);
        reply.addProperty("serverTime", System.currentTimeMillis());
        reply.addProperty("allowRecordTime", total / price);
        return reply;
    }

    /** streamId: the stream of the caller started (1) or stopped (2). */
    private Object live(Call c, String status) {
        JsonObject stream = store.object("liveStreams").getAsJsonObject(c.require("streamId"));
        if (stream == null || !c.userId().equals(str(stream, "userId"))) throw new Fail(CODE_NOT_FOUND, "直播流不存在");
        stream.addProperty("status", status);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ calls (the recording platform)

    /** The caller's bound phone numbers (seed section "callingNumbers" by user id: [{phone, isMain}]). */
    private JsonArray callingNumbers(Call c) {
        JsonObject all = store.object("callingNumbers");
        if (!all.has(c.userId())) all.add(c.userId(), new JsonArray());
        return all.getAsJsonArray(c.userId());
    }

    /** The caller's bound numbers; the platform answers code 5 with the list, 6 when none is bound. */
    private Object getCallingNumbers(Call c) {
        JsonArray numbers = callingNumbers(c);
        throw new Fail(numbers.size() > 0 ? 5 : 6, numbers.size() > 0 ? "已绑定号码" : "未绑定号码", numbers.deepCopy());
    }

    /** callNumber: one of the caller's bound numbers becomes the number calls are made from. */
    private Object setMainCallingNumber(Call c) {
        String number = c.require("callNumber");
        JsonArray numbers = callingNumbers(c);
        boolean found = false;
        for (JsonElement e : numbers) found |= number.equals(str(e.getAsJsonObject(), "phone"));
        if (!found) throw new Fail(CODE_NOT_FOUND, "号码未绑定");
        for (JsonElement e : numbers) e.getAsJsonObject().addProperty("isMain", number.equals(str(e.getAsJsonObject(), "phone")));
        return new JsonObject();
    }

    /** phone: sends a 6-digit code to a number to bind; code 6 sent, 5 already bound. */
    private Object sendCallingNumberCode(Call c) {
        String phone = c.require("phone");
        for (JsonElement e : callingNumbers(c)) {
            if (phone.equals(str(e.getAsJsonObject(), "phone"))) throw new Fail(5, "该号码已被绑定");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append((int) (Math.random() * 10));
        // The code is only stored under the phone number in the Store's "smsCodes" section and no
        // message is sent to the phone, so checkCallingNumber can only be passed with a code read
        // from that section.
        store.object("smsCodes").addProperty(phone, code.toString());
        throw new Fail(6, "验证码发送成功");
    }

    /** phone, code: binds the number after the code sent to it; code 5 bound (the first becomes the main number), 3 wrong code. */
    private Object checkCallingNumber(Call c) {
        String phone = c.require("phone");
        if (!c.require("code").equals(str(store.object("smsCodes"), phone))) throw new Fail(3, "验证码错误");
        store.object("smsCodes").remove(phone);
        JsonArray numbers = callingNumbers(c);
        JsonObject number = new JsonObject();
        number.addProperty("phone", phone);
        number.addProperty("isMain", numbers.size() == 0);
        numbers.add(number);
        throw new Fail(5, "绑定成功");
    }

    /**
     * callPhone, calledNumber, caseId, groupId, flowId: the platform is to call the caller's main
     * number and then the other party; data {sessionId, bindNum (the number that rings)}. Sessions
     * are kept in the Store's section "callSessions".
     */
    private Object startRecording(Call c) {
        String callPhone = c.require("callPhone");
        String called = c.require("calledNumber");
        cases.visibleCase(c, c.require("caseId"));
        boolean main = false;
        for (JsonElement e : callingNumbers(c)) {
            JsonObject n = e.getAsJsonObject();
            main |= callPhone.equals(str(n, "phone")) && n.get("isMain").getAsBoolean();
        }
        if (!main) throw new Fail(7, "主叫号码未绑定");
        if (!called.replaceAll("[-\\s]", "").matches("\\d{3,}")) throw new Fail(CODE_BAD_PARAM, "被叫号码不正确");
        String sessionId = "call-" + System.currentTimeMillis();
        JsonObject session = new JsonObject();
        session.addProperty("userId", c.userId());
        session.addProperty("callPhone", callPhone);
        session.addProperty("calledNumber", called);
        session.addProperty("caseId", c.param("caseId"));
        session.addProperty("flowId", c.param("flowId"));
        session.addProperty("groupId", c.param("groupId"));
        session.addProperty("startTime", System.currentTimeMillis());
        session.addProperty("status", "todo");
        store.object("callSessions").add(sessionId, session);
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionId", sessionId);
        reply.addProperty("bindNum", PLATFORM_NUMBER);
        return reply;
    }

    /**
     * sessionId: how the call goes: {status, desc}. The platform has put the call through and
     * recorded it by the first question: the session ends "success", the recording becomes the
     * case's call evidence (type 4, not saved yet: 53) and the number joins the caller's call log.
     */
    private Object getCallRecordResult(Call c) {
        JsonObject session = store.object("callSessions").getAsJsonObject(c.require("sessionId"));
        if (session == null || !c.userId().equals(str(session, "userId"))) throw new Fail(CODE_NOT_FOUND, "通话不存在");
        if ("todo".equals(str(session, "status"))) {
            long start = session.get("startTime").getAsLong();
            JsonObject ev = newEvidence(c, str(session, "caseId"), str(session, "flowId"), "通话录音" + str(session, "calledNumber"), 4, start);
            ev.addProperty("evidStatus", 53);
            ev.addProperty("callPhone", str(session, "callPhone"));
            ev.addProperty("calledNumber", str(session, "calledNumber"));
            ev.addProperty("duration", duration(Math.max(1, (System.currentTimeMillis() - start) / 1000)));
            ev.remove("files");
            if (str(session, "groupId") != null && !str(session, "groupId").isEmpty()) ev.addProperty("groupId", str(session, "groupId"));
            session.addProperty("status", "success");
            session.addProperty("evidId", str(ev, "id"));
            JsonObject log = new JsonObject();
            log.addProperty("phone", str(session, "calledNumber"));
            log.addProperty("time", time(start));
            if (!store.object("callLogs").has(c.userId())) store.object("callLogs").add(c.userId(), new JsonArray());
            store.object("callLogs").getAsJsonArray(c.userId()).add(log);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", str(session, "status"));
        reply.addProperty("desc", "通话录音已完成");
        return reply;
    }

    /** The numbers the caller had recorded calls with, newest first: {recordList: [{phone, time}]}. */
    private Object getCallRecords(Call c) {
        JsonArray log = store.object("callLogs").has(c.userId()) ? store.object("callLogs").getAsJsonArray(c.userId()) : new JsonArray();
        JsonArray list = new JsonArray();
        for (int i = log.size() - 1; i >= 0; i--) list.add(log.get(i).deepCopy());
        JsonObject reply = new JsonObject();
        reply.add("recordList", list);
        return reply;
    }
}
