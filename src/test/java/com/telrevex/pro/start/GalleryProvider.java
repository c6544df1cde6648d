// Stand-in for the phone's media store (the system's provider behind MediaStore.Images): the pictures kept on the shared storage.
package com.telrevex.pro.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered by the start driver under the authority "media". A query of MediaStore.Images lists
 * the picture files found on the shared storage (the whole tree but the apps' own folders, which
 * the media store does not index; newest first), with the columns asked for among _id, _data,
 * _display_name, _size, mime_type and date_modified (seconds).
 */
public class GalleryProvider extends ContentProvider {

    private static final String[] PICTURES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".heic", ".heif"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return null;
        }
        List<File> found = new ArrayList<>();
        List<File> own = new ArrayList<>();
        own.add(getContext().getExternalCacheDir());
        own.add(getContext().getExternalFilesDir(null));
        collect(Environment.getExternalStorageDirectory(), own, found);
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        long id = 1;
        for (File f : found) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Images.Media._ID: row[i] = id; break;
                    case MediaStore.Images.Media.DATA: row[i] = f.getAbsolutePath(); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = f.getName(); break;
                    case MediaStore.Images.Media.SIZE: row[i] = f.length(); break;
                    case MediaStore.Images.Media.MIME_TYPE: row[i] = mimeType(f); break;
                    case MediaStore.Images.Media.DATE_MODIFIED: row[i] = f.lastModified() / 1000; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            id++;
        }
        return cursor;
    }

    private static void collect(File dir, List<File> own, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null || own.contains(dir) || dir.getName().equals("Android")) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, own, found);
            } else if (isPicture(f)) {
                found.add(f);
            }
        }
    }

    private static boolean isPicture(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String ext : PICTURES) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static String mimeType(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
