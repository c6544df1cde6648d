/*
 * Shows an about screen: it fills the version label, turns two phrases inside the agreement text
 * into links that open an in-app web page, and lets the update label start Bugly's upgrade check.
 * The bound TextView fields must already be set when initView reads them.
 */
package com.telrevex.pro.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.web.WebActivity;
import com.tencent.bugly.beta.Beta;

import core.app.ui.base.BaseActivity;

import util.common.TextSpanUtils;

public class AboutAppActivity extends BaseActivity {

    @BindView(R.id.tvVersion)
    public TextView tvVersion;

    /**
     * Only the update label is routed here; Beta.checkUpgrade hands the check to the Bugly upgrade
     * module.
     */
    @OnClick({R.id.tvUpdate})
    public void onClick(View v) {
        if (v.getId() == R.id.tvUpdate) {
            Beta.checkUpgrade();
        }
    }

    @BindView(R.id.about_agreement)
    public TextView tvAgreement;

    @Override
    public int getLayoutId() {
        return R.layout.about_app_activity;
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        tvVersion.setText(String.format("版本号%s", "2.1.6.148"));
        // The phrase array and the listener array are matched by index, so the first phrase opens
        // the user agreement and the second the privacy statement; both arrays must keep the same
        // length and order.
        TextSpanUtils.setClickableSpans(tvAgreement, tvAgreement.getText().toString(),
                new String[]{"《用户服务协议》","《隐私声明》"},
                0,
                new View.OnClickListener[]{this::openUserAgreement,this::openPrivacyStatement});
    }

    private void openUserAgreement(View v) {
        openAgreement(true);
    }

    private void openPrivacyStatement(View v) {
        openAgreement(false);
    }

    /**
     * One flag picks both the URL and the page title, so the two always stay paired; the page is
     * opened with fixedUrl(true).
     */
    private void openAgreement(boolean isUserAgreement) {
        String url = isUserAgreement ? "http://portal.example/userAgreement" : "http://portal.example/privacyStatement";
        String title = isUserAgreement ? "用户服务协议" : "隐私声明";
        new WebActivity.Build(url,title).fixedUrl(true).show(this);
    }
}
