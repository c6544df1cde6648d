/*
 * Submits each listed evidence in turn and posts every result to the main thread through the
 * service. An evidence missing from the database, or a submit that throws, is reported as a
 * failure and the loop moves on. The finished flag is set however the loop ends, including after
 * cancellation.
 */
package common.app.data.task.upload.worker;

import com.app.ui.base.evid.upload.UploadTask;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 提交文件已全部上传的证据（逐条提交，结果逐条告诉上传服务）
 */
public class SubmitOfflineTask extends UploadTask {

    private final List<String> evidIds;

    public SubmitOfflineTask(UploadFileService service, int index, Collection<String> pendingEvidIds) {
        super(service, index, null, null);
        // Copies the ids, so later changes to the caller's collection don't alter this run.
        this.evidIds = new ArrayList<>(pendingEvidIds);
    }

    @Override
    protected void run() {
        for (String evidId : evidIds) {
            // Cancellation is checked only between items, so a submit already under way finishes
            // and is reported.
            if (!isRunning()) {
                break;
            }
            EvidBean evid = App.getDb().findById(EvidBean.class, evidId);
            if (evid == null) {
                service.postToMain(() -> service.reportSameIdResult(evidId, false));
                continue;
            }
            try {
                String newId = submitEvidence(evid);
                markSaved(evidId, newId);
                service.postToMain(() -> service.reportSaveResult(evidId, newId, true));
            } catch (RuntimeException e) {
                service.postToMain(() -> service.reportSameIdResult(evidId, false));
            }
        }
        setOfflineSubmitFinished(true);
    }
}
