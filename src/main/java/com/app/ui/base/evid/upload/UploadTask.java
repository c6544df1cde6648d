/*
 * Base for upload jobs that the upload service places in numbered slots. execute runs either the
 * offline registration or the subclass's run on an io thread, and every outcome ends in finish,
 * which detaches and posts onTaskFinished to the main thread with the slot, the bean and the
 * offline flag. Subclasses build on the shared steps: uploadFile for one file, uploadSlice for a
 * recorded slice, and uploadWholeAndSubmit or submitAndReport to submit and report. Failures are
 * logged and passed to onFailed; slice failures also store RETRY_DELAY_ROUNDS as the slice's
 * uploaded size.
 */
package com.app.ui.base.evid.upload;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import common.app.core.ui.cases.task.EvidTask;
import common.app.data.bean.OfflineInfo;
import core.app.net.FileSlicer;
import core.app.net.HttpClient;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 上传服务的一个任务槽上运行的上传任务。execute 在工作线程上执行 {@link #run()}，
 * 结束后（无论成败）在主线程通知服务释放任务槽。
 */
public abstract class UploadTask extends EvidTask {

    private static final String TAG = "UploadTask";
    /** 失败后跳过的扫描轮数（分片记录的 uploadedSize 置为该负数） */
    protected static final int RETRY_DELAY_ROUNDS = -3;

    protected final UploadFileService service;
    /**
     * Slot number in the service, handed back in onTaskFinished; it is -1 for the idle task
     * returned by of.
     */
    protected final int index;
    protected final EvidBean evidBean;
    protected final OfflineInfo offlineInfo;
    /**
     * Set only by submitOffline after the offline record is deleted, and reported to the service
     * in finish.
     */
    private boolean offlineSubmitFinished;
    /** Set by the first execute: the service's dispatch calls execute on every busy slot again. */
    private boolean started;

    protected UploadTask(UploadFileService service, int index, EvidBean evidBean, OfflineInfo offlineInfo) {
        this.service = service;
        this.index = index;
        this.evidBean = evidBean;
        this.offlineInfo = offlineInfo;
    }

    /**
     * 该证据正在运行的上传任务；没有时返回一个空闲的任务，对它的操作不产生效果
     */
    public static UploadTask of(EvidBean bean) {
        // The idle task has no service, so its onFailed and finish make no callbacks, and its run
        // does nothing.
        EvidTask task = find(bean);
        if (task instanceof UploadTask) {
            return (UploadTask) task;
        }
        return new UploadTask(null, -1, bean, null) {
            @Override
            protected void run() {
            }
        };
    }

    /**
     * 在工作线程上执行，完成后释放任务槽
     */
    public void execute() {
        if (started) {
            return;
        }
        started = true;
        // The id comes from the bean first, then from the offline record. With neither, attach is
        // skipped and the task is only flagged as running.
        String id = evidBean != null ? evidBean.evidId : offlineInfo != null ? offlineInfo.evidId : null;
        if (id != null) {
            attach(id);
        } else {
            setRunning(true);
        }
        // Exceptions are caught inside the callable, which always returns true, so finish normally
        // runs through the success path; the error callback covers failures outside the callable.
        Observable.fromCallable(() -> {
            try {
                if (offlineInfo != null) {
                    submitOffline(offlineInfo);
                } else {
                    run();
                }
            } catch (Exception e) {
                Log.w(TAG, "upload task failed", e);
                onFailed(e);
            }
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(ok -> finish(), e -> finish());
    }

    /**
     * 具体的上传工作（工作线程）。抛出异常视为失败。
     */
    protected abstract void run() throws Exception;

    /**
     * 失败时的处理：默认记录失败原因
     */
    protected void onFailed(Exception e) {
        if (service != null && evidBean != null) {
            // Passes null as the slice info, so the failure is recorded for the whole evidence; a
            // null exception message becomes "上传失败".
            service.markUploadFailed(evidBean.evidId, null, e.getMessage() == null ? "上传失败" : e.getMessage());
        }
    }

    protected void setOfflineSubmitFinished(boolean finished) {
        this.offlineSubmitFinished = finished;
    }

    private void finish() {
        detach();
        if (service != null) {
            // The service callback is posted to the main thread; offlineSubmitFinished tells it
            // whether an offline record was registered.
            service.postToMain(() -> service.onTaskFinished(index, evidBean, offlineSubmitFinished));
        }
    }

    // ------------------------------------------------------------------ 共用操作

    /**
     * 上传一个文件（或分片）。返回服务器对该文件的应答（可能为 null）。
     */
    protected JsonObject uploadFile(String evidId, File file, String fileName, String fileMd5,
                                    int sliceIndex, int sliceCount) {
        // Checked before each file, so a task that is no longer running fails at its next file.
        if (!isRunning()) {
            throw new IllegalStateException("上传已取消");
        }
        if (file == null || !file.exists()) {
            throw new IllegalStateException("文件不存在：" + (file == null ? fileName : file.getName()));
        }
        // Sent as slice sliceIndex of sliceCount; uploadWholeAndSubmit uses 1 of 1.
        return call(ApiClient.create(CaseApi.class).uploadEvidFile(evidId, fileName, fileMd5,
                sliceIndex, sliceCount, HttpClient.filePart("file", file)));
    }

    /**
     * 上传证据的一个分片记录（分片文件、截图或封面），成功后在数据库和缓存中记为已传完；
     * 失败时记为延迟重试并记录原因
     */
    protected void uploadSlice(common.app.data.bean.FileInfo info) {
        String evidId = evidBean.evidId;
        try {
            // A record without its own path refers to the evidence file itself.
            String path = TextUtils.isEmpty(info.filePath) ? evidBean.localPath : info.filePath;
            File file = new File(path);
            // A numbered slice whose file is gone is cut again from the source before sending;
            // covers and screenshots, which have index 0, are never cut.
            if (!file.exists() && sliceIndex(info.fileName) > 0) {
                cutSlice(sliceIndex(info.fileName), info.totalSize, file);
            }
            // For example, small_3 of a five-slice record goes out as slice 3 of 5, and a record
            // with sliceCount 0 is sent with count 1.
            uploadFile(evidId, file, info.fileName, evidBean.fileMd5, sliceIndex(info.fileName), Math.max(1, info.sliceCount));
            // A record with no positive total size takes the uploaded file's length instead.
            info.uploadedSize = info.totalSize > 0 ? info.totalSize : file.length();
            ContentValues values = new ContentValues();
            values.put("sliceUploadLength", info.uploadedSize);
            App.getDb().update(app.core.ui.model.SliceUploadRecord.class, values,
                    "evidenceId=? and sliceFileName=?", new String[]{evidId, info.fileName});
        } catch (RuntimeException e) {
            // The negative size marks the slice for delayed retry; the exception is rethrown so
            // the task itself fails.
            info.uploadedSize = RETRY_DELAY_ROUNDS;
            if (service != null) {
                service.markUploadFailed(evidId, info, e.getMessage() == null ? "上传失败" : e.getMessage());
            }
            throw e;
        }
    }

    /**
     * 从证据文件（files 目录中合并好的同名文件优先）切出第 index 片（每片 {@link FileSlicer#SLICE_SIZE}），写到分片路径
     */
    private void cutSlice(int index, long length, File slice) {
        File source = new File(evidBean.localPath);
        // A file with the same name in the app's files directory takes precedence over localPath.
        File merged = new File(App.getInstance().getFilesDir(), source.getName());
        if (merged.exists()) {
            source = merged;
        }
        File dir = slice.getParentFile();
        // slices cut at once may make the folder together: another's mkdirs is no failure
        if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("无法创建分片目录：" + dir);
        }
        try (RandomAccessFile in = new RandomAccessFile(source, "r"); OutputStream out = new FileOutputStream(slice)) {
            // Slices are numbered from 1, so slice 3 starts at offset 2 * SLICE_SIZE.
            in.seek((index - 1) * FileSlicer.SLICE_SIZE);
            byte[] buffer = new byte[8192];
            long left = length;
            // Copies at most length bytes in 8 KB reads and stops early at end of file: a length
            // of 20000 takes reads of 8192, 8192 and 3616.
            for (int n; left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The partial slice is removed, so the next attempt finds it missing and cuts it
            // again.
            slice.delete();
            throw new IllegalStateException("分片失败：" + source.getName(), e);
        }
    }

    /**
     * small_3 -> 3；其他文件（封面、截图）为 0
     */
    private static int sliceIndex(String fileName) {
        // A non-numeric suffix such as small_a also gives 0.
        if (fileName != null && fileName.startsWith("small_")) {
            try {
                return Integer.parseInt(fileName.substring("small_".length()));
            } catch (NumberFormatException ignore) {
            }
        }
        return 0;
    }

    /**
     * 上传证据的单个本地文件后提交，成功后本地记为已保存并通知服务
     */
    protected void uploadWholeAndSubmit() {
        String oldId = evidBean.evidId;
        // With no local path nothing is uploaded and the evidence is submitted directly.
        if (!TextUtils.isEmpty(evidBean.localPath)) {
            File file = new File(evidBean.localPath);
            uploadFile(oldId, file, file.getName(), evidBean.fileMd5, 1, 1);
        }
        submitAndReport();
    }

    /**
     * 提交证据并把结果告诉上传服务
     */
    protected void submitAndReport() {
        // The old id is captured first because submitting may return a new one. Local rows are
        // deleted under the old id, and both ids are reported.
        String oldId = evidBean.evidId;
        // If submitEvidence throws, nothing is deleted or reported, and the exception reaches
        // execute.
        String newId = submitEvidence(evidBean);
        markSaved(oldId, newId);
        if (service != null) {
            service.postToMain(() -> service.reportSaveResult(oldId, newId, true));
        }
    }

    /**
     * 提交一条文件已全部上传的证据，返回服务器上的证据 id（不变时为原 id）
     */
    protected String submitEvidence(EvidBean evid) {
        // Blocks the worker thread until the first response arrives.
        ResponseBody<JsonObject> body = ApiClient.create(CaseApi.class).submitEvidence(evid.evidId, evid.fileMd5).blockingFirst();
        if (body.code != 0) {
            throw new HttpClient.ApiException(body.code, body.message, null);
        }
        JsonObject result = body.data;
        String newId = optString(result, "evidId");
        // An empty or absent evidId in the reply keeps the local id.
        return TextUtils.isEmpty(newId) ? evid.evidId : newId;
    }

    /**
     * 证据已保存到服务器：本地草稿及其分片记录删除（上传列表只列未存证的本地证据），之后以服务器上的证据为准
     */
    protected void markSaved(String oldId, String newId) {
        // Both deletes use the old id, the one the local rows were stored under.
        App.getDb().delete(EvidBean.class, oldId);
        App.getDb().deleteWhere(app.core.ui.model.SliceUploadRecord.class, "evidenceId=?", new String[]{oldId});
    }

    /**
     * 离线取得的证据：向服务器登记，换取正式 id，并删除离线记录
     */
    private void submitOffline(OfflineInfo info) {
        // Builds {"evidList": [{evidId, offlineId, evidType, orgId}], "appName": "android"} with a
        // single entry.
        JsonObject item = new JsonObject();
        item.addProperty("evidId", info.evidId);
        item.addProperty("offlineId", info.offlineId);
        item.addProperty("evidType", info.type);
        item.addProperty("orgId", info.orgId);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject body = new JsonObject();
        body.add("evidList", list);
        body.addProperty("appName", "android");
        JsonObject result = call(ApiClient.create(CaseApi.class).uploadOfflineEvids(body));
        String newId = optString(result, "evidId");
        // Only a new, different id rewrites local rows: evidence rows get the new id and status
        // 99912, slice records get only the new id, and the service is told on the main thread.
        if (!TextUtils.isEmpty(newId) && !newId.equals(info.evidId)) {
            ContentValues values = new ContentValues();
            values.put("evidenceId", newId);
            values.put("evidenceStatus", 99912);
            App.getDb().update(EvidBean.class, values, "evidenceId=?", new String[]{info.evidId});
            App.getDb().update(app.core.ui.model.SliceUploadRecord.class, values(newId), "evidenceId=?", new String[]{info.evidId});
            String oldId = info.evidId;
            if (service != null) {
                service.postToMain(() -> service.notifyEvidIdChanged(oldId, newId));
            }
        }
        // The offline record is deleted under the old id. If the call failed earlier, the record
        // stays and the finished flag stays false.
        App.getDb().delete(OfflineInfo.class, info.evidId);
        setOfflineSubmitFinished(true);
    }

    private static ContentValues values(String evidId) {
        ContentValues values = new ContentValues();
        values.put("evidenceId", evidId);
        return values;
    }

    /**
     * 同步执行请求。服务器返回 code 0 但没有 data 时结果为 null。
     */
    protected static JsonObject call(Observable<JsonObject> request) {
        try {
            return request.blockingFirst();
        } catch (HttpClient.ApiException e) {
            // Code 0 here means success without data.
            if (e.getCode() == 0) {
                return null;
            }
            throw e;
        }
    }

    protected static String optString(JsonObject object, String key) {
        if (object == null) {
            return null;
        }
        JsonElement e = object.get(key);
        // Objects and arrays give null; numbers and booleans come back as their text, so 12
        // becomes "12".
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
