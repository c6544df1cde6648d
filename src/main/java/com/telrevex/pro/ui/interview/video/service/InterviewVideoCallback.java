/*
 * Defines the two callback shapes for service calls: ActionCallback reports only a response code
 * and message, while ResultCallback also carries a typed result that may be null.
 */
package com.telrevex.pro.ui.interview.video.service;

public class InterviewVideoCallback {

    /**
     * 操作回调
     */
    public interface ActionCallback {

        /**
         * @param code    响应码
         * @param message 错误提示信息
         */
        void onCallback(int code, String message);
    }

    /**
     * 结果回调
     *
     * @param <T> 结果类型
     */
    public interface ResultCallback<T> {

        /**
         * @param code    响应码
         * @param message 失败提示
         * @param result  结果数据，可能为 null
         */
        void onCallback(int code, String message, T result);
    }
}
