/*
 * Lazily builds a single instance that creates a named folder on external storage, puts an empty
 * .nomedia marker in it and adds a cache subfolder, which it then offers as the log directory.
 * Static helpers write and read text files and save byte arrays. They report failures through
 * logging, or through a false result, rather than by throwing.
 */
package jacky.utils;

import android.os.Environment;

import com.telrevex.pro.App;
import com.zenvatro.log.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class StorageUtil {
    private static StorageUtil mUtil;
    private final static String DIR_CACHE = "cache";
    private final File mRootDir, mCacheDir;


    public static void initialize() {
        mUtil = new StorageUtil();
    }

    public static void release() {
        mUtil = null;
    }

    /**
     * Recreates the instance when none exists or when its root folder has been deleted since it
     * was built, so the folders are made again on the next use.
     */
    private static StorageUtil getInstance() {
        if (mUtil == null || !mUtil.mRootDir.exists()) {
            initialize();
        }
        return mUtil;
    }

    /**
     * Uses the cache subfolder only while its parent root still exists. Otherwise it falls back to
     * a cache folder inside the app's external cache directory, which is not created here.
     */
    public static File getLogDir() {
        File dir = getInstance().mCacheDir;
        if (dir.getParentFile() != null && dir.getParentFile().exists()) {
            return dir;
        }
        return new File(App.getInstance().getExternalCacheDir(), DIR_CACHE);
    }

    /**
     * mkdirs runs before createNewFile because the marker cannot be created in a missing folder.
     * An IOException there is printed, and the cache subfolder is still attempted afterwards.
     */
    private StorageUtil() {
        mRootDir = new File(Environment.getExternalStorageDirectory(), "GZGJFile");
        mCacheDir = new File(mRootDir, DIR_CACHE);
        try {
            mRootDir.mkdirs();
            new File(mRootDir, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mkDirs(mCacheDir);
    }

    private void mkDirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }


    public static void writeStringToFile(File file, String content) {
        BufferedWriter out = null;
        try {
            // FileWriter truncates any existing content, so afterwards the file holds exactly the
            // given string.
            out = new BufferedWriter(new FileWriter(file));
            out.write(content);
            out.flush();
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            close(out);
        }
    }

    /**
     * Returns an empty string for a null or missing file, but null when the file is empty or
     * reading fails. Only the first line is returned, without its line terminator.
     */
    public static String readStringFromFile(File file) {
        String out = null;
        if (file != null && file.exists()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(file));
                out = in.readLine();
            } catch (Exception e) {
                Logger.e(e);
            } finally {
                close(in);
            }
        } else {
            return "";
        }
        return out;
    }


    public static boolean saveByteFile(File file, byte[] content) {
        // Null or empty content returns false before the file is opened, so an existing file is
        // left unchanged.
        if (content == null || content.length == 0) return false;
        FileOutputStream fos = null;
        ByteArrayInputStream bais = null;
        BufferedOutputStream bos = null;
        try {
            try {
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bais = new ByteArrayInputStream(content);
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the array, which ends the loop after everything is
                // copied in chunks of up to 8192 bytes. For 20000 bytes the chunks are 8192, 8192
                // and 3616.
                while ((count = bais.read(buffer)) >= 0) {
                    bos.write(buffer, 0, count);
                }
                bos.flush();
            } finally {
                // sync to disk even when writing failed; a failed sync counts as failure
                if (fos != null) {
                    fos.getFD().sync();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(fos);
            close(bais);
            close(bos);
        }
    }

    /**
     * Null is ignored and close failures are only printed, so a finally block can pass streams
     * that were never opened.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
