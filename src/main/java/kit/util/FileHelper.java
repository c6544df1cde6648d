/*
 * Static forwards to StorageUtils and FileUtils, so callers in this package need not reach those
 * classes directly.
 */
package kit.util;

import com.telrevex.pro.bean.EvidBean;

import java.io.File;

import common.util.StorageUtils;
import helper.util.FileUtils;

/**
 * Photo folder, evidence file bookkeeping and guarded deletes, see {@link FileUtils}.
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static File getImageDir() {
        return StorageUtils.getImageDir();
    }

    /** Records the upload slices of a screen recording, see {@link FileUtils#updateScreenFile}. */
    public static void saveScreenInfo(EvidBean evidBean) {
        FileUtils.updateScreenFile(evidBean);
    }

    /** Deletes the file at the path, writing the reason to the log. */
    public static boolean delete(String path, String reason) {
        // A null path returns false without calling FileUtils.
        if (path == null) {
            return false;
        }
        // The result is whatever FileUtils.delete reports.
        return FileUtils.delete(new File(path), reason);
    }
}
