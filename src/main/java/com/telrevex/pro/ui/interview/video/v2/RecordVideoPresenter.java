/*
 * Manages a server-side recording of the room through InterviewVideoService and records which
 * remote users joined. startRecord sends the local user plus every user flagged isRoom. On
 * success, a one-second timer advances the shown elapsed time and rechecks membership. Enter and
 * leave events edit recordingUserIds and call resetRecord, which re-sends the list and adopts the
 * returned record id, or stops once one user or none remain. isLoading keeps these paths from
 * issuing a second request while one is outstanding, and all service results and timer work are
 * posted to the main thread and dropped after destroy.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.os.Handler;
import android.os.Looper;

import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.TraceLogEnum;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;

import jacky.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoPresenter {
    private final String videoOrderNo;
    private final InterviewV2View mView;
    private final LogRecorder logRecorder;
    private final InterviewVideoStore interviewVideoStore;
    private boolean isRecording = false;
    private final AbstractInterviewV2Presenter presenter;
    private Timer recordTimer;
    /**
     * Set true by the first successful start; nothing here resets it.
     */
    private boolean isUseRecordRecently = false;

    public boolean isUseRecordRecently() {
        return isUseRecordRecently;
    }

    public RecordVideoPresenter(String videoOrderNo, InterviewV2View mView, LogRecorder logRecorder, InterviewVideoStore interviewVideoStore, AbstractInterviewV2Presenter presenter) {
        this.videoOrderNo = videoOrderNo;
        this.mView = mView;
        this.logRecorder = logRecorder;
        this.interviewVideoStore = interviewVideoStore;
        this.presenter = presenter;
    }


    /**
     * Service callbacks and the Timer thread hand their work to this main-thread handler, so
     * results and ticks change the fields below on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean isDestroy = false;

    /**
     * Saves each user's join once. If a recording is running with no request pending, it then adds
     * the user and re-sends the list; a user already in the set causes no restart.
     */
    public void remoteUserEnterRoom(String userId) {
        if (isDestroy) return;
        if (shouldRecordJoinUser(userId)) {
            joiningUserSets.add(userId);
            recordJoinUser(userId);
        }
        // While a start, restart or stop request is in flight, checkRecordingUsers picks up the
        // change once the timer runs.
        if (isRecording && !isLoading) {
            if (recordingUserIds.contains(userId)) return;
            recordingUserIds.add(userId);
            resetRecord();
        }

    }


    /**
     * Returns false while a save for the user is in flight or after one has succeeded, so repeated
     * enter events cause a single save.
     */
    boolean shouldRecordJoinUser(String userId) {
        if (joinUserSets.contains(userId)) return false;
        if (joiningUserSets.contains(userId)) return false;
        return true;
    }

    /**
     * On success the user moves from the in-flight set to the saved set; on failure the save is
     * retried every 2000 ms until it succeeds or destroy drops the posted retries.
     */
    private void recordJoinUser(String userId) {
        if (isDestroy) return;
        InterviewVideoService.getInstance().saveJoinUser(videoOrderNo, userId, (code, msg) -> {
            if (code == 0) {
                postMain(() -> {
                    joiningUserSets.remove(userId);
                    joinUserSets.add(userId);
                });

            } else {
                postMainDelay(() -> recordJoinUser(userId), 2_000);
            }
        });
    }


    private final Set<String> joinUserSets = new HashSet<>();
    private final Set<String> joiningUserSets = new HashSet<>();

    /**
     * Example: with three users recording, one leaving re-sends the remaining two; with two
     * recording, the one left makes resetRecord stop the recording instead.
     */
    public void remoteUserLeaveRoom(String userId) {
        if (isRecording && !isLoading) {
            recordingUserIds.remove(userId);
            resetRecord();
        }
    }

    /**
     * The user set last sent to the service; startRecord and checkRecordingUsers replace it, while
     * the enter and leave handlers edit it in place.
     */
    private Set<String> recordingUserIds = new HashSet<>();
    /**
     * Id from the latest successful start or restart; restarts and stop send it, and it is cleared
     * on stop or on a failed start.
     */
    private String currentRecordId;

    public void resetRecord() {
        resetRecord("正在自动重新加入录制");
    }

    public void resetRecord(String message) {
        // With one user or none left there is nothing to mix, so the recording is stopped instead
        // of restarted.
        if (recordingUserIds.size() <= 1) {
            stopRecord();
            return;
        }

        showMsg(message);
        isLoading = true;
        // Size and ids are captured before the call so the toast and trace log describe the list
        // actually sent, even if the set changes before the reply arrives.
        int size = recordingUserIds.size();
        String userIds=Arrays.toString(recordingUserIds.toArray());
        InterviewVideoService.getInstance().tapedJoinUser(videoOrderNo, currentRecordId, new ArrayList<>(recordingUserIds), (code, msg, newRecordId) -> postMain(() -> {
            isLoading = false;
            // If the recording ended while this request was pending, the reply is ignored.
            if (!isRecording) return;
            if (code == 0) {
                showMsg("加入录制成功，当前录制" + size + "人");
                // On success the new id replaces the old one and a fresh timer restarts the shown
                // time from 0; on failure the old id and timer are kept.
                currentRecordId = newRecordId;
                onStartRecord();
            } else {
                showMsg("加入录制失败，建议操作录制按钮重启录制，将新入房间的当事人录到混流视频中");
            }
        }));
        JsonObject params=new JsonObject();
        params.addProperty("recordId",currentRecordId);
        params.addProperty("message",message);
        params.addProperty("userIds",userIds);
        presenter.tradeLog(TraceLogEnum.restartRecord,params);
    }


    private void showMsg(String msg) {
        postMain(() -> ToastUtil.showMsg(msg));
    }

    public void startRecord() {
        // Recording needs the local user and at least one isRoom user; for example, the local user
        // alone gives size 1 and only a toast.
        if (isRecording) return;
        Set<String> recordUsers = new HashSet<>();
        recordUsers.add(interviewVideoStore.getSelfUser().getUserId());
        for (InterviewVideoUserInfoV2 item : interviewVideoStore.getUserInfoList()) {
            if (item.isRoom()) {
                recordUsers.add(item.getUserId());
            }
        }
        if (recordUsers.size() <= 1) {
            showMsg("当前房间只有一人，无法进行录制");
            return;
        }
        recordingUserIds = recordUsers;
        // isRecording is set before the request, while isLoading keeps membership events from
        // restarting; a failed reply sets it back to false.
        isRecording = true;
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        int size = recordingUserIds.size();
        mView.showLoadingDialog("正在启动录制，当前房间" + size + "人");
        isLoading = true;

        InterviewVideoService.getInstance().startTaped(videoOrderNo, new ArrayList<>(recordingUserIds), (code, msg, recordId) ->
                postMain(() -> onStartRecordResult(code, msg, recordId)));
        presenter.tradeLog(TraceLogEnum.startRecord,"userIds",Arrays.toString(recordingUserIds.toArray()));
    }

    /**
     * Time of the last membership-triggered restart, or 0 until the first one.
     */
    private long checkErrorTime = 0;

    private void checkRecordingUsers() {
        if (!isRecording || isLoading) {
            Logger.d("isLoading", isLoading, "!isRecording", !isRecording);
            return;
        }
        Set<String> recordUsers = new HashSet<>();
        recordUsers.add(interviewVideoStore.getSelfUser().getUserId());
        for (InterviewVideoUserInfoV2 item : interviewVideoStore.getUserInfoList()) {
            if (item.isRoom()) {
                recordUsers.add(item.getUserId());
            }
        }
        // Equal sizes, plus every current user being in the sent set, means the two sets are
        // equal, so no restart is needed.
        boolean sameUsers = recordingUserIds.size() == recordUsers.size();
        if (sameUsers) {
            for (String userId : recordUsers) {
                if (!recordingUserIds.contains(userId)) {
                    sameUsers = false;
                    break;
                }
            }
        }

        if (sameUsers) {
            return;
        }
        // 距上次自动重置不足 5 秒时不再重置
        if (checkErrorTime > 0 && System.currentTimeMillis() - checkErrorTime < 5000) {
            return;
        }
        // The new set replaces the sent one before resetRecord, so a room that has shrunk to one
        // user stops the recording there.
        recordingUserIds = recordUsers;
        checkErrorTime = System.currentTimeMillis();
        resetRecord("用户变化，正在自动重新加入录制");

    }

    private void onStartRecordResult(int code, String msg, String recordId) {
        if (code == 0) {
            isUseRecordRecently=true;
            mView.showStartRecordTipView(false);
            logRecorder.recordOperateLog("单击开始录制");
            currentRecordId = recordId;
            onStartRecord();
            showMsg("当前录制" + recordingUserIds.size() + "人");
        } else {
            isRecording = false;
            currentRecordId = null;
            showMsg(msg);
        }
        // The dialog and isLoading are cleared on both outcomes, which lets membership handling
        // resume.
        mView.dismissLoadingDialog();
        isLoading = false;

    }

    public void stopRecord() {
        // isRecording stays true until the stop succeeds, so a failed stop leaves the recording,
        // timer and id in place; isLoading blocks restarts until the reply arrives.
        if (isRecording) {
            isLoading = true;
            InterviewVideoService.getInstance().stopTaped(currentRecordId, (code, msg) -> postMain(() -> onStopRecordResult(code, msg)));
            presenter.tradeLog(TraceLogEnum.stopRecord,"recordId",currentRecordId);
        }

    }

    public void onStartRecord() {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = new Timer();
        // The first tick comes one second after scheduling and then every second; each new task
        // counts from 0, and its work runs on the main thread through postMain.
        recordTimer.schedule(new TimerTask() {
            int second = 0;

            @Override
            public void run() {
                postMain(() -> {
                    if (isRecording) {
                        mView.updateRecordTime(++second);

                    }
                    // Runs on every tick and returns at once when not recording or while a request
                    // is pending.
                    checkRecordingUsers();
                });

            }
        }, 1000, 1000);

    }

    private void onStopRecordResult(int code, String msg) {
        if (code == 0) {
            logRecorder.recordOperateLog("点击结束录制");
            onStopRecord();
            // The completion toast is skipped while the presenter is finishing the interview.
            if (!presenter.isBeginCompleteInterview()) {
                showMsg("录制完成");
            }
        } else {
            showMsg(msg);
        }
        mView.dismissLoadingDialog();
        isLoading = false;
    }

    /**
     * True while a start, restart or stop request is waiting for its reply.
     */
    private boolean isLoading = false;

    void onStopRecord() {
        mView.showStartRecordTipView(true);
        currentRecordId = null;
        isRecording = false;
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = null;
        mView.updateRecordTime(-1);
        isLoading = false;
    }

    public void destroy() {
        // The stop request is sent, but isDestroy is set right after, so its posted result never
        // runs, and neither does any other queued task.
        stopRecord();
        isRecording = false;
        isDestroy = true;
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = null;
    }

    private void postMain(Runnable task) {
        // isDestroy is checked both when posting and when running, so work queued before destroy
        // is dropped too.
        if (isDestroy) return;
        mainHandler.post(() -> {
            if (isDestroy) return;
            task.run();
        });
    }

    private void postMainDelay(Runnable task, int delay) {
        if (isDestroy) return;
        mainHandler.postDelayed(() -> {
            if (isDestroy) return;
            task.run();
        }, delay);
    }
}
