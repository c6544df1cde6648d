/*
 * Drives the app end to end under Robolectric through an AppDriver, from a cold start and login
 * into the mine tab, and checks both what the screens show and what the stub server's store holds
 * afterwards. Each test builds its own driver through startAndLogin, so the @Before reset of the
 * saved user and the @After stop frame every run. After a successful login, landOnMain has to run
 * before anything on the main screen is touched, because the gesture password page opens on top of
 * it. Screen checks read the driver's text dump, whose entries have the form "[viewId] text",
 * while store checks read user records by account name. The activation tests share toActivation,
 * which waits for the picture code's key before any code is typed.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.login.ActivationAccountActivity;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.main.MyQrcodeActivity;
import com.telrevex.pro.ui.mine.ChangePswActivity;
import com.telrevex.pro.ui.mine.PersonalInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.lib.util.CryptoUtils;

/** Mine tab, profile, change password, my QR code and activation, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MineFlowTest {

    /**
     * Created anew in each test by startAndLogin and stopped in tearDown; it stays null if a test
     * fails before the app starts, which is why tearDown checks it.
     */
    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears any user persisted by an earlier test, so every run starts logged out as a fresh
        // process would.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Start -> privacy dialog -> login screen (overlay question declined) -> login. */
    private void startAndLogin(String account, String password) {
        app = new AppDriver().start().toLoginScreen();
        login(account, password);
    }

    private void login(String account, String password) {
        // Fills both fields by view id and taps login; what follows (main screen, activation page
        // or an error toast) is left for the caller to wait on.
        app.type("etLoginAccount", account).type("etPsw", password).click("btnLogin");
    }

    /** The main screen, with the first-time gesture password page (opened after 600 ms) backed out of. */
    private void landOnMain() {
        // The gesture password page shows up after the main screen, so the waits must run in this
        // order; backing out too early would leave that page on top for the rest of the test.
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
        // Back closes the gesture page, and the last wait confirms that MainActivity is on top
        // again before the caller clicks anything.
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);
    }

    private void toMineTab(String account, String password) {
        startAndLogin(account, password);
        landOnMain();
        app.click("button4");
    }

    private JsonObject stored(String account) {
        // Reads the stub server's record, so assertions see what the app actually sent rather than
        // only what the screen shows.
        return app.server().store().userByAccount(account);
    }

    @Test
    public void mineTabShowsUserAndSwitchesStatusJobAndOrganisation() {
        toMineTab("admin", "Admin@123");
        // the signature tip comes with its own answer, after the clients
        app.waitFor(() -> app.server().calls().contains("GET /api/app/getClients") && app.screen().contains("[tvSignTips] 已设置"), 3000);
        String screen = app.screen();
        assertTrue(screen, screen.contains("[name] 张明") && screen.contains("[org] 东城公证处")
                && screen.contains("[tvStatus] 在线") && screen.contains("[item_pos] 公证员")
                && screen.contains("[tvSignTips] 已设置"));

        // Each change opens a chooser, and the second click taps the option by its text; the store
        // is checked each time to prove the change reached the server, e.g. job 工作人员 stored as
        // notaryJob 0 and the second organisation stored as client id c2.
        app.click("tvStatus").click("忙线");
        app.waitForToast("状态设置成功");
        assertTrue(app.screen(), app.screen().contains("[tvStatus] 忙线"));
        assertEquals("BUSY", stored("admin").get("onlineStatus").getAsString());

        app.click("my_position").click("工作人员");
        app.waitFor(() -> app.screen().contains("[item_pos] 工作人员"), 3000);
        assertEquals(0, stored("admin").get("notaryJob").getAsInt());

        app.click("org").click("西城公证处");
        app.waitFor(() -> app.screen().contains("[org] 西城公证处"), 3000);
        assertEquals("c2", stored("admin").get("applicationClientId").getAsString());
    }

    @Test
    public void profileChangePasswordLogsOutAndOnlyNewPasswordLogsIn() {
        toMineTab("admin", "Admin@123");
        app.click("my_info");
        app.waitFor(() -> app.current() instanceof PersonalInfoActivity, 2000);
        String screen = app.screen();
        assertTrue(screen, screen.contains("[tvAccount] 张明") && screen.contains("[tvOrgName] 东城公证处")
                && screen.contains("[tvNum] 110101********0011"));

        app.click("change_password");
        app.waitFor(() -> app.current() instanceof ChangePswActivity, 2000);
        // The new password is typed twice so that it matches the confirm field.
        app.type("etCurrPsw", "Admin@123").type("etNewPsw", "Admin@456").type("etPswCheck", "Admin@456")
                .click("btnChangePsw");
        app.waitForToast("密码修改成功，请重新登录!");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);

        // After the change the old password must be refused with the credentials toast, and only
        // the new one reaches MainActivity with admin's user id u1001.
        login("admin", "Admin@123");
        app.waitForToast("账号或密码错误");
        login("admin", "Admin@456");
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        assertEquals("u1001", App.getCurrentUser().id);
    }

    /** staff still has the system's password: the main screen's dialog leads to the change, which checks the old one. */
    @Test
    public void changePasswordFromMainDialogRefusesWrongOldPassword() {
        startAndLogin("staff", "123456");
        // staff lands on the gesture page first, with the main screen's dialog waiting underneath
        // it.
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 5000);
        // the page on top is closed first (the driver's back would go to the dialog underneath)
        app.current().onBackPressed();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);
        // Taps the dialog's button by its text, which opens the change password form.
        app.click("修改密码");
        app.waitFor(() -> app.current() instanceof ChangePswActivity, 2000);
        app.type("etCurrPsw", "654321").type("etNewPsw", "Staff@789").type("etPswCheck", "Staff@789")
                .click("btnChangePsw");
        app.waitForToast("原密码错误");
        assertTrue(app.current() instanceof ChangePswActivity);
        // 654321 is not staff's current password, so the form stays open and the stored password
        // keeps its old value.
        assertEquals("123456", stored("staff").get("password").getAsString());
    }

    @Test
    public void myQrCodeShowsCodeAndExpiry() {
        toMineTab("admin", "Admin@123");
        app.click("btnCode");
        app.waitFor(() -> app.current() instanceof MyQrcodeActivity, 2000);
        app.waitFor(() -> app.screen().contains("有效期至："), 3000);
        // The expected expiry is read from the store's notaryQrCodes record for u1001, so the
        // screen must show exactly the server's value.
        assertTrue(app.screen(), app.screen().contains("[base_endtime] 有效期至：" + app.server().store()
                .object("notaryQrCodes").getAsJsonObject("u1001").get("expirationDate").getAsString()));
        // A drawable on the image view shows that the QR bitmap was rendered, not just the text.
        assertNotNull(((MyQrcodeActivity) app.current()).qrCode.getDrawable());
    }

    /** The picture code's input has no id: it is the text field inside ImageCodeView. */
    static EditText imageCodeInput(ViewGroup group) {
        // Depth-first search that returns the first EditText it finds, or null if there is none; a
        // nested group that holds a match is searched twice, once to test it and once to return
        // the result.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            if (child instanceof ViewGroup && imageCodeInput((ViewGroup) child) != null) return imageCodeInput((ViewGroup) child);
        }
        return null;
    }

    private ActivationAccountActivity toActivation() {
        // newbie is not activated, so this login leads to the activation page instead of the main
        // screen.
        startAndLogin("newbie", "Newbie@123");
        app.waitFor(() -> app.current() instanceof ActivationAccountActivity, 5000);
        ActivationAccountActivity screen = (ActivationAccountActivity) app.current();
        // The picture code arrives asynchronously; without its key there is nothing for a typed
        // code to be checked against.
        app.waitFor(screen.imageCodeView::hasImageCodeKey, 3000);
        // The page shows the account's mobile, the number the SMS code is later stored under.
        assertTrue(app.screen(), app.screen().contains("13800000006"));
        return screen;
    }

    private void typeImageCode(ActivationAccountActivity screen, String code) {
        imageCodeInput(screen.imageCodeView).setText(code);
    }

    @Test
    public void notActivatedAccountActivatesWithSmsCodeAndNewPassword() {
        toActivation();
        app.pictureCode();
        app.click("btnCode");
        app.waitForToast("验证码发送成功");

        // The SMS code is taken from the store, where the stub server keeps it under the mobile it
        // was sent to.
        String sms = app.server().store().object("smsCodes").get("13800000006").getAsString();
        app.type("etCode", sms).type("etPsw", "Newbie2024").type("etPswCheck", "Newbie2024").click("btnActivate");
        landOnMain();
        // userStatus 0 marks the account as activated, and the stored hash must equal
        // CryptoUtils.encrypt of the new password, proving the new password was saved.
        assertEquals(0, stored("newbie").get("userStatus").getAsInt());
        assertEquals(CryptoUtils.encrypt("Newbie2024"), stored("newbie").get("passwordMd5").getAsString());
    }

    @Test
    public void wrongImageCodeSendsNoSmsCode() {
        ActivationAccountActivity screen = toActivation();
        String right = app.server().store().object("imageCodes").get(screen.imageCodeView.getImageCodeKey()).getAsString();
        // Picks a code that always differs from the stored one: 0000, unless 0000 is the right
        // code, in which case 1111.
        typeImageCode(screen, right.equals("0000") ? "1111" : "0000");
        app.click("btnCode");
        app.waitForToast("图形码错误");
        // No SMS entry for the mobile shows that the request was refused before any code was sent.
        assertFalse(app.server().store().object("smsCodes").has("13800000006"));
        assertTrue(app.current() instanceof ActivationAccountActivity);
    }
}
