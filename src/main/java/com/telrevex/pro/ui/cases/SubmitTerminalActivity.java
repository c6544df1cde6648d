/*
 * Lets the user end a case by choosing a reason, either failed or other, with an optional note,
 * and sends it to the server. The two reason views act as a toggle group that can be left empty:
 * onClick updates the tri-state isFailed and refreshChoices copies it into the views' selected
 * state. Submitting reads those selected states, calls terminateCase, and on success posts event
 * 31 and closes the screen.
 */
package com.telrevex.pro.ui.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.telrevex.pro.R;
import com.google.gson.JsonObject;

import common.util.ToastUtils;

/**
 * 提交终止
 * */
public class SubmitTerminalActivity extends BaseActivity {
    @BindView(R.id.tvFailed)
    public TextView tvFailed;
    @BindView(R.id.tvOther)
    public TextView tvOther;
    @BindView(R.id.edit)
    public EditText edit;
    /**
     * Read from the launching intent in initView; start is the entry point that puts it there.
     */
    private String caseId;

    /**
     * 选中的终止理由: true失败、false其他、null未选
     * */
    private Boolean isFailed;

    /**
     * Callers should launch the screen through this, because initView expects the "caseId" extra.
     */
    public static void start(BaseActivity context, String caseId) {
        Intent intent = new Intent(context, SubmitTerminalActivity.class);
        intent.putExtra("caseId", caseId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.submit_terminal_activity;
    }

    @Override
    public void initView(Bundle bundle) {
        caseId = getIntent().getStringExtra("caseId");
    }

    @OnClick({R.id.tvFailed, R.id.tvOther, R.id.layout_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFailed:
                // Tapping "failed" selects it unless it is already selected: null→TRUE,
                // FALSE→TRUE, TRUE→null.
                isFailed = isFailed == null || !isFailed ? Boolean.TRUE : null;
                refreshChoices();
                break;
            case R.id.tvOther:
                // Mirror of the case above: null→FALSE, TRUE→FALSE, FALSE→null, so tapping "other"
                // a second time clears the choice.
                isFailed = isFailed == null || isFailed ? Boolean.FALSE : null;
                refreshChoices();
                break;
            case R.id.layout_submit:
                // Checks the views' selected flags rather than isFailed, which stays correct only
                // because every change to isFailed is followed by refreshChoices.
                if (tvFailed.isSelected() || tvOther.isSelected()) {
                    submit();
                } else {
                    ToastUtils.show("请选择终止理由");
                }
                break;
        }
    }

    private void submit() {
        // Failed maps to "0" and other to "1", so the note in edit is sent with isSuccess "1"
        // whenever "failed" is not selected.
        String isSuccess = tvFailed.isSelected() ? "0" : "1";
        ApiClient.create(CaseApi.class)
                .terminateCase(caseId, isSuccess, edit.getText().toString())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("提交成功");
                        // Event 31 is posted before leaving, so any listener can refresh before
                        // this screen closes.
                        EventBus.getInstance().post(31);
                        onBackPressed();
                    }
                });
    }

    private void refreshChoices() {
        // When isFailed is null both views are deselected, and at most one is ever selected.
        tvFailed.setSelected(isFailed != null && isFailed);
        tvOther.setSelected(isFailed != null && !isFailed);
    }
}
