/*
 * Shows a non-cancelable progress dialog that runs device checks in order on an I/O thread, can
 * write a CRLF text report, and then shows pass or fail. onCreate builds an RxJava chain in which
 * the worker emits step indexes 0 to 4, or -1 on failure, and each index is delayed one second.
 * The main thread stores each index in currentStep and redraws CheckItemAdapter, which derives
 * every row's state from that one field. Failure messages go to the shared reason field and to a
 * toast. When the run completes, the result view is shown and ResultListener receives currentStep
 * > 0; call configure before the first show, because onCreate starts the run.
 */
package com.telrevex.pro.ui.cases.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telrevex.pro.R;
import com.zenvatro.widget.LinearLayoutManager;

import tools.util.DeviceUtils;
import d.g.i.t.g0.r5.DeviceHelper;
import d.g.i.t.g0.r5.DeviceHelperProvider;
import com.zenvatro.log.Logger;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import h.a.ShellUtils;
import util.common.IoUtils;
import h.a.TelephonyHelper;
import jacky.utils.ThreadUtils;
import common.util.TimeUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 远程取证硬件检测框
 */

public class CheckDialog extends Dialog {

    /**
     * When true, a failed SIM step or a failed Wi-Fi step is overridden so the run continues; the
     * reason and the toast are still produced. Root, proxy and VPN failures are not overridden.
     */
    private boolean ignoreSim;

    @Override
    public void show() {

        //来自后台，须改变 window 类型。
        if (!(getContext() instanceof Activity)) {
            // Without an Activity context the dialog needs an overlay window type before it can be
            // shown, and the type must be set before super.show() attaches the window.
            getWindow().setType(getWindowType());
        }
        super.show();
    }

    private int getWindowType() {
        // On Android O and later this numeric window type is returned; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            return 2038;
        }

        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.checking)
    public View mChecking;

    @BindView(R.id.check_result)
    public View mCheckResult;

    @BindView(R.id.check_logo)
    public ImageView mCheckLogo;

    @BindView(R.id.check_title)
    public TextView mCheckTitle;

    @BindView(R.id.check_subtitle)
    public TextView mCheckSubTitle;

    @BindView(R.id.check_reason)
    public TextView mCheckReason;

    /**
     * Set by showReason on the worker thread and read on the main thread when the run completes,
     * to fill mCheckReason.
     */
    private CharSequence reason;

    private String dirName;
    /**
     * startTime only gates reporting: a report is written only when it is positive and dirName is
     * non-empty.
     */
    private long startTime;

    /**
     * Null unless a run writes a report, and while it is null writeReportLine does nothing.
     */
    private FileOutputStream reportStream;

    /**
     * Writes the line as UTF-8 followed by CRLF. A write error is logged and that line is lost, so
     * report I/O never fails the run.
     */
    private void writeReportLine(String reportLine) {

        if (reportStream == null) {
            return;
        }

        try {
            reportStream.write(reportLine.getBytes("utf-8"));
            reportStream.write('\r');
            reportStream.write('\n');
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * 当前检测步骤，检测失败时为 -1
     */
    private int currentStep = 0;

    /**
     * Set by configure. It receives the pass/fail result once per run, on the main thread, from
     * the completion action; while it is null there is no callback.
     */
    private ResultListener listener;
    private CheckItemAdapter adapter;

    /**
     * Lets the worker thread post toasts to the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CheckDialog(@NonNull Context context, String dirName,boolean ignoreSim) {
        super(context, R.style.DialogTransparent);
        this.ignoreSim = ignoreSim;
        this.dirName = dirName;
    }

    /**
     * Always shows four rows whatever data is set, and each row's look comes only from comparing
     * its position with currentStep. Example: currentStep 2 shows rows 0 and 1 as completed, row 2
     * as running and row 3 as pending; 4 marks every row completed and -1 marks every row pending.
     */
    public class CheckItemAdapter extends BaseAdapter<String> {
        public LayoutInflater inflater = getLayoutInflater();

        private CheckItemAdapter() {
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.check_dialog_item, parent, false);
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public void bindItem(ViewHolder holder, String s, int pos) {
            TextView status = holder.getTextView(R.id.status);
            TextView name = holder.getTextView(R.id.name);
            ImageView icon = holder.getImageView(R.id.logo);
            View line = holder.getView(R.id.line2);
            TextView num = holder.getTextView(R.id.pos);

            // Rows after the current step show their 1-based number and gray colors.
            if (currentStep < pos) {
                num.setText(String.valueOf(pos + 1));
                status.setText("待进行");
                icon.setImageResource(R.drawable.bg_circle_gray_dd);
                status.setTextColor(0xFF999999);
                line.setBackgroundColor(0xFFDDDDDD);
            } else {
                num.setText("");
                status.setTextColor(0xFF1890FF);
                line.setBackgroundColor(0xFFD4EAFF);

                if (currentStep == pos) {
                    status.setText("进行中");
                    icon.setImageResource(R.mipmap.check_running);
                    status.setTextColor(0xFF1890FF);
                } else {
                    status.setText("已完成");
                    icon.setImageResource(R.mipmap.check_box_check);
                    status.setTextColor(0xFF333333);
                }
            }

            switch (pos) {
                case 0: {
                    name.setText("检测手机信息");
                    line.setVisibility(View.VISIBLE);
                }
                break;

                case 1: {
                    name.setText("检测移动网络");
                    line.setVisibility(View.VISIBLE);
                }
                break;

                case 2: {
                    name.setText("检测无线网络");
                    line.setVisibility(View.VISIBLE);
                }
                break;

                case 3: {
                    name.setText("检测软件列表");
                    // The last row hides its connector line because no row follows it.
                    line.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Must be called before the dialog is first shown, because onCreate starts the run, which
     * reads startTime and listener.
     */
    public CheckDialog configure(long startTime, ResultListener confirmListener) {
        this.listener = confirmListener;
        this.startTime = startTime;
        return this;
    }

    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Build.SERIAL;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial();
        } else {
            return Build.SERIAL;
        }
    }

    // ls -l 输出中所有者的执行位
    private static boolean isExecutable(String filePath) {
        // Example: output starting "-rwsr-xr-x" has 's' at index 3 and returns true; empty output
        // or output shorter than four characters returns false.
        String ret = ShellUtils.exec("ls -l " + filePath);
        if (!TextUtils.isEmpty(ret) && ret.length() >= 4) {
            char flag = ret.charAt(3);
            return flag == 's' || flag == 'x';
        }
        return false;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private boolean collectPhoneInfo() {
        // Writes the phone section. The step passes only when the device is not rooted; nothing
        // else here decides the result.
        writeReportLine("------------------------手机信息-------------------------");
        writeReportLine("手机型号：" + Build.MODEL);
        writeReportLine("序列号：" + getSerialNumber());
        TelephonyHelper helper = new TelephonyHelper(getContext());
        writeReportLine("IMEI：" + DeviceUtils.getImei());
        writeReportLine("Android版本：" + Build.VERSION.RELEASE);
        writeReportLine("内核版本：" + getKernelVersion());
        writeReportLine("基带版本：" + getBasebandVersion());
        boolean root = new ShellUtils().isRooted();
        writeReportLine("Root情况：" + (root ? "已ROOT" : "没有ROOT"));
        return !root;
    }

    private String getBasebandVersion() {
        String version = "";
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method me = cl.getMethod("get", new Class[]{String.class, String.class});


            // SystemProperties.get(key, default) is called through reflection, so "no message"
            // comes back when the baseband property is unset. A reflection failure is logged and
            // leaves the empty string.
            Object[] args = new Object[]{"gsm.version.baseband", "no message"};
            version = (String) me.invoke(null, args);
        } catch (Exception e) {
            Logger.error(e);
        }
        return version;
    }

    private String getKernelVersion() {
        String ret = ShellUtils.exec("cat /proc/version");
        if (TextUtils.isEmpty(ret)) {
            return "";
        } else {
            String patten = "version";
            int index = ret.indexOf(patten);
            // Shell output ending in "denied" means /proc/version could not be read.
            if (ret.endsWith("denied")) {
                return "Permission denied";
            } else {
                // Takes the token after the word "version". Example: in "Linux version 4.14.190-x
                // (b@h) ...", "version" is at 6, so the substring runs from 14 up to the next
                // space searched from 15, giving "4.14.190-x".
                return ret.substring(index + patten.length() + 1, ret.indexOf(' ', index + patten.length() + 2));
            }
        }
    }

    @SuppressLint("MissingPermission")
    private boolean collectMobileNetworkInfo() {
        //------------------------移动网络信息-------------------------
        //是否插入SIM卡 如果没有，提示：SIM卡检测失败
        //运营商 中国移动
        //运营商代码 46000
        //网络制式 2G/3G/4G/5G
        TelephonyHelper helper = new TelephonyHelper(getContext());
        writeReportLine("\r\n----------------------移动网络信息-----------------------");

        String sim = helper.getSimId();
        String code = helper.getSimOperator();
        // The step fails when there is no SIM id or the operator code is empty, and in that case
        // no SIM lines are written.
        if (sim == null || TextUtils.isEmpty(code)) {
            return false;
        }

        String carrier;
        // Maps the operator code to a carrier name. Codes not listed are written as unknown but do
        // not fail the step.
        switch (code) {
            case "46000":
            case "46002":
            case "46007":
                carrier = "中国移动";
                break;
            case "46003":
            case "46005":
            case "46011":
                carrier = "中国电信";
                break;
            case "46001":
            case "46006":
                carrier = "中国联通";
                break;
            default:
                carrier = "未知";
                break;
        }

        writeReportLine("是否插入SIM卡：有");
        writeReportLine("运营商：" + carrier);
        writeReportLine("运营商代码：" + code);

        int type = helper.getNetworkType();
        String typeName;
        // Groups TelephonyManager network types into generations. IWLAN, TD-SCDMA and unlisted
        // types are written as unknown.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeName = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeName = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                typeName = "4G";
                break;

            case TelephonyManager.NETWORK_TYPE_NR:
                typeName = "5G";
                break;

            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                typeName = "未知";
                break;
        }
        writeReportLine("网络制式：" + typeName);

        // Passes whenever a SIM id and an operator code are present, whatever the network type is.
        return true;
    }

    /**
     * 无线网络
     * Wifi是否关闭
     * */
    private boolean collectWifiInfo() {
        writeReportLine("\r\n----------------------无线网络信息-----------------------");

        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // state is true when Wi-Fi is off, which is this step's passing condition.
        boolean state = !wifiManager.isWifiEnabled();
        writeReportLine("\r\nWIFI:" + (state ? "已关闭" : "未关闭(示例应用)"));
        return state;
    }

    private void listInstalledPackages() {

        writeReportLine("\r\n----------------------已安装软件列表-------------------------");
        PackageManager pm = getContext().getPackageManager();

        // Flag 0 returns packages without signature data, so getSignatureSha1 queries each package
        // again with GET_SIGNATURES.
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            writeReportLine("软件名称:" + pi.applicationInfo.loadLabel(pm));
            writeReportLine("软件版本:" + pi.versionName);
            writeReportLine("包名:" + pi.packageName);

            writeReportLine("应用签名:" + getSignatureSha1(pm, pi.packageName));
            writeReportLine("安装路径:" + pi.applicationInfo.sourceDir);

            writeReportLine("安装时间:" + TimeUtils.format(pi.firstInstallTime));
            writeReportLine("更新时间:" + TimeUtils.format(pi.lastUpdateTime));

            String source = pm.getInstallerPackageName(pi.packageName);
            // A null installer package name is written as a system app.
            writeReportLine("安装来源:" + (source == null ? "系统应用" : source));
            // A blank line separates package entries.
            writeReportLine("");
        }
    }

    /**
     * Hashes only the first signature with SHA-1 and formats it as colon-separated uppercase hex
     * pairs. Example: digest bytes 0x0A and 0xFF build ":0A:FF", and substring(1) drops the
     * leading colon to give "0A:FF". Returns null when the package or the algorithm is not found,
     * and the report then prints "null".
     */
    private String getSignatureSha1(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] raw = info.signatures[0].toByteArray();

            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] result = md.digest(raw);

            StringBuilder builder = new StringBuilder();
            String temp;
            for (int ii = 0; ii < result.length; ii++) {
                temp = Integer.toHexString((result[ii] & 0xFF)).toUpperCase(Locale.US);

                builder.append(":");
                if (temp.length() == 1) {
                    builder.append("0");
                }

                builder.append(temp);
            }

            return builder.substring(1);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Runs in the stream's map step on the emitting I/O thread. Each step index is therefore held
     * for one second before the worker starts that step's checks, which keeps every stage visible.
     */
    public static Integer delayAndReturn(Integer integer) throws Exception {
        ThreadUtils.sleep(1000);
        return integer;
    }

    private DeviceHelper getDeviceHelper() {
        return DeviceHelperProvider.get();
    }
    private boolean isWifiProxyUsed() {

        // Reads the JVM-wide proxy properties. A missing port becomes -1, so a proxy counts only
        // when both host and port are set.
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        return (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1);
    }

    private boolean isVpnUsed2() {
        try {

            // Reports a VPN when any interface that is up and has addresses is named tun0 or ppp0.
            // Any error is printed and counts as no VPN.
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {

                for (NetworkInterface intf : Collections.list(niList)) {

                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    String nn = "isVpnUsed() NetworkInterface Name: " + intf.getName();
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Called once per run, on the main thread, from the completion action.
     */
    public interface ResultListener {
        /**
         * @param confirmed true表示检测通过
         */
        void onResult(CheckDialog dialog, boolean confirmed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_dialog);
        ButterKnife.bind(this);
        // Not cancelable while the checks run; the completion action turns cancelling back on.
        setCancelable(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in a field so each onNext can redraw it. It is given no data because
        // the row count is fixed at four.
        mRecyclerView.setAdapter(adapter = new CheckItemAdapter());

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                /*
                * 检测手机信息
                检测移动网络
                检测无线网络
                检测软件列表
                */
                boolean success = false;
                // Copied once, so the whole run uses the value held when the subscription starts.
                boolean ignoreSim = CheckDialog.this.ignoreSim;

                File reportFile = null;
                try {


                    // A report is written only for a positive startTime and a non-empty dirName;
                    // otherwise reportStream stays null and report writes do nothing.
                    if (startTime > 0 && !TextUtils.isEmpty(dirName)) {
                        reportFile = new File(dirName, "/report.txt");
                        reportStream = new FileOutputStream(reportFile);
                    }

                    // Each emitted index marks the step about to run. The one-second map delay
                    // happens before that step's checks start.
                    emitter.onNext(0);
                    boolean passed = collectPhoneInfo();
                    if (!passed) {
                        showReason("手机已ROOT");
                    }

                    if (passed) {
                        emitter.onNext(1);
                        passed = collectMobileNetworkInfo();
                        if (!passed) {
                            showReason("SIM卡检测失败");
                        }

                        // ignoreSim forces a pass after the SIM failure reason has already been
                        // set and shown.
                        if (ignoreSim) {
                            passed = true;
                        }
                    }

                    if (passed) {
                        emitter.onNext(2);
                        passed = collectWifiInfo();
                        if (!passed) {
                            showReason("WIFI未关闭");
                        }
                        if (ignoreSim) {
                            passed = true;
                        }
                    }

                    // The proxy and VPN checks run between the Wi-Fi step and the package step and
                    // have no row of their own; ignoreSim does not affect them.
                    if (passed) {
                        passed = !isWifiProxyUsed();
                        if (!passed) {
                            showReason("您使用了WIFI代理");
                        }
                    }

                    if (passed) {
                        passed = !isVpnUsed2();
                        if (!passed) {
                            showReason("您开启了VPN连接");
                        }
                    }

                    if (passed) {
                        emitter.onNext(3);
                        listInstalledPackages();
                        // Index 4 is past the last row, so all four rows show as completed, and
                        // the completion action treats it as a pass.
                        emitter.onNext(4);
                    }
                    // An exception skips this assignment and leaves success false, so the run is
                    // reported as failed.
                    success = passed;
                } catch (Exception e) {
                    Logger.error(e);
                }

                // The stream is closed before the failure branch so the partial report file can
                // then be deleted.
                IoUtils.close(reportStream);
                if (!success) {
                    // -1 puts every row back to pending and makes currentStep > 0 false in the
                    // completion action.
                    emitter.onNext(-1);

                    if (reportFile != null) {
                        reportFile.delete();
                    }
                }

                emitter.onComplete();
            }

            // Stores the message for the result view and shows it as a toast on the main thread. A
            // later failure in the same run, possible only after an ignoreSim override, replaces
            // the stored message.
            private void showReason(CharSequence reason) {

                CheckDialog.this.reason = reason;
                handler.post(() -> {
                    ToastUtils.show(reason);
                });
            }
        })
                .map(CheckDialog::delayAndReturn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer step) throws Exception {
                        // Runs on the main thread for each delayed index. The whole list is
                        // redrawn because every row's state depends on currentStep.
                        currentStep = step;
                        adapter.notifyDataSetChanged();
                    }
                }, Functions.emptyConsumer(), new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs once after the worker completes, on the main thread, and swaps the
                        // progress view for the result view.
                        setCancelable(true);
                        setCanceledOnTouchOutside(true);

                        mChecking.setVisibility(View.GONE);
                        mCheckResult.setVisibility(View.VISIBLE);
                        // Tapping the result view dismisses the dialog.
                        mCheckResult.setOnClickListener(this::onResultClick);
                        // Success leaves currentStep at 4 and failure leaves it at -1, so > 0
                        // tells them apart; on failure only the reason text is changed.
                        if (currentStep > 0) {

                            mCheckLogo.setImageResource(R.mipmap.call_record_success_tips);
                            mCheckTitle.setText("清洁性检查通过");
                            mCheckSubTitle.setText("请开始取证操作");
                        } else {
                            mCheckReason.setText(reason);
                        }

                        if (listener != null) {
                            listener.onResult(CheckDialog.this, currentStep > 0);
                        }
                    }

                   private void onResultClick(View v) {
                        dismiss();
                    }
                });
    }
}
