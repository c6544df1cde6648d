// Stand-in for Huawei OBS SDK: a (resumable, multipart) upload of a local file to bucket/objectKey.
package com.obs.services.model;

public class UploadFileRequest {
    final String bucketName;
    final String objectKey;
    final String uploadFile;
    int taskNum = 1;
    long partSize = 5 * 1024 * 1024L;
    boolean enableCheckpoint;
    String checkpointFile;
    ProgressListener progressListener;

    public UploadFileRequest(String bucketName, String objectKey, String uploadFile) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFile = uploadFile;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public void setEnableCheckpoint(boolean enable) {
        this.enableCheckpoint = enable;
    }

    public void setCheckpointFile(String checkpointFile) {
        this.checkpointFile = checkpointFile;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadFile() {
        return uploadFile;
    }

    public long getPartSize() {
        return partSize;
    }

    public String getCheckpointFile() {
        return checkpointFile;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
