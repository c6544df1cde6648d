/*
 * Shows a cooperating user of an order and lets the viewer remove that user or change whether they
 * may apply. The shown details come from the PersonBean passed in the intent, with no request to
 * the server. Both remove and permission requests identify their target by the order number, the
 * current user's notary id and the cooperator id. The other overrides read the fields that
 * readIntentExtras fills from the intent.
 */
package com.telrevex.pro.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.ui.cases.PersonDetailActivity;

import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import com.google.gson.JsonObject;

import common.util.ToastUtils;

public class OrderPersonDetailActivity extends PersonDetailActivity {
    public String orderId;
    public String orderNum;

    public String cooperateUserId;
    public PersonBean personBean;

    /**
     * The extra keys written here must match the keys read in readIntentExtras; the result comes
     * back to the fragment under requestCode.
     */
    public static void startForResult(Fragment context, String orderId, String cooperateUserId, boolean isCreator,
                                      boolean cannotManager, PersonBean personBean, String orderNum, boolean canApply, int requestCode) {
        Intent intent = new Intent(context.getContext(), OrderPersonDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("cooperateUserId", cooperateUserId);
        intent.putExtra("isCreator", isCreator);
        intent.putExtra("cannotManager", cannotManager);
        intent.putExtra("personBean", personBean);
        intent.putExtra("canApply", canApply);
        intent.putExtra("orderNum", orderNum);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void removeCooperator() {
        // On success, the caller gets RESULT_OK and the screen closes through onBackPressed.
        HttpClient.create(NfcApi.class).removeOrderCooperator(orderNum, App.getCurrentUser().notaryCaseNotaryId, cooperateUserId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.show("协作用户退出案件");
                        setResult(Activity.RESULT_OK);
                        onBackPressed();
                    }
                });
    }

    @Override
    public void loadPersonDetail() {
        // Without a bean nothing is shown; with one, the bean's apply flag replaces any value set
        // from the canApply extra.
        if (personBean == null) return;
        setApplyChecked(personBean.isCanApply());
        // The real-name flag is shown as 是 or 否.
        showPersonInfo(personBean.userAccount, personBean.isOrderRealName() ? "是" : "否",
                personBean.userName, personBean.userMobile, personBean.getCreateTime());
    }

    @Override
    public void readIntentExtras() {
        orderId = getIntent().getStringExtra("orderId");
        cooperateUserId = getIntent().getStringExtra("cooperateUserId");
        isCreator = getIntent().getBooleanExtra("isCreator", false);
        cannotManager = getIntent().getBooleanExtra("cannotManager", false);
        personBean = (PersonBean) getIntent().getSerializableExtra("personBean");
        orderNum = getIntent().getStringExtra("orderNum");

        // The initial apply state comes from the canApply extra, which defaults to false.
        setApplyChecked(getIntent().getBooleanExtra("canApply", false));
    }

    @Override
    public void updatePermissionViews(boolean isSelf) {
        // When cannotManager is false, both the management view and the save button's parent are
        // hidden; when it is true, both are shown.
        boolean canManager = cannotManager == false;
        mViewManage.setVisibility(canManager ? View.GONE : View.VISIBLE);

        View parent = (View) mViewSave.getParent();
        parent.setVisibility(canManager ? View.GONE : View.VISIBLE);
    }

    @Override
    public void saveCooperatorPermission() {
        showLoading(getString(R.string.loading));
        // The check icon's selected state is the apply flag, sent as "1" or "0".
        boolean canApply = mIvCheck.isSelected();

        HttpClient.create(NfcApi.class).setOrderCooperatorApply(orderNum, App.getCurrentUser().notaryCaseNotaryId, cooperateUserId, canApply ? "1" : "0")
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // Loading is hidden here and again in onComplete; RESULT_OK is set, but
                        // the screen stays open.
                        hideLoading();
                        setResult(Activity.RESULT_OK);
                        ToastUtils.show("设置成功");
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }
                });
    }

}
