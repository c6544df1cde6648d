/*
 * Database row of table slice_upload, one per uploaded piece of an evidence file. Several field
 * names differ from their column names, so raw queries such as the evidence cleanup must use
 * column names like evidenceId, not evidId.
 */
package app.core.ui.model;

import com.zenvatro.table.Unproguard;

import common.util.db.Column;
import common.util.db.Table;

/**
 * 证据文件的分片上传记录：每个分片（或截图、封面）一行，按证据 id 归组。
 * uploadedSize 为已上传字节数，等于 totalSize 时该分片完成；0 表示待上传，负数表示失败后延迟重试的轮数。
 */
@Table("slice_upload")
public class SliceUploadRecord implements Unproguard {

    /**
     * Numeric primary key of the row; rows belonging to one evidence are found through evidenceId,
     * not through this id.
     */
    @Column(value = "id", isPrimary = true)
    public long id;

    /** 所属证据 id */
    @Column("evidenceId")
    public String evidId;

    /** 证据文件名（整个视频 / 截屏文件） */
    @Column("evidFileName")
    public String evidFileName;

    /** 整个证据文件的 MD5 */
    @Column("fileMd5")
    public String fileMd5;

    /** 证据文件的总分片数 */
    @Column("sliceCount")
    public int sliceCount;

    /** 本分片大小 */
    @Column("totalSize")
    public long totalSize;

    /** 分片文件名，例如 small_1 */
    @Column("sliceFileName")
    public String fileName;

    /** 分片文件路径 */
    @Column("sliceFilePath")
    public String filePath;

    /** 已上传字节数 */
    @Column("sliceUploadLength")
    public long uploadedSize;

    public SliceUploadRecord() {
    }
}
