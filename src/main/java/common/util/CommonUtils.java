/*
 * Gathers small static helpers for the screens, most of them forwarding to AppUtils,
 * PermissionUtils or FileUtils with the arguments unchanged. The ones with their own logic are the
 * password pattern check, a length filter that toasts through ToastUtils when input is cut,
 * keyboard hiding, clipboard copying and adding the current user's token to a URL. No state is
 * kept between calls.
 */
package common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Pattern;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;

import core.app.page.base.evid.helper.EvidHelper;
import helper.util.FileUtils;
import jacky.utils.AppUtils;
import jacky.utils.PermissionUtils;

/**
 * Everyday helpers used by the screens: input checks, clipboard, keyboard, permissions and
 * opening evidence files in a viewer app.
 */
public final class CommonUtils {

    /** 8 to 16 letters, digits or common ASCII symbols; letters are case sensitive. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{8,16}$");

    private CommonUtils() {
    }

    // ------------------------------------------------------------------ checks

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal, and null never equals an empty string.
        return TextUtils.equals(a, b);
    }

    /**
     * A null password is false before the pattern runs. The range leaves out the space and every
     * non-ASCII character, so "abc def12" fails and "Abc!2345" passes.
     */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return AppUtils.isPhoneNumber(phone);
    }

    /**
     * Gives the same answer as isPhoneNumber, since both call AppUtils.isPhoneNumber.
     */
    public static boolean isValidPhone(String phone) {
        return AppUtils.isPhoneNumber(phone);
    }

    public static boolean isValidIdCard(String idNo) {
        return AppUtils.isIdCard(idNo);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    // ------------------------------------------------------------------ input

    /** Limits input to max characters and tells the user with the tip when more is typed. */
    public static InputFilter lengthFilter(int max, String tip) {
        return new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the change fits unchanged, and a shortened
                // (possibly empty) text when it had to cut. So only a non-null result, meaning the
                // input was cut, shows the tip.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && !TextUtils.isEmpty(tip)) {
                    ToastUtils.show(tip);
                }
                return result;
            }
        };
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused, the decor view still supplies the window token the input method
        // needs to hide the keyboard.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // Clearing focus afterwards means the field no longer shows as focused once the keyboard
        // is gone.
        focus.clearFocus();
    }

    /** Copies the view's text to the clipboard and confirms with the message (a default one when null). */
    public static void copyText(TextView view, String message) {
        if (view == null) {
            return;
        }
        CharSequence text = view.getText();
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty text copies nothing and shows no toast, so the user is only told when something
        // was actually copied.
        if (clipboard == null || TextUtils.isEmpty(text)) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show(message == null ? "已复制到剪贴板" : message);
    }

    // ------------------------------------------------------------------ urls

    /** Adds the signed-in user's token as the "token" query parameter unless the URL has one. */
    public static String appendToken(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Parsing lets getQueryParameter read the existing query; a URL already carrying a
        // non-empty token is returned untouched.
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return url;
        }
        UserBean user = App.getCurrentUser();
        // Without a signed-in user or token an empty value is still added. A path like a?b=1
        // becomes a?b=1&token= in that case and a?b=1&token=<token> otherwise.
        return uri.buildUpon()
                .appendQueryParameter("token", user == null || user.token == null ? "" : user.token)
                .build()
                .toString();
    }

    // ------------------------------------------------------------------ screen

    public static int dp2px(Context context, float dp) {
        return AppUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Activity activity) {
        return AppUtils.getScreenWidth(activity);
    }

    public static void openUrl(String url) {
        AppUtils.openUrl(url);
    }

    // ------------------------------------------------------------------ permissions

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        PermissionUtils.request(activity, requestCode, permissions);
    }

    public static boolean isAllGranted(String[] permissions, int[] grantResults) {
        return PermissionUtils.isAllGranted(permissions, grantResults);
    }

    public static boolean checkPermissionResult(Activity activity, String[] permissions, int[] grantResults,
                                                Runnable retryTask) {
        return AppUtils.checkPermissionsResult(activity, permissions, grantResults, retryTask);
    }

    // ------------------------------------------------------------------ logs

    public static void logError(Context context, Throwable throwable) {
        AppUtils.logError(context, throwable);
    }

    public static void logInfo(Context context, String text) {
        AppUtils.logToFile(context, text);
    }

    // ------------------------------------------------------------------ viewers

    /**
     * Opens a local evidence document in a viewer app chosen by the user. Outside viewers offer
     * no in-app actions, so the callback for them is not called.
     */
    public static void openDoc(Activity activity, File file, String title, EvidHelper.OpenCallback callback) {
        FileUtils.openFile(activity, file);
    }

    /** Opens a local video in a player app chosen by the user. */
    public static void openVideo(Activity activity, File file, String title) {
        FileUtils.openFile(activity, file);
    }
}
