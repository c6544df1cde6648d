/*
 * Represents one piece of evidence in two forms: a row in the evidence table and an object parsed
 * from server JSON. The @SerializedName alternates let several response shapes fill the same
 * fields. The evidStatus field can hold either raw server codes or the local states defined here,
 * and getStatus folds both into the local states. Size, time and path helpers derive values from
 * startTime and localPath, and getFileSize and getLiveUrls cache what they compute. The static
 * save methods write the bean and its SliceUploadRecord slice rows inside transactions on
 * App.getDb().
 */
package com.telrevex.pro.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.telrevex.pro.App;
import com.zenvatro.table.Unproguard;

import common.app.data.bean.OfflineInfo;
import app.core.ui.model.SliceUploadRecord;
import com.google.gson.annotations.SerializedName;
import com.zenvatro.log.Logger;
import common.util.CommonUtils;
import common.util.TimeUtils;
import common.util.db.Column;
import common.util.db.DbManager;
import common.util.db.Table;
import core.app.net.FileSlicer;
import d.l.g.DataUtils;

import helper.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persisted under the "evidence" table; the column-name constants below are the keys used by the
 * Column field annotations and by raw SQL built elsewhere in this class.
 */
@Table("evidence")
public class EvidBean implements Unproguard, Serializable {

    public static final String TIME = "createTime";
    public static final String EVID_ID = "evidenceId";
    public static final String PATH = "evidencePath";

    /**
     * Has no column annotation. isRelatedFromOtherCase reads it: isRelated equal to "1", or a
     * non-empty relatedCaseId that differs from caseId, marks evidence linked in from another
     * case.
     */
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

    /**
     * getFileType maps these two fileType values to the picture and video labels; any other value,
     * including null, gets the generic file label.
     */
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
     * Raw status codes that evidStatus holds before getStatus maps them. EVID_SAVED (2) has the
     * same value as SAVING, so a raw 2 hits the SAVING case in getStatus and is reported as SAVED.
     */
    private static final int EVID_SAVING = 7;
    private static final int EVID_WEB_UNSAVE = 12;
    private static final int EVID_CALL_RECORD_UNSAVE = 53;
    private static final int EVID_LIVE_RECORD_UNSAVE = 42;

    /**
     * Primary key. saveEvidBeanToDB adds a "tmp" prefix for offline evidence, and isOfflineEvid
     * and getStatus rely on that prefix.
     */
    @Column(isPrimary = true, value = EVID_ID)
    public String evidId;

    @Column(CREATOR)
    public String createUserName;

    //证据保存时所在的组织ID
    @Column(ORG_ID)
    public String orgId;

    /**
     * Gson fills this field from any of the keys userId, createUserId or obtainUserId.
     */
    @Column(USER_ID)
    @SerializedName(alternate = {"createUserId", "obtainUserId"}, value = "userId")
    public String userId;

    @Column(GROUP_ID)
    public String groupId = "";

    public EvidBean() {
    }

    //备注，云保全摘要
    @Column(COMMENTS)
    public String comments;

    @Column(NAME)
    public String evidName;

    //证据类型
    @Column(EVID_TYPE)
    public int evidType = 5;

    //证据状态
    @Column(EVID_STATE)
    public int evidStatus = EvidBean.NO_SAVE;

    //证据文件MD5
    @Column(MD5)
    @SerializedName("md5")
    public String fileMd5;

    //开始时间
    @Column(TIME)
    public long startTime;

    /**
     * Server time string, not stored as a column. setStartTimeByCreate and getObtainTime fall back
     * to it while startTime is 0.
     */
    @SerializedName(alternate = "obtainTime", value = "createTime")
    public String createTime;

    //结束时间
    @Column(FINISH_TIME)
    @SerializedName(alternate = FINISH_TIME, value = "finishTime")
    public long finishTime;

    @Column(FAIL_UPLOAD_TIME)
    public long failUploadTime; //失败时间

    @Column(PATH)
    public String localPath;

    @Column(CASE_ID)
    public String caseId;

    @Column(CASE_NAME)
    public String caseName;

    @Column(FLOW_ID)
    @SerializedName(alternate = FLOW_ID, value = "caseFlowId")
    public String caseFlowId;

    @Column(ORG_NAME)
    private String orgName;

    /**
     * getGroupName replaces a null or empty value with the same default label this field starts
     * with.
     */
    @Column(GROUP_NAME)
    private String groupName = "默认分组";

    /**
     * Parsed from the JSON key "screenshots" or "file"; this field is not mapped to a column.
     */
    @SerializedName(alternate = "file", value = "screenshots")
    public List<EvidShotBean> screenshots;

    @SerializedName(alternate = "latitude", value = "lat")
    public String lat;

    @SerializedName(alternate = "longitude", value = "lon")
    public String lon;

    /**
     * Server-supplied size. While it is 0, getFileSize fills it from the local file and caches it.
     */
    @SerializedName(alternate = "fileLength", value = "fileSize")
    public long fileSize;

    public String fileType;
    public String fileName;
    public String uniqueCode;
    public String daysRemain;
    public String storageNo;
    public String storageRange;
    public String storageTime;
    public int micStatus;

    /**
     * When present, getOrgName prefers orgInfo.orgName over the plain orgName field.
     */
    private OrgBean orgInfo;

    //被标识为已删除
    public String delEvid;
    public String address;

    @Column(DURATION)
    public String duration;

    public String webUrl;
    //录音专用
    public String callPhone;
    public String calledNumber;

    public boolean isHavePosition;
    public Map<String, String> inspection;

    public String screenVersion;
    public long id;

    /**
     * A null duration, or one that already contains ':', is returned unchanged. Otherwise the
     * string is read as a number through DataUtils.toLong and formatted by
     * TimeUtils.toHourMinuteSecond.
     */
    public String getFormatterDuration() {
        if (null != duration && !duration.contains(":")) {
            return TimeUtils.toHourMinuteSecond(DataUtils.toLong(duration));
        }
        return duration;
    }

    /**
     * Builds <screen cache dir>/<getEvidDirName(startTime)>/sjlp<startTime as yyyyMMddHHmmss>.mp4.
     * When startTime is 0 the folder name part is empty.
     */
    public File getScreenAbsolutePath() {
        return new File(
                FileUtils.getScreenCacheDir()
                , String.format("%s/sjlp%s.mp4", getEvidDirName(startTime), DataUtils.formatTime("yyyyMMddHHmmss", startTime))
        );
    }

    public String createUserAccount;

    /**
     * Prefers the formatted startTime. If startTime is 0, createTime is empty and localPath is
     * set, it rebuilds the time from localPath. Otherwise it returns createTime, or "" when
     * createTime is null.
     */
    public String getObtainTime() {
        if (startTime == 0) {
            if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(localPath)) {
                //从本地路径中"jpz"之后的yyyyMMddHHmmss解析时间
                int start = localPath.indexOf("jpz") + 3;
                // Takes the 14 characters after "jpz": offsets 0-3 are the year, 4-5 the month,
                // 6-7 the day, 8-9 the hour, 10-11 the minute and 12-13 the second. A name holding
                // jpz plus yyyyMMddHHmmss therefore becomes yyyy-MM-dd HH:mm:ss.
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
            return TimeUtils.format(startTime);
        }
    }

    /**
     * Both evidType 89 and 1 count as web evidence. isPicture treats web, photo (5) and local (16)
     * evidence as pictures.
     */
    public boolean isWeb() {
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

    /**
     * Only the exact string "1" blocks deletion; null or any other value allows it.
     */
    public boolean canDelEvid() {
        return !"1".equals(delEvid);
    }

    /**
     * True for raw codes 9 and 11, which getStatus maps to SAVING_WEB and SAVE_WEB_ON_QUEUE.
     */
    public boolean isNeedRefreshWeb() {
        return evidStatus == 9 || evidStatus == 11;
    }

    //离线证据的ID以tmp开头
    public boolean isOfflineEvid() {
        return null != evidId && evidId.startsWith("tmp");
    }

    /**
     * Maps the mixed raw and local values to one local state. For example, raw 7 or 42 becomes
     * SAVING, raw 12 becomes NO_SAVE, raw 10 becomes SAVE_FAILED, and local 4 (SAVE_FAILED) is
     * reported as SAVED. Any value not listed becomes OFFLINE for a tmp-prefixed ID and NO_SAVE
     * otherwise.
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
     * Checks the raw field, not getStatus. It is true only for the values 2, 42 and 53.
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

    /**
     * isTop returns true only when this value is exactly 1.
     */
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
        // Parses createTime with the pattern yyyy-MM-dd HH:mm:ss, but only while startTime is
        // still 0, so a start time that is already set is never overwritten.
        if (startTime == 0) {
            startTime = TimeUtils.parse("yyyy-MM-dd HH:mm:ss", createTime);
        }
    }

    public String getOrgName() {
        return null == orgInfo ? this.orgName : orgInfo.orgName;
    }

    /**
     * mLiveUrls caches the filtered list that getLiveUrls builds from liveJsonArray.
     */
    private ArrayList<String> mLiveUrls;
    private ArrayList<LiveEvidBean> liveJsonArray;

    /**
     * The first call after liveJsonArray is set keeps the videoUrl of each entry whose
     * qcloudIsDeleted is not "1". It then clears liveJsonArray, so later calls return the cached
     * list. If neither field was ever set, the result is null.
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
        return DataUtils.toDouble(lat);
    }

    public double getLongitude() {
        return DataUtils.toDouble(lon);
    }

    /**
     * Computes the size only while fileSize is 0 and localPath is set, and stores the result. A
     * copy in the app files directory is preferred over localPath; it is named by getScreenName
     * for screen evidence and by the local file name otherwise. A size that is still 0 is looked
     * up again on the next call.
     */
    public long getFileSize() {
        if (fileSize == 0 && localPath!=null) {
            File localEvidFile = new File(localPath);
            File cacheFile;
            if (isScreen()) {
                String screenName = getScreenName();
                cacheFile = new File(App.getInstance().getFilesDir(), screenName);
            } else {
                cacheFile = new File(App.getInstance().getFilesDir(), localEvidFile.getName());
            }
            //检查本地文件的大小
            if (cacheFile.exists()) fileSize = cacheFile.length();
            else fileSize = FileUtils.getSize(localEvidFile);
        }
        return fileSize;
    }

    public String getScreenName() {
        return String.format("sjlp%s.mp4", DataUtils.formatTime("yyyyMMddHHmmss", startTime));
    }

    /**
     * && binds tighter than ||. The result is true when isSaveToServer is false, when canDelEvid
     * allows deletion, or when caseCreatorAccount is non-empty, a user is logged in and
     * caseCreatorId equals that user's ID.
     */
    public boolean canDeleteEvidence(String caseCreatorId, String caseCreatorAccount) {
        return !isSaveToServer() || canDelEvid(caseCreatorId, caseCreatorAccount)
                || !TextUtils.isEmpty(caseCreatorAccount)
                && null != App.getCurrentUser()
                && TextUtils.equals(caseCreatorId, App.getCurrentUser().userId);
    }

    /**
     * Returns "" for startTime 0, otherwise "sjlp" followed by yyyyMMddHHmmss.
     * EvidShotBean.getShotFile uses the same name for screenshot folders.
     */
    public static String getEvidDirName(long startTime) {
        return startTime == 0 ? "" : "sjlp" + DataUtils.formatTime("yyyyMMddHHmmss", startTime);
    }

    public String getEvidDirName() {
        return getEvidDirName(startTime);
    }

    /**
     * Returns false when no user is logged in. In notary mode, local evidence and the user's own
     * evidence can be deleted. Otherwise the user must pass isCaseCreator and delEvid must not be
     * "1".
     */
    public boolean canDelEvid(String caseCreatorId, String caseCreatorAccount) {
        UserBean loginUser = App.getCurrentUser();
        if (null == loginUser) return false;
        if (App.isNotary()) {
            //本地证据和自己创建的证据可删除
            if (isLocalEvid() || TextUtils.equals(userId, loginUser.userId)) return true;
        }
        //登录账号就是创建者账号
        if (loginUser.isCaseCreator(caseCreatorId, caseCreatorAccount) && canDelEvid()) return true;
        return false;
    }

    /**
     * 证据是从其他案件关联过来的
     */
    public boolean isRelatedFromOtherCase() {
        return "1".equals(isRelated)
                || (!TextUtils.isEmpty(relatedCaseId) && !TextUtils.equals(relatedCaseId, caseId));
    }

    /**
     * 文件类型的名称：图片、视频，其他为文件
     */
    public String getFileType() {
        if (FILE_PHOTO.equals(fileType)) {
            return "图片";
        }
        if (FILE_VIDEO.equals(fileType)) {
            return "视频";
        }
        return "文件";
    }

    public boolean isPicture() {
        return isPhoto() || isLocalEvid() || isWeb();
    }

    /**
     * Records upload slices for a video: one SliceUploadRecord per slice plus one for the cover
     * image, so a complete set has blockCount + 1 rows. Returns without writing for a null bean or
     * path, or when neither a merged copy nor the local file exists.
     */
    public static void saveVideoFileInfo(EvidBean evidBean) {
        if (null == evidBean || evidBean.localPath == null) return;
        File inputFile = new File(evidBean.localPath);
        String inputFileName = inputFile.getName();
        File mergeFile = new File(App.getInstance().getFilesDir(), inputFileName);

        // A merged copy in the app files directory takes precedence over localPath for both the
        // length and the file name.
        if (mergeFile.exists()) inputFile = mergeFile;
        else if (!inputFile.exists()) return;

        long totalLen = inputFile.length();
        //整个文件分成n个小块
        int blockCount = FileSlicer.sliceCount(totalLen);

        DbManager db = App.getDb();
        Cursor cursor = db.rawQuery(String.format("select count(1) from %s where %s=?",
                DbManager.getTableName(SliceUploadRecord.class)
                , EVID_ID)
                , new String[]{evidBean.evidId}
        );
        // Stays 0 when the cursor is null or empty, which forces the rows to be written.
        int count = 0;
        if (null != cursor) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        // The extra row is the cover image saved after the loop. Exactly blockCount + 1 existing
        // rows means the set is complete and nothing is written. Any other non-zero count is
        // deleted and rebuilt.
        int needAddCount = blockCount + 1;
        //如果已经存在数据库中且数目一致
        if (count == needAddCount) return;
            //个数不一致,删除原始的数据库
        else if (count > 0) {
            Logger.d("delete old video info,video info db old count", count, "need add count", needAddCount);
            db.deleteWhere(SliceUploadRecord.class, EVID_ID + "=?", new String[]{evidBean.evidId});
        }
        // Slice paths replace ".mp4" with "/small_", so slice 2 of a/b.mp4 becomes a/b/small_2.
        String inputDir = evidBean.localPath.replace(".mp4", "/small_");
        db.beginTransaction();
        // Every slice except the last is 2097152 bytes (2 MiB), and the last takes the remainder.
        // For example, totalLen 5000000 with blockCount 3 gives 2097152, 2097152 and 805696.
        for (int i = 1; i <= blockCount; i++) {
            SliceUploadRecord fileBean = new SliceUploadRecord();
            //证据ID
            fileBean.evidId = evidBean.evidId;
            //文件名
            fileBean.evidFileName = inputFileName;
            //当前证据的MD5
            fileBean.fileMd5 = evidBean.fileMd5;
            //MD5文件分成的总片数
            fileBean.sliceCount = blockCount;
            //文件大小
            fileBean.totalSize = i < blockCount ? 2097152L : totalLen - (i - 1) * 2097152L;
            fileBean.fileName = "small_" + i;
            fileBean.filePath = inputDir + i;
            db.save(new SliceUploadRecord[]{fileBean});
        }
        // The cover image is the video path with .jpg in place of .mp4. Its totalSize is 0 when
        // that file does not exist, because File.length returns 0 for a missing file.
        File coverFile = new File(evidBean.localPath.replace(".mp4", ".jpg"));

        SliceUploadRecord fileBean = new SliceUploadRecord();
        //证据ID
        fileBean.evidId = evidBean.evidId;
        //对应的图片的大小
        fileBean.totalSize = coverFile.length();
        //文件名称
        fileBean.fileName = coverFile.getName();
        //文件路径
        fileBean.filePath = coverFile.getAbsolutePath();
        //视频证明片数
        fileBean.sliceCount = blockCount;
        //当前证据的MD5
        fileBean.fileMd5 = evidBean.fileMd5;
        //视频文件名
        fileBean.evidFileName = inputFileName;
        db.save(new SliceUploadRecord[]{fileBean});

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void saveLocalEvidFileInfo(EvidBean evidBean) {
        File sourceFile = new File(evidBean.localPath);
        if (!sourceFile.exists()) return;
        long totalLen = sourceFile.length();
        //整个文件分成n个小块
        int blockCount = FileSlicer.sliceCount(totalLen);
        DbManager db = App.getDb();
        Cursor cursor = db.rawQuery(String.format("select count(1) from %s where %s=?",
                DbManager.getTableName(SliceUploadRecord.class)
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
            // Without a cover row, a complete set here is exactly blockCount rows. A null cursor
            // skips this check, so the rows are written.
            if (count == blockCount) return;
        }
        String fileName = sourceFile.getName();
        db.beginTransaction();
        db.save(new EvidBean[]{evidBean});
        String oldName = new File(FileUtils.getTempDir(), fileName + "/small_").getAbsolutePath();
        for (int i = 1; i <= blockCount; i++) {
            SliceUploadRecord fileBean = new SliceUploadRecord();
            //证据ID
            fileBean.evidId = evidBean.evidId;
            //文件名
            fileBean.evidFileName = fileName;
            //当前证据的MD5
            fileBean.fileMd5 = evidBean.fileMd5;
            //MD5文件分成的总片数
            fileBean.sliceCount = blockCount;
            //文件大小
            fileBean.totalSize = i < blockCount ? 2097152L : totalLen - (i - 1) * 2097152L;
            fileBean.fileName = "small_" + i;
            fileBean.filePath = oldName + i;
            db.save(new SliceUploadRecord[]{fileBean});
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A null bean is only logged. With a non-empty offlineId, evidBean.evidId is changed to "tmp"
     * + the old ID, which alters the caller's object, and an OfflineInfo index is saved under that
     * same ID. Both saves share one transaction; any Throwable is logged and rethrown, and
     * endTransaction always runs in finally.
     */
    public static void saveEvidBeanToDB(EvidBean evidBean, String offlineId) {
        if (null == evidBean) {
            mobReport("save evid to db,but evid is null...");
            return;
        }
        DbManager db = App.getDb();
        db.beginTransaction();
        try {
            //保存离线证据的索引
            if (!TextUtils.isEmpty(offlineId)) {
                //离线证据ID加上tmp前缀
                String tmpEvidId = "tmp" + evidBean.evidId;
                OfflineInfo indexBean = new OfflineInfo(tmpEvidId
                        , offlineId
                        , evidBean.evidType);
                indexBean.orgId = evidBean.orgId;
                indexBean.userId = evidBean.userId;
                evidBean.evidId = tmpEvidId;
                db.save(new OfflineInfo[]{indexBean});
            }
            //保存证据
            db.save(new EvidBean[]{evidBean});
            db.setTransactionSuccessful();
        } catch (Throwable throwable) {
            mobReport("save evid to db,but occur error..."+throwable.getMessage());
            throw throwable;
        } finally {
            db.endTransaction();
        }
    }

    private static void mobReport(String message) {
        CommonUtils.logInfo(App.getInstance(), message);
    }

    /**
     * Entry of the live recording list read by getLiveUrls. The private constructor stops other
     * classes from creating it with new.
     */
    public static class LiveEvidBean implements Unproguard, Serializable {
        public String qcloudIsDeleted;
        public String videoUrl;

        private LiveEvidBean() {
        }
    }
}
