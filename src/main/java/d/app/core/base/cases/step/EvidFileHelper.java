/*
 * Holds upload results in a static concurrent map keyed by evidence id. rememberUpload stores the
 * server's file info, and applyEvid consumes it once to fill an ExtraFileBean. deleteShotFile
 * removes a screenshot's file, its slice record and its shot record as independent steps, each
 * skipped when its inputs are missing.
 */
package d.app.core.base.cases.step;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.EvidShotBean;
import com.telrevex.pro.bean.ExtraFileBean;

import app.core.ui.model.SliceUploadRecord;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 证据文件与案件附件之间的对应：上传完成的附件文件信息（服务器路径、文件 id），截图文件的删除
 */
public final class EvidFileHelper {

    /** 上传服务收到的附件文件信息，按证据 id */
    private static final Map<String, JsonObject> UPLOADED = new ConcurrentHashMap<>();

    private EvidFileHelper() {
    }

    /**
     * 记下一个附件上传后服务器返回的文件信息（filePath、id、fileUrl、fileThumbnail、fileLength ...）
     */
    public static void rememberUpload(String evidId, JsonObject fileInfo) {
        // A null id or null info is ignored, and a later call for the same id replaces the earlier
        // info.
        if (evidId != null && fileInfo != null) {
            UPLOADED.put(evidId, fileInfo);
        }
    }

    /**
     * 上传完成的证据写回到附件条目，使其成为服务器上的附件
     */
    public static void applyEvid(EvidBean evid, ExtraFileBean extraFile) {
        if (evid == null || extraFile == null) {
            return;
        }
        // Removed rather than read, so the info is applied at most once. A second call for the
        // same evidence finds nothing and keeps the entry's current values.
        JsonObject info = UPLOADED.remove(evid.evidId);
        // An existing file name is kept; only an empty one takes the evidence name.
        if (TextUtils.isEmpty(extraFile.fileName)) {
            extraFile.fileName = evid.evidName;
        }
        if (info != null) {
            // Each field takes the server value only when that value is a JSON primitive. A
            // missing, null, object or array value keeps the entry's current field.
            extraFile.filePath = optString(info, "filePath", extraFile.filePath);
            extraFile.id = optString(info, "id", extraFile.id);
            extraFile.fileUrl = optString(info, "fileUrl", extraFile.fileUrl);
            extraFile.fileThumbnail = optString(info, "fileThumbnail", extraFile.fileThumbnail);
            extraFile.fileLength = optString(info, "fileLength", extraFile.fileLength);
            extraFile.fileExtension = optString(info, "fileExtension", extraFile.fileExtension);
        }
        // Falls back to the local size when neither the entry nor the server provided a length;
        // for example, a 2048-byte file gives "2048".
        if (TextUtils.isEmpty(extraFile.fileLength)) {
            extraFile.fileLength = String.valueOf(evid.getFileSize());
        }
        // Marks the entry fully uploaded whether or not server info was found.
        extraFile.progress = 100;
    }

    /**
     * 删除录屏证据的一张截图：本地文件、分片记录与截图记录
     */
    public static void deleteShotFile(String evidId, String md5, String fileName, File shotFile) {
        if (shotFile != null && shotFile.isFile()) {
            // The result of the file deletion is not checked, and the database rows below are
            // removed either way.
            shotFile.delete();
        }
        if (!TextUtils.isEmpty(evidId) && !TextUtils.isEmpty(fileName)) {
            App.getDb().deleteWhere(SliceUploadRecord.class, "evidenceId=? and sliceFileName=?",
                    new String[]{evidId, fileName});
        }
        if (!TextUtils.isEmpty(fileName)) {
            // A null md5 is matched as an empty string.
            App.getDb().deleteWhere(EvidShotBean.class, "fileName=? and md5=?",
                    new String[]{fileName, md5 == null ? "" : md5});
        }
    }

    private static String optString(JsonObject object, String key, String fallback) {
        JsonElement e = object.get(key);
        // Gson turns a numeric primitive into its text, so 1024 becomes "1024".
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? fallback : e.getAsString();
    }
}
