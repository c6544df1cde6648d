/*
 * Uploads the one stored slice given at construction through the inherited uploadSlice, so a
 * material split into several slices needs one task per slice. Failure handling adds nothing
 * beyond uploadSlice.
 */
package common.app.data.task.upload.worker;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import common.app.data.bean.FileInfo;

/**
 * 上传材料证据（类型 999）的一个文件
 */
public class MaterialUploadTask extends UploadTask {

    private final FileInfo fileInfo;

    public MaterialUploadTask(UploadFileService service, int index, EvidBean evidBean, FileInfo fileInfo) {
        super(service, index, evidBean, null);
        this.fileInfo = fileInfo;
    }

    @Override
    protected void run() {
        uploadSlice(fileInfo);
    }

    @Override
    protected void onFailed(Exception e) {
        // 已在 uploadSlice 中记录
    }
}
