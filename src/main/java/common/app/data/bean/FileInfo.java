/*
 * Adds nothing to the slice-upload record except a public no-argument constructor.
 */
package common.app.data.bean;

import app.core.ui.model.SliceUploadRecord;

/**
 * 上传服务使用的分片记录（与 SliceUploadRecord 同一张表）
 */
public class FileInfo extends SliceUploadRecord {

    public FileInfo() {
    }
}
