/*
 * Removes one evidence's local database row and its slice upload records, both matched by evidence
 * id; files on disk stay where they are.
 */
package app.core.ui.base.tool.draft;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

import app.core.ui.model.SliceUploadRecord;

/**
 * 本地证据草稿：证据在服务器上保存完成后，删除本地的草稿记录（证据行与分片记录），本地文件保留作缓存
 */
public final class EvidDraft {

    private final EvidBean evid;

    private EvidDraft(EvidBean evid) {
        this.evid = evid;
    }

    public static EvidDraft of(EvidBean evid) {
        return new EvidDraft(evid);
    }

    public void delete() {
        // Without an evidence id there is no row to match, so nothing is deleted.
        if (evid == null || evid.evidId == null) {
            return;
        }
        App.getDb().delete(EvidBean.class, evid.evidId);
        App.getDb().deleteWhere(SliceUploadRecord.class, "evidenceId=?", new String[]{evid.evidId});
    }
}
