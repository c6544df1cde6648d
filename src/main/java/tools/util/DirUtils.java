/*
 * Forwards the storage-root lookup to StorageUtils and folder deletion to FileUtils, returning
 * their results unchanged.
 */
package tools.util;

import java.io.File;

import common.util.StorageUtils;
import helper.util.FileUtils;

/**
 * The app's storage root and folder removal.
 */
public final class DirUtils {

    private DirUtils() {
    }

    public static File getRootDir() {
        return StorageUtils.getRootDir();
    }

    /** Empties the folder; with deleteSelf the folder itself goes too. */
    public static boolean delete(File dir, boolean deleteSelf) {
        return FileUtils.deleteDir(dir, deleteSelf);
    }
}
