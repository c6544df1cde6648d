package com.telrevex.pro.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.telrevex.pro.App;
import com.zenvatro.table.Unproguard;

import d.g.d.o;
import d.g.i.r.g_2;
import d.g.i.r.i_2;
import d.j.c.u.c_2;
import d.l.f.b_2;
import d.l.f.d_2;
import d.l.g.m_2;

import h.a.d0;
import h.a.y0;
import h.a.z0;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persisted under the "evidence" table; the column-name constants below are the keys used by the
 * b_2 field annotations and by raw SQL built elsewhere in this class.
 */
@d_2("evidence")
public class EvidBean implements Unproguard, Serializable {

    public static final String TIME = "createTime";
    public static final String EVID_ID = "evidenceId";
    public static final String PATH = "evidencePath";

    public String relatedCaseId;
    public String isRelated;

    //创建者
    public static final String CREATOR = "userName";

    public static final String COMMENTS = "comments";
    public static final String NAME = "evidenceName";
    public static final String EVID_STATE = "evidenceStatus";
    public static final String MD5 = "fileMd5";
    public static final String EVID_TYPE = "evidenceType";
    //结束时间
    public static final String FINISH_TIME = "endTime";
    //失败时间---上传失败才有
    public static final String FAIL_UPLOAD_TIME = "uploadFailTime";
    //持续时间
    public static final String DURATION = "duration";
    //案件ID
    public static final String CASE_ID = "caseId";
    //案件名称
    public static final String CASE_NAME = "caseName";
    //流程ID
    public static final String FLOW_ID = "flowId";
    //集团ID
    public static final String ORG_ID = "orgId";
    //集团名称
    public static final String ORG_NAME = "orgName";
    public static final String USER_ID = "userId";
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";

    public static final String FILE_PHOTO = "photo";
    public static final String FILE_VIDEO = "video";
    //仅离线可用
    public static final int OFFLINE = 0;
    //不保存
    public static final int NO_SAVE = 1;
    //保存中
    public static final int SAVING = 2;
    //已保存到服务器,已成功保存到服务器
    public static final int SAVED = 3;
    //保存失败
    public static final int SAVE_FAILED = 4;
    //网页正在排队保存
    public static final int SAVE_WEB_ON_QUEUE = 5;
    //网页保存中
    public static final int SAVING_WEB = 6;

    //服务器返回的证据状态
    public static final int EVID_SAVED = 2;
    /**
     * Server-side status codes, distinct from the local status constants above; getStatus folds
     * them into the local set.
     */
    private static final int EVID_SAVING = 7;
    private static final int EVID_WEB_UNSAVE = 12;
    private static final int EVID_CALL_RECORD_UNSAVE = 53;
    private static final int EVID_LIVE_RECORD_UNSAVE = 42;

    /**
     * evidId is the primary key; saveEvidBeanToDB rewrites it with a "tmp" prefix for offline
     * evidence, so the stored key can differ from the server ID.
     */
    @b_2(isPrimary = true, value = EVID_ID)
    public String evidId;

    @b_2(CREATOR)
    public String createUserName;

    //证据保存时所在的组织ID
    @b_2(ORG_ID)
    public String orgId;

    /**
     * Accepts "userId", "createUserId" or "obtainUserId" from JSON, so any of the three fills this
     * field.
     */
    @b_2(USER_ID)
    @c_2(alternate = {"createUserId", "obtainUserId"}, value = "userId")
    public String userId;

    @b_2(GROUP_ID)
    public String groupId = "";

    public EvidBean() {
    }

    //备注，云保全摘要
    @b_2(COMMENTS)
    public String comments;

    @b_2(NAME)
    public String evidName;

    //证据类型
    @b_2(EVID_TYPE)
    public int evidType = 5;

    //证据状态
    @b_2(EVID_STATE)
    public int evidStatus = EvidBean.NO_SAVE;

    //证据文件MD5
    @b_2(MD5)
    @c_2("md5")
    public String fileMd5;

    //开始时间
    @b_2(TIME)
    public long startTime;

    /**
     * Text form of the creation time; setStartTimeByCreate parses it as "yyyy-MM-dd HH:mm:ss" when
     * startTime is 0.
     */
    @c_2(alternate = "obtainTime", value = "createTime")
    public String createTime;

    //结束时间
    @b_2(FINISH_TIME)
    @c_2(alternate = FINISH_TIME, value = "finishTime")
    public long finishTime;

    @b_2(FAIL_UPLOAD_TIME)
    public long failUploadTime; //失败时间

    @b_2(PATH)
    public String localPath;

    @b_2(CASE_ID)
    public String caseId;

    @b_2(CASE_NAME)
    public String caseName;

    @b_2(FLOW_ID)
    @c_2(alternate = FLOW_ID, value = "caseFlowId")
    public String caseFlowId;

    @b_2(ORG_NAME)
    private String orgName;

    /**
     * Default label; getGroupName also returns it when this is set to null or empty.
     */
    @b_2(GROUP_NAME)
    private String groupName = "默认分组";

    @c_2(alternate = "file", value = "screenshots")
    public List<EvidShotBean> screenshots;

    @c_2(alternate = "latitude", value = "lat")
    public String lat;

    @c_2(alternate = "longitude", value = "lon")
    public String lon;

    @c_2(alternate = "fileLength", value = "fileSize")
    public long fileSize;

    public String fileType;
    public String fileName;
    public String uniqueCode;
    public String daysRemain;
    public String storageNo;
    public String storageRange;
    public String storageTime;
    public int micStatus;

    private OrgBean orgInfo;

    //被标识为已删除
    public String delEvid;
    public String address;

    @b_2(DURATION)
    public String duration;

    public String webUrl;
    //录音专用
    public String callPhone;
    public String calledNumber;

    public boolean isHavePosition;
    public Map<String, String> inspection;

    public String screenVersion;
    public long id;

    public String getFormatterDuration() {
        // Only a plain number is formatted; a value already containing ":" is returned as is, and
        // null stays null.
        if (null != duration && !duration.contains(":")) {
            return z0.e(m_2.g(duration));
        }
        return duration;
    }

    /**
     * Builds <dir>/sjlpYYYYMMDDHHMMSS/sjlpYYYYMMDDHHMMSS.mp4 from startTime; with startTime 0 the
     * directory part is empty.
     */
    public File getScreenAbsolutePath() {
        return new File(
                y0.y()
                , String.format("%s/sjlp%s.mp4", getEvidDirName(startTime), m_2.c("yyyyMMddHHmmss", startTime))
        );
    }

    public String createUserAccount;

    public String getObtainTime() {
        if (startTime == 0) {
            // The fallback assumes 14 timestamp digits follow "jpz" in the path. For
            // ".../jpz20230102030405.jpg" it gives "2023-01-02 03:04:05". If "jpz" is absent,
            // indexOf gives -1 and parsing starts at index 2.
            if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(localPath)) {
                //从本地路径中"jpz"之后的yyyyMMddHHmmss解析时间
                int start = localPath.indexOf("jpz") + 3;
                return String.format("%s-%s-%s %s:%s:%s",
                        localPath.substring(start, start + 4),
                        localPath.substring(start + 4, start + 6),
                        localPath.substring(start + 6, start + 8),
                        localPath.substring(start + 8, start + 10),
                        localPath.substring(start + 10, start + 12),
                        localPath.substring(start + 12, start + 14));
            }
            return createTime == null ? "" : createTime;
        } else {
            return z0.d(startTime);
        }
    }

    public boolean isWeb() {
        // Both 89 and 1 count as web evidence.
        return 89 == evidType || 1 == evidType;
    }

    public boolean isPhoto() {
        return 5 == evidType;
    }

    public boolean isVideo() {
        return 6 == evidType;
    }

    public boolean isLiveRecord() {
        return 8 == evidType;
    }

    public boolean isLiveVideo() {
        return 14 == evidType;
    }

    public boolean isScreen() {
        return 15 == evidType;
    }

    public boolean isExtraMaterial() {
        return 998 == evidType;
    }

    public boolean isLocalEvid() {
        return 16 == evidType;
    }

    public boolean canDelEvid() {
        return !"1".equals(delEvid);
    }

    public boolean isNeedRefreshWeb() {
        // 9 and 11 are the raw server codes that getStatus maps to SAVING_WEB and
        // SAVE_WEB_ON_QUEUE.
        return evidStatus == 9 || evidStatus == 11;
    }

    //离线证据的ID以tmp开头
    public boolean isOfflineEvid() {
        return null != evidId && evidId.startsWith("tmp");
    }

    /**
     * Folds raw server codes into the local state set. Local SAVED, SAVING, SAVE_FAILED and the
     * web states all report as SAVED, while the server's saving codes report as SAVING. Unknown
     * codes fall through to OFFLINE or NO_SAVE.
     */
    public int getStatus() {
        switch (evidStatus) {
            case EVID_WEB_UNSAVE:
                return EvidBean.NO_SAVE;
            case EvidBean.SAVED:
            case EvidBean.SAVING:
            case EvidBean.SAVE_FAILED:
            case EvidBean.SAVE_WEB_ON_QUEUE:
            case EvidBean.SAVING_WEB:
                return EvidBean.SAVED;
            case EVID_LIVE_RECORD_UNSAVE:
            case EVID_CALL_RECORD_UNSAVE:
            case 99912:
            case EVID_SAVING:
                return EvidBean.SAVING;
            case 9:
                return EvidBean.SAVING_WEB;
            case 10:
                return EvidBean.SAVE_FAILED;
            case 11:
                return EvidBean.SAVE_WEB_ON_QUEUE;
        }
        if (isOfflineEvid()) return EvidBean.OFFLINE;
        else return EvidBean.NO_SAVE;
    }

    /**
     * Compares the raw evidStatus, not getStatus(), so local SAVING (2) here matches the same
     * value as the server's EVID_SAVED.
     */
    public boolean isSaveToServer() {
        return evidStatus == SAVING
                || evidStatus == EVID_LIVE_RECORD_UNSAVE
                || evidStatus == EVID_CALL_RECORD_UNSAVE;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        if (TextUtils.isEmpty(groupName)) {
            return "默认分组";
        }
        return groupName;
    }

    private int isTop;

    public boolean isTop() {
        return 1 == isTop;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * 没有开始时间的时候用createTime作为开始时间
     */
    public void setStartTimeByCreate() {
        // Runs only when startTime is still 0, so a real start time is never overwritten.
        if (startTime == 0) {
            startTime = z0.l("yyyy-MM-dd HH:mm:ss", createTime);
        }
    }

    public String getOrgName() {
        // orgInfo, when present, takes priority over the stored orgName.
        return null == orgInfo ? this.orgName : orgInfo.orgName;
    }

    private ArrayList<String> mLiveUrls;
    private ArrayList<LiveEvidBean> liveJsonArray;

    /**
     * Builds the URL list once, skipping entries whose qcloudIsDeleted is "1", then drops the raw
     * array. Later calls return the cached list, which stays null if no array was ever set.
     */
    public ArrayList<String> getLiveUrls() {
        if (null != liveJsonArray) {
            //初始化过滤掉已经删除的URL
            mLiveUrls = new ArrayList<>();
            for (LiveEvidBean liveData : liveJsonArray) {
                if (!"1".equals(liveData.qcloudIsDeleted)) {
                    mLiveUrls.add(liveData.videoUrl);
                }
            }
            liveJsonArray = null;
        }
        return mLiveUrls;
    }

    public double getLatitude() {
        return m_2.f(lat);
    }

    public double getLongitude() {
        return m_2.f(lon);
    }

    public long getFileSize() {
        // Computed lazily only while fileSize is 0 and localPath is set. A copy in the app files
        // directory takes priority over the file at localPath.
        if (fileSize == 0 && localPath!=null) {
            File localEvidFile = new File(localPath);
            File cacheFile;
            if (isScreen()) {
                String screenName = getScreenName();
                cacheFile = new File(App.b().getFilesDir(), screenName);
            } else {
                cacheFile = new File(App.b().getFilesDir(), localEvidFile.getName());
            }
            //检查本地文件的大小
            if (cacheFile.exists()) fileSize = cacheFile.length();
            else fileSize = y0.r(localEvidFile);
        }
        return fileSize;
    }

    public String getScreenName() {
        return String.format("sjlp%s.mp4", m_2.c("yyyyMMddHHmmss", startTime));
    }

    public boolean canDeleteEvidence(String caseCreatorId, String caseCreatorAccount) {
        // Deletion is allowed if the item is not being saved to the server, if the permission
        // check passes, or if the logged-in user is the case creator and the account is non-empty.
        return !isSaveToServer() || canDelEvid(caseCreatorId, caseCreatorAccount)
                || !TextUtils.isEmpty(caseCreatorAccount)
                && null != App.g()
                && TextUtils.equals(caseCreatorId, App.g().userId);
    }

    public static String getEvidDirName(long startTime) {
        return startTime == 0 ? "" : "sjlp" + m_2.c("yyyyMMddHHmmss", startTime);
    }

    public String getEvidDirName() {
        return getEvidDirName(startTime);
    }

    public boolean canDelEvid(String caseCreatorId, String caseCreatorAccount) {
        UserBean loginUser = App.g();
        // With no logged-in user nothing is deletable.
        if (null == loginUser) return false;
        if (App.l()) {
            //本地证据和自己创建的证据可删除
            if (isLocalEvid() || TextUtils.equals(userId, loginUser.userId)) return true;
        }
        //登录账号就是创建者账号
        if (loginUser.isCaseCreator(caseCreatorId, caseCreatorAccount) && canDelEvid()) return true;
        return false;
    }

    public boolean isPicture() {
        return isPhoto() || isLocalEvid() || isWeb();
    }

    public static void saveVideoFileInfo(EvidBean evidBean) {
        // A merged copy with the same name in the files directory takes priority over localPath.
        // If neither file exists, nothing is written.
        if (null == evidBean || evidBean.localPath == null) return;
        File inputFile = new File(evidBean.localPath);
        String inputFileName = inputFile.getName();
        File mergeFile = new File(App.b().getFilesDir(), inputFileName);

        if (mergeFile.exists()) inputFile = mergeFile;
        else if (!inputFile.exists()) return;

        long totalLen = inputFile.length();
        //整个文件分成n个小块
        int blockCount = o.s(totalLen);

        d.l.f.c_2 db = App.e();
        Cursor cursor = db.D(String.format("select count(1) from %s where %s=?",
                d.l.f.c_2.t(g_2.class)
                , EVID_ID)
                , new String[]{evidBean.evidId}
        );
        int count = 0;
        if (null != cursor) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        // One row per 2 MB block plus one cover-image row. Existing rows are reused only when the
        // count matches exactly; otherwise they are deleted and rebuilt.
        int needAddCount = blockCount + 1;
        //如果已经存在数据库中且数目一致
        if (count == needAddCount) return;
            //个数不一致,删除原始的数据库
        else if (count > 0) {
            d.l.c.b_2.b("delete old video info,video info db old count", count, "need add count", needAddCount);
            db.i(g_2.class, EVID_ID + "=?", new String[]{evidBean.evidId});
        }
        // Block paths are localPath with ".mp4" replaced by "/small_", followed by the block
        // number.
        String inputDir = evidBean.localPath.replace(".mp4", "/small_");
        db.a();
        for (int i = 1; i <= blockCount; i++) {
            g_2 fileBean = new g_2();
            //证据ID
            fileBean.k = evidBean.evidId;
            //文件名
            fileBean.q = inputFileName;
            //当前证据的MD5
            fileBean.r = evidBean.fileMd5;
            //MD5文件分成的总片数
            fileBean.p = blockCount;
            //文件大小
            fileBean.n = i < blockCount ? 2097152L : totalLen - (i - 1) * 2097152L;
            fileBean.l = "small_" + i;
            fileBean.m = inputDir + i;
            db.H(new g_2[]{fileBean});
        }
        // The cover image is expected next to the video with ".jpg" in place of ".mp4"; a missing
        // file gives a length of 0.
        File coverFile = new File(evidBean.localPath.replace(".mp4", ".jpg"));

        g_2 fileBean = new g_2();
        //证据ID
        fileBean.k = evidBean.evidId;
        //对应的图片的大小
        fileBean.n = coverFile.length();
        //文件名称
        fileBean.l = coverFile.getName();
        //文件路径
        fileBean.m = coverFile.getAbsolutePath();
        //视频证明片数
        fileBean.p = blockCount;
        //当前证据的MD5
        fileBean.r = evidBean.fileMd5;
        //视频文件名
        fileBean.q = inputFileName;
        db.H(new g_2[]{fileBean});

        // All rows are committed in one transaction; the end call must follow both the success
        // marker and any early exit.
        db.L();
        db.j();
    }

    public static void saveLocalEvidFileInfo(EvidBean evidBean) {
        // evidBean and localPath must be non-null here; unlike saveVideoFileInfo, there is no null
        // check.
        File sourceFile = new File(evidBean.localPath);
        if (!sourceFile.exists()) return;
        long totalLen = sourceFile.length();
        //整个文件分成n个小块
        int blockCount = o.s(totalLen);
        d.l.f.c_2 db = App.e();
        Cursor cursor = db.D(String.format("select count(1) from %s where %s=?",
                d.l.f.c_2.t(g_2.class)
                , EVID_ID)
                , new String[]{evidBean.evidId}
        );
        if (null != cursor) {
            int count = 0;
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
            // The skip check compares against blockCount with no cover row, and it does not delete
            // a mismatched old set before inserting again.
            if (count == blockCount) return;
        }
        String fileName = sourceFile.getName();
        db.a();
        // The evidence row is written in the same transaction as its block rows.
        db.H(new EvidBean[]{evidBean});
        String oldName = new File(y0.n(), fileName + "/small_").getAbsolutePath();
        for (int i = 1; i <= blockCount; i++) {
            g_2 fileBean = new g_2();
            //证据ID
            fileBean.k = evidBean.evidId;
            //文件名
            fileBean.q = fileName;
            //当前证据的MD5
            fileBean.r = evidBean.fileMd5;
            //MD5文件分成的总片数
            fileBean.p = blockCount;
            //文件大小
            fileBean.n = i < blockCount ? 2097152L : totalLen - (i - 1) * 2097152L;
            fileBean.l = "small_" + i;
            fileBean.m = oldName + i;
            db.H(new g_2[]{fileBean});
        }

        db.L();
        db.j();
    }

    public static void saveEvidBeanToDB(EvidBean evidBean, String offlineId) {
        if (null == evidBean) {
            mobReport("save evid to db,but evid is null...");
            return;
        }
        d.l.f.c_2 db = App.e();
        db.a();
        try {
            //保存离线证据的索引
            if (!TextUtils.isEmpty(offlineId)) {
                //离线证据ID加上tmp前缀
                String tmpEvidId = "tmp" + evidBean.evidId;
                i_2 indexBean = new i_2(tmpEvidId
                        , offlineId
                        , evidBean.evidType);
                indexBean.j = evidBean.orgId;
                indexBean.i = evidBean.userId;
                evidBean.evidId = tmpEvidId;
                db.v(new i_2[]{indexBean});
            }
            //保存证据
            db.H(new EvidBean[]{evidBean});
            db.L();
        } catch (Throwable throwable) {
            mobReport("save evid to db,but occur error..."+throwable.getMessage());
            // The failure is reported and rethrown; the finally block still ends the transaction.
            throw throwable;
        } finally {
            db.j();
        }
    }

    private static void mobReport(String message) {
        d0.Y(App.b(), message);
    }

    public static class LiveEvidBean implements Unproguard, Serializable {
        public String qcloudIsDeleted;
        public String videoUrl;

        private LiveEvidBean() {
        }
    }
}
