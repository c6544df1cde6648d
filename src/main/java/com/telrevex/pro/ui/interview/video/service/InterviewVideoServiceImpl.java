/*
 * Wraps each interview-video backend call from InterviewVideoApi in a callback-style method. Each
 * method checks its arguments, builds a Gson JsonObject request body, and runs the call as an
 * RxJava chain, where a map step turns the raw JsonObject payload into a typed ResponseBody.
 * ActionObserver reports only a code and message, while ResultObserver also passes the mapped
 * data. Both forward non-zero response codes, and an ErrorCodeException carrying 401, to
 * GlobalRequestCallBack as well as to the caller. Argument and internal failures short-circuit
 * through argumentError and internalError, and every caller notification goes through a
 * safeCallback overload that catches exceptions thrown by the callback.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.telrevex.http.ErrorCodeException;
import com.telrevex.http.HttpClient;
import com.telrevex.http.InterviewVideoApi;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.ui.interview.video.GlobalRequestCallBack;
import com.telrevex.pro.ui.interview.video.service.bean.CreateVideoOrderDTO;
import com.telrevex.pro.ui.interview.video.service.bean.FaceAuthBean;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewDetailDTO;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewerVideoItemBean;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoJoinUserBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoQueueItemBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoUsersBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Holds no instance state, so the only shared data is the static APP_ID, and each call is
 * independent of every other.
 */
class InterviewVideoServiceImpl extends InterviewVideoService {

    /**
     * Sent under applicationId by most requests built here. It is public, static and non-final and
     * is read each time a body is built, so reassigning it changes every later request.
     */
    public static String APP_ID = "YOUR_APP_ID";
    /**
     * Key under which APP_ID is sent. saveJoinUser, searchJoinUser, clientUser, userFaceAuth and
     * getWebSocketAuthVoucher write the literal instead, so renaming this constant would not
     * change their bodies.
     */
    private static final String KEY_APPID = "applicationId";

    /**
     * Makes no request: the callback always receives the internal-error code -10000002 with null
     * data, whatever dto holds.
     */
    @Override
    public void createVideoOrder(CreateVideoOrderDTO dto, InterviewVideoCallback.ResultCallback<String> callback) {
        internalError(callback);
    }

    /**
     * Needs both ids. A null or blank value for either ends the call with the argument-error code
     * before any body is built.
     */
    @Override
    public void queryVideoOrderQueue(String videoUserId, String orgId, InterviewVideoCallback.ResultCallback<List<VideoQueueItemBean>> callback) {
        if (Utils.isNullOrBlank(videoUserId)) {
            argumentError(callback);
            return;
        }
        if (Utils.isNullOrBlank(orgId)) {
            argumentError(callback);
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoUserId", videoUserId);
        params.addProperty("orgId", orgId);
        // This chain both subscribes on the io scheduler and passes through HttpClient.get()
        // before ResultObserver receives the typed response.
        HttpClient.create(InterviewVideoApi.class)
                .queryVideoOrderQueue(params)
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    // Code and message are copied unchanged. Data is filled only for code 0, so a
                    // non-zero response reaches the callback with null data.
                    ResponseBody<List<VideoQueueItemBean>> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            // A successful response without a payload gives an empty list instead
                            // of null.
                            if (body.data == null) {
                                res.data = Collections.emptyList();
                            } else {
                                JsonObject data = body.data;
                                // If the payload lacks queueInfos, get returns null and Gson's
                                // fromJson returns null for a null element, so the list can still
                                // be null even on code 0.
                                JsonElement element = data.get("queueInfos");
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds VideoQueueItemBean objects rather than maps.
                                List<VideoQueueItemBean> list = Https.getGson().fromJson(element, new TypeToken<List<VideoQueueItemBean>>() {
                                }.getType());
                                res.data = list;
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is printed and replaced by an empty list while the
                        // server's code is kept, so a malformed payload with code 0 still reports
                        // success with no items.
                        e.printStackTrace();
                        res.data = Collections.emptyList();
                    }
                    return res;
                })
                .compose(HttpClient.get())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Always answers with the internal-error code and null data; no request is sent.
     */
    @Override
    public void queryVideoOrderStatus(String orderNo, InterviewVideoCallback.ResultCallback<Integer> callback) {
        internalError(callback);
    }

    /**
     * Needs only a non-blank order number, which goes into the body as videoOrderNo.
     */
    @Override
    public void queryVideoList(String orderNo, InterviewVideoCallback.ResultCallback<List<InterviewerVideoItemBean>> callback) {
        if (Utils.isNullOrBlank(orderNo)) {
            argumentError(callback);
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", orderNo);
        // The second argument is "pad" when App.isPad() is true and "app" otherwise;
        // queryVideoOrderDetail and getWebSocketAuthVoucher choose the value the same way.
        HttpClient.create(InterviewVideoApi.class)
                .queryVideoList(params, App.isPad() ? "pad" : "app")
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    ResponseBody<List<InterviewerVideoItemBean>> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = Collections.emptyList();
                            } else {
                                JsonObject data = body.data;
                                // Same mapping as queryVideoOrderQueue, except that the list is
                                // read from videoInfos; a missing key likewise yields null on code
                                // 0.
                                JsonElement element = data.get("videoInfos");
                                List<InterviewerVideoItemBean> list = Https.getGson().fromJson(element, new TypeToken<List<InterviewerVideoItemBean>>() {
                                }.getType());
                                res.data = list;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = Collections.emptyList();
                    }
                    return res;
                })
                .compose(HttpClient.get()).subscribe(new ResultObserver<>(callback));
    }

    /**
     * Only videoOrderNo is required; the user lists may be null or empty.
     */
    @Override
    public void completeInterview(String videoOrderNo, List<VideoJoinUserBean.User> allUsers, List<VideoJoinUserBean.User> authedUsers, InterviewVideoCallback.ActionCallback callback) {
        if (Utils.isNullOrBlank(videoOrderNo)) {
            argumentError(callback);
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        // Null or empty allUsers still sends joinUsers as an empty array, so the key is always
        // present in the body.
        if (allUsers != null && !allUsers.isEmpty()) {
            JsonArray joinUsers = new JsonArray();
            for (VideoJoinUserBean.User user : allUsers) {
                JsonObject joinUser = new JsonObject();
                joinUser.addProperty("videoUserId", user.getVideoUserId());
                joinUser.addProperty("videoUserName", user.getVideoUserName());
                joinUser.addProperty("subVideoUserId", user.getSubVideoUserId());
                joinUser.addProperty("subVideoUserName", user.getSubVideoUserName());
                joinUser.addProperty("videoUserRole", user.getVideoUserRole());
                // Each user in allUsers is sent with authStatus 99 if authedUsers contains it and
                // 0 otherwise. For example, allUsers [A, B] with authedUsers [A] sends A with 99
                // and B with 0. Because contains uses User.equals, a different object describing
                // the same user counts only if equals says so.
                joinUser.addProperty("authStatus", authedUsers != null && authedUsers.contains(user) ? 99 : 0);
                joinUsers.add(joinUser);
            }
            params.add("joinUsers", joinUsers);
        } else {
            params.add("joinUsers", new JsonArray());
        }
        // There is no map step: the raw response goes straight to ActionObserver, which reads only
        // code and message.
        HttpClient.create(InterviewVideoApi.class)
                .completeInterview(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Returns the id from the response's tapedId field, the value stopTaped and tapedJoinUser
     * later take.
     */
    @Override
    public void startTaped(String videoOrderNo, List<String> joinUserId, InterviewVideoCallback.ResultCallback<String> callback) {
        if (Utils.isNullOrBlank(videoOrderNo)) {
            argumentError(callback);
            return;
        }
        // A null or empty id list is rejected too, so the request always carries at least one
        // entry in videoUserIds.
        if (Utils.isNullOrEmpty(joinUserId)) {
            argumentError(callback);
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);

        JsonArray videoUserIdsArr = new JsonArray();
        for (String userId : joinUserId) {
            videoUserIdsArr.add(userId);
        }
        params.add("videoUserIds", videoUserIdsArr);
        // subscribeOn sets the subscription thread wherever it sits in the chain, so its position
        // after map does not change where the request is made.
        HttpClient.create(InterviewVideoApi.class)
                .startTaped(params)
                .map(body -> {
                    ResponseBody<String> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = "";
                            } else {
                                JsonObject data = body.data;
                                // A missing tapedId makes get return null, and getAsString then
                                // throws; the catch below turns that into "". A code-0 response
                                // therefore yields either the id or an empty string.
                                res.data = data.get("tapedId").getAsString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = "";
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Needs only the tapedId and reports code and message through ActionObserver.
     */
    @Override
    public void stopTaped(String tapedId, InterviewVideoCallback.ActionCallback callback) {
        if (Utils.isNullOrBlank(tapedId)) {
            argumentError(callback);
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("tapedId", tapedId);

        HttpClient.create(InterviewVideoApi.class)
                .stopTaped(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Adds users to an existing tapedId. All three arguments are required, and each failed check
     * produces the same argument-error code.
     */
    @Override
    public void tapedJoinUser(String videoOrderNo, String tapedId, List<String> videoUserIds, InterviewVideoCallback.ResultCallback<String> callback) {
        if (Utils.isNullOrBlank(tapedId)) {
            argumentError(callback);
            return;
        }
        if (Utils.isNullOrBlank(videoOrderNo)) {
            argumentError(callback);
            return;
        }
        if (Utils.isNullOrEmpty(videoUserIds)) {
            argumentError(callback);
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("tapedId", tapedId);

        JsonArray videoUserIdsArr = new JsonArray();
        for (String userId : videoUserIds) {
            videoUserIdsArr.add(userId);
        }
        params.add("videoUserIds", videoUserIdsArr);
        HttpClient.create(InterviewVideoApi.class)
                .tapedJoinUser(params)
                .map(body -> {
                    ResponseBody<String> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = "";
                            } else {
                                JsonObject data = body.data;
                                // Reads tapedId back from the response, with the same fallback to
                                // "" as startTaped.
                                res.data = data.get("tapedId").getAsString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = "";
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Rejects every call with the argument-error code -10000001, whatever the inputs; no request
     * is made.
     */
    @Override
    public void invite(String videoOrderNo, String joinUserId, String inviterId, int notaryConfig, InterviewVideoCallback.ActionCallback callback) {
        argumentError(callback);
    }

    @Override
    public void cancelConnect(String videoOrderNo, String joinUserId, InterviewVideoCallback.ActionCallback callback) {
        // Only videoOrderNo is checked. A null joinUserId is still sent, and Gson's addProperty
        // stores it as JSON null.
        if (Utils.isNullOrBlank(videoOrderNo)) {
            argumentError(callback);
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", joinUserId);

        HttpClient.create(InterviewVideoApi.class)
                .cancelConnect(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Unlike cancelConnect, the user id is required here as well as the order number.
     */
    @Override
    public void denyConnect(String videoOrderNo, String interviewerId, InterviewVideoCallback.ActionCallback callback) {
        if (Utils.isNullOrBlank(videoOrderNo)) {
            argumentError(callback);
            return;
        }

        if (Utils.isNullOrBlank(interviewerId)) {
            argumentError(callback);
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", interviewerId);

        HttpClient.create(InterviewVideoApi.class)
                .denyConnect(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Has no argument checks: null values go into the body as JSON null, and the server's code
     * decides the outcome.
     */
    @Override
    public void refuse(String videoOrderNo, String joinUserId, String joinUserName, InterviewVideoCallback.ActionCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", joinUserId);
        params.addProperty("videoUserName", joinUserName);

        HttpClient.create(InterviewVideoApi.class)
                .refuse(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Both ids are required. On success the callback gets a RoomInfoBean parsed from the whole
     * payload.
     */
    @Override
    public void acceptVideoOrder(String orderNo, String interviewerId, InterviewVideoCallback.ResultCallback<RoomInfoBean> callback) {
        if (Utils.isNullOrBlank(orderNo)) {
            argumentError(callback);
            return;
        }

        if (Utils.isNullOrBlank(interviewerId)) {
            argumentError(callback);
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", orderNo);
        params.addProperty("videoUserId", interviewerId);

        HttpClient.create(InterviewVideoApi.class)
                .acceptVideoOrder(params)
                .map(body -> {
                    ResponseBody<RoomInfoBean> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            // Both a missing payload and a parse failure give an empty
                            // RoomInfoBean, so a code-0 response delivers an object instead of
                            // null in those cases.
                            if (body.data == null) {
                                res.data = new RoomInfoBean();
                            } else {
                                JsonElement data = body.data;
                                res.data = Https.getGson().fromJson(data, RoomInfoBean.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = new RoomInfoBean();
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Same body shape and mapping as acceptVideoOrder, but there are no argument checks and the
     * request goes to acceptInviter.
     */
    @Override
    public void acceptInvite(String videoOrderNo, String interviewerId, InterviewVideoCallback.ResultCallback<RoomInfoBean> callback) {
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", interviewerId);

        HttpClient.create(InterviewVideoApi.class)
                .acceptInviter(params)
                .map(body -> {
                    ResponseBody<RoomInfoBean> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = new RoomInfoBean();
                            } else {
                                JsonElement data = body.data;
                                res.data = Https.getGson().fromJson(data, RoomInfoBean.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = new RoomInfoBean();
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Sends the type argument under the comment key together with the order and user fields.
     */
    @Override
    public void recordLog(String videoOrderNo, String interviewerId, String interviewerName, String type) {
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", interviewerId);
        params.addProperty("videoUserName", interviewerName);
        params.addProperty("comment", type);

        // Runs with no caller: ActionObserver gets a null callback, so the outcome is heard only
        // through GlobalRequestCallBack, which onNext calls for a non-zero code whether or not a
        // callback exists.
        HttpClient.create(InterviewVideoApi.class)
                .recordLog(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(null));
    }

    /**
     * Has no argument checks. exitType is sent as a number.
     */
    @Override
    public void forceExit(String videoUserId, int exitType, InterviewVideoCallback.ActionCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoUserId", videoUserId);
        params.addProperty("exitType", exitType);
        // The client type and device id come from Https and are read when the body is built.
        params.addProperty("clientType", Https.getClientType());
        params.addProperty("deviceId", Https.deviceId);

        HttpClient.create(InterviewVideoApi.class)
                .forcedexit(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Has no argument checks. The count comes from the count field of the payload.
     */
    @Override
    public void getTapedCount(String videoOrderNo, InterviewVideoCallback.ResultCallback<Integer> callback) {
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);

        HttpClient.create(InterviewVideoApi.class)
                .tapedCount(params)
                .map(body -> {
                    ResponseBody<Integer> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = 0;
                            } else {
                                JsonObject data = body.data;
                                // A missing or non-numeric count throws and is caught, giving 0.
                                // So 0 on code 0 can mean either a real count of zero or an
                                // unreadable payload.
                                res.data = data.get("count").getAsInt();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = 0;
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Has no argument checks. The whole payload is parsed into InterviewDetailDTO, with an empty
     * DTO on a missing payload or a parse failure.
     */
    @Override
    public void queryVideoOrderDetail(String videoOrderNo, InterviewVideoCallback.ResultCallback<InterviewDetailDTO> callback) {
        JsonObject params = new JsonObject();
        params.addProperty(KEY_APPID, APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        HttpClient.create(InterviewVideoApi.class)
                .queryVideoOrderDetail(params, App.isPad() ? "pad" : "app")
                .map(body -> {
                    ResponseBody<InterviewDetailDTO> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = new InterviewDetailDTO();
                            } else {
                                JsonElement data = body.data;
                                res.data = Https.getGson().fromJson(data, InterviewDetailDTO.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = new InterviewDetailDTO();
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Observer for calls that report only a code and message. onSubscribe keeps no Disposable, so
     * nothing in this class cancels a request once it has started.
     */
    private static class ActionObserver implements Observer<ResponseBody<?>> {

        private final InterviewVideoCallback.ActionCallback callback;

        public ActionObserver(InterviewVideoCallback.ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ResponseBody<?> body) {
            // The caller is told first. A non-zero code is then also sent to
            // GlobalRequestCallBack, whether or not a callback was given.
            safeCallback(body.code, body.message, callback);
            if (body.code != 0) {
                GlobalRequestCallBack.onResult(body.code, body.message);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport and mapping errors arrive here. Only an ErrorCodeException with code 401
            // keeps its own code and message and is also reported globally. Any other error,
            // including an ErrorCodeException with a different code, becomes -10000002 for the
            // caller and is not sent to GlobalRequestCallBack.
            e.printStackTrace();
            if (e instanceof ErrorCodeException) {
                ErrorCodeException errorCode = (ErrorCodeException) e;
                int code = errorCode.getCode();
                String errMsg = errorCode.getErrMsg();
                if (code == 401) {
                    GlobalRequestCallBack.onResult(code, errMsg);
                    safeCallback(401, errMsg, callback);
                    return;
                }
            }
            safeCallback(-10000002, "\u5185\u90e8\u9519\u8bef", callback);
        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Typed counterpart of ActionObserver, which also hands the mapped data to the callback. T
     * must match the type the map step produced.
     */
    private static class ResultObserver<T> implements Observer<ResponseBody<T>> {

        private final InterviewVideoCallback.ResultCallback<T> callback;

        public ResultObserver(InterviewVideoCallback.ResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ResponseBody<T> body) {
            // Data is whatever the map step left: the parsed value or fallback on code 0, and null
            // for any other code.
            safeCallback(body.code, body.message, body.data, callback);
            if (body.code != 0) {
                GlobalRequestCallBack.onResult(body.code, body.message);
            }
        }

        /**
         * The error paths mirror ActionObserver but always pass null data, so callers must check
         * the code before using data.
         */
        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (e instanceof ErrorCodeException) {
                ErrorCodeException errorCode = (ErrorCodeException) e;
                int code = errorCode.getCode();
                String errMsg = errorCode.getErrMsg();
                if (code == 401) {
                    GlobalRequestCallBack.onResult(code, errMsg);
                    safeCallback(401, errMsg, null, callback);
                    return;
                }
            }
            safeCallback(-10000002, "\u5185\u90e8\u9519\u8bef", null, callback);
        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Both argumentError overloads send -10000001 with a fixed message; the ResultCallback form
     * passes null data. A null callback makes them do nothing.
     */
    private static void argumentError(InterviewVideoCallback.ActionCallback callback) {
        if (callback != null) {
            safeCallback(-10000001, "\u53c2\u6570\u6709\u8bef", callback);
        }
    }

    private static void argumentError(InterviewVideoCallback.ResultCallback<?> callback) {
        if (callback != null) {
            safeCallback(-10000001, "\u53c2\u6570\u6709\u8bef", null, callback);
        }
    }

    /**
     * Sends -10000002, the same code the observers use for unexpected errors, so callers cannot
     * tell a call that makes no request from a failed one by the code alone.
     */
    private static void internalError(InterviewVideoCallback.ResultCallback<?> callback) {
        if (callback != null) {
            safeCallback(-10000002, "\u5185\u90e8\u9519\u8bef", null, callback);
        }
    }

    /**
     * An exception thrown by the callback is caught and dropped here, so it does not propagate out
     * of onNext or onError.
     */
    private static void safeCallback(int code, String msg, InterviewVideoCallback.ActionCallback callback) {
        if (callback != null) {
            try {
                callback.onCallback(code, msg);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Like the ActionCallback variant, but the caught exception is logged through Logger.d instead
     * of being dropped silently.
     */
    private static <T> void safeCallback(int code, String msg, T data, InterviewVideoCallback.ResultCallback<T> callback) {
        if (callback != null) {
            try {
                callback.onCallback(code, msg, data);
            } catch (Exception e) {
                Logger.d("=================callback", e.getMessage(), e);
            }
        }
    }

    /**
     * Has no argument checks. It sends the same user and order keys as acceptVideoOrder and
     * reports only code and message.
     */
    @Override
    public void saveJoinUser(String videoOrderNo, String interviewerId, InterviewVideoCallback.ActionCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationId", APP_ID);
        params.addProperty("videoUserId", interviewerId);
        params.addProperty("videoOrderNo", videoOrderNo);
        HttpClient.create(InterviewVideoApi.class)
                .saveJoinUser(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionObserver(callback));
    }

    /**
     * Has no argument checks. It gives an empty VideoJoinUserBean on a missing payload or a parse
     * failure, so data is null only for a non-zero code.
     */
    @Override
    public void searchJoinUser(String videoOrderNo, InterviewVideoCallback.ResultCallback<VideoJoinUserBean> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationId", APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        HttpClient.create(InterviewVideoApi.class)
                .searchJoinUser(params)
                .map(body -> {
                    ResponseBody<VideoJoinUserBean> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = new VideoJoinUserBean();
                            } else {
                                JsonElement data = body.data;
                                res.data = Https.getGson().fromJson(data, VideoJoinUserBean.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = new VideoJoinUserBean();
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Unlike most calls here, this chain has no subscribeOn of its own and relies on
     * compose(HttpClient.get()), as do userFaceAuth and, alongside subscribeOn,
     * queryVideoOrderQueue.
     */
    @Override
    public void clientUser(String videoOrderNo, InterviewVideoCallback.ResultCallback<VideoUsersBean> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationId", APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        HttpClient.create(InterviewVideoApi.class)
                .clientUser(params)
                .map(body -> {
                    ResponseBody<VideoUsersBean> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = new VideoUsersBean();
                            } else {
                                JsonElement data = body.data;
                                res.data = Https.getGson().fromJson(data, VideoUsersBean.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = new VideoUsersBean();
                    }
                    return res;
                })
                .compose(HttpClient.get())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Has no argument checks. A missing payload or a parse failure gives an empty FaceAuthBean.
     */
    @Override
    public void userFaceAuth(String videoOrderNo, String videoUserId, String base64Data, InterviewVideoCallback.ResultCallback<FaceAuthBean> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationId", APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", videoUserId);
        // The base64 string is sent exactly as given; nothing here checks its size or format.
        params.addProperty("imageData", base64Data);
        HttpClient.create(InterviewVideoApi.class)
                .userFaceAuth(params)
                .map(body -> {
                    ResponseBody<FaceAuthBean> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        if (body.code == 0) {
                            if (body.data == null) {
                                res.data = new FaceAuthBean();
                            } else {
                                JsonElement data = body.data;
                                res.data = Https.getGson().fromJson(data, FaceAuthBean.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        res.data = new FaceAuthBean();
                    }
                    return res;
                })
                .compose(HttpClient.get())
                .subscribe(new ResultObserver<>(callback));
    }

    @Override
    public void getWebSocketAuthVoucher(String videoOrderNo, String videoUserId, InterviewVideoCallback.ResultCallback<String> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationId", APP_ID);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("videoUserId", videoUserId);
        String clientType = App.isPad() ? "pad" : "app";
        HttpClient.create(InterviewVideoApi.class)
                .getAuthVoucher(params, clientType)
                .map(body -> {
                    ResponseBody<String> result = new ResponseBody<>();
                    result.code = body.code;
                    result.message = body.message;
                    try {
                        // Data is set only when the code is 0, a payload exists and it has
                        // voucher. Otherwise it stays null, and a voucher that getAsString rejects
                        // is caught, leaving null as well. Callers therefore get null, not "", on
                        // any failure, unlike startTaped.
                        if (body.code == 0 && body.data != null && body.data.has("voucher")) {
                            result.data = body.data.get("voucher").getAsString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * The only call here that sends no JSON body.
     */
    @Override
    public void getTraceCode(String videoOrderNo, String userId, InterviewVideoCallback.ResultCallback<String> callback) {
        // The order number and user id are passed straight to getTraceCode as separate arguments,
        // and no applicationId is sent.
        HttpClient.create(InterviewVideoApi.class)
                .getTraceCode(videoOrderNo, userId)
                .map(body -> {
                    ResponseBody<String> result = new ResponseBody<>();
                    result.code = body.code;
                    result.message = body.message;
                    try {
                        if (body.code == 0 && body.data != null && body.data.has("traceCode")) {
                            result.data = body.data.get("traceCode").getAsString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * The body omits applicationId, and operationContent is attached as the same JsonObject the
     * caller passed in.
     */
    @Override
    public void traceLog(String traceCode, String videoOrderNo, String name, JsonObject operationContent, InterviewVideoCallback.ResultCallback<String> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("traceCode", traceCode);
        params.addProperty("videoOrderNo", videoOrderNo);
        params.addProperty("operationName", name);
        params.add("operationContent", operationContent);
        HttpClient.create(InterviewVideoApi.class)
                .traceLog(params)
                .map(body -> {
                    ResponseBody<String> res = new ResponseBody<>();
                    res.code = body.code;
                    res.message = body.message;
                    try {
                        // The response payload is ignored: code 0 yields "", and any other code
                        // leaves data null.
                        if (body.code == 0) {
                            res.data = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return res;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<>(callback));
    }

}
