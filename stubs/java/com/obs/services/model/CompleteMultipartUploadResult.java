// Stand-in for Huawei OBS SDK: the outcome of a finished multipart upload.
package com.obs.services.model;

public class CompleteMultipartUploadResult {
    private final int statusCode;
    private final String requestId;
    private final String bucketName;
    private final String objectKey;
    private final String objectUrl;

    public CompleteMultipartUploadResult(int statusCode, String requestId, String bucketName, String objectKey, String objectUrl) {
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.objectUrl = objectUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    @Override
    public String toString() {
        return "CompleteMultipartUploadResult [statusCode=" + statusCode + ", requestId=" + requestId + ", bucketName="
                + bucketName + ", objectKey=" + objectKey + ", objectUrl=" + objectUrl + "]";
    }
}
