/*
 * Single shared instance whose getApi asks HttpClient for a UserApi on every call; nothing is
 * stored here.
 */
package com.app.account;

import com.common.http.UserApi;

import core.app.net.HttpClient;

/**
 * 当前账号的服务端操作入口（退出登录等）
 */
public final class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * 账号接口
     */
    public UserApi getApi() {
        return HttpClient.create(UserApi.class);
    }
}
