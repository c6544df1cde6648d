/*
 * Shows short or long toasts centred on screen with a custom text view, tracking the current toast
 * in a shared static field. Each show call goes through get, which cancels the previous toast and
 * builds a fresh one, so a new message replaces the old at once. A detach listener clears the
 * field once the toast's view leaves the window. showToast instead adds a plain text view straight
 * to the window manager and removes it after one second.
 */
package jacky.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.zenvatro.log.Logger;

public final class ToastUtil {
    private static Toast mToast;


    public static void showMsg(@StringRes int resId) {
        get(Toast.LENGTH_SHORT).setText(resId);
        // mToast is the toast that get has just created, so the view that received the text and
        // the toast being shown belong together.
        mToast.show();
    }

    public static void showMsg(CharSequence msg) {
        get(Toast.LENGTH_SHORT).setText(msg);
        mToast.show();
    }

    public static void showLongMsg(@StringRes int resId) {
        get(Toast.LENGTH_LONG).setText(resId);
        mToast.show();
    }

    public static void showLongMsg(CharSequence msg) {
        get(Toast.LENGTH_LONG).setText(msg);
        mToast.show();
    }

    public static void cancel() {
        if (mToast != null) mToast.cancel();
    }

    /**
     * Must run on a thread with a Looper, as Toast.makeText requires. It returns the text view so
     * the caller can set the message before show.
     */
    private static TextView get(int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(App.getInstance(), "", duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        TextView view = new TextView(App.getInstance());
        view.setBackgroundResource(R.drawable.bg_selector_round_black_gray);
        view.setTextSize(16);
        view.setTextColor(App.getInstance().getResources().getColor(R.color.white));
        view.setPadding(38, 24, 38, 24);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mToast.setView(view);
        mToast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            // Clearing the field here lets cancel skip a toast that has already left the screen.
            @Override
            public void onViewDetachedFromWindow(View v) {
                mToast = null;
            }
        });
        return view;
    }

    /**
     * Returns true and shows msg when content is null or empty, so a caller can write if
     * (emptyToast(...)) return;.
     */
    public static boolean emptyToast(String content, String msg) {
        boolean is = TextUtils.isEmpty(content);
        if (is) showMsg(msg);
        return is;
    }

    public static boolean errorToast(boolean error, String msg) {
        if (error) showMsg(msg);
        return error;
    }

    /**
     * The removal is posted before addView and runs 1000 ms later on the view's handler. Returns
     * false and logs a warning when the window manager refuses the view.
     */
    public static boolean showToast(Context mContext, String msg) {
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        TextView mTextView = new TextView(mContext);
        mTextView.setText(msg);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setBackgroundColor(0x7f000000);
        mTextView.postDelayed(() -> wm.removeView(mTextView), 1000);
        try {
            wm.addView(mTextView, params);
            return true;
        } catch (Exception e) {
            Logger.w(e);
        }
        return false;
    }

}
