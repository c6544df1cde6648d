/*
 * Runs in one of three modes, chosen by the constructor and start: a single file sent through
 * start, one stored slice of an evidence, or nothing at all. The offline-record constructor gives
 * the last mode, because run then finds neither a single-file id nor a slice and returns.
 * Single-file uploads report progress and failure to the service themselves. A failed slice upload
 * drops the evidence's cache entry before rethrowing.
 */
package common.app.data.task.upload.worker;

import android.text.TextUtils;
import android.util.LruCache;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import common.app.data.bean.FileInfo;
import common.app.data.bean.OfflineInfo;

import java.io.File;
import java.util.List;

/**
 * 上传截屏证据的一个文件（截图 / 录屏分片），或单独上传指定文件（start）
 */
public class FileUploadTask extends UploadTask {

    private final FileInfo fileInfo;
    private final LruCache<String, List<FileInfo>> fileInfoCache;
    /**
     * Set only by start. A non-null value is what switches run and onFailed into single-file mode.
     */
    private String singleEvidId;
    private String singlePath;
    private String singleTag;

    public FileUploadTask(UploadFileService service, int index, OfflineInfo offlineInfo) {
        super(service, index, null, offlineInfo);
        this.fileInfo = null;
        this.fileInfoCache = null;
    }

    public FileUploadTask(UploadFileService service, int index, EvidBean evidBean, FileInfo fileInfo,
                          LruCache<String, List<FileInfo>> fileInfoCache) {
        super(service, index, evidBean, null);
        this.fileInfo = fileInfo;
        this.fileInfoCache = fileInfoCache;
    }

    /**
     * 单文件上传用，之后调用 start
     */
    public FileUploadTask(UploadFileService service, int index) {
        super(service, index, null, null);
        this.fileInfo = null;
        this.fileInfoCache = null;
    }

    /**
     * 上传指定文件，tag 为上传后的文件名
     */
    public void start(String evidId, String filePath, String tag) {
        this.singleEvidId = evidId;
        this.singlePath = filePath;
        this.singleTag = tag;
        execute();
    }

    /**
     * Matches only tasks begun through start. TextUtils.equals treats two null tags as equal, so
     * an upload without a tag matches a query with a null tag.
     */
    public boolean isSameFile(String evidId, String tag) {
        return singleEvidId != null && TextUtils.equals(singleEvidId, evidId) && TextUtils.equals(singleTag, tag);
    }

    @Override
    protected void run() {
        if (singleEvidId != null) {
            service.setProgress(singleEvidId, 0);
            File file = new File(singlePath);
            // A null or empty tag falls back to the file's own name. Progress jumps from 0
            // straight to 100, and the 100 is skipped if the upload throws.
            uploadFile(singleEvidId, file, TextUtils.isEmpty(singleTag) ? file.getName() : singleTag, null, 1, 1);
            service.setProgress(singleEvidId, 100);
            return;
        }
        if (fileInfo == null || evidBean == null) {
            return;
        }
        try {
            uploadSlice(fileInfo);
        } catch (RuntimeException e) {
            // 让下次扫描从数据库重新读取该证据的文件状态
            if (fileInfoCache != null) {
                fileInfoCache.remove(evidBean.evidId);
            }
            throw e;
        }
    }

    @Override
    protected void onFailed(Exception e) {
        if (singleEvidId != null) {
            service.setProgress(singleEvidId, -1);
            service.markUploadFailed(singleEvidId, null, e.getMessage() == null ? "上传失败" : e.getMessage());
        }
        // 分片上传失败已在 uploadSlice 中记录
    }
}
