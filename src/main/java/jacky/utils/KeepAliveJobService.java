/*
 * Keeps the push channel alive through a periodic JobScheduler job. Each run asks CloudPushService
 * whether the channel is on, turns it on if it is not, and then starts KeepAliveService in the
 * foreground. keepAliveJobService decides whether to schedule or cancel the job, and does neither
 * when the preference disables it or no user id is present. Each step also appends a timestamped
 * line to a text log kept in SharedPreferences under "file_common"/"pushLogger". logger moves that
 * log to a dated file once its first entry's day is earlier than the day two days back.
 */
package jacky.utils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telrevex.pro.App;
import com.zenvatro.log.Logger;

import java.io.File;

/**
 * 保活的JobService，每15分钟启动一次提高服务存活率
 */
public class KeepAliveJobService extends JobService {
    /**
     * One fixed id is used by both schedule and cancel, so rescheduling replaces the existing job
     * instead of adding another.
     */
    public static final int jobIdKeepAlive = 1001;


    @Override
    public boolean onStartJob(JobParameters params) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        Logger.d("onStartJob");
        logger("onStartJob");
        pushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.d("checkPushChannelStatus ", s, "on".equals(s));
                logger("checkPushChannelStatus ", s, "" + "on".equals(s));
                // The channel is already on, so the job only starts the foreground service and
                // finishes without asking for a retry.
                if ("on".equals(s)) {
                    ContextCompat.startForegroundService(KeepAliveJobService.this, new Intent(KeepAliveJobService.this, KeepAliveService.class));
                    //已经打开
                    jobFinished(params, false);
                } else {
                    // The job stays active until one of the nested callbacks calls jobFinished.
                    pushService.turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Logger.d("turnOnPushChannel ", s);
                            logger("turnOnPushChannel ", s);
                            jobFinished(params, false);
                            ContextCompat.startForegroundService(KeepAliveJobService.this, new Intent(KeepAliveJobService.this, KeepAliveService.class));
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Logger.d("turnOnPushChannel failed", s, s1);
                            logger("turnOnPushChannel failed", s, s1);
                            // Passing true asks the scheduler to retry this run later with
                            // backoff.
                            jobFinished(params, true);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String s, String s1) {
                Logger.d("checkPushChannelStatus failed", s, s1);
                logger("checkPushChannelStatus failed", s, s1);
                jobFinished(params, true);
            }
        });
        // Returning true tells the system the work continues in the async callbacks, so the job
        // counts as running until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a run stopped by the system before its callbacks finish is not
        // rescheduled.
        return false;
    }

    public static void logger(String... strings) {
        // An empty argument list writes nothing, not even a timestamp.
        if (strings.length == 0) {
            return;
        }
        String logger = PreferenceUtils.getString("file_common", "pushLogger");
        String currentTime = StringUtils.formatCurrentTime("yyyyMMdd HH:mm:ss:SSS");
        // 3600 * 24 * 1000 * 2 = 172,800,000 ms, which is two days and still fits in an int.
        String formatDeleteDay = StringUtils.formatTime("yyyyMMdd", System.currentTimeMillis() - 3600 * 24 * 1000 * 2);
        StringBuilder builder = new StringBuilder(logger);
        // The first nine characters are the oldest entry's eight-digit date plus the character
        // after it. They are compared by day against the cutoff.
        if (logger.length() > 8) {
            String formatDay = logger.substring(0, 9);
            if (StringUtils.parseFormatTime("yyyyMMdd", formatDay) < StringUtils.parseFormatTime("yyyyMMdd", formatDeleteDay)) {
                if (moveLoggerToFile(logger)) {
                    Logger.d("=================delete day", formatDeleteDay, "old day", formatDay, "time", currentTime, "old", logger);
                    // The buffer is cleared only when the move reports success. The stored text is
                    // then replaced by a fresh log that starts with this entry.
                    builder.delete(0, logger.length());
                }
            }
        }
        builder.append(currentTime).append(" ");
        for (String string : strings) {
            builder.append(string).append(" ");
        }
        // Each entry ends with a newline. The whole accumulated log is rewritten with every call.
        PreferenceUtils.put("file_common", "pushLogger", builder.append("\n").toString());
    }

    /**
     * The file is named after the log's first nine characters plus ".txt", and replaces any file
     * of that name. The result reflects only the length check: an exception while writing is
     * printed and true is still returned.
     */
    public static boolean moveLoggerToFile(String logger) {
        if (logger.length() > 8) {
            try {
                File dir = StorageUtil.getLogDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(StorageUtil.getLogDir(), logger.substring(0, 9) + ".txt");
                if (file.exists()) {
                    file.delete();
                }
                StorageUtil.writeStringToFile(file, logger);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    public static void useKeepAliveJobService(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        // Any existing job with this id is removed before the new JobInfo is scheduled.
        scheduler.cancel(jobIdKeepAlive);
        JobInfo.Builder builder = new JobInfo.Builder(jobIdKeepAlive, new ComponentName(context.getPackageName(), KeepAliveJobService.class.getName()));
        // 3 * 60 * 5 * 1000 = 900,000 ms, which is 15 minutes. setPersisted keeps the job across
        // device reboots.
        builder.setPeriodic(3 * 60 * 5 * 1000)//15分钟是最小值
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        ;
        // schedule returns RESULT_SUCCESS or RESULT_FAILURE rather than a job id, so this variable
        // holds that code.
        int jobId = scheduler.schedule(builder.build());
        Logger.d("start keep alive job", jobId);
        logger("start keep alive job", "" + jobId);
        if (jobId != JobScheduler.RESULT_SUCCESS) {
            logger("start keep alive job error", "" + jobId);
        }
    }


    public static void cancelKeepAliveJobService(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        Logger.d("cancel keep alive job");
        logger("cancel keep alive job");
        scheduler.cancel(jobIdKeepAlive);
    }

    public static void keepAliveJobService(Context context, boolean isStop) {
        String keepPushConnect = PreferenceUtils.getString("file_common", "nativeKeepPushConnect");
        String useId = App.getCurrentUser() == null ? null : App.getCurrentUser().userId;
        // The method returns with no change when the preference is "false" or no user id exists.
        // In that case a stop request cancels nothing either.
        if ("false".equals(keepPushConnect) || TextUtils.isEmpty(useId)) {
            return;
        }
        if (isStop) {
            cancelKeepAliveJobService(context);
        } else {
            useKeepAliveJobService(context);
        }
    }
}
