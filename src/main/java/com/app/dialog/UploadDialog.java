/*
 * Asks the user to confirm, then saves the evidence locally, starts the upload service, posts the
 * change event and opens the upload list. show checks for a closed activity or an empty array
 * before asking; upload runs from the positive button.
 */
package com.app.dialog;

import android.app.Activity;
import android.content.Intent;

import com.app.common.EventBus;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileActivity;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import app.common.db.Database;
import common.util.ToastUtils;
import core.app.dialog.DialogBuilder;

/**
 * Asks whether to save (存证) the prepared evidence now. Confirming stores the evidence as pending
 * uploads, starts the background upload and opens the upload list; event 10 tells the lists that
 * the evidence changed.
 */
public class UploadDialog {

    /**
     * Posted on the shared EventBus after the evidence rows are saved.
     */
    public static final int EVENT_EVIDENCE_CHANGED = 10;

    private final Activity activity;
    private final EvidBean[] evidences;

    public UploadDialog(Activity activity, EvidBean[] evidences) {
        this.activity = activity;
        this.evidences = evidences == null ? new EvidBean[0] : evidences;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An empty array, including one that was null when passed to the constructor, shows a
        // toast instead of the dialog.
        if (evidences.length == 0) {
            ToastUtils.show("没有需要存证的证据");
            return;
        }
        new DialogBuilder()
                .setTitle("存证")
                .setMessage(String.format("确定将%d个证据立即上传存证？", evidences.length))
                .setPositiveButton("立即存证", (dialog, which) -> upload())
                .setNegativeButton(null, null)
                .show(activity);
    }

    private void upload() {
        Database db = App.getDb();
        // Without a database nothing is saved, started or posted.
        if (db == null) {
            ToastUtils.show("数据库为空，请关闭app再重新打开");
            return;
        }
        db.beginTransaction();
        try {
            // All beans are written in one transaction before the service is started, the event
            // posted and the list opened.
            db.save(evidences);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        activity.startService(new Intent(activity, UploadFileService.class));
        EventBus.getInstance().post(EVENT_EVIDENCE_CHANGED);
        UploadFileActivity.start(activity);
    }
}
