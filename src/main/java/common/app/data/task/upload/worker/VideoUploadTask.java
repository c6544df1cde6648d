/*
 * Uploads one stored slice of a video evidence per task through uploadSlice. The offline-record
 * constructor leaves both evidBean and fileInfo null, so run skips the upload for such a task and
 * it ends having done nothing.
 */
package common.app.data.task.upload.worker;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import common.app.data.bean.FileInfo;
import common.app.data.bean.OfflineInfo;

/**
 * 上传录像（或本地视频）证据的一个分片
 */
public class VideoUploadTask extends UploadTask {

    private final FileInfo fileInfo;

    public VideoUploadTask(UploadFileService service, int index, OfflineInfo offlineInfo) {
        super(service, index, null, offlineInfo);
        this.fileInfo = null;
    }

    public VideoUploadTask(UploadFileService service, int index, EvidBean evidBean, FileInfo fileInfo) {
        super(service, index, evidBean, null);
        this.fileInfo = fileInfo;
    }

    @Override
    protected void run() {
        if (evidBean != null && fileInfo != null) {
            uploadSlice(fileInfo);
        }
    }

    @Override
    protected void onFailed(Exception e) {
        // 分片上传失败已在 uploadSlice 中记录
    }
}
