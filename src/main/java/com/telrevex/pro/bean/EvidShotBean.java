/*
 * Holds one screenshot of an evidence item, stored with its own integer key and linked through
 * evidenceId. uploadStatus drives isUploadOk and isReupload, and progress is not stored and starts
 * at -1.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import common.util.db.Column;

import helper.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class EvidShotBean implements Unproguard, Serializable {
    @Column(value = "id", isPrimary = true)
    public int id;
    @Column("startTime")
    public long startTime;
    //结束时间
    @Column("finishTime")
    public long finishTime;
    //截图时间
    @Column("time")
    public long time;
    //对于上传的证据它对应的ID
    @Column("evidenceId")
    public String evidId;
    @Column("md5")
    public String md5;
    @Column("fileName")
    public String fileName;
    //文件大小，上传需要
    @Column("fileSize")
    public long fileSize;
    //上传进度
    public int progress = -1;

    @Column("uploadStatus")
    private String uploadStatus;

    /**
     * Both "success" and "processing" count as uploaded; null or any other value does not.
     */
    public boolean isUploadOk() {
        return "success".equals(uploadStatus) || "processing".equals(uploadStatus);
    }

    public boolean isReupload() {
        return "waitReupload".equals(uploadStatus);
    }

    /**
     * A file set through setShotFile wins. Otherwise the path is <screen cache
     * dir>/<getEvidDirName(startTime)>/fileName, built from the argument and not the field. For
     * startTime 0 the file resolves directly under the screen cache dir.
     */
    public File getShotFile(long startTime) {
        if (null != _shotFile) return _shotFile;
        String dirName = EvidBean.getEvidDirName(startTime);
        return new File(new File(FileUtils.getScreenCacheDir(),dirName), this.fileName);
    }

    //直接指定的截图文件
    public File _shotFile;

    public void setShotFile(File shotFile) {
        this._shotFile = shotFile;
    }
}
