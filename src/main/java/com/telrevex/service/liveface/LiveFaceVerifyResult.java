/*
 * Plain holder of four string results, which toJson copies into a new map.
 */
package com.telrevex.service.liveface;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷脸核身成功的结果，toJson 后回传给 Flutter
 */
public class LiveFaceVerifyResult {

    /** 本次核身的签名，服务端据此查询结果 */
    public String sign;
    /** 活体检测分数 */
    public String liveRate;
    /** 比对相似度 */
    public String similarity;
    /** 核身时的人脸照片（Base64） */
    public String userImageString;

    /**
     * Each call builds a fresh HashMap, and null fields still appear as keys with null values.
     */
    public Map<String, Object> toJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("sign", sign);
        map.put("liveRate", liveRate);
        map.put("similarity", similarity);
        map.put("userImageString", userImageString);
        return map;
    }
}
