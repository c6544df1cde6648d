/*
 * Serializable record of one captured shot: local file, size, MD5, timing, progress and upload
 * status, with status checks and a small JSON form.
 */
package com.zenvatro.flutter_screen_recording;

import java.io.File;
import java.io.Serializable;

public class ShotBean implements Serializable {
    public String fileName;
    public long fileSize;

    public String evidId;

    public String md5;
    public long finishTime;

    public long time;
    public long startTime;

    public int id;
    public int progress = -1; //进度
    public File _shotFile; //图片截图本地文件


    private String uploadStatus;

    public boolean isReupload() {
        return "waitReupload".equals(uploadStatus);
    }

    public boolean isUploadOk() {
        // "processing" counts as uploaded along with "success".
        return "success".equals(uploadStatus) || "processing".equals(uploadStatus);
    }


    /**
     * Writes only four fields, strings quoted and numbers raw, e.g.
     * {"fileName":"a.jpg","md5":"x","time":5,"fileSize":10}.
     */
    public String toJson() {
        return "{\"fileName\":\"" + fileName + "\"," +
                "\"md5\":\"" + md5 + "\"," +
                "\"time\":" + time + "," +
                "\"fileSize\":" + fileSize +
                "}";
    }

}
