// Stand-in for Tencent's TRTCMeeting component: the profile of a meeting user.
package com.tencent.liteav.meeting;

public class TRTCMeetingDef {
    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
    }
}
