/*
 * Keeps the current UserBean in a static field backed by a JSON file, user.dat, in the app cache
 * directory, with Gson doing the conversion. getUser loads the file on first use and then serves
 * the cached object; saveUser replaces the cache and rewrites the file.
 */
package com.telrevex.pro;

import android.content.Context;
import android.text.TextUtils;

import com.telrevex.pro.bean.UserBean;
import com.google.gson.Gson;

import jacky.utils.StorageUtil;

import java.io.File;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static UserBean mUserBean;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null before App.getInstance() is available. The file is read lazily, once, under the class
     * lock.
     */
    public UserBean getUser() {
        Context context = App.getInstance();
        if (context == null) return null;

        synchronized (UserManager.class) {
            if (mUserBean == null) {
                String data = StorageUtil.readStringFromFile(new File(context.getCacheDir(), "user.dat"));
                try {
                    if (!TextUtils.isEmpty(data)) {
                        // Malformed JSON is swallowed and leaves mUserBean null, so the file is
                        // read again on the next call.
                        mUserBean = new Gson().fromJson(data, UserBean.class);
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return mUserBean;
    }

    public void saveUser(UserBean bean) {
        // The in-memory copy is replaced even when no context is available and the file write is
        // skipped.
        mUserBean = bean;
        Context context = App.getInstance();
        if (context == null) return;
        String data = new Gson().toJson(mUserBean);
        StorageUtil.writeStringToFile(new File(context.getCacheDir(), "user.dat"), data);
    }
}
