/*
 * Shows the current user's name and a QR code fetched from the server, together with its expiry
 * date. The code is loaded once in initView and again each time the QR image is tapped, so a tap
 * replaces both the image and the expiry text with the latest response; the back button leaves the
 * screen.
 */
package com.telrevex.pro.ui.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.google.gson.JsonObject;

import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import lib.qrcode.QrCodeUtils;

public class MyQrcodeActivity extends BaseActivity {
    @BindView(R.id.qrcode)
    public ImageView qrCode;
    @BindView(R.id.base_endtime)
    public TextView timeView;
    @BindView(R.id.name)
    public TextView tvName;

    @Override
    public void initView(Bundle savedInstanceState) {
        // A TextView scrolls a marquee only while selected, so this keeps the expiry text moving
        // if its layout uses that ellipsize mode.
        timeView.setSelected(true);
        tvName.setText(App.getCurrentUser().getNotaryName());
        loadQrCode();
    }

    private void loadQrCode() {
        ApiClient.create(NfcApi.class).getQrCode()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        String qrCodeUrl = getString(response, "qrCodeUrl");
                        String expirationDate = getString(response, "expirationDate");
                        // The qrCodeUrl text from the response is what gets turned into the bitmap
                        // shown.
                        Bitmap bitmap = QrCodeUtils.createBitmap(qrCodeUrl);
                        qrCode.setImageBitmap(bitmap);
                        // The expiry date is shown exactly as received, after the fixed prefix.
                        timeView.setText("有效期至：" + expirationDate);
                    }
                });
    }

    @Override
    public boolean isStatusBarDark() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_qrcode_activity;
    }

    @OnClick({R.id.btn_back, R.id.qrcode})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.qrcode) {
            loadQrCode();
        }
    }
}
