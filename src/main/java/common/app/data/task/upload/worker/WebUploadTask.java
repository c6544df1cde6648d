/*
 * Runs only the inherited submit-and-report step. No file is uploaded and no progress is set here.
 */
package common.app.data.task.upload.worker;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

/**
 * 网页证据：内容由服务器抓取，这里只提交保存
 */
public class WebUploadTask extends UploadTask {

    public WebUploadTask(UploadFileService service, int index, EvidBean evidBean) {
        super(service, index, evidBean, null);
    }

    @Override
    protected void run() {
        submitAndReport();
    }
}
