/*
 * Shows the same about screen as a fragment, reusing the activity's layout. It also hides the base
 * class's title bar. In onViewCreated it sets the version label, links the two agreement phrases
 * to web pages, and lets the update label start Bugly's upgrade check. shouldBindViews opts into
 * view binding, and the @BindView fields read in onViewCreated depend on it.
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

import core.app.ui.base.BaseFragment;

import util.common.TextSpanUtils;

import org.jetbrains.annotations.Nullable;

public class AboutAppFragemnt extends BaseFragment {

    @BindView(R.id.tvVersion)
    public TextView tvVersion;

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
    public void onViewCreated(View view, @androidx.annotation.Nullable @Nullable Bundle savedInstanceState) {
        // The title bar is hidden because this screen is embedded as a fragment rather than shown
        // as its own activity screen.
        getTitleBar().setVisibility(View.GONE);
        tvVersion.setText(String.format("版本号%s", "2.1.6.148"));
        // The lambdas must stay in the same order as the phrases: index 0 opens the user agreement
        // and index 1 the privacy statement.
        TextSpanUtils.setClickableSpans(tvAgreement, tvAgreement.getText().toString(),
                new String[]{"《用户服务协议》","《隐私声明》"},
                0,
                new View.OnClickListener[]{v->openUserAgreement(v),v->openPrivacyStatement(v)});
    }

    private void openUserAgreement(View v) {
        openAgreement(true);
    }

    private void openPrivacyStatement(View v) {
        openAgreement(false);
    }

    private void openAgreement(boolean isUserAgreement) {
        String url = isUserAgreement ? "http://portal.example/userAgreement" : "http://portal.example/privacyStatement";
        String title = isUserAgreement ? "用户服务协议" : "隐私声明";
        // The page is launched with the fragment's context, because a fragment is not itself a
        // Context as the activity version is.
        new WebActivity.Build(url,title).fixedUrl(true).show(getContext());
    }

    @Override
    public boolean shouldBindViews() {
        return true;
    }
}
