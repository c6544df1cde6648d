/*
 * Holds the participant records for an interview: an ordered list of the other users, a map from
 * video user id to records including the current user, and the self record kept apart. Records
 * come from insertIntervieweeBean or initUserList and are looked up by id. Show mode values pick
 * the main user (0 or 3) and the small-window user (1), and self gets 2 when several others are
 * present. The location-disabled flag is copied onto each record when it is created and when the
 * flag changes. setCurrentUser should run first, since getSelfUser throws without a self record,
 * and initUserList and getSubInterviewVideoUser dereference it.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.text.TextUtils;

import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InterviewVideoStore {
    private final List<InterviewVideoUserInfoV2> userInfoList = new ArrayList<>();
    private final Map<String, InterviewVideoUserInfoV2> userMap = new HashMap<>();
    private InterviewVideoUserInfoV2 selfUser;
    private boolean isDisableLocation;

    /**
     * Returns true only when the value changed, after pushing it to every listed record and to
     * self.
     */
    public boolean setDisableLocation(boolean disableLocation) {
        if (isDisableLocation == disableLocation) {
            return false;
        }
        isDisableLocation = disableLocation;
        for (InterviewVideoUserInfoV2 user : userInfoList) {
            user.setDisableLocation(isDisableLocation);
        }
        if (selfUser != null) {
            selfUser.setDisableLocation(isDisableLocation);
        }
        return true;
    }

    public InterviewVideoUserInfoV2 getSelfUser() {
        return Objects.requireNonNull(selfUser);
    }

    /**
     * Reuses the existing self record and only refreshes its fields. A first call creates a record
     * marked self with show mode 1 and maps it under the given id.
     */
    public void setCurrentUser(String videoUserId, String name, String avatar) {
        InterviewVideoUserInfoV2 interviewVideoUserInfo = selfUser;
        if (interviewVideoUserInfo == null) {
            interviewVideoUserInfo = new InterviewVideoUserInfoV2();
            interviewVideoUserInfo.setSelf(true);
            interviewVideoUserInfo.setShowMode(1);
            interviewVideoUserInfo.setDisableLocation(isDisableLocation);
            userMap.put(videoUserId, interviewVideoUserInfo);
        }
        interviewVideoUserInfo.setUserId(videoUserId);
        interviewVideoUserInfo.setName(name);
        interviewVideoUserInfo.setRoom(true);
        interviewVideoUserInfo.setAvatar(avatar);
        this.selfUser = interviewVideoUserInfo;
    }


    public InterviewVideoUserInfoV2 insertIntervieweeBean(IntervieweeBean intervieweeBean) {
        if (intervieweeBean == null) {
            return null;
        }
        // A null bean or an id already mapped returns null and adds nothing.
        if (userMap.containsKey(intervieweeBean.getVideoUserId())) {
            return null;
        }
        // 创建InterviewVideoUserInfo
        InterviewVideoUserInfoV2 interviewVideoUserInfo = new InterviewVideoUserInfoV2();
        interviewVideoUserInfo.refreshUserInfo(intervieweeBean);
        interviewVideoUserInfo.setDisableLocation(isDisableLocation);

        userInfoList.add(interviewVideoUserInfo);
        userMap.put(intervieweeBean.getVideoUserId(), interviewVideoUserInfo);
        return interviewVideoUserInfo;
    }


    /**
     * Removes from both map and list; returns the removed record, or null if the id was unknown.
     */
    public InterviewVideoUserInfoV2 remove(String videoUserId) {
        InterviewVideoUserInfoV2 interviewVideoUserInfo = userMap.get(videoUserId);
        if (interviewVideoUserInfo != null) {
            userMap.remove(videoUserId);
            userInfoList.remove(interviewVideoUserInfo);
        }
        return interviewVideoUserInfo;
    }

    public int getSize() {
        return userInfoList.size();
    }

    /**
     * Merges rather than replaces: known ids are refreshed, new ids get records, and self records
     * never enter the list. Then the first listed user gets mode 0. Example: with one other user,
     * self gets 1; with three, self gets 2. Other listed users keep their modes.
     */
    public void initUserList(List<IntervieweeBean> userList) {
        // 填充 userList 到 dataList
        InterviewVideoUserInfoV2 interviewVideoUserInfo;
        for (IntervieweeBean intervieweeBean : userList) {
            interviewVideoUserInfo = userMap.get(intervieweeBean.getVideoUserId());
            if (interviewVideoUserInfo == null) {
                interviewVideoUserInfo = new InterviewVideoUserInfoV2(intervieweeBean);
                // Keyed by the id read from the new record, which the constructor fills from the
                // bean.
                userMap.put(interviewVideoUserInfo.getUserId(), interviewVideoUserInfo);
            }
            interviewVideoUserInfo.refreshUserInfo(intervieweeBean);
            interviewVideoUserInfo.setDisableLocation(isDisableLocation);
            // 不是自己，并且不在userInfoList中则添加
            if (!interviewVideoUserInfo.isSelf() && !userInfoList.contains(interviewVideoUserInfo)) {
                userInfoList.add(interviewVideoUserInfo);
            }
        }
        // 默认对方是大窗显示
        int size = userInfoList.size();
        if (size != 0) {
            userInfoList.get(0).setShowMode(0);
            // 一对一时自己显示为小窗
            if (size == 1) {
                selfUser.setShowMode(1);
            } else {
                // 如果是一对多的视频面询，则自己为第二个窗口
                selfUser.setShowMode(2);
            }
        }
    }

    public InterviewVideoUserInfoV2 getUser(String videoUserId) {
        // Null or empty ids return null.
        if (TextUtils.isEmpty(videoUserId)) {
            return null;
        }
        return userMap.get(videoUserId);
    }


    /**
     * Returns -1 for unknown ids and for the self record, otherwise the position in the list of
     * other users.
     */
    public int getUserIndex(String videoUserId) {
        InterviewVideoUserInfoV2 interviewVideoUserInfo = getUser(videoUserId);
        if (interviewVideoUserInfo == null || interviewVideoUserInfo.isSelf()) {
            return -1;
        }
        return userInfoList.indexOf(interviewVideoUserInfo);
    }

    /**
     * Searches only the list, so the self record is never returned as main.
     */
    public InterviewVideoUserInfoV2 getMainUser() {
        for (InterviewVideoUserInfoV2 interviewVideoUserInfo : userInfoList) {
            if (interviewVideoUserInfo.getShowMode() == 0 || interviewVideoUserInfo.getShowMode() == 3) {
                return interviewVideoUserInfo;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
     */
    public InterviewVideoUserInfoV2 getUser(int index) {
        return userInfoList.get(index);
    }


    /**
     * Returns the field itself, so changes made by the caller change the store.
     */
    public List<InterviewVideoUserInfoV2> getUserInfoList() {
        return userInfoList;
    }

    /**
     * Builds a new list of the listed users whose isInvite is false.
     */
    public List<InterviewVideoUserInfoV2> getPartyList() {
        List<InterviewVideoUserInfoV2> list = new ArrayList<>();
        for (InterviewVideoUserInfoV2 interviewVideoUserInfo : userInfoList) {
            if (!interviewVideoUserInfo.isInvite()) {
                list.add(interviewVideoUserInfo);
            }
        }
        return list;
    }

    /**
     * Checks the listed users first, then self; null when none has mode 1.
     */
    public InterviewVideoUserInfoV2 getSubInterviewVideoUser() {
        for (InterviewVideoUserInfoV2 interviewVideoUserInfo : userInfoList) {
            if (interviewVideoUserInfo.getShowMode() == 1) {
                return interviewVideoUserInfo;
            }
        }
        if (selfUser.getShowMode() == 1) {
            return selfUser;
        }
        return null;
    }

}
