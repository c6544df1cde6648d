/*
 * Handles online presence through two remote APIs. updateOnlineStatus turns an integer status into
 * a status name, sends it for the logged-in user, and mirrors it into the locally saved user.
 * getOnlineStatus asks for one user's info and turns the returned status name back into an
 * integer. Both streams pass through HttpClient.get() before reaching subscribers. The codes are 1
 * for ONLINE, 2 for BUSY and 3 for OFFLINE, and unknown values fall back to offline in both
 * directions.
 */
package com.telrevex.service.impl;

import android.text.TextUtils;

import com.telrevex.http.CenterApi;
import com.telrevex.http.HttpCallback;
import com.telrevex.http.HttpClient;
import com.telrevex.http.NotaryApi;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.service.UserService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl implements UserService {

    @Override
    public Observable<ResponseBody<Integer>> updateOnlineStatus(final int status) {
        // Any status other than 1 or 2, such as 3, 0 or a negative number, is sent as OFFLINE.
        String onlineStatusName = "OFFLINE";
        if(status == 1) {
            onlineStatusName = "ONLINE";
        }else if(status == 2) {
            onlineStatusName = "BUSY";
        }

        final String finalOnlineStatusName = onlineStatusName;
        UserBean user = App.getCurrentUser();
        // With no logged-in user the request is never made, and subscribers receive an error
        // Observable instead.
        if(user == null) {
            Exception exception = new RuntimeException("当前用户不存在");
            return Observable.error(exception);
        }

        return HttpClient.create(NotaryApi.class).setNotaryOnlineStatus(onlineStatusName, user.id)
                .map(body -> {
                    ResponseBody<Integer> responseBody = ResponseBody.create(body);
                    // Only a zero code stores the requested status as the result data; other codes
                    // leave data as ResponseBody.create produced it.
                    if(responseBody.code == 0) {
                        responseBody.data = status;
                    }

                    // The user is read again here instead of reusing user, and the local status
                    // name is saved whatever the response code was.
                    UserBean userBean = App.getCurrentUser();
                    if(userBean != null) {
                        userBean.onlineStatus = finalOnlineStatusName;
                        App.getInstance().saveUser(userBean);
                    }

                    return responseBody;
                })
                .compose(HttpClient.get());
    }

    @Override
    public Observable<ResponseBody<Integer>> getOnlineStatus(String userId) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);

        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : userIds) {
            ids.add(id);
        }
        body.add("userIds", ids);

        return HttpClient.create(CenterApi.class).getNotaryUserInfo(body)
                .flatMap(responseBody -> {
                    if(responseBody.code != 0) {
                        // A nonzero code forwards the server reply without a status value.
                        return Observable.just(ResponseBody.<Integer>create(responseBody));
                    }else{
                        // A missing or empty user list is treated as offline, so it yields code 3.
                        if (responseBody.data == null || responseBody.data.size() == 0) {
                            return Observable.just(ResponseBody.create(responseBody, 3));
                        } else {
                            // Only the first entry is read, which matches the single id placed in
                            // the request body.
                            JsonObject userJsonObject = responseBody.data.get(0).getAsJsonObject().getAsJsonObject();
                            String onlineStatus = HttpCallback.optString(userJsonObject, "onlineStatus");
                            return Observable.just(ResponseBody.create(responseBody, remoteStatusToLocalOnlineStatus(onlineStatus)));
                        }
                    }
                })
                .compose(HttpClient.get());
    }

    /**
     * Maps a server status name to the local code. For example, "BUSY" gives 2, while null or any
     * unmatched name such as "AWAY" gives 3, the same as "OFFLINE".
     */
    private static int remoteStatusToLocalOnlineStatus(String onlineStatus) {
        if(TextUtils.equals(onlineStatus, "ONLINE")) {
            return 1;
        }else if(TextUtils.equals(onlineStatus, "OFFLINE")) {
            return 3;
        }else if(TextUtils.equals(onlineStatus, "BUSY")) {
            return 2;
        }
        return 3;
    }
}
