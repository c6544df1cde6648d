/*
 * Parses a response holding two lists of the same User shape, joinUsers and tapedUsers. Each User
 * carries ids, names, a role and a face-verification status. Unlike VideoUsersBean, the getters
 * return the lists as parsed, so a missing key yields null.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoJoinUserBean {
    /**
     * Shares its identity fields with IntervieweeBean but adds authStatus and lacks the
     * connection, room and invitation flags.
     */
    public static class User {
        @SerializedName(value = "videoUserId")
        private String videoUserId;

        @SerializedName(value = "videoUserName")
        private String videoUserName;

        @SerializedName(value = "subVideoUserId")
        private String subVideoUserId;

        @SerializedName("subVideoUserName")
        private String subVideoUserName;

        /**
         * 实人核验结果
         */
        @SerializedName("authStatus")
        private int authStatus;

        @SerializedName("videoUserRole")
        private String videoUserRole;

        public String getVideoUserId() {
            return videoUserId;
        }

        public void setVideoUserId(String videoUserId) {
            this.videoUserId = videoUserId;
        }

        public String getVideoUserName() {
            return videoUserName;
        }

        public void setVideoUserName(String videoUserName) {
            this.videoUserName = videoUserName;
        }

        public String getSubVideoUserId() {
            return subVideoUserId;
        }

        public void setSubVideoUserId(String subVideoUserId) {
            this.subVideoUserId = subVideoUserId;
        }

        public String getSubVideoUserName() {
            return subVideoUserName;
        }

        public void setSubVideoUserName(String subVideoUserName) {
            this.subVideoUserName = subVideoUserName;
        }

        public int getAuthStatus() {
            return authStatus;
        }

        public void setAuthStatus(int authStatus) {
            this.authStatus = authStatus;
        }

        public String getVideoUserRole() {
            return videoUserRole;
        }

        public void setVideoUserRole(String videoUserRole) {
            this.videoUserRole = videoUserRole;
        }
    }

    /**
     * Gson leaves both lists null when their keys are missing, so callers must check for null
     * before iterating.
     */
    @SerializedName(value = "joinUsers")
    private List<User> joinUsers;

    @SerializedName(value = "tapedUsers")
    private List<User> tapedUsers;

    /**
     * Returns the stored list itself, so any change the caller makes to it also changes this bean.
     */
    public List<User> getTapedUsers() {
        return tapedUsers;
    }

    public void setTapedUsers(List<User> tapedUsers) {
        this.tapedUsers = tapedUsers;
    }

    public List<User> getJoinUsers() {
        return joinUsers;
    }

    public void setJoinUsers(List<User> joinUsers) {
        this.joinUsers = joinUsers;
    }
}
