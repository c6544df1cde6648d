/*
 * Uploads the evidence's local file under its own name and MD5, then hands the server's reply to
 * EvidFileHelper, then submits. If the upload throws, neither the hand-off nor the submit runs.
 */
package common.app.data.task.upload.worker;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

/**
 * 补充材料（类型 998）：上传本地文件，记下服务器文件信息后提交
 */
public class ExtraMaterialTask extends UploadTask {

    public ExtraMaterialTask(UploadFileService service, int index, EvidBean evidBean) {
        super(service, index, evidBean, null);
    }

    /**
     * 上传附件文件；服务器返回的文件信息交给附件页（EvidFileHelper），然后提交
     */
    @Override
    protected void run() {
        java.io.File file = new java.io.File(evidBean.localPath);
        com.google.gson.JsonObject info = uploadFile(evidBean.evidId, file, file.getName(), evidBean.fileMd5, 1, 1);
        d.app.core.base.cases.step.EvidFileHelper.rememberUpload(evidBean.evidId, info);
        submitAndReport();
    }
}
