/*
 * Each constructor gives the base class either an offline record or an evidence bean and leaves
 * the other null. run hands all the work to the inherited uploadWholeAndSubmit, exactly as
 * PhotoUploadTask does.
 */
package common.app.data.task.upload.worker;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import common.app.data.bean.OfflineInfo;

/**
 * 上传录音证据：离线记录先向服务器登记；已登记的证据上传文件后提交
 */
public class LiveRecordUploadTask extends UploadTask {

    public LiveRecordUploadTask(UploadFileService service, int index, OfflineInfo offlineInfo) {
        super(service, index, null, offlineInfo);
    }

    public LiveRecordUploadTask(UploadFileService service, int index, EvidBean evidBean) {
        super(service, index, evidBean, null);
    }

    @Override
    protected void run() {
        uploadWholeAndSubmit();
    }
}
