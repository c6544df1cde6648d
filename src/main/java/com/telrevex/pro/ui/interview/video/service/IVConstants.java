/*
 * Groups the constant values used by the interview video service: socket message type names, order
 * status and call type codes, response codes and client type strings. Each group is a nested class
 * of static final fields read as IVConstants.Group.NAME; being compile-time constants they are
 * inlined into calling code, so a changed value only takes effect once the callers are recompiled.
 */
package com.telrevex.pro.ui.interview.video.service;

public class IVConstants {

    /**
     * Private constructors here and in most groups stop instances being made; ClientType has none,
     * though it holds only static fields.
     */
    private IVConstants() {
    }


    public static class MsgType {
        private MsgType() {
        }

        public static final String JOIN = "join";
        public static final String REFRESH = "refresh";
        public static final String QUALIFYING = "qualifying";
        public static final String INVITE = "invite";
        public static final String REFUSE = "refuse";
        public static final String CANCEL = "cancel";
        public static final String CLOSE = "close";
        public static final String INTERVIEWED = "interviewed";


        /**
         * A separate message name from both CANCEL and INVITE, so code that switches on message
         * types has to handle it as its own case.
         */
        public static final String CANCEL_INVITE = "cancelInvitation";


        public static final String FORCE_EXIT = "forcedexit";
    }

    /**
     * 订单状态
     */
    public static class OrderStatus {
        /**
         * STATUS_UNKNOWN is negative, so it never equals either of the other statuses, 0 and 99.
         */
        private OrderStatus() {
        }

        /**
         * 未完成的订单
         */
        public static final int STATUS_INCOMPLETE = 0;

        /**
         * 已完成的订单
         */
        public static final int STATUS_COMPLETE = 99;

        /**
         * 未知的
         */
        public static final int STATUS_UNKNOWN = -1;
    }


    /**
     * These three ints are separate from the order status values, so a CallType must not be
     * compared with an OrderStatus.
     */
    public static class CallType {
        private CallType() {
        }

        /**
         * 查询排队中的视频认证呼叫类型
         */
        public static final int QUEUE = 0;

        /**
         * 查询已下单的视频认证呼叫类型
         */
        public static final int ORDER = 1;

        /**
         * 公证员查询受邀的视频认证呼叫类型
         */
        public static final int INVITE = 2;
    }


    /**
     * Negative ERROR_ codes, OK at 0 and the positive codes share one int space and are all
     * distinct, so a single switch on a code can tell every case apart.
     */
    public static class Response {
        private Response() {
        }

        /**
         * 系统异常
         */
        public static final int ERROR_COMMON = -1000000;

        /**
         * 参数错误
         */
        public static final int ERROR_ARGUMENT = -10000001;

        /**
         * 请求太频繁, 被服务器限制
         */
        public static final int ERROR_INTERVAL = -10000002;

        /**
         * 网络异常
         */
        public static final int ERROR_NETWORK = -10000003;

        /**
         * time out
         */
        public static final int ERROR_TIME_OUT = -10000004;

        /**
         * 业务请求响应码，请求成功
         */
        public static final int OK = 0;

        /**
         * 登陆凭证失效
         */
        public static final int LOGIN_OFF_TIME = 999999920;

        /**
         * 未订阅服务
         */
        public static final int USER_LEVEL_DOWN = 100301;


        /**
         * 视频订单已完成，请刷新订单
         */
        public static final int VIDEO_ORDER_COMPLETE = 10201;


        /**
         * 登出
         */
        public static final int LOGINOUT = 401;


    }


    /**
     * The two values returned by Https.getClientType: PAD on tablets, PHONE otherwise.
     */
    public static class ClientType {

        /**
         * 手机
         */
        public static final String PHONE = "app";

        /**
         * 平板
         */
        public static final String PAD = "pad";
    }
}
