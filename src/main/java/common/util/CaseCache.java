/*
 * Rewrites the case name on every local evidence row of one case through the app database, keeping
 * those rows in step after a rename.
 */
package common.util;

import android.content.ContentValues;
import android.text.TextUtils;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

/**
 * 本机保存的案件信息副本（本地证据记录里的案件名等）的更新
 */
public final class CaseCache {

    private CaseCache() {
    }

    /**
     * 案件改名后同步本地证据记录中的案件名
     */
    public static void updateCaseName(String caseId, String caseName) {
        // An empty id returns before the update, so no row is ever matched by a blank case id.
        if (TextUtils.isEmpty(caseId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(EvidBean.CASE_NAME, caseName);
        App.getDb().update(EvidBean.class, values, EvidBean.CASE_ID + "=?", new String[]{caseId});
    }
}
