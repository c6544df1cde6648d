/*
 * Declares reactive calls that set the current user's online status and read another user's online
 * status.
 */
package com.telrevex.service;

import com.telrevex.http.ResponseBody;

import io.reactivex.Observable;

public interface UserService {

    int CODE_OTHER_DEVICE_USED = -1000;

    Observable<ResponseBody<Integer>> updateOnlineStatus(int status);

    Observable<ResponseBody<Integer>> getOnlineStatus(String userId);
}
