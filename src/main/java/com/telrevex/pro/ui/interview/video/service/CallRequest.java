/*
 * Immutable description of one call request: the request message type and its JSON data, whether
 * the call is unique, which message type counts as the reply, and how many retries are made and
 * how far apart. Builder collects the values step by step from default retry settings, and build
 * passes them to the constructor, after which no field can change. The data is stored by
 * reference, so later changes to that JsonElement show through.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.google.gson.JsonElement;

public final class CallRequest {

    /**
     * 呼叫请求的消息类型
     */
    private final String requestMsgType;
    /**
     * 呼叫请求的额外数据
     */
    private final JsonElement data;
    /**
     * 呼叫唯一
     */
    private final boolean unique;
    /**
     * 呼叫响应的消息类型
     */
    private final String responseMsgType;
    /**
     * 呼叫重试次数
     */
    private final int retryCount;
    /**
     * 呼叫重试间隔
     */
    private final long retryInterval;


    /**
     * No argument is checked: null message types or data and zero or negative retry values are
     * stored as given.
     */
    public CallRequest(String requestMsgType,
                       JsonElement data,
                       boolean unique,
                       String responseMsgType,
                       int retryCount,
                       long retryInterval) {
        this.requestMsgType = requestMsgType;
        this.data = data;
        this.unique = unique;
        this.responseMsgType = responseMsgType;
        this.retryCount = retryCount;
        this.retryInterval = retryInterval;
    }


    public String requestMsgType() {
        return requestMsgType;
    }

    public JsonElement data() {
        return data;
    }


    public boolean unique() {
        return unique;
    }


    public String responseMsgType() {
        return responseMsgType;
    }


    public int retryCount() {
        return retryCount;
    }


    public long retryInterval() {
        return retryInterval;
    }


    /**
     * Includes the whole data JSON, so the string grows with the payload.
     */
    @Override public String toString() {
        return "CallRequest{" +
                "requestMsgType='" + requestMsgType + '\'' +
                ", data=" + data +
                ", unique=" + unique +
                ", responseMsgType='" + responseMsgType + '\'' +
                ", retryCount=" + retryCount +
                ", retryInterval=" + retryInterval +
                '}';
    }

    /**
     * Each setter returns the same Builder for chaining, and build may be called more than once;
     * each call makes a new CallRequest from the values set so far.
     */
    public static class Builder {
        private String requestMsgType;
        private JsonElement data;
        private boolean unique;
        private String responseMsgType;
        /**
         * Defaults when a setter is not called: 3 retries spaced 5_000 apart, unique false, and
         * null message types and data.
         */
        private int retryCount = 3;
        private long retryInterval = 5_000L;

        public Builder requestMsgType(String requestMsgType) {
            this.requestMsgType = requestMsgType;
            return this;
        }

        public Builder data(JsonElement data) {
            this.data = data;
            return this;
        }


        public Builder unique(boolean unique) {
            this.unique = unique;
            return this;
        }



        public Builder responseMsgType(String responseMsgType) {
            this.responseMsgType = responseMsgType;
            return this;
        }


        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }


        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }


        public CallRequest build() {
            return new CallRequest(requestMsgType, data, unique, responseMsgType, retryCount, retryInterval);
        }
    }
}
