/*
 * Hosts a camera scan screen that sends a scanned string back to the activity that opened it.
 * initView styles the tip text, links the scan view to its viewfinder overlay and installs a scan
 * listener. A non-empty result is put into the result Intent and the screen closes, while a camera
 * failure or an empty result shows a dialog instead. The scanner is told of pause, resume and
 * destroy by the matching lifecycle methods. The back icon and the cancel button just call
 * onBackPressed without setting a result here.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.zxing.ViewfinderView;

import core.app.dialog.DialogBuilder;
import core.app.ui.base.BaseActivity;

import jacky.widget.ScanView;

public class ScanNfcNumActivity extends BaseActivity {

    @BindView(R.id.scanView)
    public ScanView scanView;
    @BindView(R.id.viewFinderView)
    public ViewfinderView viewfinderView;
    @BindView(R.id.content)
    public TextView tipsContent;

    /**
     * Stores the same string under both "data" and "scanResult", so a caller reading either key
     * gets it; setResult runs before onBackPressed so the result is in place when the screen
     * closes.
     */
    private void setResultAndExit(String result) {
        Intent intent = new Intent();
        intent.putExtra("data", result);

        intent.putExtra("scanResult", result);

        setResult(RESULT_OK, intent);

        onBackPressed();
    }

    private void restartScanning() {
        scanView.restartPreview();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        highlightTips();
        // The scanner draws its frame through this overlay, and onScanStart below redraws it each
        // time a scan starts.
        scanView.setViewfinderView(viewfinderView);
        // 扫描框不居中
        scanView.setRectCenter(false);
        scanView.setScanListener(new ScanView.ScanListener() {

            @Override
            public void onScanStart() {
                viewfinderView.drawViewfinder();
            }

            @Override
            public void onScanResult(boolean isPermissionDenied, String result) {
                // A denied camera permission shows a message and closes the screen once the dialog
                // is dismissed; an empty result only shows a retry message and leaves the screen
                // open, since no dismiss listener is set.
                if (isPermissionDenied || TextUtils.isEmpty(result)) { //相机异常或者数据为空
                    new DialogBuilder().setMessage(isPermissionDenied ? "抱歉，相机出现问题，您可能需要重启设备" : "无法识别,请重试!")
                            .setPositiveButton(null, null)
                            .setOnDismissListener(isPermissionDenied ? (dialog -> finishActivity(dialog)): null)
                            .show(com.telrevex.pro.ui.cases.nfc.ScanNfcNumActivity.getContextOf(com.telrevex.pro.ui.cases.nfc.ScanNfcNumActivity.this));
                } else {
                    // Inside the anonymous listener `this` is the listener, so the outer activity
                    // is named explicitly and passed to the static helper.
                    returnScanData(com.telrevex.pro.ui.cases.nfc.ScanNfcNumActivity.this, result);
                }
            }
        });
    }

    private void finishActivity(DialogInterface dialog) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return  R.layout.scan_nfc_num_activity;
    }

    public static BaseActivity getContextOf(ScanNfcNumActivity scanNfcNumActivity) {
        return scanNfcNumActivity.getActivity();
    }

    public static void returnScanData(com.telrevex.pro.ui.cases.nfc.ScanNfcNumActivity scanNFCActivity, String result) {
        scanNFCActivity.setResultAndExit(result);
    }

    public void highlightText(SpannableString spannableString,String highlightText) {
        String fullText = spannableString.toString();
        // The phrase must occur in the text and only its first occurrence gets the span; if it
        // starts at index 10, a four-character phrase is styled over 10 to 14.
        int startIndex = fullText.indexOf(highlightText);
        // INCLUSIVE_EXCLUSIVE means text later inserted at the start of the phrase takes the
        // color, while text inserted at its end does not.
        spannableString.setSpan(new ForegroundColorSpan(0xFF8DC2FF),
                startIndex, startIndex + highlightText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void highlightTips() {
       // The spans are built on a copy of the text currently shown, and the copy is written back
       // only once, after all seven phrases are styled.
       String fullText = tipsContent.getText().toString();
        SpannableString spannableString = new SpannableString(fullText);
        // Each step label gets both bold and a white color; the three phrases below only get the
        // color span from highlightText.
        boldHighlightText(spannableString, "Step1：");
        boldHighlightText(spannableString, "Step2：");
        boldHighlightText(spannableString, "Step3：");
        boldHighlightText(spannableString, "Step4：");

        highlightText(spannableString, "连续视频");
        highlightText(spannableString, "退出录像功能");
        highlightText(spannableString, "不可删除");
        tipsContent.setText(spannableString);
    }

    public void boldHighlightText(SpannableString spannableString,String highlightText) {
        String fullText = spannableString.toString();
        int startIndex = fullText.indexOf(highlightText);
        // Uses the same first-occurrence indexing as highlightText; two separate spans over one
        // range make the label bold and white together.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                startIndex, startIndex + highlightText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE),
                startIndex, startIndex + highlightText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @OnClick({R.id.iv_back, R.id.cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The bound views may already be null once the binding's unbind has cleared them, so each
        // is checked before use, and both are handled before super.onDestroy runs.
        if(viewfinderView != null) {
            viewfinderView.release();
        }
        if(scanView != null) {
            scanView.onUserActivity();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scanner follows the activity lifecycle; onResume below hands it the activity again
        // when the screen returns.
        scanView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanView.onResume(getActivity());
    }
}
