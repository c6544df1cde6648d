/*
 * Checks login and logout from launch under Robolectric. A good login reaches MainActivity with
 * its four tab fragments, and bad input is refused with the expected toasts. Logout or an expired
 * token returns to the login screen with the user and session cleared. Each test goes through
 * toLoginScreen and then login, and landOnMain closes the gesture password page so tab taps reach
 * the main screen. assertTabShown finds a tab fragment by its simple class name used as a tag.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.FirstFragment;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.main.MineFragment;
import com.telrevex.pro.ui.main.MineFragmentPad;
import com.telrevex.pro.ui.main.SecondFragment;
import com.telrevex.pro.ui.main.ToolFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Login, main shell and logout / token expiry, played from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Null until toLoginScreen runs, which is why tearDown checks it.
     */
    private AppDriver app;

    /** Robolectric keeps static fields between the tests of a class; a new process has no cached user. */
    @Before
    public void freshProcess() {
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Launcher -> privacy dialog -> (2 s splash) -> login screen, with the overlay question declined. */
    private AppDriver toLoginScreen() {
        app = new AppDriver().start().toLoginScreen();
        return app;
    }

    private void login(String account, String password) {
        // Only fills the two fields and taps login, so empty or wrong values reach the app's own
        // checks and the server.
        app.type("etLoginAccount", account).type("etPsw", password).click("btnLogin");
    }

    /** Lets real time pass in small steps until the condition holds (the login call, the splash timer). */

    /**
     * Waits for the main screen; 600 ms after it opens, it opens the gesture password page (a Flutter
     * route) on top, which back closes, as a person would.
     */
    private void landOnMain() {
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
        // Back closes only the Flutter page, leaving MainActivity on top.
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);
    }

    private Fragment tab(String tag) {
        // The main screen tags each tab fragment with its simple class name; null means the tab
        // was never added.
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void assertTabShown(String button, Class<? extends Fragment> fragment) {
        app.click(button);
        // Looks up the fragment right after the click, so the main screen must add or show it
        // synchronously on the tap.
        Fragment f = tab(fragment.getSimpleName());
        assertNotNull(fragment.getSimpleName() + " not added\n" + app.screen(), f);
        assertTrue(fragment.getSimpleName() + " not shown\n" + app.screen(), f.isVisible());
    }

    @Test
    public void loginLandsOnMainWithFourTabs() {
        toLoginScreen();
        login("admin", "Admin@123");
        landOnMain();

        assertEquals("张明", App.getCurrentUser().realName);
        // A successful login leaves a live session on the server under the user's id, which logout
        // removes again.
        assertNotNull(app.server().store().activeSession(App.getCurrentUser().id));
        assertTabShown("button1", FirstFragment.class);
        // Waits for the home tab's content before switching, so the later visibility check comes
        // after the first tab has loaded.
        app.waitFor(() -> app.screen().contains("取证案件"), 3000);
        assertTabShown("button2", SecondFragment.class);
        assertTabShown("button3", ToolFragment.class);
        app.waitFor(() -> app.screen().contains("身份证识别"), 3000);
        assertTabShown("button4", MineFragment.class);
        app.waitFor(() -> app.screen().contains("东城公证处"), 3000);
        // Switching tabs hides the home fragment rather than removing it, so it is still found by
        // tag but not visible.
        assertFalse(tab("FirstFragment").isVisible());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        toLoginScreen();
        login("admin", "wrong-password");
        // The toast text comes from the server's login reply, and no user is cached afterwards.
        app.waitFor(() -> "账号或密码错误".equals(app.latestToast()), 3000);
        assertTrue(app.current() instanceof LoginRegisterActivity);
        assertNull(App.getCurrentUser());
    }

    @Test
    public void emptyAccountIsRefusedBeforeAnyCall() {
        toLoginScreen();
        login("", "Admin@123");
        assertEquals("用户名或手机号不能为空", app.latestToast());
        // The absent login request in the call log proves the empty account was caught in the app.
        assertFalse(app.server().calls().toString(), app.server().calls().contains("POST /api/app/login"));
        assertTrue(app.current() instanceof LoginRegisterActivity);
    }

    /** The logout button is in SettingsFragment, which the pad's MineFragmentPad shows. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void logoutReturnsToLoginScreen() {
        toLoginScreen();
        login("notary", "Notary@123");
        landOnMain();
        String userId = App.getCurrentUser().id;

        assertTabShown("button4", MineFragmentPad.class);
        app.click("function_settings").click("btn_logout");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);

        assertNull(App.getCurrentUser());
        assertNull(app.server().store().activeSession(userId));
        // After logout the account field still holds the account that logged out.
        assertEquals("notary", ((LoginRegisterActivity) app.current()).etLoginAccount.getText().toString());
    }

    @Test
    public void expiredTokenReturnsToLoginScreenWithServerMessage() {
        toLoginScreen();
        login("notary", "Notary@123");
        landOnMain();

        // A lifetime of zero makes the token expire at once, so the next request, made when the
        // business tab opens, is answered as expired.
        app.server().store().tokenLifetimeMillis = 0;
        app.click("button2");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);

        assertNull(App.getCurrentUser());
        // The server's expiry message is shown on the login screen and the cached user is gone.
        assertTrue(app.screen(), app.screen().contains("登录已过期，请重新登录"));
    }
}
