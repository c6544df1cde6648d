/*
 * Wraps the list of users in a room, which Gson parses from roomUsers.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class VideoUsersBean {
    @SerializedName(value = "roomUsers")
    private List<VideoJoinUserBean.User> roomUsers;

    public List<VideoJoinUserBean.User> getRoomUsers() {
        // A missing roomUsers yields an immutable empty list rather than null.
        return roomUsers == null ? Collections.<VideoJoinUserBean.User>emptyList() : roomUsers;
    }
}
