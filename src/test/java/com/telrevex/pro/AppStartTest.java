/*
 * Starts the app through AppDriver under Robolectric and checks the first screens. These are the
 * welcome screen with its privacy dialog, and the crash screen, which shows the exception and
 * restarts the app.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.ErrorActivity;
import com.telrevex.pro.ui.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherHandsOverToWelcomeWithPrivacyDialog() {
        AppDriver app = new AppDriver().start();
        assertEquals(WelcomeActivity.class, app.current().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("隐私协议更新提示"));
        assertTrue(screen, screen.contains("同意"));
        app.stop();
    }

    @Test
    public void aCrashKillsTheProcessShowsTheCrashScreenAndRestartsTheApp() throws Exception {
        AppDriver app = new AppDriver().start();
        // The crash message must appear on the error screen as an IllegalStateException.
        app.crash("磁盘已满");
        assertEquals(ErrorActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("java.lang.IllegalStateException: 磁盘已满"));
        // The restart button's text is built from the app name string, so the test follows any
        // change to that name.
        app.click("重启" + app.current().getString(R.string.app_name));
        assertEquals(WelcomeActivity.class, app.current().getClass());
        app.stop();
    }
}
