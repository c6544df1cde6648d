/*
 * Carries the set-up data for one video interview call between Android components as a Parcelable:
 * the order number, the call direction flag, the ids, names and avatars of both parties, the room
 * and a trace code. Whether the user* fields or the recipient* fields describe the caller depends
 * on isCall. Serialisation is positional, so writeToParcel, the Parcel constructor and
 * readFromParcel must all handle the ten fields in the same order, and a new field has to go at
 * the same position in all three.
 */
package com.telrevex.pro.ui.interview.video.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;

public class InterviewArgument implements Parcelable {
    /**
     * Required by the Parcelable contract; the platform uses it to rebuild instances from a Parcel
     * and to allocate typed arrays of a given size.
     */
    public static final Creator<InterviewArgument> CREATOR = new Creator<InterviewArgument>() {
        @Override
        public InterviewArgument createFromParcel(Parcel source) {
            return new InterviewArgument(source);
        }

        @Override
        public InterviewArgument[] newArray(int size) {
            return new InterviewArgument[size];
        }
    };
    private String videoOrderNo;// 视频订单号
    private boolean isCall;// 主动呼叫
    private String userId;//主动呼叫：主叫人ID；被动呼叫：被叫人ID
    private String userName;//主动呼叫：主叫人姓名；被动呼叫：被叫人姓名
    private String userAvatar;//主动呼叫：主叫人头像；被动呼叫：被叫人头像
    private String recipientId;//主动呼叫：被叫人ID；被动呼叫：主叫人ID
    private String recipientName;//主动呼叫：被叫人姓名；被动呼叫：主叫人姓名
    private String recipientAvatar;//主动呼叫：被叫人头像；被动呼叫: 主叫人头像
    private RoomInfoBean room;// 视频房间信息
    private String traceCode;// 防伪追踪码

    public InterviewArgument() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; a mismatch would shift
     * every later value into the wrong field.
     */
    protected InterviewArgument(Parcel in) {
        this.videoOrderNo = in.readString();
        // Any non-zero byte reads as true, so the 1 or 0 written for isCall round-trips to the
        // same boolean.
        this.isCall = in.readByte() != 0;
        this.userId = in.readString();
        this.userName = in.readString();
        this.userAvatar = in.readString();
        this.recipientId = in.readString();
        this.recipientName = in.readString();
        this.recipientAvatar = in.readString();
        // The room is nested as its own Parcelable and loaded with RoomInfoBean's class loader; a
        // null room written by writeParcelable reads back as null.
        this.room = in.readParcelable(RoomInfoBean.class.getClassLoader());
        this.traceCode = in.readString();
    }

    public String getVideoOrderNo() {
        return videoOrderNo;
    }

    public void setVideoOrderNo(String videoOrderNo) {
        this.videoOrderNo = videoOrderNo;
    }

    public boolean isCall() {
        return isCall;
    }

    public void setCall(boolean call) {
        isCall = call;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientAvatar() {
        return recipientAvatar;
    }

    public void setRecipientAvatar(String recipientAvatar) {
        this.recipientAvatar = recipientAvatar;
    }

    public RoomInfoBean getRoom() {
        return room;
    }

    public void setRoom(RoomInfoBean room) {
        this.room = room;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoOrderNo);
        // The flag is stored as a byte, 1 for true and 0 for false, matching the != 0 test on the
        // read side.
        dest.writeByte(this.isCall ? (byte) 1 : (byte) 0);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userAvatar);
        dest.writeString(this.recipientId);
        dest.writeString(this.recipientName);
        dest.writeString(this.recipientAvatar);
        // The flags are passed on so the nested room is written in the same context as this
        // object.
        dest.writeParcelable(this.room, flags);
        dest.writeString(this.traceCode);
    }

    /**
     * Overwrites this existing instance from a Parcel using the same field order as the Parcel
     * constructor, so both must change together with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.videoOrderNo = source.readString();
        this.isCall = source.readByte() != 0;
        this.userId = source.readString();
        this.userName = source.readString();
        this.userAvatar = source.readString();
        this.recipientId = source.readString();
        this.recipientName = source.readString();
        this.recipientAvatar = source.readString();
        this.room = source.readParcelable(RoomInfoBean.class.getClassLoader());
        this.traceCode = source.readString();
    }

    public String getTraceCode() {
        return traceCode;
    }

    public void setTraceCode(String traceCode) {
        this.traceCode = traceCode;
    }
}
