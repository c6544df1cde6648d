/*
 * One-method hook through which the confirmation Intent reaches the code that launches it.
 */
package app.screen.record;

import android.content.Intent;

/**
 * 录屏前需要用户确认：服务把系统的录屏确认 Intent 交给调用方去启动，结果再交回服务
 */
public interface CaptureIntentCallback {
    void onIntent(Intent intent);
}
