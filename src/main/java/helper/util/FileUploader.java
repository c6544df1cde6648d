/*
 * Forwards uploads to FileUtils.upload, whose observer receives the server's file id, or an empty
 * string when none comes back.
 */
package helper.util;

import java.io.File;

import core.app.net.ResponseObserver;

/**
 * Uploads a file to the server, see {@link FileUtils#upload}; the observer gets the file id.
 */
public final class FileUploader {

    private FileUploader() {
    }

    public static void upload(File file, ResponseObserver<String> observer) {
        FileUtils.upload(file, observer);
    }
}
