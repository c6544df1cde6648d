/*
 * Writes a remark into the local evidence records whose ids are listed, with all updates inside
 * one database transaction.
 */
package support.tools;

import android.content.ContentValues;
import android.text.TextUtils;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

/**
 * 证据的本地记录维护
 */
public final class EvidenceHelper {

    private EvidenceHelper() {
    }

    /**
     * 服务器上改好备注后，同步到本地记录
     *
     * @param evidIds 证据 id，多个用逗号分隔
     */
    public static void saveRemark(String evidIds, String remark) {
        // Null or empty ids change nothing.
        if (TextUtils.isEmpty(evidIds)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(EvidBean.COMMENTS, remark);
        App.getDb().beginTransaction();
        try {
            // Empty pieces are skipped and each id is trimmed before matching, so "a,,b" updates
            // the records "a" and "b".
            for (String id : evidIds.split(",")) {
                if (!TextUtils.isEmpty(id)) {
                    App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{id.trim()});
                }
            }
            // Reached only after every update returned; an exception skips it, while the finally
            // block still ends the transaction.
            App.getDb().setTransactionSuccessful();
        } finally {
            App.getDb().endTransaction();
        }
    }
}
