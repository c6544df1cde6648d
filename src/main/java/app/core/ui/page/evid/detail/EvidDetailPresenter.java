/*
 * Presenter for one evidence on the detail page. It is created for an EvidBean and attached to the
 * activity; it then fills the views, opens the local file, and renames or deletes the evidence.
 * For evidence known to the server, the server is changed first, and the local row follows only on
 * success; offline evidence changes only locally. Recordings play inside the page through a
 * MediaPlayer, and a main-thread Handler refreshes the progress every 500 ms until release() stops
 * both. A storage permission request loops back through onRequestPermissionsResult to retry
 * play().
 */
package app.core.ui.page.evid.detail;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.detail.EvidDetailActivity;

import app.core.ui.model.SliceUploadRecord;
import common.util.ToastUtils;
import core.app.net.ResponseObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 证据详情页的数据与操作：把证据显示到详情页，播放（图片 / 视频用系统查看器，录音在页内播放），
 * 改名、删除证据或只删除本地文件。
 */
public class EvidDetailPresenter {

    /**
     * Request code sent with the storage permission request and matched again when its result
     * arrives.
     */
    private static final int REQUEST_STORAGE = 4201;

    private final EvidBean evid;
    /**
     * Set by attach(); play() and the audio controls use it directly, so attach() must run before
     * them.
     */
    private EvidDetailActivity view;
    /**
     * Created on the first audio play and reused for pause and resume; null again after release().
     */
    private MediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only when play() asks for permission, so only a result for that request resumes
     * playback.
     */
    private boolean pendingPlay;

    /**
     * Reposts itself every 500 ms while audio plays. It ends on its own once the player or the
     * view is null; otherwise only removeCallbacks stops it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || view == null) {
                return;
            }
            int position = player.getCurrentPosition();
            view.mPlayProgress.setProgress(position);
            view.mPlayTime.setText(formatMillis(position));
            handler.postDelayed(this, 500);
        }
    };

    private EvidDetailPresenter(EvidBean evid) {
        this.evid = evid;
    }

    public static EvidDetailPresenter create(EvidBean evid) {
        return new EvidDetailPresenter(evid);
    }

    public void attach(EvidDetailActivity activity) {
        this.view = activity;
    }

    /**
     * 把证据信息填到详情页
     */
    public void showEvid() {
        if (view == null) {
            return;
        }
        view.mTvName.setText(evid.evidName);
        view.mTvNo.setText(evid.evidId);
        view.mTvMd5.setText(evid.fileMd5);
        view.mTvRemark.setText(evid.comments);
        view.mTvTakeTime.setText(formatTime(evid.startTime));
        view.mTvCunTime.setText(evid.storageTime == null ? "" : evid.storageTime);
        view.mTvDuration.setText(evid.duration == null ? "" : evid.duration);
        view.mTvOrgName.setText(evid.getOrgName());
        boolean hasLocation = !TextUtils.isEmpty(evid.lat) && !TextUtils.isEmpty(evid.lon);
        view.mVLocation.setVisibility(hasLocation ? View.VISIBLE : View.GONE);

        // Recordings are live records or call recordings, recognised by a non-empty called number;
        // play() uses the same test to pick in-page audio playback.
        boolean audio = evid.isLiveRecord() || !TextUtils.isEmpty(evid.calledNumber);
        view.mLayoutReocrd.setVisibility(audio ? View.VISIBLE : View.GONE);
        view.mTvCalling.setText(evid.callPhone == null ? "" : evid.callPhone);
        view.mTvCalled.setText(evid.calledNumber == null ? "" : evid.calledNumber);
        // The play button appears only for audio and for both kinds of video.
        view.btnPlay.setVisibility(audio || evid.isVideo() || evid.isLiveVideo() ? View.VISIBLE : View.GONE);
        view.mTvWebUrl.setVisibility(evid.isWeb() ? View.VISIBLE : View.GONE);
        view.mDownProgressBar.setVisibility(View.GONE);

        File file = localFile();
        // Photos and local evidence show the file itself. For videos, a sibling cover image is
        // loaded instead, e.g. /x/a.mp4 → /x/a.jpg, and nothing is loaded if the cover is missing.
        if (file != null && (evid.isPhoto() || evid.isLocalEvid())) {
            Glide.with(view).load(file).into(view.mTvThumb);
        } else if (file != null && evid.isVideo()) {
            File cover = new File(file.getPath().replace(".mp4", ".jpg"));
            if (cover.exists()) {
                Glide.with(view).load(cover).into(view.mTvThumb);
            }
        }
    }

    /**
     * 显示分组名；editable 为 false 时不可点击
     */
    public void bindGroup(TextView groupView, boolean editable) {
        groupView.setText(evid.getGroupName());
        // Evidence already saved to the server keeps its group label disabled even when editable
        // is true.
        groupView.setEnabled(editable && !evid.isSaveToServer());
    }

    /**
     * 查看证据：录音在页内播放 / 暂停，图片和视频交给系统查看器
     */
    public void play() {
        File file = localFile();
        if (file == null) {
            ToastUtils.show("本地证据文件不存在");
            return;
        }
        // Same audio test as in showEvid: recordings toggle the in-page player instead of opening
        // another app.
        if (evid.isLiveRecord() || !TextUtils.isEmpty(evid.calledNumber)) {
            toggleAudio(file);
            return;
        }
        // Below API 29, reading the file needs READ_EXTERNAL_STORAGE. Without it, the permission
        // is requested and play() is re-entered from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 29 && view.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPlay = true;
            view.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        String type = evid.isVideo() || evid.isLiveVideo() ? "video/*" : "image/*";
        Uri uri;
        // A FileProvider URI lets the viewer read through the grant flag. A file outside the
        // provider's configured paths throws IllegalArgumentException and falls back to a plain
        // file URI.
        try {
            uri = FileProvider.getUriForFile(view, view.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            view.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可以打开该文件的应用");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or arriving without a pending play, are ignored.
        if (requestCode != REQUEST_STORAGE || !pendingPlay) {
            return;
        }
        pendingPlay = false;
        // An empty grant array, as from a cancelled dialog, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            play();
        } else {
            ToastUtils.show("没有存储权限，无法查看证据");
        }
    }

    /**
     * 改名：服务器上有的证据先在服务器改名，再改本地记录；离线证据只改本地记录
     */
    public void rename(String name, Runnable done) {
        // Offline evidence has no server copy, so done runs at once. For other evidence, done runs
        // only inside onSuccess, after the server has accepted the rename.
        if (evid.isOfflineEvid()) {
            renameLocal(name);
            if (done != null) {
                done.run();
            }
            return;
        }
        ApiClient.create(CaseApi.class).renameEvid(evid.evidId, name)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        renameLocal(name);
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }

    private void renameLocal(String name) {
        // The in-memory bean is updated too, so a later showEvid shows the new name.
        evid.evidName = name;
        ContentValues values = new ContentValues();
        values.put(EvidBean.NAME, name);
        // Matched on the evidenceId column, the same key that deleteLocal and EvidDraft delete by.
        App.getDb().update(EvidBean.class, values, "evidenceId=?", new String[]{evid.evidId});
    }

    /**
     * 删除证据：服务器上有的证据先在服务器删除，再删除本地记录与文件；离线证据只删除本地
     */
    public void delete(String mainId, String sonId, Runnable done) {
        if (evid.isOfflineEvid()) {
            deleteLocal();
            if (done != null) {
                done.run();
            }
            return;
        }
        // Body shape: {evidList: [{caseId, evidIds, mainUserId, sonUserId}]}, a list holding one
        // item for this evidence.
        JsonObject item = new JsonObject();
        item.addProperty("caseId", evid.caseId);
        item.addProperty("evidIds", evid.evidId);
        item.addProperty("mainUserId", mainId);
        item.addProperty("sonUserId", sonId);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject body = new JsonObject();
        body.add("evidList", list);
        ApiClient.create(CaseApi.class).deleteEvids(body)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The local row, slice records and file are removed only after the server
                        // accepts the delete.
                        deleteLocal();
                        ToastUtils.show("删除成功");
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }

    /**
     * 只删除本地文件（证据已保存在服务器上）
     */
    public void deleteLocalFile() {
        // Any recording player is freed first, since the file it plays is about to be deleted.
        release();
        File file = localFile();
        if (file != null && file.delete()) {
            ToastUtils.show("本地文件已删除");
        }
        // The cover path is derived as in showEvid; its delete result is ignored, so a missing
        // cover is fine.
        if (evid.isVideo() && !TextUtils.isEmpty(evid.localPath)) {
            File cover = new File(evid.localPath.replace(".mp4", ".jpg"));
            cover.delete();
        }
    }

    public void release() {
        // Progress callbacks are removed before the player is freed; calling release() again does
        // nothing more.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // ------------------------------------------------------------------

    private void deleteLocal() {
        // The file goes first, then the same two database deletions EvidDraft.delete performs.
        deleteLocalFile();
        App.getDb().delete(EvidBean.class, evid.evidId);
        App.getDb().deleteWhere(SliceUploadRecord.class, "evidenceId=?", new String[]{evid.evidId});
    }

    private void toggleAudio(File file) {
        // An existing player only toggles between pause and resume, starting or stopping the
        // progress updates with it.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                view.btnPlay.setSelected(false);
                handler.removeCallbacks(progressTask);
            } else {
                player.start();
                view.btnPlay.setSelected(true);
                handler.post(progressTask);
            }
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
            // prepare() runs synchronously on the calling thread. Any failure frees the half-built
            // player, so the next tap starts from scratch.
            player.prepare();
        } catch (Exception e) {
            release();
            ToastUtils.show("录音无法播放");
            return;
        }
        // The duration in ms sets the seek bar range, so progress values are player positions,
        // e.g. 95000 → 01:35.
        int duration = player.getDuration();
        view.mPlayProgress.setMax(duration);
        view.mFinishTime.setText(formatMillis(duration));
        view.mPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progressTask's own setProgress calls also reach this
                // listener and must not seek.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // At the end, updates stop and the bar resets to 0. The player is kept, so the next tap
        // calls start() and plays again from the beginning.
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            view.btnPlay.setSelected(false);
            view.mPlayProgress.setProgress(0);
            view.mPlayTime.setText(formatMillis(0));
        });
        player.start();
        view.btnPlay.setSelected(true);
        handler.post(progressTask);
    }

    private File localFile() {
        // Null for an empty path or a missing file; callers treat both as no local copy.
        if (TextUtils.isEmpty(evid.localPath)) {
            return null;
        }
        File file = new File(evid.localPath);
        return file.exists() ? file : null;
    }

    private static String formatTime(long millis) {
        // Zero or negative start times show as empty text.
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date(millis));
    }

    private static String formatMillis(int millis) {
        // Milliseconds are truncated and minutes are not capped at 59, e.g. 125400 → 125 s →
        // 02:05, and 3725000 → 62:05.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
