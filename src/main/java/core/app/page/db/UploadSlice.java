/*
 * Adds nothing to SliceUploadRecord; it only gives the record another type.
 */
package core.app.page.db;

import app.core.ui.model.SliceUploadRecord;

/**
 * 本地证据详情使用的分片记录（与 SliceUploadRecord 同一张表）
 */
public class UploadSlice extends SliceUploadRecord {

    public UploadSlice() {
    }
}
