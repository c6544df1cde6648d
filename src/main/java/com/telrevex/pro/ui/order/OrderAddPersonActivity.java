package com.telrevex.pro.ui.order;

import android.content.Intent;
import android.text.TextUtils;

import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.ui.cases.AddPersonActivity;

import d.g.d.ApiClient;
import d.g.d.HttpClient;
import d.g.d.NfcApi;
import d.g.d.ResponseObserver;

import h.a.ToastUtils;

import java.util.List;

/**
 * Lists and adds cooperators for an order, keyed by its order number instead of a case.
 */
public class OrderAddPersonActivity extends AddPersonActivity {
    public String orderNum;

    @Override
    public void readIntent(Intent intent) {
        orderNum = intent.getStringExtra("orderNum");
    }

    @Override
    public void loadUsers(String condition) {
        // Without an order number no request is sent; the user only sees a toast.
        if (TextUtils.isEmpty(orderNum)) {
            ToastUtils.show("订单编号为空");
            return;
        }
        ApiClient.create(NfcApi.class).getOrderUsers(orderNum, condition).n0(HttpClient.schedulers()).subscribe(new ResponseObserver<List<PersonBean>>() {
            @Override
            public void onSuccess(List<PersonBean> response) {
                showUsers(response);
            }
        });
    }

    @Override
    public void addCooperators(String userId) {
        // No empty check here; it relies on loadUsers having run first with a valid order number.
        ApiClient.create(NfcApi.class).addOrderCooperator(orderNum, userId).n0(HttpClient.schedulers()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                onAddSuccess();
            }
        });
    }
}
