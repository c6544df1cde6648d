/*
 * Message screen: initView adds one MessageFragment under its class-name tag and marks all
 * messages read on the server. The static launch fetches pages of PAGE_SIZE items into the public
 * messages list. It then tells the fragment to reloadMessages, and the fragment reads that list.
 */
package com.telrevex.pro.ui.main;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.MsgBean;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    public int pageIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    /**
     * Sent as the page size with every page request from launch.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Loads page pageIndex of the case messages into a MessageActivity (page 1 replaces its list,
     * later pages append) and hands them to its MessageFragment; any other screen loads nothing.
     */
    public static void launch(BaseActivity activity, int pageIndex) {
        if (!(activity instanceof MessageActivity)) {
            return;
        }
        MessageActivity screen = (MessageActivity) activity;
        HttpClient.create(ApiService.class)
                .getCaseMessages(pageIndex, PAGE_SIZE)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // The "data" member of the response is parsed as a list of MsgBean.
                        List<MsgBean> page = new Gson().fromJson(response.get("data"), new TypeToken<ArrayList<MsgBean>>() {}.getType());
                        // Example: page 1 with 10 items leaves exactly those 10; page 2 with 4
                        // more appends them for 14, and pageIndex becomes 2.
                        if (pageIndex == 1) {
                            screen.messages.clear();
                        }
                        screen.messages.addAll(page);
                        screen.pageIndex = pageIndex;
                    }

                    @Override
                    public void onFinish() {
                        // The fragment is found by the same tag initView uses; if it is not
                        // attached, nothing is redrawn.
                        MessageFragment fragment = (MessageFragment) screen.getSupportFragmentManager()
                                .findFragmentByTag(MessageFragment.class.getSimpleName());
                        if (fragment != null) {
                            fragment.reloadMessages();
                        }
                    }
                });
    }

    /**
     * Shared with MessageFragment; only launch fills it.
     */
    public List<MsgBean> messages = new ArrayList<>();


    private void markMessagesRead() {
        // Posts event 26 with FALSE before the request, so listeners update without waiting for
        // the server.
        EventBus.getInstance().post(26, Boolean.FALSE);
        HttpClient.create(ApiService.class)
                .markAllRead()
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    // The server's reply is not used.
                    @Override
                    public void onSuccess(JsonObject response) {
                    }
                });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String tag = MessageFragment.class.getSimpleName();
        // After a restore the fragment is there already; it is kept, not added again.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new MessageFragment(), tag);
            transaction.commit();
        }
        // Runs on every initView, including after a restore.
        markMessagesRead();
    }
}
