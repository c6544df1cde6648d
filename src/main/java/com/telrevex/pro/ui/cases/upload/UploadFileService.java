/*
 * Background service that uploads the current user's stored evidence and offline records through
 * five task slots and submits evidence once all of its files are uploaded. startUploadTasks loads
 * offline records and up to 30 evidence rows from the database, then dispatchTasks fills each
 * empty slot with a task chosen by createTask and executes it. onTaskFinished frees a slot and
 * dispatches again, and when no slot gets work a 10-second timer retries. State moves between
 * idle, running and stopped; resumeUpload, network broadcasts and start commands restart the
 * cycle, while stopUpload empties the slots and caches. Bound clients read progress and failure
 * reasons and receive save results through UploadListener.
 */
package com.telrevex.pro.ui.cases.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import com.core.net.CaseApi;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.cases.TakeVideoActivity;
import com.telrevex.pro.ui.cases.screen.ScreenRecordService;
import com.umeng.analytics.MobclickAgent;

import core.app.net.HttpClient;
import com.app.common.EventBus;
import common.app.data.bean.FileInfo;
import common.app.data.bean.OfflineInfo;
import common.app.data.task.upload.worker.ExtraMaterialTask;
import com.app.ui.base.evid.upload.UploadTask;
import common.app.data.task.upload.worker.PhotoUploadTask;
import common.app.data.task.upload.worker.SubmitOfflineTask;
import common.app.data.task.upload.worker.LiveRecordUploadTask;
import common.app.data.task.upload.worker.MaterialUploadTask;
import common.app.data.task.upload.worker.FileUploadTask;
import common.app.data.task.upload.worker.VideoUploadTask;
import common.app.data.task.upload.worker.WebUploadTask;
import common.util.log.LogUtil;

import common.util.db.DbManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;

import jacky.utils.AppUtils;
import helper.util.ReceiverUtils;
import helper.util.SpUtils;
import helper.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UploadFileService extends Service
{
    public interface UploadListener
    {
        void onSaveResult(String evidId, String newEvidId, boolean success);

        void onEvidIdChanged(String oldId, String newId);
    }

    /**
     * STATE_STOPPED is set by stopUpload and cleared back to idle only by resumeUpload or
     * setState.
     */
    private static final int STATE_IDLE = 0, STATE_RUNNING = 1, STATE_STOPPED = 2;

    private volatile int state = STATE_IDLE;
    /**
     * True once the ongoing-upload notification is shown for the current run; finishUpload reads
     * it to decide whether to post event 5 and then clears it.
     */
    private boolean uploadStarted;
    /**
     * Time the last SubmitOfflineTask was created, used to keep submissions at least 5 seconds
     * apart.
     */
    private long lastSubmitTime;

    public class LocalBinder extends Binder
    {
        public UploadFileService getService()
        {
            return UploadFileService.this;
        }
    }

    /**
     * Guards uploadTasks and downloadingFiles, and is also held where evidences and pendingEvidIds
     * are changed in clearEvidencesAndRestart, removeEvid and onTaskFinished.
     */
    private final Object lock = new Object();
    /**
     * A null entry is a free slot; upload, single-file upload and download tasks all compete for
     * the same five slots.
     */
    private UploadTask[] uploadTasks = new UploadTask[5];
    private static final int CACHE_SIZE = 30;
    /**
     * Each cache holds at most 30 entries keyed by evidence ID and drops the least recently used
     * one when full.
     */
    private LruCache<String, String> failReasons = new LruCache<>(CACHE_SIZE);
    private LruCache<String, List<FileInfo>> fileInfoCache = new LruCache<>(CACHE_SIZE);
    private LruCache<String, Integer> progressCache = new LruCache<>(CACHE_SIZE);
    private Handler mainHandler;
    private BroadcastReceiver networkReceiver;
    private UploadListener listener;
    /**
     * Evidence IDs whose files are all uploaded and wait for submission, in insertion order; the
     * whole set goes to SubmitOfflineTask.
     */
    private LinkedHashSet<String> pendingEvidIds = new LinkedHashSet<>();
    /**
     * Keys (evidId/fileName) of evidence files being downloaded in a task slot.
     */
    private final Set<String> downloadingFiles = new HashSet<>();

    private List<EvidBean> evidences = new ArrayList<>();
    private List<OfflineInfo> offlineInfos = new ArrayList<>();

    /**
     * Does nothing while running; from idle it switches to running, but from stopped it keeps the
     * state, so only offline records are loaded and evidence is cleared.
     */
    private void startUploadTasks()
    {
        if (state == STATE_RUNNING)
        {
            return;
        }

        if (state == STATE_IDLE)
        {
            state = STATE_RUNNING;
        }
        // Leftover .mp4 files are handled first, and only while no screen or camera recording is
        // active, so a file still being written is left alone. saveVideoFiles resets the state to
        // idle before calling this method again, since a running state would make that call return
        // at once.
        boolean isNoScreenRecord = !ScreenRecordService.isServiceRecording();
        boolean isNoTakeVideo = !TakeVideoActivity.isRecording();
        if (isNoScreenRecord && isNoTakeVideo)
        {
            File dir = getFilesDir();
            File[] files = FileUtils.listFiles(dir, (dir1, name) -> name.endsWith(".mp4"));
            int length = files.length;
            if (length > 0)
            {
                saveVideoFiles(files);
                return;
            }
        }
        UserBean user = App.getCurrentUser();
        DbManager db = App.getDb();
        // Without a user, a database or a user ID the run ends through finishUpload instead of
        // dispatching.
        if (user == null || db == null || TextUtils.isEmpty(user.userId))
        {
            LogUtil.log("service start upload file fail by null", user == null, db == null);
            finishUpload();
            return;
        }
        offlineInfos = db.query(OfflineInfo.class, "userId=?", new String[]{user.userId});
        // Evidence is queried only in the running state, so a stopped service still works through
        // offline records.
        if (state == STATE_RUNNING)
        {
            int connType = AppUtils.getNetworkType(getApplicationContext());
            boolean limitMobile = SpUtils.getInt("file_common", "use_mobile_network") == 1;
            // When getNetworkType returns 0 and the use_mobile_network preference is 1, evidence
            // is skipped and only offline records remain.
            if (connType == 0 && limitMobile)
            {
                evidences.clear();
            }
            else
            {
                // Selects rows with status 99912 ordered by type, newest first, then earliest
                // failure time, capped at CACHE_SIZE so the list never holds more items than the
                // file cache can keep.
                String wheStr = "userId=? and evidenceStatus='99912' order by evidenceType,createTime desc,uploadFailTime asc limit " + CACHE_SIZE;
                LogUtil.log("query sql whereClause:",wheStr);
                evidences = db.query(EvidBean.class, wheStr, new String[]{user.userId});
                filterOfflineEvids();
            }
        }
        else
        {
            evidences.clear();
        }
        // With no offline records, evidence or pending submissions the run ends here and no task
        // is created.
        if (offlineInfos.isEmpty() && evidences.isEmpty() && pendingEvidIds.isEmpty())
        {
            finishUpload();
            return;
        }
        dispatchTasks(false);
        // The notification is posted once per run; finishUpload resets the flag.
        if (!uploadStarted) AppUtils.showNotification(this, 1, "后台证据存证中");
        uploadStarted = true;
    }

    public static void reloadEvidences(UploadFileService service)
    {
        service.clearEvidencesAndRestart();
    }

    /**
     * Returns to idle and removes the foreground notification, posting event 5 only when this run
     * had shown the notification.
     */
    private void finishUpload()
    {
        LogUtil.log("upload finish",uploadStarted);
        state = STATE_IDLE;
        if (uploadStarted)
        {
            EventBus.getInstance().post(5);
        }
        stopForeground(true);
        uploadStarted = false;
    }

    /**
     * Fills every empty slot through createTask under the lock, then executes every slot that
     * holds a task. Only when all five slots stay empty and the service is not stopped does a
     * 10-second timer call retryUpload.
     */
    private void dispatchTasks(boolean isOfflineSumbitFinish)
    {
        synchronized (lock)
        {
            for (int i = 0, length = uploadTasks.length; i < length; i++)
            {
                if (uploadTasks[i] == null)
                {
                    UploadTask runnable = createTask(i);
                    uploadTasks[i] = runnable;
                }
            }
        }
        boolean isIdle = true;
        for (UploadTask task : uploadTasks)
        {
            if (task != null)
            {
                isIdle = false;
                task.execute();
            }
        }
        if (!isIdle)
        {
            return;
        }

        // 线程空闲，但是还有证据等待上传
        if (state == STATE_STOPPED)
        {
            return;
        }
        LogUtil.debug("upload thread ide,but evid has wait...");
        Long delay = 10L;
        // The timer fires onRetryTimer on the schedulers set by HttpClient.applySchedulers.
        Observable.timer(delay, TimeUnit.SECONDS)
                .compose(HttpClient.applySchedulers())
                .subscribe(this::onRetryTimer);
    }

    /**
     * Returns the next file of an evidence item that has not started and claims it by setting
     * uploadedSize to 1, reading file rows from fileInfoCache or, on a miss, the database. A
     * negative uploadedSize counts up once per call and keeps the item unfinished: -2 becomes -1,
     * then 0, and the file is handed out on the third call. A file with totalSize 0 counts as
     * done, and a null database returns null.
     */
    private FileInfo findWaitUploadFile(String evidId, Iterator<EvidBean> iterator)
    {
        List<FileInfo> fileInfos = fileInfoCache.get(evidId);
        if (fileInfos == null)
        {
            DbManager db = App.getDb();
            if (db == null) return null;
            fileInfos = db.query(FileInfo.class, "evidenceId=?", new String[]{evidId});
            fileInfoCache.put(evidId, fileInfos);
        }

        boolean finish = true;
        for (int i = 0, fileSize = fileInfos.size(); i < fileSize; i++)
        {
            FileInfo fileBean = fileInfos.get(i);
            if (fileBean.uploadedSize == 0)
            {
                fileBean.uploadedSize = 1;
                return fileBean;
            }
            else if (fileBean.uploadedSize < 0)
            {
                fileBean.uploadedSize++;
                finish = false;
            }
            else if (fileBean.totalSize > 0 && fileBean.uploadedSize != fileBean.totalSize)
            {
                finish = false;
            }
        }
        LogUtil.logValue("findWaitUploadFileInfo isAllFinish : ", finish);
        if (finish)
        {
            // 证据文件全部上传完了，则提交证据
            pendingEvidIds.add(evidId);
            fileInfoCache.remove(evidId);
            // The caller is iterating evidences, so removal must go through its iterator; removing
            // directly would make the next step throw ConcurrentModificationException.
            iterator.remove();
        }
        return null;
    }

    /**
     * Offline records come first: each call takes the head record, and types 5, 6, 8 and 15 map to
     * the photo, video, live-record and file tasks; a record of any other type is consumed without
     * a task and the call moves on to evidence.
     */
    private UploadTask createTask(int threadIndex)
    {
        if (!offlineInfos.isEmpty())
        {
            OfflineInfo offlineInfo = offlineInfos.remove(0);
            if (offlineInfo.type == 5)
            {
                return new PhotoUploadTask(this, threadIndex, offlineInfo);
            }
            else if (offlineInfo.type == 6)
            {
                return new VideoUploadTask(this, threadIndex, offlineInfo);
            }
            else if (offlineInfo.type == 8)
            {
                return new LiveRecordUploadTask(this, threadIndex, offlineInfo);
            }
            else if (offlineInfo.type == 15)
            {
                return new FileUploadTask(this, threadIndex, offlineInfo);
            }
        }
        // Evidence work is handed out only while running.
        if (state != STATE_RUNNING)
        {
            return null;
        }
        // Offline evidence and items with status 8 or 9997 are skipped; 9997 is set below when a
        // whole-item task is created, so no item goes to two slots.
        for (Iterator<EvidBean> iterator = evidences.iterator(); iterator.hasNext(); )
        {
            EvidBean evidBean = iterator.next();
            if (evidBean.isOfflineEvid())
            {
                continue;
            }
            else if (evidBean.evidStatus == 8)
            {
                continue;
            }
            else if (evidBean.evidStatus == 9997)
            {
                continue;
            }
            if (evidBean.isPhoto())
            {
                evidBean.evidStatus = 9997;
                return new PhotoUploadTask(this, threadIndex, evidBean);
            }
            else if (evidBean.isLiveRecord())
            {
                evidBean.evidStatus = 9997;
                return new LiveRecordUploadTask(this, threadIndex, evidBean);
            }
            else if (evidBean.isWeb())
            {
                evidBean.evidStatus = 9997;
                return new WebUploadTask(this, threadIndex, evidBean);
            }
            else if (evidBean.evidType == 998)
            {
                evidBean.evidStatus = 9997;
                return new ExtraMaterialTask(this, threadIndex, evidBean);
            }

            // Other evidence is uploaded one file per task, so several slots can work on files of
            // the same item at once.
            FileInfo fileBean = findWaitUploadFile(evidBean.evidId, iterator);
            if (fileBean == null)
            {
                continue;
            }
            else if (evidBean.evidType == 999)
            {
                return new MaterialUploadTask(this, threadIndex, evidBean, fileBean);
            }
            else if (evidBean.isVideo() || evidBean.isLocalEvid())
            {
                return new VideoUploadTask(this, threadIndex, evidBean, fileBean);
            }
            else if (evidBean.isScreen())
            {
                return new FileUploadTask(this, threadIndex, evidBean, fileBean, fileInfoCache);
            }
        }
        // Submission happens only when no upload work was found, since every upload path above
        // returns first.
        if (pendingEvidIds.isEmpty()) return null;
        long currentTimeMillis = System.currentTimeMillis();
        // 5秒内不重复提交
        if (currentTimeMillis - lastSubmitTime < 5000) return null;
        // For example, a slot freed 3 seconds after the last submission returns null, and the
        // retry timer or a later finish tries again.
        lastSubmitTime = currentTimeMillis;

        return new SubmitOfflineTask(this, threadIndex, pendingEvidIds);
    }

    private void onRetryTimer(Long tick) throws Exception
    {
        retryUpload();
    }

    private void onFilesSaved(Object obj) throws Exception
    {
        startUploadTasks();
    }

    /**
     * Lets the saveVideoFiles worker thread write the state; state is volatile, so the main thread
     * sees the change.
     */
    public static int setState(UploadFileService service, int state)
    {
        service.state = state;
        return state;
    }

    /**
     * Dropping running to idle lets startUploadTasks pass its running check and query again, while
     * a stopped state is kept as it is.
     */
    private void retryUpload()
    {
        if (state == STATE_RUNNING)
        {
            state = STATE_IDLE;
        }
        startUploadTasks();
    }

    /**
     * prepareFiles and the state reset run on an I/O thread, and the result is delivered on the
     * main thread, where onFilesSaved calls startUploadTasks.
     */
    private void saveVideoFiles(File[] files)
    {
        Observable.just(files)
                .map(new Function<File[], Object>()
                {
                    @Override
                    public Object apply(File[] existFiles) throws Exception
                    {
                        FileUtils.prepareFiles(existFiles);
                        setState(UploadFileService.this, STATE_IDLE);
                        return existFiles;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onFilesSaved);
    }

    /**
     * Emptying the list forces a fresh query, but if the state is running, startUploadTasks
     * returns at once and the list stays empty until the next restart.
     */
    private void clearEvidencesAndRestart()
    {
        synchronized (lock)
        {
            evidences.clear();
        }
        startUploadTasks();
    }

    /**
     * Removes offline evidence from the queried list and refreshes file data for screen and video
     * evidence before any task is created.
     */
    private void filterOfflineEvids()
    {
        for (Iterator<EvidBean> iterator = evidences.iterator(); iterator.hasNext(); )
        {
            EvidBean evidBean = iterator.next();

            if (evidBean.isOfflineEvid())
            {
                iterator.remove();
                LogUtil.log("remove offline evid:", evidBean.evidName);
            }
            else if (evidBean.isScreen())
            {
                FileUtils.updateScreenFile(evidBean);
            }
            else if (evidBean.isVideo())
            {
                EvidBean.saveVideoFileInfo(evidBean);
            }
        }
    }

    /**
     * Runs the runnable on the main thread through a handler created on first use.
     */
    public void postToMain(Runnable runnable)
    {
        if (mainHandler == null)
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * Stores the reason for getFailReason and stamps uploadFailTime in the database, which is the
     * last sort key of the evidence query.
     */
    public final void markUploadFailed(String evidId, FileInfo fileBean, String reason)
    {
        failReasons.put(evidId, reason);
        long currentTimeMillis = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("uploadFailTime", currentTimeMillis);
        App.getDb().update(EvidBean.class, values, "evidenceId=?", new String[]{evidId});
    }

    public void setListener(UploadListener listener)
    {
        this.listener = listener;
    }

    /**
     * Stopped turns into idle, and failure reasons are cleared only from idle; a running service
     * keeps them and startUploadTasks returns at once.
     */
    public void resumeUpload()
    {
        if (state == STATE_STOPPED)
        {
            state = STATE_IDLE;
        }
        if (state == STATE_IDLE)
        {
            failReasons.evictAll();
        }
        startUploadTasks();
    }

    /**
     * A null or empty list is ignored; otherwise the upload resumes.
     */
    public void onEvidencesChanged(List<EvidBean> list)
    {
        if (list == null || list.isEmpty())
        {
            return;
        }
        resumeUpload();
    }

    public final void notifyEvidIdChanged(String oldEvid, String newEvid)
    {
        if (listener != null) listener.onEvidIdChanged(oldEvid, newEvid);
    }

    public final void setProgress(String evidId, int progress)
    {
        progressCache.put(evidId, progress);
    }

    /**
     * Drops one item from the work list, the file cache and the pending set; an empty ID, as from
     * a broadcast without that extra, does nothing.
     */
    public void removeEvid(String oldEvid)
    {
        if (TextUtils.isEmpty(oldEvid)) return;
        synchronized (lock)
        {
            if (evidences != null)
            {
                Iterator<EvidBean> iterator = evidences.iterator();
                while (iterator.hasNext())
                {
                    EvidBean evidBean = iterator.next();
                    if (oldEvid.equals(evidBean.evidId))
                    {
                        iterator.remove();
                        break;
                    }
                }
            }
            fileInfoCache.remove(oldEvid);
            pendingEvidIds.remove(oldEvid);
        }
    }

    /**
     * Stopped counts as idle as well.
     */
    public boolean isIdle()
    {
        return state != STATE_RUNNING;
    }

    /**
     * Returns true without a new task when a FileUploadTask in a slot already has this evidence
     * and tag. Otherwise it claims the highest free slot, since each null entry overwrites
     * freeItem, and starts the task outside the lock; returns false when all five slots are busy.
     */
    public boolean startFileUpload(String evidId, String filePath, String tag)
    {
        FileUploadTask task;
        synchronized (lock)
        {
            int freeItem = -1;
            for (int i = 0, uploadTasksLength = uploadTasks.length; i < uploadTasksLength; i++)
            {
                UploadTask uploadTask = uploadTasks[i];
                if (uploadTask != null)
                {
                    if (!(uploadTask instanceof FileUploadTask)) continue;
                    FileUploadTask uploadTask1 = (FileUploadTask) uploadTask;
                    if (uploadTask1.isSameFile(evidId, tag))
                    {
                        return true;
                    }
                }
                else
                {
                    freeItem = i;
                }
            }
            if (freeItem == -1)
            {
                return false;
            }
            task = new FileUploadTask(this, freeItem);
            uploadTasks[freeItem] = task;
        }
        task.start(evidId, filePath, tag);
        return true;
    }

    /**
     * Downloads one stored file of an evidence item into the screen cache folder dirName, in a
     * free task slot. The file is written in place, so its length shows the progress. Returns true
     * when the download started or is already running, and false only when all five slots are busy.
     */
    public boolean addDownloadTask(String evidId, String dirName, String fileName)
    {
        // The key joins evidence ID and file name, so the same name under two items, such as
        // "e1/a.jpg" and "e2/a.jpg", downloads separately.
        final String key = evidId + "/" + fileName;
        final File target = new File(new File(FileUtils.getScreenCacheDir(), dirName), fileName);
        UploadTask task;
        synchronized (lock)
        {
            if (downloadingFiles.contains(key))
            {
                return true;
            }
            int freeItem = -1;
            for (int i = 0, length = uploadTasks.length; i < length; i++)
            {
                if (uploadTasks[i] == null)
                {
                    // As in startFileUpload, the last empty slot found is the one used.
                    freeItem = i;
                }
            }
            if (freeItem == -1)
            {
                return false;
            }
            task = new UploadTask(this, freeItem, null, null)
            {
                @Override
                protected void run() throws Exception
                {
                    try
                    {
                        downloadEvidFile(evidId, fileName, target);
                    }
                    finally
                    {
                        // The key is released in finally, so a failed download can be started
                        // again.
                        synchronized (lock)
                        {
                            downloadingFiles.remove(key);
                        }
                    }
                }
            };
            uploadTasks[freeItem] = task;
            // The key is added in the same locked block that claims the slot, so a concurrent call
            // sees both or neither.
            downloadingFiles.add(key);
        }
        task.execute();
        return true;
    }

    /**
     * Creates the target folder if needed, then fetches the file with a blocking call, so it must
     * run off the main thread, and copies it to the target in 8 KB chunks. An I/O error during the
     * copy leaves a partial file behind.
     */
    private void downloadEvidFile(String evidId, String fileName, File target) throws IOException
    {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs())
        {
            throw new IOException("cannot create " + dir);
        }
        okhttp3.ResponseBody body = HttpClient.create(CaseApi.class).downloadEvidFile(evidId, fileName).blockingFirst();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target))
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
        }
        finally
        {
            body.close();
        }
        LogUtil.log("evid file downloaded:", evidId, fileName, target.length());
    }

    /**
     * Whole-item tasks (photo, live record, web, extra material) drop their evidence here, because
     * findWaitUploadFile removes only file-by-file evidence. Clearing the slot before
     * dispatchTasks lets that call fill it again. When an offline submission finished and no
     * offline records remain, event 10 is posted.
     */
    public final void onTaskFinished(int index, EvidBean evidBean, boolean isOfflineSumbitFinish)
    {
        synchronized (lock)
        {
            if (evidBean != null)
            {
                if (evidBean.isPhoto() || evidBean.isLiveRecord() || evidBean.isWeb() || evidBean.isExtraMaterial())
                {
                    evidences.remove(evidBean);
                }
            }
            uploadTasks[index] = null;
        }
        if (isOfflineSumbitFinish)
        {
            if (offlineInfos.isEmpty())
            {
                EventBus.getInstance().post(10);
            }
        }
        dispatchTasks(isOfflineSumbitFinish);
    }

    public final String getFailReason(String id)
    {
        return failReasons.get(id);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind returns a new LocalBinder, and each one hands back this same service
        // instance.
        return new LocalBinder();
    }

    /**
     * Setting stopped first makes createTask hand out no evidence and dispatchTasks schedule no
     * retry, then the caches and slot references are cleared.
     */
    public void stopUpload()
    {
        state = STATE_STOPPED;
        if (evidences != null) evidences.clear();
        failReasons.evictAll();
        fileInfoCache.evictAll();
        progressCache.evictAll();
        synchronized (lock)
        {
            for (int i = 0, length = uploadTasks.length; i < length; i++)
            {
                uploadTasks[i] = null;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopUpload();
        networkReceiver = ReceiverUtils.unregisterReceiver(this, networkReceiver);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // Registered once per service instance; each broadcast first drops the evidence named in
        // the EXTRA_INTENT extra, if any, then reacts to the network type.
        if (networkReceiver == null)
        {
            networkReceiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String evidId = intent.getStringExtra(Intent.EXTRA_INTENT);
                    removeEvid(evidId);
                    int networkType = AppUtils.getNetworkType(context);
                    LogUtil.log("listen network type:", networkType);
                    // Network type -1 makes no change; 0 with use_mobile_network set to 1 clears
                    // evidence and restarts, and any other type resumes.
                    if (networkType == -1)
                    {
                        return;
                    }
                    boolean limitMobile = SpUtils.getInt("file_common", "use_mobile_network") == 1;
                    if (networkType == 0 && limitMobile)
                    {
                        reloadEvidences(UploadFileService.this);
                    }
                    else
                    {
                        resumeUpload();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.alibaba.push2.action.NOTIFICATION_OPENED");
            filter.addAction("com.alibaba.push2.action.NOTIFICATION_REMOVED");
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        // Every start command resumes upload, whether or not the receiver already existed.
        resumeUpload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        onStart(intent, startId);
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name)
    {
        stopUpload();
        return super.stopService(name);
    }

    public final int getProgress(String evidId, boolean isSingleUpload)
    {
        return computeProgress(evidId, null, isSingleUpload);
    }

    /**
     * In single mode this reads the progress last set by setProgress. Otherwise pending evidence
     * counts as 100, and other evidence uses cached file sizes, for example 30 of 120 bytes gives
     * 25. When fileName matches, only that file's percentage is returned, or 0 when its totalSize
     * is 0.
     */
    public int computeProgress(String evidId, String fileName, boolean isSingleUpload)
    {
        int progress = 0;
        if (isSingleUpload)
        {
            Integer rst = progressCache.get(evidId);
            if (rst != null) progress = rst;
            return progress;
        }
        // Pending evidence reports 100 because every one of its files was found complete.
        if (pendingEvidIds.contains(evidId))
        {
            return 100;
        }
        List<FileInfo> fileInfos = fileInfoCache.get(evidId);
        if (fileInfos == null || fileInfos.isEmpty()) return progress;
        long totalSize = 0;
        long uploadedSize = 0;
        for (FileInfo info : fileInfos)
        {
            if (fileName != null && TextUtils.equals(fileName, info.fileName))
            {
                // Integer division truncates, so 1 of 3 bytes gives 33; a file just claimed holds
                // uploadedSize 1, and negative waiting counts lower the sum below.
                return info.totalSize > 0 ? (int) (info.uploadedSize * 100 / info.totalSize) : 0;
            }
            uploadedSize += info.uploadedSize;
            totalSize += info.totalSize;
        }
        if (totalSize != 0)
        {
            progress = (int) (uploadedSize * 100 / totalSize);
        }
        return progress;
    }

    /**
     * Notifies the listener, then forgets the evidence in the pending set and file cache so it is
     * neither submitted nor measured again, and records a success or failure analytics event with
     * the old and new IDs.
     */
    public final void reportSaveResult(String evidId, String newId, boolean success)
    {
        if (listener != null) listener.onSaveResult(evidId, newId, success);
        pendingEvidIds.remove(evidId);
        fileInfoCache.remove(evidId);
        Map<String, String> params = new ArrayMap<>();
        params.put("old_evid", evidId);
        params.put("new_evid", newId);
        MobclickAgent.onEvent(getApplicationContext(), success ? "cun_success" : "cun_fail", params);
    }

    public final void reportSameIdResult(String evidid, boolean success)
    {
        // Used when the saved evidence keeps its ID, so old and new IDs are the same.
        reportSaveResult(evidid, evidid, success);
    }

    /**
     * Sets evidenceStatus to 0 for each bean within one transaction and drops it from the pending
     * set and the in-memory list, so the status 99912 query no longer selects it. A null database
     * or an empty or null list does nothing.
     */
    public void resetEvidStatus(List<EvidBean> evidBeans)
    {
        DbManager db;
        if ((db=App.getDb()) == null||evidBeans == null || evidBeans.isEmpty())
        {
            return;
        }
        db.beginTransaction();
        for (EvidBean bean : evidBeans)
        {
            pendingEvidIds.remove(bean.evidId);
            ContentValues values = new ContentValues();
            values.put("evidenceStatus", 0);
            db.update(EvidBean.class, values, "evidenceId=?", new String[]{bean.evidId});
            if (this.evidences != null&&this.evidences.size()!=0)
            {
                Iterator<EvidBean> evidBeanIterator = this.evidences.iterator();
                while (evidBeanIterator.hasNext())
                {
                    EvidBean next = evidBeanIterator.next();
                    if (TextUtils.equals(next.evidId,bean.evidId))
                    {
                        evidBeanIterator.remove();
                        break;
                    }
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
