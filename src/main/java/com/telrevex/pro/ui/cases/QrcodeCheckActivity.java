/*
 * Shows a case number as a QR code, with the case name above it and a case-number line below, and
 * builds the whole screen in code instead of from a layout. launch() checks its input and passes
 * the number and name as intent extras. initView() reads the same extras back, renders the bitmap
 * and stacks name, code and number in a centred white column.
 */
package com.telrevex.pro.ui.cases;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.util.DensityUtils;
import common.util.ToastUtils;
import core.app.ui.base.BaseActivity;
import lib.qrcode.QrCodeUtils;

/**
 * The case's check code for video evidence: shows the case number as a QR code with the case name
 * and number under it, so a video can film it and be matched to the case later.
 */
public class QrcodeCheckActivity extends BaseActivity {

    /**
     * launch() and initView() share these keys; if the strings differ, initView() reads null.
     */
    private static final String EXTRA_CASE_NO = "caseNo";
    private static final String EXTRA_CASE_NAME = "caseName";

    public static void launch(Context context, String caseNo, String caseName) {
        // A null context returns silently, with no message.
        if (context == null) {
            return;
        }
        // An empty or null number opens nothing and only shows a toast, so this path never renders
        // an empty code.
        if (TextUtils.isEmpty(caseNo)) {
            ToastUtils.show("案件编号未加载，请稍后重试");
            return;
        }
        Intent intent = new Intent(context, QrcodeCheckActivity.class);
        intent.putExtra(EXTRA_CASE_NO, caseNo);
        intent.putExtra(EXTRA_CASE_NAME, caseName);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String caseNo = getIntent().getStringExtra(EXTRA_CASE_NO);
        String caseName = getIntent().getStringExtra(EXTRA_CASE_NAME);
        // A null bitmap means the code could not be rendered, so the screen closes at once with a
        // toast rather than showing a blank image.
        Bitmap bitmap = QrCodeUtils.createBitmap(caseNo);
        if (bitmap == null) {
            ToastUtils.show("二维码生成失败");
            finish();
            return;
        }
        // The same 24 dp value pads the column and also spaces the code from the texts above and
        // below it.
        int padding = DensityUtils.dp2px(this, 24f);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView nameView = new TextView(this);
        // A missing name becomes an empty line, so the code stays in the same place.
        nameView.setText(TextUtils.isEmpty(caseName) ? "" : caseName);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(18f);
        nameView.setGravity(Gravity.CENTER);
        root.addView(nameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView codeView = new ImageView(this);
        codeView.setImageBitmap(bitmap);
        codeView.setAdjustViewBounds(true);
        // The image is a fixed 260 dp square, and the bitmap is scaled into it.
        int size = DensityUtils.dp2px(this, 260f);
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(size, size);
        codeParams.topMargin = padding;
        codeParams.bottomMargin = padding;
        root.addView(codeView, codeParams);

        TextView noView = new TextView(this);
        noView.setText("案件编号：" + caseNo);
        noView.setTextColor(Color.DKGRAY);
        noView.setTextSize(14f);
        noView.setGravity(Gravity.CENTER);
        root.addView(noView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // caseName may be null or empty here, unlike in the name line above.
        setTitle(caseName);
    }
}
