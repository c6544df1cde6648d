// Stand-in for Tencent's TRTCMeeting component: the answers of meeting calls.
package com.tencent.liteav.meeting;

import java.util.List;

public class TRTCMeetingCallback {
    public interface ActionCallback {
        void onCallback(int code, String msg);
    }

    public interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list);
    }
}
