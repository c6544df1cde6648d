/*
 * Checks the device for signs of hooking, emulation, root access, and ADB or developer options,
 * and reduces them to one integer code. checkPhoneSecure runs the probes in a fixed order and
 * returns the code of the first one that fires. Emulator detection reads system properties by
 * reflection on SystemProperties and wraps each reading in a CheckResult. A definite property
 * match returns at once; otherwise missing properties and absent hardware features add up to a
 * suspect score. Shell commands run through exec, which feeds the command to an sh process and
 * reads its output with getStrFromBufferInputSteam.
 */
package com.zenvatro.path_provider_ex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SecureCheck {
    //检测结果的标志
    private static final int RESULT_MAYBE_EMULATOR = 0;

    private static final int RESULT_EMULATOR = 1;

    private static final int RESULT_UNKNOWN = 2;

    /**
     * Only the first matching probe decides the code, so a rooted emulator reports RESULT_EMULATOR
     * (1), not 2. The codes are 3 for the stack-trace probe, 1 for emulator, 2 for root, 4 for ADB
     * and 5 for developer options; if nothing matches the result is 0.
     */
    public int checkPhoneSecure(Activity activity) {
        if (checkIsXposedExist()) {
            return 3;
        } else if (checkIsRunningInEmulator(activity)) {
            return RESULT_EMULATOR;
        } else if (checkIsRoot()) {
            return 2;
        } else if (checkAdbEnabled(activity)) {
            return 4;
        } else if (checkDevelopEnabled(activity)) {
            return 5;
        }
        return RESULT_MAYBE_EMULATOR;
    }

    /**
     * ADB counts as on if either the wireless-debugging key or ADB_ENABLED is above zero; a
     * setting that is absent reads as 0.
     */
    public boolean checkAdbEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.Global.getInt(contentResolver, "adb_wifi_enabled", 0) > 0
                || Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) > 0;
    }

    public boolean checkDevelopEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
    }

    /**
     * Throwing and catching a local exception captures the current call stack without needing
     * Thread APIs. Any frame whose class name contains one of the three substrings, matched
     * case-sensitively, makes the probe report true.
     */
    private boolean checkIsXposedExist() {
        try {
            throw new Exception("gg");
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                String className = stackTraceElement.getClassName();
                if (className.contains("virtual") || className.contains("hook") || className.contains("delegate")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If ro.secure reads exactly "0" the device counts as rooted without touching the filesystem.
     * A missing or unreadable property makes getroSecureProp return 1, so the su path scan
     * decides.
     */
    public boolean checkIsRoot() {
        int prop = getroSecureProp();
        if (prop == 0) {
            return true;
        } else {
            return isSUExist();
        }
    }

    /**
     * Only existence is tested, not whether the file is executable; the first path found returns
     * true.
     */
    private boolean isSUExist() {
        String su_dir[] = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/usr/bin/su", "/vendor/bin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"};
        for (String su : su_dir) {
            File su_file = new File(su);
            if (su_file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 only when the property is exactly "0"; null, a reflection failure or any other
     * value leaves the default 1.
     */
    private int getroSecureProp() {
        int result = 1;
        String roSecureObj = getPropertyFromCommand("ro.secure");
        if (roSecureObj != null && "0".equals(roSecureObj)) {
            result = 0;
        }
        return result;
    }

    /**
     * The two brand checks run before the context is validated, so on those builds a null context
     * still returns true instead of throwing.
     */
    private boolean checkIsRunningInEmulator(Context context) {
        if (Build.BRAND.equals("rockchip")) {
            return true;
        }

        if (Build.BRAND.contains("x86")) {
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        // Each probe that returns RESULT_MAYBE_EMULATOR adds 1, and the baseband probe adds 2. For
        // example, a missing baseband (2), 7 or fewer sensors (1) and no camera flash (1) give 4,
        // which passes the limit of 3.
        int suspectCount = 0;

        //1. check hardware
        CheckResult rs_check = checkFeaturesByHardware();
        // RESULT_EMULATOR ends the method at once; RESULT_UNKNOWN leaves the score unchanged.
        if (rs_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        } else if (rs_check.result == RESULT_EMULATOR) {
            findEmulator("hardware = " + rs_check.value);
            return true;
        }

        //2. check flavor
        CheckResult flavor_check = checkFeaturesByFlavor();
        if (flavor_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        } else if (flavor_check.result == RESULT_EMULATOR) {
            findEmulator("flavor = " + flavor_check.value);
            return true;
        }

        //3. check Model
        CheckResult model_check = checkFeaturesByModel();
        if (model_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        } else if (model_check.result == RESULT_EMULATOR) {
            findEmulator("model = " + model_check.value);
            return true;
        }

        //4. check manufacture
        CheckResult manu_check = checkFeaturesByManufacturer();
        if (manu_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        } else if (manu_check.result == RESULT_EMULATOR) {
            findEmulator("manufacturer = " + manu_check.value);
            return true;
        }

        //5. check board
        CheckResult board_check = checkFeaturesByBoard();
        if (board_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        } else if (board_check.result == RESULT_EMULATOR) {
            findEmulator("board = " + board_check.value);
            return true;
        }

        //6. check platform
        CheckResult platform_check = checkFeaturesByPlatform();
        if (platform_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        } else if (platform_check.result == RESULT_EMULATOR) {
            findEmulator("platform = " + platform_check.value);
            return true;
        }

        //7. check baseBand
        CheckResult baseband_check = checkFeaturesByBaseBand();
        if (baseband_check.result == RESULT_MAYBE_EMULATOR) {
            // A missing baseband weighs double, so on its own it brings the score to 2.
            suspectCount = suspectCount + 2;
        } else if (baseband_check.result == RESULT_EMULATOR) {
            findEmulator("baseBand = " + baseband_check.value);
            return true;
        }

        //8. check sensor number
        int sensor = getSensorNumber(context);
        // A sensor count of 7 or below is suspect; a missing SensorManager gives 0 and so also
        // counts.
        if (sensor <= 7) {
            suspectCount++;
        }
        int useapp = getUserAppNumber();
        // The value is the split count from getUserAppNum, which runs one above the number of
        // listed packages, so 5 here means about four third-party apps.
        if (useapp <= 5) {
            suspectCount++;
        }
        boolean camera_flash = supportCameraFlash(context);
        if (!camera_flash) {
            suspectCount++;
        }

        boolean camera = supportCamera(context);
        if (!camera) {
            suspectCount++;
        }
        boolean bluetooth = supportBluetooth(context);
        if (!bluetooth) {
            suspectCount++;
        }

        boolean light_sensor = hasLightSensor(context);
        if (!light_sensor) {
            suspectCount++;
        }
        // Only a failed shell call, which returns null, is suspect; the cgroup text itself is not
        // inspected.
        CheckResult cgroup_check = checkFeaturesByCgroup();
        if (cgroup_check.result == RESULT_MAYBE_EMULATOR) {
            suspectCount++;
        }
        // The report is built only when no probe matched definitely, and it records every raw
        // value together with the final score.
        StringBuffer report_info = new StringBuffer();
        report_info.append("Test start").append("\r\n");
        report_info.append("hardware = ").append(rs_check.value).append("\r\n");
        report_info.append("flavor = ").append(flavor_check.value).append("\r\n");
        report_info.append("model = ").append(model_check.value).append("\r\n");
        report_info.append("manufacturer = ").append(manu_check.value).append("\r\n");
        report_info.append("board = ").append(board_check.value).append("\r\n");
        report_info.append("platform = ").append(platform_check.value).append("\r\n");
        report_info.append("baseBand = ").append(baseband_check.value).append("\r\n");
        report_info.append("sensorNumber = ").append(sensor).append("\r\n");
        report_info.append("userAppNumber = ").append(useapp).append("\r\n");
        report_info.append("supportCamera = ").append(camera).append("\r\n");
        report_info.append("supportCameraFlash = ").append(camera_flash).append("\r\n");
        report_info.append("supportBluetooth = ").append(bluetooth).append("\r\n");
        report_info.append("hasLightSensor = ").append(light_sensor).append("\r\n");
        report_info.append("cgroupResult = ").append(cgroup_check.value).append("\r\n");
        report_info.append("suspectCount = ").append(suspectCount);
        findEmulator(report_info.toString());

        //the alert limit is 3
        if (suspectCount > 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null property counts as maybe-emulator. The listed names must match the whole lowercased
     * value, while the probes below match substrings; any other value gives RESULT_UNKNOWN.
     */
    private CheckResult checkFeaturesByHardware() {
        String hardware = getProperty("ro.hardware");
        int result = RESULT_MAYBE_EMULATOR;

        //没有获取到属性值，八成是模拟器
        if (hardware == null) {
            return new CheckResult(result, hardware);
        }
        String hardwareLowerCase = hardware.toLowerCase();
        switch (hardwareLowerCase) {
            case "cancro":
            case "vbox86":
            case "nox":
            case "ttvm":
            case "vbox":
            case "intel":
            case "android_x86":
                result = RESULT_EMULATOR;
                break;
            default:
                result = RESULT_UNKNOWN;
                break;
        }
        return new CheckResult(result, hardware);
    }

    private CheckResult checkFeaturesByFlavor() {
        String flavor = getProperty("ro.build.flavor");
        int result;
        if (flavor == null) {
            result = RESULT_MAYBE_EMULATOR;
            return new CheckResult(result, flavor);
        }

        String flavorLowerCase = flavor.toLowerCase();
        // Substring match on the lowercased flavor, so any flavor containing either token is
        // treated as an emulator.
        if (flavorLowerCase.contains("vbox") || flavorLowerCase.contains("sdk_gphone")) {
            result = RESULT_EMULATOR;
        } else {
            result = RESULT_UNKNOWN;
        }
        return new CheckResult(result, flavor);
    }

    private CheckResult checkFeaturesByModel() {
        String model = getProperty("ro.product.model");
        int result;
        if (model == null) {
            result = RESULT_MAYBE_EMULATOR;
            return new CheckResult(result, model);
        }

        String modelLowerCase = model.toLowerCase();
        if (modelLowerCase.contains("google_sdk")
                || modelLowerCase.contains("emulator")
                || modelLowerCase.contains("android sdk built for x86")) {
            result = RESULT_EMULATOR;
        } else {
            result = RESULT_UNKNOWN;
        }
        return new CheckResult(result, model);
    }

    private CheckResult checkFeaturesByManufacturer() {
        String manufacturer = getProperty("ro.product.manufacturer");
        int result;
        if (manufacturer == null) {
            result = RESULT_MAYBE_EMULATOR;
            return new CheckResult(result, manufacturer);
        }
        String manufacturerLowerCase = manufacturer.toLowerCase();
        if (manufacturerLowerCase.contains("genymotion")
                || manufacturerLowerCase.contains("netease")) {
            result = RESULT_EMULATOR;
        } else {
            result = RESULT_UNKNOWN;
        }
        return new CheckResult(result, manufacturer);
    }

    private CheckResult checkFeaturesByBoard() {
        String board = getProperty("ro.product.board");
        int result;
        if (board == null) {
            result = RESULT_MAYBE_EMULATOR;
            return new CheckResult(result, board);
        }

        String boardLowerCase = board.toLowerCase();
        // Any board name containing "android" counts as an emulator, not only the exact value.
        if (boardLowerCase.contains("android")
                || boardLowerCase.contains("goldfish")) {
            result = RESULT_EMULATOR;
        } else {
            result = RESULT_UNKNOWN;
        }
        return new CheckResult(result, board);
    }

    private CheckResult checkFeaturesByPlatform() {
        String platform = getProperty("ro.board.platform");
        int result;
        if (platform == null) {
            result = RESULT_MAYBE_EMULATOR;
            return new CheckResult(result, platform);
        }

        if (platform.toLowerCase().contains("android")) {
            result = RESULT_EMULATOR;
        } else {
            result = RESULT_UNKNOWN;
        }
        return new CheckResult(result, platform);
    }

    private CheckResult checkFeaturesByBaseBand() {
        String baseband = getProperty("gsm.version.baseband");
        int result;
        if (baseband == null) {
            result = RESULT_MAYBE_EMULATOR;
            return new CheckResult(result, baseband);
        }

        if (baseband.contains("1.0.0.0")) {
            result = RESULT_EMULATOR;
        } else {
            result = RESULT_UNKNOWN;
        }
        return new CheckResult(result, baseband);
    }

    private int getSensorNumber(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return 0;
        }
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        return sensors.size();
    }

    /**
     * The count is the number of pieces after splitting. For example, "package:a\npackage:b\n"
     * splits into "", "a\n" and "b\n", which gives 3; empty or null input gives 0.
     */
    private int getUserAppNum(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        String[] a = str.split("package:");
        return a.length;
    }

    /**
     * An empty string is turned into null so that callers treat an empty property the same as a
     * missing one.
     */
    private String getProperty(String property_name) {
        String result = getPropertyFromCommand(property_name);
        if (TextUtils.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    private int getUserAppNumber() {
        // The -3 flag limits the listing to third-party packages; a failed command gives null,
        // which getUserAppNum counts as 0.
        String result = exec("pm list package -3");
        return getUserAppNum(result);
    }

    private boolean supportCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        final String FEATURE_CAMERA_ANY = "android.hardware.camera.any";
        return packageManager.hasSystemFeature(FEATURE_CAMERA_ANY);
    }

    private boolean supportCameraFlash(Context context) {
        PackageManager packageManager = context.getPackageManager();
        final String FEATURE_CAMERA_FLASH = "android.hardware.camera.flash";
        return packageManager.hasSystemFeature(FEATURE_CAMERA_FLASH);
    }

    private boolean supportBluetooth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        final String FEATURE_BLUETOOTH = "android.hardware.bluetooth";
        return packageManager.hasSystemFeature(FEATURE_BLUETOOTH);
    }

    private boolean hasLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    private CheckResult checkFeaturesByCgroup() {
        // The process reads its own cgroup file through the shell, so the result shows whether
        // exec works, not the file's content.
        String reuslt = exec("cat /proc/self/cgroup");
        int flag = RESULT_MAYBE_EMULATOR;
        if (reuslt == null) {
            return new CheckResult(flag, null);
        } else {
            flag = RESULT_UNKNOWN;
            return new CheckResult(flag, reuslt);
        }
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection; any reflective failure is
     * swallowed and leaves null. An empty string is returned unchanged, and getProperty turns it
     * into null.
     */
    private String getPropertyFromCommand(String propName) {
        String result = null;
        try {
            Class classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[]{String.class});
            Object object = getMethod.invoke(null, new Object[]{propName});
            if (object != null) {
                result = (String) object;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Pairs a verdict with the raw property value so that the caller can both score it and print
     * it in the report.
     */
    private static class CheckResult {
        int result;//0== maybe emulator, 1 ==is emulator ,2=unknow
        String value;

        CheckResult(int result, String value) {
            this.result = result;
            this.value = value;
        }
    }

    /**
     * Starts sh, writes the command and a newline to its stdin, then closes stdin so the shell
     * exits after that one command. From API 26 the wait is capped at 3 seconds before a forced
     * kill; earlier versions wait with no limit. Any exception returns null, and finally always
     * closes the streams and destroys the process.
     */
    public static String exec(String command) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(process.getInputStream());
            bufferedOutputStream.write(command.getBytes());
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            // Setting the field to null after closing keeps the finally block from closing it a
            // second time.
            bufferedOutputStream.close();
            bufferedOutputStream = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //add 3 seconds wait time
                if (!process.waitFor(3, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } else {
                process.waitFor();
            }
            // Output is read only after the process has ended or been killed, so whatever is still
            // in the pipe buffer is what gets returned.
            return getStrFromBufferInputSteam(bufferedInputStream);
        } catch (Exception e) {

            return null;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Reads in 512-byte chunks and stops as soon as a read returns fewer than 512 bytes, including
     * -1 at end of stream. For example, reads of 512, 512 and then 176 bytes stop after the third.
     * Each chunk is decoded separately with the default charset, and a null stream gives "".
     */
    public static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputSteam) {
        if (null == bufferedInputSteam) {
            return "";
        }
        byte[] buffer = new byte[512];
        StringBuilder stringBuilder = new StringBuilder();
        int len;
        try {
            do {
                len = bufferedInputSteam.read(buffer);
                if (len > 0) {
                    stringBuilder.append(new String(buffer, 0, len));
                }
            } while (len >= 512);
        } catch (Exception e) {
        }
        return stringBuilder.toString();
    }

    private void findEmulator(String data) {

    }
}
