/*
 * Describes an attachment that may exist locally, on the server, or both. Its transient fields
 * (local path, progress, cached URL and save-failure flag) are skipped by Java serialization and,
 * by default, by Gson.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import common.util.CommonUtils;
import core.app.net.HttpClient;

import java.io.Serializable;

public class ExtraFileBean implements Serializable, Unproguard{
    /**
     * 本地文件路径
     */
    public transient String localFilePath;
    /**
     * 保存服务器返回的信息
     */
    public String fileName;
    public String filePath;
    public String fileThumbnail;
    public String fileUrl;
    /**
     * 扩展名
     */
    public String fileExtension;
    /**
     * 服务器返回的文件信息
     */
    public String fileLength;
    /**
     * 服务器返回的信息，用于操作附件
     */
    public String id;

    private transient String _filePathUrl;

    public transient int progress;

    public boolean hasLocalFile() {
        return localFilePath != null;
    }

    /**
     * 用于保存数据库的关键字
     */
    public String getExtraKey(){
        // Plain string concatenation, so a null part prints as "null": a null localPath and a
        // filePath of x give "nullx".
        return localFilePath + filePath;
    }

    /**
     * path 的下载地址
     */
    public String getFilePathUrl() {
        //filePath转为 download-file地址
        if (_filePathUrl == null && filePath != null) {
            // Built once and cached, so later changes to filePath do not refresh it. A null
            // filePath leaves the result null.
            _filePathUrl = CommonUtils.appendToken(HttpClient.getBaseUrl() + "api/download-file.action?filePath=" + filePath);
        }
        return _filePathUrl;
    }

    /**
     * 表示数据保存到服务器失败
     */
    public transient boolean saveInfoFailed = false;
}
