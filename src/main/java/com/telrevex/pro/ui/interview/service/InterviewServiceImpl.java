/*
 * Implements the interview service by chaining HTTP calls and callback queries into Observables.
 * The invitee list is built from a file's base info, split into a main notary and assistants, and
 * stripped of the logged-in user. A second user-info request then fills those same beans in place.
 * Opening an interview checks the notary's online status first and requests a video work number
 * unless that status is 3. The video list and interviewee queue wrap callback-style queries and
 * turn every non-zero code into 1.
 */
package com.telrevex.pro.ui.interview.service;

import android.text.TextUtils;

import com.telrevex.http.CenterApi;
import com.telrevex.http.HttpCallback;
import com.telrevex.http.HttpClient;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.interview.service.bean.InterviewerItemBean;
import com.telrevex.pro.ui.interview.service.bean.InterviewerListModel;
import com.telrevex.pro.ui.interview.service.bean.OpenInterviewResult;
import com.telrevex.pro.ui.interview.service.bean.VideoUser;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewerVideoItemBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoQueueItemBean;
import com.telrevex.service.ServiceFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import jacky.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InterviewServiceImpl extends InterviewService {

    /**
     * Two chained stages: the first builds an InterviewerListModel from base info, and the second
     * fills names, avatars and statuses for everyone kept. A non-zero code from the first stage
     * passes through the second stage untouched.
     */
    @Override
    public Observable<ResponseBody<InterviewerListModel>> getInviteeListModel(String notaryFileId) {
        return HttpClient.create(
                CenterApi.class).getNotaryAcceptBaseInfo(null, notaryFileId)
                .flatMap((ResponseBody<JsonObject> responseBody) -> {
                    // Only a zero code is parsed; any exception while parsing becomes an error
                    // signal instead of a response.
                    if (responseBody.code == 0) {
                        try {
                            JsonObject data = responseBody.data;
                            InterviewerListModel listBean = new InterviewerListModel();
                            listBean.setNotaryFileId(HttpCallback.optString(data, "id"));
                            listBean.setOrderNo(HttpCallback.optString(data, "orderNo"));
                            String notaryId = HttpCallback.optString(data, "notaryId");
                            if (!TextUtils.isEmpty(notaryId)) {
                                InterviewerItemBean notaryBean = new InterviewerItemBean(notaryId, 0);//主公证员
                                listBean.setNotary(notaryBean);
                            }
                            // Example: notaryId "A" and assistPeopleId "A,B,C" give notary A with
                            // type 0 and assistants B and C with type 1. This works because remove
                            // drops the first entry equal to the main notary's id before the beans
                            // are built.
                            String assistPeopleId = HttpCallback.optString(data, "assistPeopleId");
                            List<String> assistIds = StringUtils.commonSplit(assistPeopleId, ",");
                            if (!assistIds.isEmpty()) {
                                if (!TextUtils.isEmpty(notaryId)) {
                                    assistIds.remove(notaryId);//去除主公证员的id
                                }
                                List<InterviewerItemBean> assistPeopleList = new ArrayList<>();
                                for (int i = 0; i < assistIds.size(); i++) {
                                    assistPeopleList.add(new InterviewerItemBean(assistIds.get(i), 1));//协办人员
                                }
                                listBean.setAssistPeopleList(assistPeopleList);
                            } else {
                                listBean.setAssistPeopleList(Collections.emptyList());
                            }

                            // The logged-in user is kept off the invite list: if they are the main
                            // notary the notary is cleared, and any assistant with their id is
                            // removed. Removal goes through the iterator so the loop does not hit
                            // a ConcurrentModificationException. With no current user the list
                            // stays whole.
                            UserBean systemUser = App.getCurrentUser();
                            if (systemUser != null) {
                                if (listBean.getNotary() != null) {
                                    if (TextUtils.equals(listBean.getNotary().getId(), systemUser.id)) {
                                        listBean.setNotary(null);
                                    }
                                }
                                List<InterviewerItemBean> items = listBean.getAssistPeopleList();
                                Iterator<InterviewerItemBean> iterator = items.iterator();
                                while (iterator.hasNext()) {
                                    InterviewerItemBean item = iterator.next();
                                    if (TextUtils.equals(item.getId(), systemUser.id)) {
                                        iterator.remove();
                                    }
                                }
                            }
                            return Observable.just(ResponseBody.create(responseBody, listBean));
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    }
                    // A failed reply is rewrapped with the model type without building a model.
                    return Observable.just(ResponseBody.<InterviewerListModel>create(responseBody));
                })
                .flatMap(responseBody -> {
                    if (responseBody.code == 0) {
                        try {
                            // Keys by user id, so a person listed twice is queried once. The
                            // values are the same bean objects the model holds, so filling them
                            // updates the model directly.
                            Map<String, InterviewerItemBean> inviteeMap = new HashMap<>();
                            if (responseBody.data.getNotary() != null) {
                                inviteeMap.put(responseBody.data.getNotary().getId(), responseBody.data.getNotary());
                            }
                            for (InterviewerItemBean item : responseBody.data.getAssistPeopleList()) {
                                inviteeMap.put(item.getId(), item);
                            }
                            // Skips the user-info request when nobody is left, for example when
                            // the only invitee was the current user.
                            if (!inviteeMap.isEmpty()) {
                                return fillInviteeUserInfo(inviteeMap, responseBody);
                            }
                            return Observable.just(responseBody);
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    }
                    return Observable.just(responseBody);
                });
    }

    /**
     * Sends every map key in one userIds JSON array on the io scheduler and writes each returned
     * user's fields onto the matching bean. Returns the same responseBody, now filled, or a
     * rewrapped reply if the user-info call fails.
     */
    private Observable<ResponseBody<InterviewerListModel>> fillInviteeUserInfo(final Map<String, InterviewerItemBean> map,
                                                                                 ResponseBody<InterviewerListModel> responseBody) {
        List<String> userIds = new ArrayList<>(map.keySet());
        JsonObject postBody = new JsonObject();
        JsonArray array = new JsonArray();
        for (String id : userIds) {
            array.add(id);
        }
        postBody.add("userIds", array);
        return HttpClient.create(
                CenterApi.class).getNotaryUserInfo(postBody)
                .subscribeOn(Schedulers.io())
                .flatMap(responseBody2 -> {
                    try {
                        if (responseBody2.code != 0) {
                            return Observable.just(ResponseBody.create(responseBody2));
                        }
                        // The data is cast to a JsonArray; a reply of another shape throws here
                        // and becomes an error signal.
                        JsonArray resultArray = (JsonArray) responseBody2.data;
                        for (JsonElement element : resultArray) {
                            // Returned entries whose id is not in the map are ignored.
                            InterviewerItemBean listBean = map.get(HttpCallback.optString(element.getAsJsonObject(), "id"));
                            if (listBean != null) {
                                listBean.setAvatarId(HttpCallback.optString(element.getAsJsonObject(), "avatarId"));
                                listBean.setName(HttpCallback.optString(element.getAsJsonObject(), "realName"));
                                // Status numbers set the order: ONLINE is 1, BUSY 2 and OFFLINE 3.
                                // Any other value leaves the bean's status unchanged.
                                String onlineStatus = HttpCallback.optString(element.getAsJsonObject(), "onlineStatus");
                                if (TextUtils.equals(onlineStatus, "ONLINE")) {
                                    listBean.setStatus(1);
                                } else if (TextUtils.equals(onlineStatus, "OFFLINE")) {
                                    listBean.setStatus(3);
                                } else if (TextUtils.equals(onlineStatus, "BUSY")) {
                                    listBean.setStatus(2);
                                }
                                listBean.setAccountName(HttpCallback.optString(element.getAsJsonObject(), "username"));
                                List<InterviewerItemBean> items = responseBody.data.getAssistPeopleList();
                                // The ascending sort puts online assistants before busy ones and
                                // busy before offline. It reruns after each matched user, so the
                                // final order reflects every status filled in. The main notary is
                                // held separately and is not sorted.
                                Collections.sort(items, (o1, o2) -> Integer.compare(o1.getStatus(), o2.getStatus()));
                            }
                        }
                        return Observable.just(responseBody);
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                });
    }

    @Override
    public Observable<ResponseBody<OpenInterviewResult>> getVideoOrderNoByTalkNotary(final String notaryFileId,
                                                                                     final String notaryId, final String notaryName) {
        // The current user is read at call time; with nobody logged in, the Observable fails at
        // once and no request is sent.
        UserBean user = App.getCurrentUser();
        if (user == null) {
            return Observable.error(new RuntimeException("获取失败"));
        }
        // Always two participants: the current user as client and the chosen notary as notary.
        List<VideoUser> videoUserList = new ArrayList<>();
        videoUserList.add(new VideoUser(user.id, user.realName, "client"));
        videoUserList.add(new VideoUser(notaryId, notaryName, "notary"));
        return ServiceFactory.getInstance()
                .userService()
                .getOnlineStatus(notaryId)
                .flatMap(responseBody -> {
                    // Rewraps the status reply for the result type; a non-zero code ends the chain
                    // here.
                    ResponseBody<OpenInterviewResult> responseBody1 = ResponseBody.create(responseBody);
                    if (responseBody1.code != 0) {
                        return Observable.just(responseBody1);
                    }
                    // The result carries the online status even when no interview is started, so
                    // callers see the status when no order number follows.
                    OpenInterviewResult result = new OpenInterviewResult();
                    result.setOnlineStatus(responseBody.data);
                    responseBody1.data = result;
                    if (responseBody.data == 3) {//离线无法发起
                        return Observable.just(responseBody1);
                    }
                    return getVideoOrderNo(notaryFileId, user.id, user.realName,
                                    notaryId, "notary", videoUserList)
                            .flatMap(responseBody2 -> {
                                ResponseBody<OpenInterviewResult> responseBody3 = ResponseBody.create(responseBody2);
                                if (responseBody3.code != 0) {
                                    return Observable.just(responseBody3);
                                }
                                // Both replies share one OpenInterviewResult object, so setting
                                // the order number on responseBody1.data also sets it on the
                                // returned responseBody3.data.
                                responseBody3.data = responseBody1.data;
                                responseBody1.data.setVideoOrderNo(responseBody2.data);
                                return Observable.just(responseBody3);
                            });
                });
    }

    /**
     * Builds the video call body from the file id, the operating notary and group, and one
     * id/name/role object per participant. Returns the reply's workNo string as the data.
     */
    private Observable<ResponseBody<String>> getVideoOrderNo(final String notaryFileId,
                                                             final String clientId, final String clientName,
                                                             final String opNotaryId, final String opNotaryGroup,
                                                             List<VideoUser> videoUserList) {
        JsonObject postBody = new JsonObject();
        postBody.addProperty("notaryFileId", notaryFileId);
        postBody.addProperty("opNotaryId", opNotaryId);
        postBody.addProperty("opNotaryGroup", opNotaryGroup);
        JsonArray videoUsers = new JsonArray();
        for (int i = 0; i < videoUserList.size(); i++) {
            VideoUser item = videoUserList.get(i);
            JsonObject itemJson = new JsonObject();
            itemJson.addProperty("videoUserId", item.getId());
            itemJson.addProperty("videoUserName", item.getUserName());
            itemJson.addProperty("videoUserRole", item.getRole());
            videoUsers.add(itemJson);
        }
        postBody.add("videoUsers", videoUsers);
        return HttpClient.create(
                CenterApi.class).getVideoCall(postBody)
                .subscribeOn(Schedulers.io())
                .flatMap((ResponseBody<JsonObject> responseBody) -> {
                    try {
                        ResponseBody<String> responseBody1 = ResponseBody.create(responseBody);
                        if (responseBody.code != 0) {
                            return Observable.just(responseBody1);
                        }
                        // A zero-code reply without a workNo field throws here, and the catch
                        // turns that into an error signal.
                        responseBody1.data = responseBody.data.getAsJsonObject().get("workNo").getAsString();
                        return Observable.just(responseBody1);
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                });
    }

    @Override
    public Observable<ResponseBody<List<InterviewerVideoItemBean>>> getVideoList(String notaryFileId) {
        // Bridges the callback query into a one-item Observable: the query starts on subscription,
        // and the callback emits one ResponseBody and then completes.
        return Observable.create(e -> {
            InterviewVideoService.getInstance().queryVideoList(notaryFileId,
                    (code, msg, body) -> {
                        ResponseBody<List<InterviewerVideoItemBean>> promise = new ResponseBody<>();
                        promise.message = msg;
                        if (code == 0) {
                            promise.code = 0;
                            // A null body becomes an empty list, so a success never carries null
                            // data.
                            promise.data = body == null ? Collections.emptyList() : body;
                        } else {
                            // Any non-zero code collapses to 1; the original code is lost but the
                            // message is kept.
                            promise.code = 1;
                        }
                        // Nothing is emitted if the subscriber was disposed before the callback
                        // arrived.
                        if (!e.isDisposed()) {
                            e.onNext(promise);
                            e.onComplete();
                        }
                    });
        });
    }

    @Override
    public Observable<ResponseBody<List<VideoQueueItemBean>>> getIntervieweeList() {
        // The user is read when the method is called, not on subscription, and their id and org id
        // feed the queue query.
        UserBean user = App.getCurrentUser();
        if (user == null) {
            return Observable.error(new RuntimeException("用户不存在"));
        }
        // Uses the same callback-to-Observable pattern and code handling as getVideoList.
        return Observable.create(e -> {
            InterviewVideoService.getInstance().queryVideoOrderQueue(user.id, user.getOrgId(),
                    (code, msg, body) -> {
                        ResponseBody<List<VideoQueueItemBean>> responseBody = new ResponseBody<>();
                        responseBody.message = msg;
                        if (code == 0) {
                            responseBody.code = 0;
                            responseBody.data = body == null ? Collections.emptyList() : body;
                        } else {
                            responseBody.code = 1;
                        }
                        if (!e.isDisposed()) {
                            e.onNext(responseBody);
                            e.onComplete();
                        }
                    });
        });
    }

}
