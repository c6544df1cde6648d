/*
 * Lists the electronic seals of an old case and records new seal input for it, building on
 * NfcListActivity. Seals are loaded through getCaseSigns and parsed from the "signList" member.
 * Binding an outer code first has to pass VerifyHelper.checkAndVerify. The code is then saved with
 * the inherited gpsResult location, and the list reloads on success; start opens the screen for a
 * result, with the case and a CaseVarValueBean marked as multi.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.NfcBean;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import app.core.ui.base.VerifyHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class OldCaseNfcInputListActivity extends NfcListActivity {

    private CaseBean caseBean;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Assigned before the base setup runs, so overridden methods that use caseBean do not see
        // null if that setup calls them.
        caseBean = (CaseBean) getIntent().getSerializableExtra("caseBean");
        super.initView(savedInstanceState);
        getTitleBar().setTitle("电子封签录入");
    }

    @Override
    public void loadSigns() {
        // Passes null for all three filters and reduces the response to its "signList" list
        // through parseSignList before it reaches the observer.
        ApiClient.create(CaseApi.class).getCaseSigns(caseBean.caseId, null, null, null)
                .map(ResponseObserver.transform(this::parseSignList))
                        .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<NfcBean>>() {

                    @Override
                    public void onSuccess(List<NfcBean> response) {

                        adapter.setData(response);
                        updateEmptyView();
                    }

                    @Override
                    public void onComplete() {
                        mRefreshLayout.finishRefreshing();
                    }
                });
    }

    @Override
    public void bindSign(String outCode, boolean create) {
        // VerifyHelper first checks the outer code against this case. Only when that check passes
        // does submitInput run with the create flag.
        VerifyHelper.checkAndVerify(getActivity(), caseBean.caseId, outCode, false, () -> submitInput(create, outCode));
    }

    @Override
    public void onCLick(View view) {
        // The input button opens NFCInputActivity with this case and 2. Any other click goes to
        // the base handler.
        if (R.id.btn_nfc_input == view.getId()) {
            NFCInputActivity.startWithCaseBean(this, caseBean, 2);
        } else {
            super.onCLick(view);
        }
    }

    private Object parseSignList(JsonObject response) throws Exception {
        JsonElement result = response.get("signList");
        Gson gson = new Gson();
        Type signListType = new TypeToken<List<NfcBean>>() {

        }.getType();
        return gson.fromJson(result, signListType);
    }

    private void submitInput(boolean isCreate, String outCode) {
        // Create is sent as operate "1" and anything else as "2". The four nulls leave those
        // fields unset, and gpsResult is the location held by the base class.
        String operate = isCreate ? "1" : "2";
        ApiClient.create(CaseApi.class).saveSignInput(caseBean.caseId, outCode, null, null,
                null, null, operate, gpsResult.getAddress(), gpsResult.getLongitude(), gpsResult.getLatitude())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        loadSigns();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    /**
     * The "caseVar" extra is a CaseVarValueBean marked isMulti "1". The caller receives this
     * screen's result under requestCode.
     */
    public static void start(Activity activity, CaseBean bean, int requestCode) {
        Intent intent = new Intent(activity, OldCaseNfcInputListActivity.class);
        CaseVarValueBean item = new CaseVarValueBean(null, null);
        item.isMulti = "1";
        intent.putExtra("caseVar", item);
        intent.putExtra("caseBean", bean);

        activity.startActivityForResult(intent, requestCode);
    }
}
