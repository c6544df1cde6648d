/*
 * Uploads one file to OBS object storage as a resumable multipart upload and reports progress,
 * success or failure through an EventCallback. getInstance starts the work at once: from the main
 * thread it runs on a new single-thread scheduled executor, and otherwise it runs inline on the
 * calling thread. Each attempt builds its own client and releases it in a finally block, and
 * failed attempts are retried every 500 ms until the retry count passes 9. cancel sets a volatile
 * flag that stops further retries and clears the client and data that isCancel and getCancelKey
 * inspect.
 */
package com.telrevex.flutter_obs;

import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.UploadFileRequest;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OBSManager {

    private ObsClient obsClient;
    private ScheduledExecutorService service;
    /**
     * Set at the start of each attempt and cleared together with the client, so it is non-null
     * only while an attempt runs.
     */
    private HashMap<String, Object> data;
    /**
     * Volatile because cancel runs on the caller's thread while uploadObs reads the flag on the
     * upload thread.
     */
    private volatile boolean cancelRequested;

    /**
     * Directory for checkpoint files; when it is null, the checkpoint is written beside the source
     * file.
     */
    private String filePathCheckPoint;

    public static OBSManager getInstance(HashMap<String, Object> data, String filePathCheckPoint, OBSManager.EventCallback callback) {
        OBSManager obsManager = new OBSManager();
        // Set before init because init may run the first attempt inline, and that attempt reads
        // filePathCheckPoint.
        obsManager.setFilePathCheckPoint(filePathCheckPoint);
        obsManager.init(data, callback);
        return obsManager;
    }

    private void init(HashMap<String, Object> data, OBSManager.EventCallback callback) {
        // On the main thread the blocking upload moves to a new single-thread scheduled executor,
        // and later retries are also queued on that executor.
        if (ObsUtils.isMainThread()) {
            if (service == null) {
                service = Executors.newSingleThreadScheduledExecutor();
            }
            service.execute(() -> uploadObs(data, callback, 0));
        } else {
            uploadObs(data, callback, 0);
        }
    }

    public void setFilePathCheckPoint(String filePathCheckPoint) {
        this.filePathCheckPoint = filePathCheckPoint;
    }

    /**
     * Returns the file path only while an attempt runs; between attempts, after the last attempt
     * or after cancel, it returns null.
     */
    public String getCancelKey() {
        HashMap<String, Object> data = this.data;
        if (data == null) {
            return null;
        }
        return (String) data.get("filePath");
    }

    private void uploadObs(HashMap<String, Object> data, OBSManager.EventCallback callback, int retry) {
        // A retry that was already scheduled when cancel() ran stops here.
        if (cancelRequested) {
            return;
        }
        this.data = data;
        boolean continueRetry = false;
        String requestId = "";
        try {
            String endpoint = (String) data.get("endpoint");
            String accessKey = (String) data.get("accessKey");
            String secretKey = (String) data.get("accessSecret");
            String securityToken = (String) data.get("securityToken");
            String bucketName = (String) data.get("bucketName");
            String accessPath = (String) data.get("objectKey");
            String filePath = (String) data.get("filePath");
            if (endpoint != null && !endpoint.startsWith("http")) {
                endpoint = "https://" + endpoint;
            }
            // 创建ObsClient实例
            // and endpoint is used for access domain in itself country/region, such as https://obs.cn-east-3.myhuaweicloud.com
            obsClient = new ObsClient(accessKey, secretKey, securityToken, endpoint);
            // 创建UploadFileRequest实例
            UploadFileRequest request = new UploadFileRequest(bucketName, accessPath, filePath);
            // 设置分段上传时的最大并发数
            request.setTaskNum(5);
            // 设置分段大小为5MB
            request.setPartSize(5 * 1024 * 1024L);
            // 开启断点续传模式
            request.setEnableCheckpoint(true);
            // 断点记录文件：去掉路径分隔符，最多保留末尾150个字符
            String filePathNew = filePath == null ? "" : filePath.replaceAll(File.separator, "");
            if (filePathNew.length() > 150) {
                filePathNew = filePathNew.substring(filePathNew.length() - 150);
            }
            // For "/data/files/a.mp4" with "/" as separator and directory "/ckpt", the name
            // becomes "/ckpt/datafilesa.mp4.checkpoint.txt".
            String fileName = filePathCheckPoint == null ? filePath : filePathCheckPoint + File.separator + filePathNew;
            fileName += ".checkpoint.txt";
            request.setCheckpointFile(fileName);
            request.setProgressListener(status -> {
                // Each event copies the input map, so the caller's map is left unchanged, and adds
                // the transfer percentage with status 1.
                HashMap<String, Object> onListenerData = new HashMap<>(data);
                onListenerData.put("progress", status.getTransferPercentage());
                onListenerData.put("status", 1);
                onListenerData.put("#@type@#", "obs");
                callback.callback(onListenerData);
            });
            // 进行断点续传上传
            CompleteMultipartUploadResult result = obsClient.uploadFile(request);
            requestId = result.getRequestId();
            if (200 == result.getStatusCode()) {
                ObsUtils.logI("obs upload file finish, " + accessPath + "，" + filePath + "，result" + result);
                HashMap<String, Object> onCompleteData = new HashMap<>(data);
                onCompleteData.put("status", 2);
                onCompleteData.put("#@type@#", "obs");
                onCompleteData.put("requestId", requestId);
                callback.callback(onCompleteData);
            } else {
                // retry starts at 0, so attempts with retry 0 to 9 each lead to another try. The
                // eleventh attempt, with retry 10, reports status 3 and carries the HTTP status as
                // errorCode.
                continueRetry = retry <= 9;
                if (!continueRetry) {
                    HashMap<String, Object> onFailedData = new HashMap<>(data);
                    onFailedData.put("#@type@#", "obs");
                    onFailedData.put("status", 3);
                    onFailedData.put("requestId", result.getRequestId());
                    onFailedData.put("errorCode", result.getStatusCode());
                    onFailedData.put("errorMessage", result.toString());
                    callback.callback(onFailedData);
                }
            }
        } catch (Exception e) {
            ObsUtils.logI("obs retry: " + retry + ", Error: " + e);
            // Counted the same way as the non-200 case; requestId stays empty when uploadFile
            // itself threw.
            continueRetry = retry <= 9;
            if (!continueRetry) {
                HashMap<String, Object> onErrorData = new HashMap<>(data);
                onErrorData.put("#@type@#", "obs");
                onErrorData.put("status", 3);
                onErrorData.put("requestId", requestId);
                // SDK exceptions supply their own error code and message, while any other
                // exception gets the fixed code "11119" and its own message.
                if (e instanceof ObsException) {
                    ObsException error = (ObsException) e;
                    onErrorData.put("errorCode", error.getErrorCode());
                    onErrorData.put("errorMessage", error.getErrorMessage());
                } else {
                    onErrorData.put("errorCode", "11119");
                    onErrorData.put("errorMessage", e.getMessage());
                }
                onErrorData.put("error", e.toString());
                callback.callback(onErrorData);
            }
        } finally {
            // Runs after success, failure or exception alike. The retry is skipped once cancel has
            // run; otherwise it is queued on service 500 ms later with the count raised by one.
            releaseClient();
            if (continueRetry && !cancelRequested) {
                int retryNext = retry + 1;
                service.schedule(() -> uploadObs(data, callback, retryNext), 500, TimeUnit.MILLISECONDS);
            }
        }
    }

    public boolean isCancel() {
        // True between attempts, during the 500 ms wait before a retry, after the last attempt and
        // after cancel. ObsJavaEventChannel drops managers in this state.
        return obsClient == null && this.data == null;
    }

    public void cancel() {
        // The flag is set before the client is released, so the finally block of a running attempt
        // schedules no retry.
        cancelRequested = true;
        releaseClient();
    }

    private void releaseClient() {
        ObsUtils.logI("obs cancel，client is null " + (obsClient == null));
        ObsUtils.close(obsClient);
        obsClient = null;
        this.data = null;
    }


    public interface EventCallback {
        void callback(HashMap<String, Object> obj);
    }
}
