package shared.app.ui.activity.evid.detail;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

import app.core.ui.model.SliceUploadRecord;
import common.app.core.ui.cases.task.EvidTask;
import common.app.data.bean.OfflineInfo;

import java.io.File;

/**
 * 删除一条证据在本机的全部痕迹：上传任务、数据库记录（证据、分片、离线记录）和本地文件
 */
public final class EvidSelector {

    private final EvidBean evid;

    private EvidSelector(EvidBean evid) {
        this.evid = evid;
    }

    public static EvidSelector of(EvidBean evid) {
        return new EvidSelector(evid);
    }

    /**
     * @param savedOnServer 证据已在服务器删除（true），或从未提交、只在本机（false）
     */
    public void delete(boolean savedOnServer) {
        if (evid == null || TextUtils.isEmpty(evid.evidId)) {
            return;
        }
        EvidTask task = EvidTask.find(evid);
        if (task != null) {
            task.cancel();
        }
        App.getDb().delete(EvidBean.class, evid.evidId);
        App.getDb().deleteWhere(SliceUploadRecord.class, "evidenceId=?", new String[]{evid.evidId});
        if (!savedOnServer && evid.isOfflineEvid()) {
            App.getDb().delete(OfflineInfo.class, evid.evidId);
        }
        if (!TextUtils.isEmpty(evid.localPath)) {
            File file = new File(evid.localPath);
            if (file.isFile()) {
                file.delete();
            }
            if (evid.localPath.endsWith(".mp4")) {
                new File(evid.localPath.replace(".mp4", ".jpg")).delete();
                File slices = new File(evid.localPath.replace(".mp4", ""));
                File[] parts = slices.listFiles();
                if (parts != null) {
                    for (File part : parts) {
                        part.delete();
                    }
                }
                slices.delete();
            }
        }
    }
}
