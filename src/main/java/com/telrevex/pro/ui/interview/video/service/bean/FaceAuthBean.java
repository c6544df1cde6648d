/*
 * Holds a face-verification result that Gson parses from JSON.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;

public class FaceAuthBean {
    @SerializedName(value = "authResult")
    private String authResult;
    @SerializedName(value = "authState")
    private String authState;

    /**
     * True only when authState is exactly "0"; a null or any other value counts as failure.
     */
    public boolean isAuthSuccess() {
        return "0".equals(authState);
    }

    public String getAuthResult() {
        return authResult == null ? "" : authResult;
    }
}
