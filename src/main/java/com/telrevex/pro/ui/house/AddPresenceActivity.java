/*
 * Lets a user add, edit or delete one on-site person record through a form with two text fields.
 * launch passes the person, a case id and a scope flag as intent extras, and initView reads them;
 * when a person is passed, the screen is in edit mode and shows the delete button. onClick checks
 * the fields before calling savePresence, and confirms with a dialog before calling deletePresence
 * when needed. Both calls go to the network API, show a loading indicator until the reply arrives,
 * and on success return RESULT_OK to the caller and close the screen.
 */
package com.telrevex.pro.ui.house;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.DemolitionPersonBean;

import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.ui.base.BaseActivity;

import common.util.ToastUtils;

/**
 * Adds, edits or deletes an on-site person of a case or of all cases.
 */

public class AddPresenceActivity extends BaseActivity {
    @BindView(R.id.btn_delete)
    public View btnDelete;

    @BindView(R.id.tv_tip)
    public TextView tvTips;

    @BindView(R.id.tvType)
    public EditText tvType;
    @BindView(R.id.name)
    public EditText tvName;
    @BindView(R.id.btnSave)
    public Button btnSave;

    private boolean casePresence;
    private boolean editMode;
    private DemolitionPersonBean person;
    private String caseId;

    @Override
    public int getLayoutId() {
        return R.layout.add_presence_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        person = (DemolitionPersonBean) intent.getSerializableExtra("personBean");
        // Defaults to true, so a launch without this extra treats the person as belonging to one
        // case.
        casePresence = intent.getBooleanExtra("isCasePresence",true);
        caseId = intent.getStringExtra("caseId");
        // A null person means add mode. The delete button is shown only in edit mode, so the
        // delete path can use person without a null check.
        editMode = person != null;
        if (editMode) {
            tvName.setText(person.name);
            tvType.setText(person.content);
        }

        btnDelete.setVisibility(editMode?View.VISIBLE:View.GONE);
        tvTips.setText(casePresence?R.string.presence_one:R.string.presence_two);


        // Posted so it runs after initView returns. In add mode the save button is the only
        // button, so it gets 37dp margins on each side.
        btnSave.post(new Runnable() {
            @Override
            public void run() {
                if (btnDelete.getVisibility() == View.GONE){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnSave.getLayoutParams();
                    layoutParams.leftMargin = dpToPx(AddPresenceActivity.this,37);
                    layoutParams.rightMargin = dpToPx(AddPresenceActivity.this,37);
                    btnSave.setLayoutParams(layoutParams);
                }
            }
        });
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 2.0, 37dp gives 74.0 + 0.5, which the cast
        // truncates to 74. At density 1.5 it gives 55.5 + 0.5 = 56.
        return (int) (dp * density + 0.5f);
    }

    /**
     * person may be null to open the screen in add mode. request is the code the fragment's result
     * callback receives.
     */
    public static void launch(Fragment self, String caseId, DemolitionPersonBean person, boolean isCasePresence, int request) {
        Intent intent = new Intent(self.getContext(), AddPresenceActivity.class);
        intent.putExtra("personBean", person);
        intent.putExtra("caseId", caseId);
        intent.putExtra("isCasePresence", isCasePresence);

        self.startActivityForResult(intent, request);
    }

    @OnClick({R.id.btnSave, R.id.btn_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Save runs only when both checks return false. Because of short-circuit
                // evaluation, the name check runs only if the type check returned false.
                if (ToastUtils.showIf(tvType.length() == 0, tvType.getHint().toString())
                        ||ToastUtils.showIf(tvName.length() == 0, tvName.getHint().toString())) {

                } else {
                    savePresence();
                }
                break;
            case R.id.btn_delete:
                // a shared person that belongs to no case is deleted without confirmation
                if (casePresence || !person.haveNoCase()) {
                    // The warning differs by scope: deleting a shared person affects every case of
                    // the order. Only the dialog's single button runs the delete, and the dialog
                    // cannot be cancelled.
                    new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent).setCancelable(false).setTitle("删除在场人员").setMessage(casePresence?"删除后，该案件的在场人员将不存在此数据，确定删除在场人员吗？":"删除后，该订单下所有案件的在场人员将不存在此数据，也不可选择，已取证的案件也会影响。请谨慎操作！确定删除在场人员吗？").setSingleButton(null, (dialog, which) -> {onDeleteConfirmed(dialog, which); }).show(getActivity());
                } else {
                    deletePresence();
                }
                break;
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deletePresence();
    }

    private void savePresence() {
        showLoading(getString(R.string.loading));
        String fname = tvName.getText().toString().trim();
        // The type field's text is sent as the phone argument. An existing person is updated by
        // its id; otherwise caseId goes to the case add call or the order add call, chosen by
        // casePresence.
        String phone = tvType.getText().toString().trim();
        (editMode
                ? ApiClient.create(NfcApi.class).updatePresence(person.id, fname, phone)
                : casePresence
                        ? ApiClient.create(NfcApi.class).addCasePresence(caseId, fname, phone)
                        : ApiClient.create(NfcApi.class).addOrderPresence(caseId, fname, phone))
                .compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                ToastUtils.show("保存成功");
                // The result is set before closing, so the launching fragment receives RESULT_OK
                // with its request code.
                AddPresenceActivity.this.setResult(Activity.RESULT_OK);
                AddPresenceActivity.this.onBackPressed();
            }

            @Override
            public void onFailure() {
                // On failure the loading indicator is hidden and the screen stays open with its
                // input, so the user can retry.
                super.onFailure();
                hideLoading();
            }
        });
    }

    private void deletePresence() {
        showLoading(getString(R.string.loading));
        // Deletes by person.id. The same call is used for case-scoped and shared persons.
        ApiClient.create(NfcApi.class).deletePresence(person.id).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                ToastUtils.show("删除成功");
                AddPresenceActivity.this.setResult(Activity.RESULT_OK);
                AddPresenceActivity.this.onBackPressed();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                hideLoading();
            }
        });
    }
}
