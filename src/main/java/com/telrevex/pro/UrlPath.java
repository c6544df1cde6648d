/*
 * Holds the request paths of the notary and remote video interview APIs as constants of an
 * annotation type.
 */
package com.telrevex.pro;

public @interface UrlPath {
        String NOTARY_GET_USERS = "notaryCloud/api/appPortal/user/getUsers";//查询可面签账号列表
        /**
         * Some paths start with a slash and others do not; the values are kept exactly as written.
         */
        String NOTARY_VIDEO_CALL = "/notaryApp/api/app/videoConnection/call";  //邀请面签
        String NOTARY_ONLINE_STATUS = "notaryCloud/api/appPortal/user/updateOnlineStatus"; //更改用户在线状态
        String Notary_Accept_Base_Info = "/notaryApp/api/app/notaryFile/getNotaryAcceptBaseInfo"; //查询面签受理基本信息
        /**
         * 远程面签 获取房间号
         */
        String getTraceCode = "notaryCloud/api/video/room/getTraceCode";
        /**
         * 远程面签 获取鉴权凭证
         */
        String getAuthVoucher = "notaryCloud/api/video/voucher/getAuthVoucher";
        /**
         * 远程面签 录制视频时连接用户入房
         */
        String tapedJoinUser = "notaryCloud/api/video/room/tapedJoinUser";
        /**
         * 远程面签 运行追溯日志上传
         */
        String traceLog = "notaryCloud/api/video/room/traceLog";

}
