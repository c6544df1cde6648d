package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.login.ForgetPswOtherActivity;
import com.telrevex.pro.ui.login.ForgetPswOtherForChangedActivity;
import com.telrevex.pro.ui.login.ForgetPswOtherForCodeActivity;
import com.telrevex.pro.ui.login.ForgetPswOtherForMultiActivity;
import com.telrevex.pro.ui.login.LoginActivity;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.login.NotarySelectActivity;
import com.telrevex.pro.ui.login.RegisterOrgActivity;
import com.telrevex.pro.ui.login.RegisterPersonActivity;
import com.telrevex.pro.ui.main.MainActivity;

import helper.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native 3-type login, the forgotten password and registration with a notary office:
 * nothing in this version starts these screens, so they are opened as the system opens an activity,
 * after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    private AppDriver app;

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

    private LoginActivity openLogin() {
        if (app == null) app = new AppDriver().start().toLoginScreen();
        app.open(LoginActivity.class.getName());
        return (LoginActivity) app.current();
    }

    private String sent(String to) {
        return app.server().store().object("smsCodes").get(to).getAsString();
    }

    /** The main screen, with the first-time gesture password page backed out of. */
    private void landOnMain() {
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        app.waitFor(() -> app.current() instanceof com.telrevex.flutter.MyFlutterMainActivity, 3000);
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);
    }

    /** An empty password is refused, the backend refuses an account of another login type, the right tab logs in. */
    @Test
    public void loginChecksFieldsAndLoginTypeThenLogsIn() {
        LoginActivity login = openLogin();
        app.type("etLoginAccount", "org").click("btnLogin");
        app.waitForToast(login.etPsw.getHint().toString());

        app.type("etPsw", "Org@1234").click("btnLogin").click("继续登录");
        app.waitForToast("账号类型不正确，请选择正确的登录方式");
        assertTrue(app.current() instanceof LoginActivity);

        app.click("tvOrg").type("etLoginAccount", "org").type("etPsw", "Org@1234").click("btnLogin");
        landOnMain();
        assertEquals("org", App.getInstance().getCurrentUser().userAccount);
        // the remember-password box was left unticked, so no password is kept
        assertEquals("", SpUtils.getString("file_user", "loginPassword"));
    }

    /**
     * An account found by its e-mail (two accounts share it) is picked, a wrong code is refused,
     * the code sent to its e-mail lets the new password be set, and that password logs in.
     */
    @Test
    public void forgottenPasswordIsChangedWithCodeSentToAccount() {
        openLogin();
        app.click("tvOther").click("tvForgetPsw");
        assertTrue(app.current() instanceof ForgetPswOtherActivity);
        app.type("etAccount", "contact@dongcheng.example");
        app.pictureCode();
        app.click("btnNext");
        app.waitFor(() -> app.current() instanceof ForgetPswOtherForMultiActivity, 3000);
        app.click("partner");
        app.waitFor(() -> app.current() instanceof ForgetPswOtherForCodeActivity, 3000);
        app.click("btnCode");
        app.waitForToast("发送成功");

        app.type("etCode", "000000").click("btnNext");
        app.waitForToast("验证码错误");
        app.type("etCode", sent("contact@dongcheng.example")).click("btnNext");
        app.waitFor(() -> app.current() instanceof ForgetPswOtherForChangedActivity, 3000);
        app.type("etPwd", "Partner2026").type("etConfirm", "Partner2026").click("btnNext");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);

        app.login("partner", "Partner2026");
        assertEquals("partner", App.getInstance().getCurrentUser().userAccount);
    }

    /**
     * A person registers with her mobile and a notary office picked from the list (a wrong SMS
     * code refused first) and then logs in on the 个人 tab, where her mine tab shows the new account;
     * an organisation registers with the code sent to its e-mail.
     */
    @Test
    public void personAndOrganisationRegisterWithNotaryOffice() {
        app = new AppDriver().start().toLoginScreen();
        app.open(RegisterPersonActivity.class.getName());
        RegisterPersonActivity person = (RegisterPersonActivity) app.current();
        app.type("etPhone", "13900000031");
        app.pictureCode();
        app.click("btnCode");
        app.waitFor(() -> app.server().store().object("smsCodes").has("13900000031"), 3000);
        app.click("layoutNotary");
        app.waitFor(() -> app.current() instanceof NotarySelectActivity && app.shows("南城公证处"), 3000);
        app.click("南城公证处");
        app.waitFor(() -> app.current() == person, 3000);
        assertEquals("南城公证处", person.tvNotary.getText().toString());

        app.type("etCode", "000000").type("etPsw", "Reg12345").type("etPswCheck", "Reg12345").click("button_register");
        app.waitForToast("验证码错误");
        assertNull(app.server().store().userByAccount("13900000031"));
        app.type("etCode", sent("13900000031")).click("button_register");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);
        JsonObject registered = app.server().store().userByAccount("13900000031");
        assertEquals("c3", registered.get("applicationClientId").getAsString());

        app.open(RegisterOrgActivity.class.getName());
        app.click("layoutNotary");
        app.waitFor(() -> app.current() instanceof NotarySelectActivity && app.shows("东城公证处"), 3000);
        app.click("东城公证处");
        app.type("etAccount", "xinghe2026").type("etCompanyEmail", "office@xinghe.example").click("btnCode");
        app.waitForToast("验证码发送成功");
        app.type("etCode", sent("office@xinghe.example")).type("etPsw", "Xinghe2026").type("etPswCheck", "Xinghe2026")
                .click("button_register").click("确定");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);
        assertEquals("c1", app.server().store().userByAccount("xinghe2026").get("applicationClientId").getAsString());

        openLogin();
        app.type("etLoginAccount", "13900000031").type("etPsw", "Reg12345").click("btnLogin").click("继续登录");
        landOnMain();
        assertEquals("13900000031", App.getInstance().getCurrentUser().userAccount);
        // her mine tab shows the new account: her mobile as name, her office, offline
        app.click("button4");
        app.waitFor(() -> app.shows("南城公证处") && app.shows("离线"), 3000);
        assertTrue(app.screen(), app.shows("13900000031"));
    }
}
