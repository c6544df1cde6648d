/*
 * Static helpers behind the screens that edit case variables. editCaseVar chooses an editor from
 * the variable's name and type (group list, NFC seal list, extra material, map, notary scan, plain
 * scan, pickers or an input dialog), and most paths end in saveVarValues, which posts the outcome
 * on the EventBus so the calling list can update its row. State that outlives one call sits in two
 * static fields, the action waiting for permissions and the pending scan registration, so screens
 * must forward onActivityResult and onRequestPermissionsResult here. Other helpers check case
 * status and rights, check seal codes against the server, and open web pages for certificates and
 * verification.
 */
package app.core.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.common.EventBus;
import com.core.dialog.InputDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.cases.ExpressVarValueListActivity;
import com.telrevex.pro.ui.cases.ExtraMaterialActivity;
import com.telrevex.pro.ui.cases.MapSelectActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.cases.nfc.NfcListActivity;
import com.telrevex.pro.ui.web.WebActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import common.util.ToastUtils;
import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Case-variable editing and the checks around it.
 * <ul>
 * <li>{@link #editCaseVar} opens the editor that fits the variable's type (input, picker, date,
 * map, scanner, seal list, attachment list, group list) and saves the result with
 * {@link #saveVarValues}. A save posts {@link #EVENT_VAR_SAVED} (21) on the {@link EventBus} with a
 * JsonObject {groupPosition, position, updatedCaseVarValueBean: [values]}, or
 * {@link #EVENT_VAR_SAVE_FAILED} (24) when it fails.</li>
 * <li>Screens that edit variables forward onActivityResult and onRequestPermissionsResult here.</li>
 * <li>Case status checks, seal checks, certificate application, the "function closed" reply and
 * small text helpers.</li>
 * </ul>
 */
public final class VerifyHelper {

    /**
     * Listeners find the row from groupPosition and position in the event object; position -1
     * means reload the whole list.
     */
    public static final int EVENT_VAR_SAVED = 21;
    /**
     * The failure event carries the server message string, not a JsonObject.
     */
    public static final int EVENT_VAR_SAVE_FAILED = 24;
    /** Posted after a seal was bound to a variable; same code the seal reader uses. */
    public static final int EVENT_SIGN_SAVED = 21;
    /** Posted by the scanner with the scanned text when it was started for a plain scan. */
    private static final int EVENT_SCAN_RESULT = 18;

    /** Mapped key: focus / lock. */
    public static final int KEY_FUNCTION_1 = 202;
    /** Mapped key: start or stop recording. */
    public static final int KEY_FUNCTION_2 = 203;

    /**
     * These codes are checked in onActivityResult and onRequestPermissionsResult here, so the
     * forwarding screen must not use the same values for its own requests.
     */
    private static final int REQUEST_EDIT_VAR = 0x5601;
    private static final int REQUEST_SCAN_VAR = 0x5602;
    private static final int REQUEST_PERMISSION = 0x5603;

    /**
     * Statuses are compared with equals on the constant, so a null status never counts as closed.
     */
    private static final String CASE_STATUS_STOPPED = "3";
    private static final String CASE_STATUS_SUCCESS = "4";

    /**
     * Pages opened in WebActivity; their parameters are added with addPart.
     */
    private static final String APPLY_CERTIFICATE_URL = "https://www.evidence.example/testify/applyTestify.htm";
    private static final String VERIFY_MANAGEMENT_URL = "https://www.evidence.example/testify/verifyManagement.htm";
    private static final String ORG_REAL_NAME_URL = "https://www.evidence.example/realName/orgRealName.htm";

    /** Action waiting for a permission asked in {@link #REQUEST_PERMISSION}. */
    private static Runnable pendingPermissionAction;
    /** Registration waiting for the scanner's result of {@link #REQUEST_SCAN_VAR}. */
    private static Disposable pendingScan;

    private VerifyHelper() {
    }

    // ------------------------------------------------------------------ text

    /**
     * The text in the given colour, for appending to a SpannableStringBuilder.
     */
    public static CharSequence colorText(CharSequence text, int color) {
        // A null text becomes an empty span instead of throwing.
        SpannableString span = new SpannableString(text == null ? "" : text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later outside the colour.
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * HTML for the text in a colour given as hex digits without '#', e.g. ("*", "ff0000"); the text
     * is HTML-escaped. Turn the joined HTML into text with {@link #fromHtml(String)}.
     */
    public static String colorHtml(String text, String hexColor) {
        // Only the text is escaped; hexColor goes in as given, so ("*", "ff0000") yields <font
        // color="#ff0000">*</font>.
        return "<font color=\"#" + hexColor + "\">" + TextUtils.htmlEncode(text == null ? "" : text) + "</font>";
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on API 24 and later matches the one-argument form used below, so
        // the result is the same on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html == null ? "" : html);
    }

    /**
     * Maps the hardware keys used on the recording screens: camera and volume up start or stop
     * recording ({@link #KEY_FUNCTION_2}), focus and volume down focus or lock
     * ({@link #KEY_FUNCTION_1}). Other keys are returned unchanged.
     */
    public static int mapKeyCode(int keyCode) {
        // For example KEYCODE_VOLUME_UP returns KEY_FUNCTION_2 (203), while KEYCODE_BACK comes
        // back unchanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return KEY_FUNCTION_2;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return KEY_FUNCTION_1;
            default:
                return keyCode;
        }
    }

    // ------------------------------------------------------------------ checks

    /**
     * True when the case no longer takes changes: evidence taking finished (status 4) or the case
     * was stopped (status 3). With showTip the reason is shown as a toast.
     */
    public static boolean isCaseClosed(String caseStatus, boolean showTip, Context context) {
        return isCaseClosed(caseStatus, showTip, context,
                "案件已取证成功，无法进行此操作", "案件已终止，无法进行此操作");
    }

    /**
     * Same as {@link #isCaseClosed(String, boolean, Context)} with the tips to show for a finished
     * and for a stopped case.
     */
    public static boolean isCaseClosed(String caseStatus, boolean showTip, Context context,
                                       String successTip, String stopTip) {
        String tip;
        // "4" picks successTip and "3" picks stopTip; anything else, null included, is open and
        // shows nothing.
        if (CASE_STATUS_SUCCESS.equals(caseStatus)) {
            tip = successTip;
        } else if (CASE_STATUS_STOPPED.equals(caseStatus)) {
            tip = stopTip;
        } else {
            return false;
        }
        // An empty tip suppresses the toast, but the case still counts as closed.
        if (showTip && !TextUtils.isEmpty(tip)) {
            ToastUtils.show(tip);
        }
        return true;
    }

    /**
     * Runs the action unless the current case is read-only for this user
     * ({@link App#readOnly}, {@link App#noAuthority}); then a toast explains why.
     */
    public static void runChecked(Runnable action) {
        // Either flag blocks the action; a null action with full rights does nothing.
        if (App.readOnly || App.noAuthority) {
            ToastUtils.show("您没有该案件的操作权限");
            return;
        }
        if (action != null) {
            action.run();
        }
    }

    /**
     * The server answers with the function's own code when that function was closed for the
     * account. Returns false for any other code. For that code it tells the user, closes the screen
     * when the dialog is confirmed and returns true.
     */
    public static boolean handleError(Activity activity, int code, int functionCode) {
        // Only an exact match of the two codes is handled here; any other error stays with the
        // caller.
        if (code != functionCode) {
            return false;
        }
        // Without a usable activity a toast replaces the dialog and no screen is closed.
        if (activity == null || activity.isFinishing()) {
            ToastUtils.show("此功能已被关闭！");
            return true;
        }
        // The dialog cannot be cancelled, so its button, which finishes the activity, is the only
        // way out.
        new DialogBuilder()
                .setTitle("提示")
                .setMessage("此功能已被关闭！")
                .setCancelable(false)
                .setPositiveButton(null, (dialog, which) -> activity.finish())
                .show(activity);
        return true;
    }

    // ------------------------------------------------------------------ variable editing

    /**
     * Opens the editor for a case variable. groupPosition and position identify the row of the
     * caller; they come back in the saved event.
     */
    public static void editCaseVar(BaseActivity activity, CaseVarBean var, String caseOrgId,
                                   int groupPosition, int position) {
        if (activity == null || activity.isFinishing() || var == null) {
            return;
        }
        // Grouped variables (e.g. express information) are edited group by group in their list.
        if (var.varGroupItem != null) {
            // Grouped variables open their list screen without a request code, so no result comes
            // back here.
            Intent intent = new Intent(activity, ExpressVarValueListActivity.class);
            intent.putExtra("caseVarBean", var);
            intent.putExtra("caseOrgId", caseOrgId);
            intent.putExtra("groupPosition", groupPosition);
            intent.putExtra("position", position);
            activity.startActivity(intent);
            return;
        }
        // Only the first value is edited; a variable with no values stops here with a toast.
        final CaseVarValueBean value = var.list != null && var.list.size() > 0 ? var.list.get(0) : null;
        if (value == null) {
            ToastUtils.show("变量数据缺失");
            return;
        }
        if (value.cannotEdit()) {
            ToastUtils.show(var.varName + "不可修改");
            return;
        }
        // The value's own type takes precedence over the variable's.
        String type = value.varType != null ? value.varType : var.varType;
        // NFC is recognised by name before any type test, so such a variable opens the seal list
        // whatever its type; an OK result becomes a reload event in onActivityResult.
        if (CaseVarBean.VAR_NAME_NFC.equals(var.varName) || CaseVarBean.VAR_NAME_NFC.equals(value.varName)) {
            NfcListActivity.start(activity, value, REQUEST_EDIT_VAR);
            return;
        }
        if (CaseVarBean.TYPE_EXTRA_MATERIAL.equals(type)) {
            Intent intent = new Intent(activity, ExtraMaterialActivity.class);
            intent.putExtra("text", var);
            intent.putExtra("groupPosition", groupPosition);
            intent.putExtra("position", position);
            // Without both storage permissions the start waits in pendingPermissionAction until
            // onRequestPermissionsResult grants them.
            runWithPermission(activity, () -> activity.startActivity(intent),
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        if (CaseVarBean.TYPE_LOCATION.equals(type)) {
            Intent intent = new Intent(activity, MapSelectActivity.class);
            // The map screen gets the value id as "index", the current text and the row positions;
            // it is started without a request code, so nothing comes back here.
            intent.putExtra("index", value.id);
            intent.putExtra("text", CaseVarBean.getVarValueContent(value));
            intent.putExtra("groupPosition", groupPosition);
            intent.putExtra("position", position);
            runWithPermission(activity, () -> activity.startActivity(intent),
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        if (CaseVarBean.TYPE_NOTARY.equals(type)) {
            // Started for result with REQUEST_EDIT_VAR, so an OK result posts the reload event.
            activity.startActivityForResult(QrCodeRecognitionActivity.buildCaseVarIntent(activity,
                    value.id, value.caseId, value.flowId, caseOrgId, groupPosition, position), REQUEST_EDIT_VAR);
            return;
        }
        if (CaseVarBean.TYPE_SIGN.equals(type)) {
            // Signature variables cannot be edited from here, only on the signing screen.
            ToastUtils.show("签名请在签名页面中完成");
            return;
        }
        if (CaseVarBean.TYPE_SCAN.equals(type)) {
            scanVarValue(activity, var, value, groupPosition, position);
            return;
        }
        // Only a String result is saved; any other result type is dropped.
        if (isPickType(value, type)) {
            selectVarValue(activity, var, caseOrgId, groupPosition, position, new ResponseObserver<Object>() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof String) {
                        saveSingleValue(activity, value, (String) result, groupPosition, position);
                    }
                }
            });
            return;
        }
        // Every type not handled above is edited as free text.
        inputVarValue(activity, var, value, groupPosition, position);
    }

    private static boolean isPickType(CaseVarValueBean value, String type) {
        if (value.isSelectVarCode()) {
            return true;
        }
        return CaseVarBean.TYPE_DATE.equals(type)
                || CaseVarBean.TYPE_TIME.equals(type)
                || CaseVarBean.TYPE_SINGLE.equals(type)
                || CaseVarBean.TYPE_RADIO.equals(type)
                || CaseVarBean.TYPE_MULTI_SELECT.equals(type);
    }

    private static void inputVarValue(BaseActivity activity, CaseVarBean var, CaseVarValueBean value,
                                      int groupPosition, int position) {
        String type = value.varType != null ? value.varType : var.varType;
        InputDialog dialog = new InputDialog(activity, var.varName);
        dialog.setInput(CaseVarBean.getVarValueContent(value), var.getHint());
        // The limit applies only when the value has its own type; a max length of 50 sets the
        // limit with the tip "<name>不能超过50个字".
        int max = value.varType != null ? value.getMaxLength() : -1;
        if (max > 0) {
            dialog.setMaxLength(max, var.varName + "不能超过" + max + "个字");
        }
        dialog.setMultiLine(CaseVarBean.TYPE_INPUT_AREA.equals(type));
        if (CaseVarBean.TYPE_NUMBER.equals(type) || CaseVarBean.TYPE_COUNT.equals(type)) {
            // Number and count accept only the digits 0-9, so no sign or decimal point can be
            // typed.
            dialog.setInputFilter(DigitsKeyListener.getInstance("0123456789"));
        }
        dialog.setRequired(value.isNotNull());
        // The OK button saves; the required check is repeated in saveSingleValue.
        dialog.setPositiveButton(null, (d, which) ->
                saveSingleValue(activity, value, ((InputDialog) d).getInputText(), groupPosition, position));
        dialog.show();
    }

    private static void scanVarValue(BaseActivity activity, CaseVarBean var, CaseVarValueBean value,
                                     int groupPosition, int position) {
        // An earlier scan registration is dropped first, so only one scan listener exists at a
        // time.
        pendingScan = EventBus.dispose(pendingScan);
        // The scanner posts the text on the bus and closes; the registration ends with the first
        // result or when the scanner's result comes back in onActivityResult.
        pendingScan = EventBus.getInstance().register((code, data) -> {
            // Other bus events pass through untouched.
            if (code != EVENT_SCAN_RESULT) {
                return;
            }
            // Disposed before saving, so a second scan post cannot save the value twice.
            pendingScan = EventBus.dispose(pendingScan);
            if (data != null && !activity.isFinishing()) {
                saveSingleValue(activity, value, String.valueOf(data), groupPosition, position);
            }
        });
        QrCodeRecognitionActivity.startScan(activity, var.varName, false, REQUEST_SCAN_VAR);
    }

    private static void saveSingleValue(BaseActivity activity, CaseVarValueBean value, String newValue,
                                        int groupPosition, int position) {
        // A required value with empty text shows the hint and saves nothing.
        if (value.isNotNull() && TextUtils.isEmpty(newValue)) {
            ToastUtils.show(value.getInputHint());
            return;
        }
        // A clone is edited, so the shown bean keeps its old value until the saved event reloads
        // the row; a null text is saved as "".
        CaseVarValueBean copy = value.clone();
        copy.varValue = newValue == null ? "" : newValue;
        ArrayList<CaseVarValueBean> list = new ArrayList<>();
        list.add(copy);
        // The original value, not the copy, supplies caseId and flowId for the request.
        saveVarValues(activity, value, groupPosition, position, list, null);
    }

    /**
     * Lets the user pick a value of a select, date or time variable and gives the picked text to
     * the callback's onSuccess (several choices of a multi-select are joined with ",").
     */
    public static void selectVarValue(BaseActivity activity, CaseVarBean var, String caseOrgId,
                                      int groupPosition, int position, ResponseObserver<Object> callback) {
        // Without an activity, variable or values this returns silently and the callback is never
        // called.
        if (activity == null || activity.isFinishing() || var == null || var.list == null || var.list.isEmpty()) {
            return;
        }
        CaseVarValueBean value = var.list.get(0);
        String type = value.varType != null ? value.varType : var.varType;
        String current = CaseVarBean.getVarValueContent(value);
        if (CaseVarBean.TYPE_DATE.equals(type)) {
            pickDate(activity, current, false, callback);
            return;
        }
        if (CaseVarBean.TYPE_TIME.equals(type)) {
            pickDate(activity, current, true, callback);
            return;
        }
        String[] options = splitOptions(value.presetValues);
        if (options.length == 0) {
            ToastUtils.show(var.varName + "没有可选的内容");
            return;
        }
        // Multi-select when the type says so, or when a select-code value is marked multi.
        boolean multi = CaseVarBean.TYPE_MULTI_SELECT.equals(type)
                || (value.isSelectVarCode() && value.isMulti());
        if (multi) {
            pickMulti(activity, var.varName, options, current, callback);
        } else {
            pickSingle(activity, var.varName, options, current, callback);
        }
    }

    private static String[] splitOptions(String presetValues) {
        if (TextUtils.isEmpty(presetValues)) {
            return new String[0];
        }
        List<String> list = new ArrayList<>();
        // Only the ASCII comma splits here: "a, b,,c " gives the options a, b and c.
        for (String s : presetValues.split(",")) {
            if (!TextUtils.isEmpty(s.trim())) {
                list.add(s.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    private static void pickSingle(Activity activity, String title, String[] options, String current,
                                   ResponseObserver<Object> callback) {
        // The last option equal to the current value is pre-checked; -1 means none is.
        int checked = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(options, checked, (dialog, which) -> {
                    // Picking an item closes the dialog and delivers at once; there is no OK
                    // button.
                    dialog.dismiss();
                    deliver(callback, options[which]);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void pickMulti(Activity activity, String title, String[] options, String current,
                                  ResponseObserver<Object> callback) {
        Set<String> selected = new HashSet<>();
        if (!TextUtils.isEmpty(current)) {
            // The current value may be separated by ASCII comma, full-width comma or 、, but the
            // result is always joined with ASCII commas: "a，c" with options a, b, c pre-checks a
            // and c and, unchanged, delivers "a,c".
            for (String s : current.split("[,，、]")) {
                selected.add(s.trim());
            }
        }
        boolean[] checked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            checked[i] = selected.contains(options[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMultiChoiceItems(options, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < options.length; i++) {
                        if (checked[i]) {
                            // Each choice gets a leading comma, and substring(1) removes the first
                            // one; no choice delivers "".
                            sb.append(',').append(options[i]);
                        }
                    }
                    deliver(callback, sb.length() > 0 ? sb.substring(1) : "");
                })
                .show();
    }

    private static void pickDate(Activity activity, String current, boolean withTime,
                                 ResponseObserver<Object> callback) {
        Calendar calendar = Calendar.getInstance();
        int[] parts = parseDateTime(current);
        if (parts != null) {
            // Calendar months are 0-based while the text's are 1-based, hence the minus 1; missing
            // hour and minute are 0. Without a parsed value the picker starts at the current time.
            calendar.set(parts[0], parts[1] - 1, parts[2], parts[3], parts[4]);
        }
        new DatePickerDialog(activity, (view, year, month, day) -> {
            // Gives year-month-day zero-padded with the month back to 1-based; the time variant
            // appends " HH:mm" in 24-hour form.
            String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
            if (!withTime) {
                deliver(callback, date);
                return;
            }
            // The time dialog opens only after a date is chosen, starting at the hour and minute
            // of the parsed value or the current time.
            new TimePickerDialog(activity, (v, hour, minute) ->
                    deliver(callback, String.format(Locale.CHINA, "%s %02d:%02d", date, hour, minute)),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Reads "yyyy-MM-dd[ HH:mm]" (also with '/' or '.'); null when the text is not such a date.
     */
    private static int[] parseDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Any run of non-digits separates, so '-', '/', '.', ' ' and ':' all work; text starting
        // with a non-digit gives an empty first part, which fails parseInt and returns null.
        String[] nums = text.trim().split("[^0-9]+");
        if (nums.length < 3) {
            return null;
        }
        try {
            int[] r = new int[5];
            // Parts past the fifth are ignored; missing hour and minute stay 0.
            for (int i = 0; i < 5 && i < nums.length; i++) {
                r[i] = Integer.parseInt(nums[i]);
            }
            // Only year, month and day ranges are checked; day 31 in a shorter month is passed on,
            // and the lenient Calendar rolls it into the next month.
            return r[0] > 0 && r[1] >= 1 && r[1] <= 12 && r[2] >= 1 && r[2] <= 31 ? r : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void deliver(ResponseObserver<Object> callback, Object value) {
        if (callback != null) {
            // The value reaches the callback like a one-item response, on the calling thread,
            // inside the dialog's handler.
            Observable.just(value).subscribe(callback);
        }
    }

    /**
     * Saves the values of a variable of the case of {@code bean}; deleteIds (comma separated, may
     * be null) are the value or file ids removed at the same time. On success event 21 is posted
     * with the caller's row and the saved values, on failure event 24.
     */
    public static void saveVarValues(BaseActivity activity, CaseVarValueBean bean, int groupPosition,
                                     int position, List<CaseVarValueBean> values, String deleteIds) {
        if (bean == null || values == null) {
            return;
        }
        if (activity != null && !activity.isFinishing()) {
            // The loading view is shown only for a live activity, but onFinish hides it whenever
            // the activity is non-null.
            activity.showLoading("保存中...");
        }
        // The values are serialised once; the same array is sent and put into the saved event, so
        // listeners receive what was sent rather than the server's reply.
        final JsonArray saved = new Gson().toJsonTree(values).getAsJsonArray();
        ApiClient.create(CaseApi.class)
                .saveCaseVarValues(bean.caseId, bean.flowId, saved.toString(), deleteIds)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        JsonObject event = new JsonObject();
                        event.addProperty("groupPosition", groupPosition);
                        event.addProperty("position", position);
                        event.add("updatedCaseVarValueBean", saved);
                        ToastUtils.show("保存成功");
                        EventBus.getInstance().post(EVENT_VAR_SAVED, event);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        // super handles the failure itself; event 24 then carries the message.
                        super.onFailure(code, msg, data);
                        EventBus.getInstance().post(EVENT_VAR_SAVE_FAILED, msg);
                    }

                    @Override
                    public void onFinish() {
                        if (activity != null) {
                            activity.hideLoading();
                        }
                    }
                });
    }

    /**
     * Adds an empty group to a grouped variable: the values of its first group are copied with no
     * id and no value, and saved as new values. The list reloads on the saved event (21).
     * With confirm the user is asked first. onAdded (may be null) runs after the save succeeded.
     */
    public static void addVarGroup(BaseActivity activity, CaseVarBean var, String caseOrgId, boolean confirm,
                                   int groupPosition, int position, Runnable onAdded) {
        // The first group's value list is the template, so at least one group with a list is
        // needed.
        if (var == null || var.varGroupItem == null || var.varGroupItem.list == null
                || var.varGroupItem.list.isEmpty() || var.varGroupItem.list.get(0).list == null) {
            ToastUtils.show("没有可添加的分组模板");
            return;
        }
        // add runs at once or after the user confirms.
        Runnable add = () -> {
            ArrayList<CaseVarValueBean> values = new ArrayList<>();
            CaseVarValueBean first = null;
            for (CaseVarValueBean template : var.varGroupItem.list.get(0).list) {
                if (template == null) {
                    continue;
                }
                CaseVarValueBean value = template.clone();
                // Each clone loses its id, group id, value, input and files and is marked
                // isAddValue before it is saved.
                value.id = null;
                value.varGroupId = null;
                value.varValue = "";
                value._inputValue = null;
                value.fileList = null;
                value.isAddValue = true;
                values.add(value);
                // The first non-null template supplies caseId and flowId for the request.
                if (first == null) {
                    first = template;
                }
            }
            if (first == null) {
                ToastUtils.show("没有可添加的分组模板");
                return;
            }
            saveVarValues(activity, first, groupPosition, position, values, null);
            // onAdded waits for the next saved or failed event on the bus.
            if (onAdded != null) {
                Disposable[] once = new Disposable[1];
                once[0] = EventBus.getInstance().register((code, data) -> {
                    // Any event with code 21 or 24 ends the wait, including EVENT_SIGN_SAVED,
                    // which has the same code; only 21 runs onAdded.
                    if (code == EVENT_VAR_SAVED || code == EVENT_VAR_SAVE_FAILED) {
                        EventBus.dispose(once[0]);
                        if (code == EVENT_VAR_SAVED) {
                            onAdded.run();
                        }
                    }
                });
            }
        };
        // Without confirm, or without an activity to show the dialog on, the group is added at
        // once.
        if (!confirm || activity == null) {
            add.run();
            return;
        }
        new DialogBuilder()
                .setTitle("提示")
                .setMessage(String.format("是否添加一组%s？", var.varName == null ? "" : var.varName))
                .setPositiveButton(null, (dialog, which) -> add.run())
                .setNegativeButton(null, null)
                .show(activity);
    }

    /**
     * Checks evidence numbers before a save: the same number may not be given twice. Runs onPass
     * when there is nothing to check or all numbers differ, else shows the repeated number and
     * runs onFail (may be null).
     */
    public static void checkEvidenceNumbers(boolean check, String caseId, List<CaseVarValueBean> values,
                                            Runnable onPass, Runnable onFail) {
        // With check false the numbers are not looked at and onPass runs directly.
        if (check && values != null) {
            Set<String> seen = new HashSet<>();
            for (CaseVarValueBean value : values) {
                // Numbers are compared trimmed and empty ones are ignored: "A1" and " A1" repeat,
                // two empty values do not.
                String number = value == null || value.varValue == null ? "" : value.varValue.trim();
                if (number.isEmpty()) {
                    continue;
                }
                // The first repeat stops the check, and onPass is not run.
                if (!seen.add(number)) {
                    ToastUtils.show(String.format("证物编号%s重复，请修改后再保存", number));
                    if (onFail != null) {
                        onFail.run();
                    }
                    return;
                }
            }
        }
        if (onPass != null) {
            onPass.run();
        }
    }

    /**
     * Opens the check of the handling person ("management" variable) for notaries.
     */
    public static void verifyManagement(BaseActivity activity, String management) {
        // An empty handling value shows a toast instead of opening the page.
        if (activity == null || TextUtils.isEmpty(management)) {
            ToastUtils.show("经办信息为空");
            return;
        }
        new WebActivity.Build(VERIFY_MANAGEMENT_URL, "经办核验")
                .addPart("management", management)
                .show(activity);
    }

    /**
     * Results of the editors started here; screens that edit variables forward every result.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN_VAR) {
            // The scanner posts its text before it closes, so a queued result is delivered before
            // the registration ends.
            new Handler(Looper.getMainLooper()).post(() -> pendingScan = EventBus.dispose(pendingScan));
        } else if (requestCode == REQUEST_EDIT_VAR && resultCode == Activity.RESULT_OK) {
            // The seal list and the notary scan save themselves; the caller reloads on this event.
            JsonObject event = new JsonObject();
            // Position -1 tells the listening list to reload; no values are attached.
            event.addProperty("position", -1);
            EventBus.getInstance().post(EVENT_VAR_SAVED, event);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // The action is taken and cleared before the grant check, so a denied request drops it for
        // good.
        Runnable action = pendingPermissionAction;
        pendingPermissionAction = null;
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (!granted) {
            ToastUtils.show("未获得所需权限，无法继续操作");
            return;
        }
        // The action is dropped if the activity is gone or finishing.
        if (action != null && activity != null && !activity.isFinishing()) {
            action.run();
        }
    }

    private static void runWithPermission(Activity activity, Runnable action, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are asked for: with fine location granted and coarse not,
            // only coarse is requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.run();
            return;
        }
        // Only one action can wait; a new request replaces one still unanswered.
        pendingPermissionAction = action;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSION);
    }

    // ------------------------------------------------------------------ seals

    /**
     * Checks a seal's outer code before it is bound to the case: it must not be empty and, unless
     * allowBound, not be bound to this case already. Runs onPass when the code may be used.
     */
    public static void checkAndVerify(Context context, String caseId, String outerCode, boolean allowBound,
                                      Runnable onPass) {
        if (TextUtils.isEmpty(outerCode)) {
            ToastUtils.show("封签外码不能为空");
            return;
        }
        // allowBound or a missing caseId skips the server check and passes at once.
        if (allowBound || TextUtils.isEmpty(caseId)) {
            onPass.run();
            return;
        }
        ApiClient.create(CaseApi.class)
                .getCaseSigns(caseId, null, null, null)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // A bound code is reported and onPass is not run; a failed request never
                        // runs it either.
                        if (isSignBound(response, outerCode)) {
                            ToastUtils.show(String.format("封签%s已录入本案件", outerCode));
                        } else {
                            onPass.run();
                        }
                    }
                });
    }

    private static boolean isSignBound(JsonObject response, String outerCode) {
        JsonElement list = response == null ? null : response.get("signList");
        if (list == null || !list.isJsonArray()) {
            return false;
        }
        for (JsonElement item : list.getAsJsonArray()) {
            if (item.isJsonObject()) {
                JsonElement code = item.getAsJsonObject().get("outerCode");
                // Matching is exact and case-sensitive; a missing or non-array signList counts as
                // not bound.
                if (code != null && !code.isJsonNull() && outerCode.equals(code.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binds a seal to a case variable with where it was entered; addType "1" typed in, "2"
     * scanned (sent as the remark). With notify the seal lists are told to reload ({@link #EVENT_SIGN_SAVED}).
     */
    public static void submitVerify(String caseVarId, String outerCode, String addType, boolean notify,
                                    double latitude, double longitude, String address) {
        ApiClient.create(CaseApi.class)
                .saveSignInput(null, outerCode, null, caseVarId, null,
                        "1".equals(addType) ? "手动录入" : "扫码录入", "1", address, longitude, latitude)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show("封签录入成功");
                        if (notify) {
                            // the same code is the variables' saved event: position -1 reloads their lists
                            JsonObject event = new JsonObject();
                            event.addProperty("position", -1);
                            EventBus.getInstance().post(EVENT_SIGN_SAVED, event);
                        }
                    }
                });
    }

    // ------------------------------------------------------------------ certificate, case

    /**
     * Opens the application for a notarial certificate of one piece of evidence.
     */
    public static void applyCertificate(Context context, String title, String orgId, String evidId) {
        // A single piece of evidence keeps the caller's title and sends no caseId.
        batchIssue(context, null, orgId, title, new String[]{evidId});
    }

    /**
     * Opens the application for a notarial certificate of several pieces of evidence of a case.
     */
    public static void batchIssue(Context context, String caseId, String orgId, String... evidIds) {
        batchIssue(context, caseId, orgId, "申请出证", evidIds);
    }

    private static void batchIssue(Context context, String caseId, String orgId, String title, String[] evidIds) {
        if (context == null) {
            return;
        }
        if (evidIds == null || evidIds.length == 0) {
            ToastUtils.show("请选择证据");
            return;
        }
        // A blank title falls back to 申请出证, and the ids are joined with ",".
        WebActivity.Build build = new WebActivity.Build(APPLY_CERTIFICATE_URL, TextUtils.isEmpty(title) ? "申请出证" : title)
                .addPart("evidIds", TextUtils.join(",", evidIds));
        if (!TextUtils.isEmpty(caseId)) {
            build.addPart("caseId", caseId);
        }
        if (!TextUtils.isEmpty(orgId)) {
            build.addPart("orgId", orgId);
        }
        build.show(context);
    }

    /**
     * Loads the case and opens its detail screen.
     */
    public static void openCase(Activity activity, String caseId, String orgId) {
        if (activity == null || TextUtils.isEmpty(caseId)) {
            return;
        }
        ApiClient.create(CaseApi.class)
                .getCaseDetail(caseId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<CaseBean>() {
                    @Override
                    public void onSuccess(CaseBean caseBean) {
                        // A null case or a finishing activity opens nothing.
                        if (caseBean == null || activity.isFinishing()) {
                            return;
                        }
                        // The loaded case's own orgId wins; the caller's orgId fills only an empty
                        // one.
                        if (TextUtils.isEmpty(caseBean.orgId)) {
                            caseBean.orgId = orgId;
                        }
                        CaseDetailActivity.start(activity, caseBean);
                    }
                });
    }

    /**
     * Opens the real-name verification of the user's organisation.
     */
    public static void startOrgRealNameVerify() {
        // The current activity is preferred, with the application instance used when there is
        // none.
        Context context = App.getCurrentActivity() != null ? App.getCurrentActivity() : App.getInstance();
        if (context == null) {
            return;
        }
        new WebActivity.Build(ORG_REAL_NAME_URL, "企业实名认证").show(context);
    }
}
