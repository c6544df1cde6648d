/*
 * Crash reporting and restart screen. start() installs a process-wide uncaught-exception handler
 * that keeps the previous default; on a crash it schedules this activity about a second ahead
 * through AlarmManager with the stack trace as EXTRA_TEXT, marks the app not live and kills its
 * own process. The alarm then opens this activity in a fresh process, which shows the trace in a
 * scrolling layout built in code and offers a button that relaunches the app's launcher activity
 * in a cleared task. A file-saving mode also exists, but uncaught crashes take the activity mode.
 */
package com.telrevex.pro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevex.pro.App;
import com.telrevex.pro.R;

import jacky.utils.AppUtils;
import jacky.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SetTextI18n")
public class ErrorActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView about = new TextView(this);
        // The trace arrives as EXTRA_TEXT from the handler's pending intent and is shown under the
        // launcher icon after a fixed first line.
        about.setText("2.2.3.023\n" + msg);
        about.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_launcher, 0, 0);
        linearLayout.addView(about);
        Button button = new Button(this);
        button.setText("重启" + getString(R.string.app_name));
        button.setOnClickListener(this);
        linearLayout.addView(button);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout);
        scrollView.setBackgroundColor(Color.WHITE);
        setContentView(scrollView);
    }

    @Override
    public void onClick(View v) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TASK with NEW_TASK drops this error screen's task, so the app restarts from an
        // empty back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the default handler for every thread; each CrashHandler captures the handler
     * installed before it, so a second call wraps the first.
     */
    public static void start(Context context) {
        CrashHandler crashHandler = new CrashHandler(context);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private static final int HE_DEFAULT = 0;
        private static final int HE_FILE = 1;
        private static final int HE_ACTIVITY = 2;
        private final Thread.UncaughtExceptionHandler mExceptionHandler;
        private Context mContext;

        private CrashHandler(Context context) {
            mContext = context;
            mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e("crash", "", throwable);
            // handleException returns true for HE_ACTIVITY, so the previous handler isn't reached;
            // with no previous handler, short-circuiting skips handleException, so nothing is
            // scheduled before the kill.
            if (mExceptionHandler != null && !handleException(throwable, HE_ACTIVITY)) {
                mExceptionHandler.uncaughtException(thread, throwable);
            } else {
                App.setIsLive(false);
                try {
                    forceStop();
                } catch (IOException e) {
                    Log.e("crash", "", e);
                }
            }
        }

        private boolean handleException(Throwable ex, int type) {
            switch (type) {
                case HE_FILE: {
                    String path = saveToFile(ex);
                    // Toast needs a thread with a Looper; this thread prepares one and loop()
                    // keeps it running so the toast can show.
                    new Thread(new Runnable() {//创建子线程运行Toast
                        @Override
                        public void run() {
                            Looper.prepare();//准备looper对象
                            Toast.makeText(mContext, "错误日志存放在：" + path, Toast.LENGTH_LONG).show();//创建一个显示时长为长的Toast
                            Looper.loop();//开启looper对象循环
                        }
                    }).start();//开启该子线程
                    // Gives the toast a second to appear before the caller ends the process.
                    AppUtils.sleep(1000);
                }
                break;
                case HE_ACTIVITY: {
                    String crashReport = Log.getStackTraceString(ex);
                    Intent intent = new Intent(mContext, ErrorActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, crashReport);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists from API 23; older releases get no flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                    }
                    AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    // RTC does not wake the device; the alarm fires about 1000 ms later, after
                    // forceStop has killed this process, so the activity starts in a new one.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
                }
                break;
                default://HE_DEFAULT
                    return false;
            }
            return true;
        }

        private String saveToFile(Throwable ex) {
            String fileName;
            FileOutputStream fileOutputStream = null;
            File file;
            {
                File dir = StorageUtil.getLogDir();
                // Names have one-second resolution, so two crashes in the same second write the
                // same file and the later one overwrites.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.SIMPLIFIED_CHINESE);
                Date date = new Date();
                fileName = formatter.format(date);
                file = new File(dir, fileName + ".txt");
            }
            try {
                fileOutputStream = new FileOutputStream(file);
                String crashReport = Log.getStackTraceString(ex);
                fileOutputStream.write(crashReport.getBytes());
                // Reached only if the write succeeded, since a write failure jumps to the catch.
                AppUtils.reportError(mContext, crashReport);
            } catch (Exception e) {
                Log.e("crash", "", e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The path is returned even when writing failed, so the toast can name a missing or
            // empty file.
            return file.getAbsolutePath();
        }

        private void forceStop() throws IOException {
            Runtime runtime = Runtime.getRuntime();
            // Sends SIGKILL to this process's own pid, ending it at once without normal shutdown.
            String shell = "kill -9 " + android.os.Process.myPid();
            Log.e("crash", shell);
            runtime.exec(shell);//尝试用UNIX命令停止该应用的安卓虚拟机
        }
    }
}
