// Stand-in for Huawei OBS SDK's ObsClient: no OBS service is reached; an upload copies the file part by part into the app's cache dir under obs/<bucket>/<objectKey>, reports progress and answers 200 with the object key (later to go to the app's backend stand-in).
package com.obs.services;

import android.content.Context;

import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.UploadFileRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ObsClient implements Closeable {
    private final String accessKey;
    private final String endpoint;
    private boolean closed;

    /**
     * secretKey and securityToken are not kept, so nothing is signed, whereas the real ObsClient
     * signs every request to the endpoint with them.
     */
    public ObsClient(String accessKey, String secretKey, String securityToken, String endpoint) {
        this.accessKey = accessKey;
        this.endpoint = endpoint;
    }

    public CompleteMultipartUploadResult uploadFile(UploadFileRequest request) {
        if (closed) {
            throw new ObsException("ClientClosed", "the client is closed");
        }
        if (accessKey == null || accessKey.isEmpty()) {
            throw new ObsException("InvalidAccessKeyId", "no access key");
        }
        if (request.getBucketName() == null || request.getObjectKey() == null) {
            throw new ObsException("InvalidArgument", "bucket and object key are required");
        }
        File source = request.getUploadFile() == null ? null : new File(request.getUploadFile());
        if (source == null || !source.isFile()) {
            throw new ObsException("NoSuchFile", "upload file not found: " + request.getUploadFile());
        }
        File target = new File(new File(new File(cacheDir(), "obs"), request.getBucketName()), request.getObjectKey());
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new ObsException("InternalError", "cannot create " + parent);
        }
        long total = source.length();
        long partSize = Math.max(1, request.getPartSize());
        // Parts are copied in order on the calling thread, and taskNum and enableCheckpoint are
        // never read, whereas the real client uploads parts on up to taskNum threads and can
        // resume a broken upload from its checkpoint file.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            long nextReport = partSize;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (done >= nextReport || done == total) {
                    nextReport += partSize;
                    if (request.getProgressListener() != null) {
                        request.getProgressListener().progressChanged(new ProgressStatus(done, total));
                    }
                }
            }
            if (total == 0 && request.getProgressListener() != null) {
                request.getProgressListener().progressChanged(new ProgressStatus(0, 0));
            }
        } catch (IOException e) {
            throw new ObsException("InternalError", e.getMessage());
        }
        if (request.getCheckpointFile() != null) {
            //noinspection ResultOfMethodCallIgnored
            new File(request.getCheckpointFile()).delete();
        }
        String url = (endpoint == null ? "" : endpoint + "/") + request.getBucketName() + "/" + request.getObjectKey();
        return new CompleteMultipartUploadResult(200, UUID.randomUUID().toString().replace("-", ""),
                request.getBucketName(), request.getObjectKey(), url);
    }

    private static File cacheDir() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return ((Context) app).getCacheDir();
            }
        } catch (ReflectiveOperationException ignored) {
            // no running application
        }
        throw new ObsException("InternalError", "no application cache dir");
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }
}
