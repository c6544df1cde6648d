/*
 * Lets the user choose camera capture settings (aspect mode, compression and a JPEG repair flag)
 * and stores each choice at once in the "file_common" preferences through SpUtils. initView reads
 * the stored values to set the checkmarks, then appends the optional picture-size hints that start
 * passes in the "pictureSizes" extra. The repair toggle keeps its current value as a Boolean tag
 * on its image, so setJpegRepairStatus must run before the first click. Only a rate change sets
 * RESULT_OK for the caller.
 */
package com.telrevex.pro.ui.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.ui.base.BaseActivity;
import com.telrevex.pro.R;

import helper.util.SpUtils;

public class PhotoSettingsActivity extends BaseActivity {
    @BindView(R.id.rate_screen_status) public ImageView ivRateScreenStatus;
    @BindView(R.id.rate43_status) public ImageView ivRate43Status;
    @BindView(R.id.rate11_status) public ImageView ivRate11Status;
    @BindView(R.id.compress_no_status) public ImageView ivCompressNoStatus;
    @BindView(R.id.compress_yes_status) public ImageView ivCompressYesStatus;
    @BindView(R.id.jpeg_repair_status) public ImageView ivJpegRepairStatus;
    @BindView(R.id.tvRate43) public TextView tvRate43;
    @BindView(R.id.tvRate11) public TextView tvRate11;
    @BindView(R.id.tvRateAll) public TextView tvRateAll;

    /**
     * Null or empty gives nothing to append; "1920x1440" becomes "（1920x1440）".
     */
    private String wrapSize(String size) {
        if (size == null || size.length() == 0) {
            return "";
        }
        return "（" + size + "）";
    }
    @OnClick({R.id.rate_screen, R.id.rate43, R.id.rate11, R.id.compress_no, R.id.compress_yes, R.id.jpeg_repair})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate_screen:
                // The stored rate codes are 1 for the 4:3 row, 2 for the 1:1 row and 3 for the
                // screen row, matching setRateMode.
                setRateMode(3, true);
                break;
            case R.id.rate43:
                setRateMode(1, true);
                break;
            case R.id.rate11:
                setRateMode(2, true);
                break;
            case R.id.compress_no:
                SpUtils.putBoolean("file_common", "takePhotoCompress", false);
                setCompressStatus(false);
                break;
            case R.id.compress_yes:
                SpUtils.putBoolean("file_common", "takePhotoCompress", true);
                setCompressStatus(true);
                break;
            case R.id.jpeg_repair:
                // Reads the tag set by setJpegRepairStatus in initView; a missing tag would fail
                // when unboxed.
                boolean select = !(boolean)this.ivJpegRepairStatus.getTag();
                SpUtils.putBoolean("file_common", "needJpegRepair", select);
                this.setJpegRepairStatus(select);
                break;
        }
    }
    private void setCompressStatus(boolean v) {
        this.ivCompressNoStatus.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
        this.ivCompressYesStatus.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
    }
    private void setJpegRepairStatus(boolean v) {
        this.ivJpegRepairStatus.setImageResource(v ? R.mipmap.check_selected : R.mipmap.check_unselected);
        this.ivJpegRepairStatus.setTag(v);
    }

    private void setRateMode(int rate, boolean save) {
        // Exactly one rate check is shown for codes 1 to 3, and any other stored value hides all
        // three.
        this.ivRate43Status.setVisibility(rate == 1 ? View.VISIBLE : View.INVISIBLE);
        this.ivRate11Status.setVisibility(rate == 2 ? View.VISIBLE : View.INVISIBLE);
        this.ivRateScreenStatus.setVisibility(rate == 3 ? View.VISIBLE : View.INVISIBLE);
        // initView passes false, so opening the screen neither writes the preference nor sets a
        // result.
        if (save) {
            SpUtils.put("file_common", "takePhotoRate", rate);
            setResult(RESULT_OK);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.photo_settings_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The defaults when nothing is stored are rate 1, compression off and JPEG repair on.
        setRateMode(SpUtils.getInt("file_common", "takePhotoRate", 1), false);
        setCompressStatus(SpUtils.getBoolean("file_common", "takePhotoCompress", false));
        setJpegRepairStatus(SpUtils.getBoolean("file_common", "needJpegRepair", true));

        String sizeStr = getIntent().getStringExtra("pictureSizes");
        if (sizeStr != null) {
            // The comma-separated entries fill the 4:3, 1:1 and full rows in that order; missing
            // or empty entries append nothing.
            String[] sizes = sizeStr.split(",");
            int len = sizes.length;
            tvRate43.append(wrapSize(len > 0 ? sizes[0] : ""));
            tvRate11.append(wrapSize(len > 1 ? sizes[1] : ""));
            tvRateAll.append(wrapSize(len > 2 ? sizes[2] : ""));
        }
    }
    /**
     * The caller receives RESULT_OK under requestCode only when a rate option was tapped.
     */
    public static void start(BaseActivity activity, String pictureSizes, int requestCode) {
        Intent intent = new Intent(activity, PhotoSettingsActivity.class);
        intent.putExtra("pictureSizes", pictureSizes);
        activity.startActivityForResult(intent, requestCode);
    }
}
