/*
 * Queues every material with SaveEvidDialog first, then builds one text line per non-null
 * material. It passes that text and a count to SaveEvidDialog.showUploadStarted.
 */
package com.core.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.app.dialog.SaveEvidDialog;
import com.telrevex.pro.bean.EvidBean;

/**
 * Shown after the materials were handed in: lists each material with its category, queues the files
 * for the background upload and starts it, which the user can follow in the upload list.
 */
public class UploadResultDialog {

    private final Activity activity;
    private final EvidBean[] materials;

    public UploadResultDialog(Activity activity, EvidBean[] materials) {
        this.activity = activity;
        this.materials = materials == null ? new EvidBean[0] : materials;
    }

    public void show() {
        SaveEvidDialog.queueForUpload(materials);
        StringBuilder sb = new StringBuilder();
        for (EvidBean bean : materials) {
            if (bean == null) {
                continue;
            }
            // A set webUrl wins over evidName, and the line starts with groupId and a separator
            // when there is one: groupId "A", empty webUrl and evidName "x.jpg" give "A：x.jpg".
            // Lines are joined with newlines, with none at the end.
            String name = TextUtils.isEmpty(bean.webUrl) ? bean.evidName : bean.webUrl;
            sb.append(sb.length() > 0 ? "\n" : "").append(TextUtils.isEmpty(bean.groupId) ? "" : bean.groupId + "：")
                    .append(name == null ? "" : name);
        }
        SaveEvidDialog.showUploadStarted(activity, String.format("已提交%d份材料，文件正在后台上传。", materials.length), sb, 0xFF717171, "完成");
    }
}
