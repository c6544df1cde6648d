package com.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileActivity;
import com.telrevex.pro.ui.cases.upload.UploadFileService;

import core.app.dialog.DialogBuilder;

/**
 * Shown after the materials were handed in: lists each material with its category and starts the
 * background upload of the files, which the user can follow in the upload list.
 */
public class UploadResultDialog {

    private final Activity activity;
    private final EvidBean[] materials;

    public UploadResultDialog(Activity activity, EvidBean[] materials) {
        this.activity = activity;
        this.materials = materials == null ? new EvidBean[0] : materials;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startService(new Intent(activity, UploadFileService.class));
        new DialogBuilder() {
            @Override
            protected View createExtraView(Context context) {
                TextView list = new TextView(context);
                StringBuilder sb = new StringBuilder();
                for (EvidBean bean : materials) {
                    if (bean == null) {
                        continue;
                    }
                    String name = TextUtils.isEmpty(bean.webUrl) ? bean.evidName : bean.webUrl;
                    sb.append(sb.length() > 0 ? "\n" : "").append(TextUtils.isEmpty(bean.groupId) ? "" : bean.groupId + "：")
                            .append(name == null ? "" : name);
                }
                list.setText(sb);
                list.setTextColor(0xFF717171);
                return list;
            }
        }.setTitle("提交成功")
                .setMessage(String.format("已提交%d份材料，文件正在后台上传。", materials.length))
                .setPositiveButton("查看进度", (dialog, which) -> UploadFileActivity.start(activity))
                .setNegativeButton("完成", null)
                .show(activity);
    }
}
