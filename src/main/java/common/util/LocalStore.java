/*
 * Deletes a file or a whole folder tree and writes one info log line with the caller's reason and
 * the outcome. delete handles the empty path and the logging, and deleteRecursively removes
 * children before their folder because File.delete refuses a non-empty folder.
 */
package common.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 本机缓存文件的删除（带原因日志）
 */
public final class LocalStore {

    private static final String TAG = "LocalStore";

    private LocalStore() {
    }

    /**
     * 删除文件或目录（连同其中内容），返回是否已不存在
     */
    public static boolean delete(String path, String reason) {
        if (TextUtils.isEmpty(path)) {
            // An empty path counts as success without any log line.
            return true;
        }
        File file = new File(path);
        boolean ok = deleteRecursively(file);
        Log.i(TAG, reason + ": " + path + (ok ? " deleted" : " delete failed"));
        return ok;
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A child that could not be removed leaves the folder non-empty, so this delete returns
        // false and the failure reaches the caller.
        return file.delete();
    }
}
