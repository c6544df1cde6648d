/*
 * Marks the given evidence in the local database, then starts the upload service and shows a
 * result dialog listing the evidence names. queueForUpload and showUploadStarted are static so
 * other screens can reuse them. show calls them in that order, so the rows carry their new status
 * before the service is started.
 */
package com.app.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.common.db.Database;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileActivity;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import core.app.dialog.DialogBuilder;

/**
 * Shown after evidence was handed in for saving (存证): queues it for the background upload (as
 * the upload list does), starts the upload and offers to follow it in the upload list.
 */
public class SaveEvidDialog {

    private final Activity activity;
    private final EvidBean[] evidences;

    public SaveEvidDialog(Activity activity, EvidBean[] evidences) {
        this.activity = activity;
        // A null array becomes empty, so show still runs and reports zero items.
        this.evidences = evidences == null ? new EvidBean[0] : evidences;
    }

    public void show() {
        queueForUpload(evidences);
        StringBuilder sb = new StringBuilder();
        for (EvidBean bean : evidences) {
            // Null beans and beans without a name are left out of the list, while the count in the
            // message uses the full array length. Names are joined with newlines, with none before
            // the first.
            if (bean != null && bean.evidName != null) {
                sb.append(sb.length() > 0 ? "\n" : "").append(bean.evidName);
            }
        }
        showUploadStarted(activity, String.format("已提交%d个证据存证，正在后台上传。", evidences.length), sb, 0xFF9E9E9E, "知道了");
    }

    /**
     * Marks the evidence as being saved (正在存证), which the upload service picks up: web evidence,
     * kept on the server only, is stored whole, the rest gets its status updated.
     */
    public static void queueForUpload(EvidBean[] evidences) {
        Database db = App.getDb();
        // Nothing is written when there is no database or no evidence.
        if (db == null || evidences.length == 0) {
            return;
        }
        // setTransactionSuccessful is reached only after every item was written; the finally ends
        // the transaction either way.
        db.beginTransaction();
        try {
            for (EvidBean evidBean : evidences) {
                // The status is set on the bean before either branch, so both the whole saved row
                // and the single updated column carry 99912.
                evidBean.evidStatus = 99912;
                if (evidBean.isWeb()) {
                    evidBean.setStartTimeByCreate();
                    db.save(new EvidBean[]{evidBean});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("evidenceStatus", evidBean.evidStatus);
                    // Only the evidenceStatus column of the row whose evidenceId matches is
                    // changed.
                    db.update(EvidBean.class, values, "evidenceId=?", new String[]{evidBean.evidId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Starts the background upload and shows "提交成功" with the message, the listed items in the given
     * colour, a button to follow the upload list and one to close.
     */
    public static void showUploadStarted(Activity activity, String message, CharSequence items, int itemColor, String closeText) {
        // With no live activity the method returns before starting the service, so this call
        // starts no upload.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The service is started before the dialog, so the upload runs whether or not the user
        // opens the list.
        activity.startService(new Intent(activity, UploadFileService.class));
        new DialogBuilder() {
            @Override
            protected View createExtraView(Context context) {
                TextView list = new TextView(context);
                list.setText(items);
                list.setTextColor(itemColor);
                return list;
            }
        }.setTitle("提交成功")
                .setMessage(message)
                .setPositiveButton("查看进度", (dialog, which) -> UploadFileActivity.start(activity))
                .setNegativeButton(closeText, null)
                .show(activity);
    }
}
