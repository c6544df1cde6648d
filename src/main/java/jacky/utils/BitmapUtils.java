/*
 * Helpers for copying a content Uri into a file, encoding a Bitmap as Base64 JPEG text, and
 * closing streams while swallowing their errors. saveFileByUri and getBase64 both call closeable
 * in their finally blocks, so their streams are closed on every path.
 */
package jacky.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.zenvatro.log.Logger;
import com.zenvatro.util.StringUtil;
import helper.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * close io stream and hide the io exception
     */
    public static void closeable(Closeable closeable) {
        // Null is ignored, so callers can pass a stream that was never opened.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param file 如果file等于空，那么这里会创建一个file，并返回执行后文件是否有内容
     */
    public static boolean saveFileByUri(Context targetContext, Uri uri, File file) {
        // With no file given, the name comes from the Uri with any directory part stripped. An
        // empty, "." or ".." name is replaced by a yyyyMMddHHmmss timestamp of the current time,
        // and the file is placed in the public Downloads directory.
        if (file == null) {
            String fileName = FileUtils.getFileName(uri, targetContext);
            if (fileName != null)
                fileName = new File(fileName).getName();
            if (fileName == null || fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName))
                fileName = StringUtil.formatMillisTime("yyyyMMddHHmmss", System.currentTimeMillis());
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        }
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        // Parent directories are created before the copy, and an existing file at that path is
        // overwritten.
        file.getParentFile().mkdirs();
        try {
            inputStream = targetContext.getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            // Copies 1 KB at a time until read returns -1, flushing after each chunk.
            for (int i = 0; (i = inputStream.read(buff)) != -1; ) {
                outputStream.write(buff, 0, i);
                outputStream.flush();
            }
            Logger.d("文件读取结束", file.getPath(), "file length", file.length(), "inputStream available", inputStream.available(), uri.toString());
            // Returns true only if the written file is non-empty, so an empty source gives false.
            return file.length() > 0;
        } catch (FileNotFoundException e) {
            // A missing file or Uri is logged and also ends in false, through the return after the
            // finally block.
            Logger.d("文件路径不存在", file.getPath(), e);
        } catch (IOException e) {
            Logger.d("文件读取失败", file.getPath(), e);
            return false;
        } finally {
            closeable(inputStream);
            closeable(outputStream);
        }
        return false;
    }


    public static String getBase64(Bitmap bitmap, boolean addData) {

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String atr = encryptBase2String(baos.toByteArray());
            // With addData the text becomes a data URI that can be used directly as an image
            // source.
            if (addData) {
                atr = "data:image/jpg;base64," + atr;
            }
            return atr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeable(baos);
        }
        return null;
    }

    /**
     * Base64 编码
     *
     * @param arr 要编码的byte数组
     * @return 编码后的字符串
     */
    public static String encryptBase2String(byte[] arr) {
        // The DEFAULT flag wraps the output into lines of 76 characters and ends it with a
        // newline.
        return Base64.encodeToString(arr, Base64.DEFAULT);
    }
}
