/*
 * Holds five string fields for joining a video room, filled by Gson from JSON. It is Parcelable so
 * it can be written to and rebuilt from an Android Parcel. writeToParcel, readFromParcel and the
 * Parcel constructor share one field order, which must stay in step.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RoomInfoBean implements Cloneable, Parcelable {
    @SerializedName(value = "sdkAppId")
    private String sdkAppId;
    /**
     * Accepts either userId or videoUserId, just as meetingId below accepts channelMeetingId. If
     * both keys appear, Gson keeps the last one read, and it writes back only the primary name.
     */
    @SerializedName(value = "userId", alternate = {"videoUserId"})
    private String userId;
    @SerializedName(value = "userSig")
    private String userSig;
    @SerializedName(value = "meetingId", alternate = {"channelMeetingId"})
    private String meetingId;
    @SerializedName(value = "appSendServer")
    private String appSendServer;

    public String getSdkAppId() {
        return sdkAppId;
    }

    public void setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getAppSendServer() {
        return appSendServer;
    }

    public void setAppSendServer(String appSendServer) {
        this.appSendServer = appSendServer;
    }

    /**
     * Needed explicitly because declaring the Parcel constructor removes the implicit no-argument
     * one.
     */
    public RoomInfoBean() {
    }

    @Override
    public RoomInfoBean clone() {
        // super.clone copies the five String references. Since Strings are immutable, later setter
        // calls on either copy do not affect the other.
        try {
            return (RoomInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; rewrapping keeps clone free of a
            // checked throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sdkAppId);
        dest.writeString(this.userId);
        dest.writeString(this.userSig);
        dest.writeString(this.meetingId);
        dest.writeString(this.appSendServer);
    }

    /**
     * Overwrites this instance in place, reading in writeToParcel's order. Reordering either side
     * shifts values into the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        this.sdkAppId = source.readString();
        this.userId = source.readString();
        this.userSig = source.readString();
        this.meetingId = source.readString();
        this.appSendServer = source.readString();
    }

    protected RoomInfoBean(Parcel in) {
        this.sdkAppId = in.readString();
        this.userId = in.readString();
        this.userSig = in.readString();
        this.meetingId = in.readString();
        this.appSendServer = in.readString();
    }

    public static final Parcelable.Creator<RoomInfoBean> CREATOR = new Parcelable.Creator<RoomInfoBean>() {
        @Override
        public RoomInfoBean createFromParcel(Parcel source) {
            return new RoomInfoBean(source);
        }

        @Override
        public RoomInfoBean[] newArray(int size) {
            return new RoomInfoBean[size];
        }
    };
}
