/*
 * Groups the app's shared string and int constants in nested annotation types used only as
 * namespaces. Every field there is implicitly public, static and final, so nothing is ever
 * instantiated.
 */
package com.telrevex.pro;

public @interface P {

    @interface BusEvent {
        /**
         * An int, matching the event code that RxBus.send takes.
         */
        int WE_CHAT_PAY = 3;
    }

    /**
     * Page route names; several carry a path segment such as login/, v20/ or interview/, and
     * AppPage ends in a slash.
     */
    @interface Route {
        String AppPage = "app://page/";
        String LoginPage = "LoginPage";
        String MsgCenterDetailPage = "msgCenterDetailPage";
        String gesturePwdCreateFirst = "gesturePwdCreateFirst";
        String gesturePwdCreate = "gesturePwdCreate";
        String gesturePwdCheck = "gesturePwdCheck";
        String gesturePwdChange = "gesturePwdChange";
        String LoginLiveFacePage = "login/LoginLiveFacePage";
        String FindPwdPage = "login/FindPwdPage";
        String PhoneLoginPage = "login/PhoneLoginPage";
        String ORDER_DETAIL = "order_detail";
        String notaritioncomparision = "notaritioncomparision";
        String editnotarition = "editnotarition";
        String userSignature = "userSignature";
        String acceptdetail = "acceptdetail";
        String changepwd = "changepwd";
        String v20NotaryAcceptListPage = "v20/NotaryAcceptListPage";
        String v20NotaryFileListPage = "v20/NotaryFileListPage";
        String v20ParticularApproveListPage = "v20/ParticularApproveListPage";
        String v20ApproveListPage = "v20/ApproveListPage";
        String v20NotaryFileDetailMainPage = "v20/NotaryFileDetailMainPage";

        String interviewFace = "interview/face";
        String interviewVideo = "interview/video";
        String inviteNotary = "interview/invite";
        String editVideoOpinion = "edit_video_opinion";
    }


    @interface Keys {
        /**
         * The explicit modifiers are redundant in an annotation type; these and the plain
         * showOpenDrawOverlays below are the same kind of constant.
         */
        public static final String UUID = "UUID";
        public static final String TOKEN_UPDATE_TIME = "token_update_time";
        public static final String loginPassword = "loginPassword";
        public static final String forgetGesturePwdAccount = "forgetGesturePwdAccount";
        public static final String isFirstShowGesturePassword = "isFirstShowGesturePassword";
        public static final String isAutomaticLogin = "isAutomaticLogin";
        public static final String nativeKeepPushConnect = "nativeKeepPushConnect";
        public static final String nfcTypeChannel = "nfcTypeChannel";
        /**
         * The stored key is showPrivateNotification, not the constant's name, so anything reading
         * or writing by value uses that string.
         */
        public static final String showServiceNotification = "showPrivateNotification";
        public static final String delete_dic_pre = "is_need_delete_dic_pre";
        public static final String pushLogger = "pushLogger";
        public static final String last_show_notification_open = "last_show_notification_open";
        public static final String pass_through_num_write_contact = "pass_through_num_write_contact";

        String showOpenDrawOverlays = "show_open_draw_overlays";
    }

    @interface Files {
        String FILE_COMMON = "file_common";//公共数据
        String FILE_USER = "file_user";
    }
}
