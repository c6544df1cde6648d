// Stand-in for the device's media store: the pictures of the camera folder on the device's storage (DCIM/Camera), newest first.
package com.telrevex.pro.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** The start driver registers it for the media store's authority and puts two photos in the camera folder. */
public class HostGallery extends ContentProvider {

    /**
     * The folder that takePhotos writes to and query lists, under the external storage root; only
     * takePhotos creates it.
     */
    static File cameraFolder() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    /** Two photos taken a minute apart, as plain coloured pictures. */
    static void takePhotos() {
        File folder = cameraFolder();
        // Creates the folder and its parents when missing; the result is not checked, so a folder
        // that cannot be made shows up as a failure to open the photo file below.
        folder.mkdirs();
        int[] colours = {0xFF3670D8, 0xFFE08A2E};
        for (int i = 0; i < colours.length; i++) {
            // One JPEG per colour, told apart only by the index in its name; running this again
            // overwrites the same two files.
            File photo = new File(folder, "IMG_2026121510" + i + "000.jpg");
            Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Each photo is a 120 by 90 picture of a single colour, compressed at quality 90.
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // A failed write stops the setup with an unchecked exception rather than leaving
                // the gallery short of a photo.
                throw new IllegalStateException(e);
            }
            // The second photo is stamped 60 000 ms after the first, so query, which sorts by this
            // time, lists it first.
            photo.setLastModified(1765800000000L + i * 60_000L);
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, because every query reads the folder afresh.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a projection, only the file path column is returned.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] photos = cameraFolder().listFiles();
        // A missing or unreadable folder gives an empty cursor that still has the requested
        // columns.
        if (photos == null) {
            return cursor;
        }
        // Sorts newest first by modification time; selection, its arguments and sortOrder are not
        // applied.
        Arrays.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int n = 0; n < photos.length; n++) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Images.Media.DATA: row[i] = photos[n].getPath(); break;
                    // Ids are positions in this sorted order, counted from 1: with the two photos,
                    // the newer has id 1 and the older id 2, and these shift if files are added.
                    case MediaStore.Images.Media._ID: row[i] = n + 1; break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = photos[n].getName(); break;
                    // This column holds seconds, so photos 60 000 ms apart come out 60 apart.
                    case MediaStore.Images.Media.DATE_MODIFIED: row[i] = photos[n].lastModified() / 1000; break;
                    case MediaStore.Images.Media.SIZE: row[i] = photos[n].length(); break;
                    // Columns not handled here stay null in the row.
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as a JPEG, which matches the only files takePhotos writes.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing can be added, changed or removed through this provider; only takePhotos changes
        // the folder.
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
