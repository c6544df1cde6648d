/*
 * Turns push payload text into AppNotifyDTO objects. It parses JSON into a DefaultAppNotifyDTO,
 * then wraps it in ConnectNotifyDTO for type 2 or ViewNotaryFileNotifyDTO for type 1, leaving
 * other types unwrapped. Both methods return null when the type is missing, zero or negative, or
 * when parsing throws, so callers must handle null.
 */
package com.telrevex.pro.notification.bean;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;

import jacky.utils.JsonUtils;

import java.util.Map;

public class AppNotifyFactory {

    @Nullable
    public static AppNotifyDTO createFromMessage(String message) {
        try {
            JsonObject jsonObject = JsonUtils.fromJson(message, JsonObject.class);
            int type = JsonUtils.getInt(jsonObject, "type", -1);
            if (type <= 0) {
                return null;
            }
            DefaultAppNotifyDTO dto = new DefaultAppNotifyDTO();
            dto.setType(JsonUtils.getInt(jsonObject, "type", -1));
            // Here extra and pushTypes are parsed straight from their JSON elements into a map and
            // an int array.
            dto.setExtra((Map<String, Object>) JsonUtils.fromJson(jsonObject.get("extra"),
                    new TypeToken<Map<String, Object>>() {
                    }.getType()));
            dto.setPushTypes(JsonUtils.fromJson(jsonObject.get("pushTypes"), int[].class));
            dto.setRedirectUrl(JsonUtils.getString(jsonObject, "redirectUrl", ""));
            dto.setPushZT(JsonUtils.getBoolean(jsonObject, "pushZT"));
            dto.setTitle(JsonUtils.getString(jsonObject, "title", ""));
            dto.setMessage(JsonUtils.getString(jsonObject, "message", ""));
            dto.setRing(JsonUtils.getInt(jsonObject, "isRing", -1));
            dto.setExpireTime(JsonUtils.getString(jsonObject, "AppExpireTime", ""));
            dto.setTopicCode(JsonUtils.getString(jsonObject, "topicCode", ""));
            // msgContent is itself JSON text. It is parsed only when it mentions videoOrderNo,
            // taking that and createdTime, or else when it mentions orderNum, which is stored as
            // the video order number.
            String msgContent = JsonUtils.getString(jsonObject, "msgContent", "");
            if (msgContent != null && msgContent.contains("videoOrderNo")) {
                Logger.d("JPushReceiver2 message:", "msgContent==" + msgContent);
                JsonObject contentJson = JsonUtils.fromJson(msgContent, JsonObject.class);
                dto.setVideoOrderNo(JsonUtils.getString(contentJson, "videoOrderNo", ""));
                dto.setCreatedTime(JsonUtils.getString(contentJson, "createdTime", ""));
            }else if(msgContent != null && msgContent.contains("orderNum")) {
                JsonObject contentJson = JsonUtils.fromJson(msgContent, JsonObject.class);
                dto.setVideoOrderNo(JsonUtils.getString(contentJson, "orderNum", ""));
            }
            // Each wrapper reads extra once in its constructor, so the DTO must be fully filled
            // before this point.
            switch (type) {
                case AppNotifyDTO.TYPE_VIEW_INTERVIEW:
                    return new ConnectNotifyDTO(dto);
                case AppNotifyDTO.TYPE_VIEW_NOTARY_FILE:
                    return new ViewNotaryFileNotifyDTO(dto);
                default:
                    return dto;
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static AppNotifyDTO createFromNotification(String title, String message, String extra) {
        try {
            JsonObject jsonObject = JsonUtils.fromJson(extra, JsonObject.class);
            int type = JsonUtils.getInt(jsonObject, "type", -1);
            if (type <= 0) {
                return null;
            }
            DefaultAppNotifyDTO dto = new DefaultAppNotifyDTO();
            dto.setType(JsonUtils.getInt(jsonObject, "type", -1));
            dto.setExtra((Map<String, Object>) JsonUtils.fromJson(JsonUtils.getString(jsonObject, "extra"),
                    new TypeToken<Map<String, Object>>() {
                    }.getType()));
            dto.setPushTypes(JsonUtils.fromJson(JsonUtils.getString(jsonObject, "pushTypes"), int[].class));
            dto.setRedirectUrl(JsonUtils.getString(jsonObject, "redirectUrl", ""));
            dto.setPushZT(JsonUtils.getBoolean(jsonObject, "pushZT"));
            dto.setTitle(JsonUtils.getString(jsonObject, "title", title));
            dto.setMessage(JsonUtils.getString(jsonObject, "message", message));
            switch (type) {
                case AppNotifyDTO.TYPE_VIEW_INTERVIEW:
                    return new ConnectNotifyDTO(dto);
                case AppNotifyDTO.TYPE_VIEW_NOTARY_FILE:
                    return new ViewNotaryFileNotifyDTO(dto);
                default:
                    return dto;
            }
        } catch (Exception ignored) {
            return null;
        }
    }
}
