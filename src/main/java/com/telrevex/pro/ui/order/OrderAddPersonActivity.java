/*
 * Specialises the person-adding screen for an order: the order number read from the intent scopes
 * both the user search and the cooperator-add request, and results go back to the base screen's
 * display and success handlers.
 */
package com.telrevex.pro.ui.order;

import android.content.Intent;
import android.text.TextUtils;

import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.ui.cases.AddPersonActivity;

import com.core.net.ApiClient;
import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;

import common.util.ToastUtils;

import java.util.List;

public class OrderAddPersonActivity extends AddPersonActivity {
    public String orderNum;

    @Override
    public void readIntent(Intent intent) {
        orderNum = intent.getStringExtra("orderNum");
    }

    @Override
    public void loadUsers(String condition) {
        // An empty or missing order number shows a toast and sends no search.
        if (TextUtils.isEmpty(orderNum)) {
            ToastUtils.show("订单编号为空");
            return;
        }
        ApiClient.create(NfcApi.class).getOrderUsers(orderNum, condition).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<List<PersonBean>>() {
            @Override
            public void onSuccess(List<PersonBean> response) {
                // The returned users go to the base screen for display.
                showUsers(response);
            }
        });
    }

    @Override
    public void addCooperators(String userId) {
        // Unlike loadUsers, this request does not check the order number first; success is
        // reported through onAddSuccess.
        ApiClient.create(NfcApi.class).addOrderCooperator(orderNum, userId).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                onAddSuccess();
            }
        });
    }
}
