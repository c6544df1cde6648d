/*
 * Maps one row of the offline_evidence table through the Table and Column annotations, keyed by
 * evidId.
 */
package common.app.data.bean;

import com.zenvatro.table.Unproguard;

import common.util.db.Column;
import common.util.db.Table;

/**
 * 离线取得的证据：本地临时 id（tmp 开头）与离线编号的对应。联网后由上传服务提交，换成服务器 id。
 */
@Table("offline_evidence")
public class OfflineInfo implements Unproguard {

    /** 本地临时证据 id（"tmp" + 原 id） */
    @Column(value = "evidenceId", isPrimary = true)
    public String evidId;

    /** 离线编号 */
    @Column("offlineId")
    public String offlineId;

    /** 证据类型：5 拍照，6 录像，8 录音，15 截屏 */
    @Column("evidenceType")
    public int type;

    @Column("orgId")
    public String orgId;

    @Column("userId")
    public String userId;

    public OfflineInfo() {
    }

    /**
     * Sets only the id pair and the type. orgId and userId stay null until they are assigned.
     */
    public OfflineInfo(String evidId, String offlineId, int type) {
        this.evidId = evidId;
        this.offlineId = offlineId;
        this.type = type;
    }
}
