/*
 * Covers the remaining mine tab screens end to end on a 411x891dp phone, or on a large landscape
 * pad where a test overrides the qualifiers, and checks each result both on screen and in the stub
 * server's store. Every test logs in through the driver's login helper, which ends on the main
 * screen. From there it either clicks through the tabs or starts an activity by class name or by
 * Intent. Flutter pages are checked only by the routeName extra and then backed out of. Store
 * reads that loop over arrays take the store's monitor, because the server's endpoints run while
 * holding it. The logout test depends on that same lock to hold a server reply until the app has
 * done something else.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.app.common.EventBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.main.SettingsActivity;
import com.telrevex.pro.ui.main.SettingsActivity2;
import com.telrevex.pro.ui.mine.AboutAppActivity;
import com.telrevex.pro.ui.mine.AreaSelectedActivity;
import com.telrevex.pro.ui.mine.BillActivity;
import com.telrevex.pro.ui.mine.ChangeContactActivity;
import com.telrevex.pro.ui.mine.PersonSignActivity;
import com.telrevex.pro.ui.mine.RechargeActivity;
import com.telrevex.pro.ui.mine.SubAccountAddActivity;
import com.telrevex.pro.ui.mine.SubAccountDetailActivity;
import com.telrevex.pro.ui.mine.SubAccountListActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.tencent.bugly.beta.Beta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

import store.prefs.SpHelper;
import stub.server.BackendServer;
import stub.server.Store;

/**
 * The rest of the mine tab's screens from the app's start: settings, about, signature,
 * sub-accounts on the phone and the pad; recharge, bills, contact change and the area picker,
 * which no screen of this version opens, started as the system starts an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MineSettingsTest {

    /**
     * Qualifiers for a large landscape screen; tests annotated with them get the pad layouts,
     * whose mine tab opens different screens than the phone's.
     */
    private static final String PAD = "sw800dp-w1280dp-h800dp-land";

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

    /** Start -> privacy dialog -> login -> main screen, the first-time gesture password page backed out of. */
    private void toMain(String account, String password) {
        app = new AppDriver().start().toLoginScreen().login(account, password);
    }

    private void assertRoute(String route) {
        // Flutter pages are identified only by the routeName extra of the launching intent. Back
        // then returns to the caller, so the next click lands on the mine tab again.
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 2000);
        assertEquals(route, app.current().getIntent().getStringExtra("routeName"));
        app.back();
    }

    private JsonObject stored(String account) {
        // Reads the stored record by account name, so assertions see the server's state rather
        // than only the screen.
        return app.server().store().userByAccount(account);
    }

    @Test
    public void phoneSettingsAboutAndSignatureRouteThenLogoutClearsUser() {
        toMain("admin", "Admin@123");
        // On the phone, sign opens the userSignature Flutter route; on the pad it opens
        // PersonSignActivity instead.
        app.click("button4").click("sign");
        assertRoute("userSignature");

        app.click("about");
        app.waitFor(() -> app.current() instanceof AboutAppActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("[tvVersion] 版本号2.1.6.148"));
        // The 5 ms wait lets the check's timestamp be strictly later than the one read before, so
        // the comparison proves that tvUpdate started a check without leaving the page.
        long checked = Beta.getLastCheckTime();
        app.waitMs(5).click("tvUpdate");
        assertTrue(Beta.getLastCheckTime() > checked);
        assertTrue(app.current() instanceof AboutAppActivity);
        app.back();

        app.click("function_settings");
        app.waitFor(() -> app.current() instanceof SettingsActivity2, 2000);
        app.click("about_agreement");
        app.waitFor(() -> app.current() instanceof WebActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("[tool_bar_title] 隐私声明"));
        app.back();
        app.click("feedback");
        assertRoute("feedback");
        app.click("function_settings");
        app.waitFor(() -> app.current() instanceof SettingsActivity, 2000);
        app.back();
        app.click("checkbox");
        // The checkbox clears the remember-password flag; true is passed as the default, so a
        // missing key would also fail the assertion.
        assertFalse(SpHelper.get("file_common", "isSavePwd", true));

        // the logout's answer comes after a home reload (event 44, as the mine tab sends) met the session it
        // ended: that is the same logout, with no 已退出登录 notice
        String userId = App.getCurrentUser().id;
        // The logout endpoint is wrapped: it ends the session first, then holds its reply until
        // the home reload below has run, so the reload meets a session that has already ended.
        Store store = app.server().store();
        CountDownLatch reloaded = new CountDownLatch(1);
        BackendServer.Endpoint logout = app.server().endpoint("api/app/logout");
        app.server().register("api/app/logout", true, c -> {
            // The original handler does the real logout first, so the session is already gone when
            // the reply starts waiting.
            Object ended = logout.handle(c);
            // endpoints run under the store's lock: waiting on it lets the other calls in
            if (reloaded.getCount() > 0) store.wait(5000);
            return ended;
        });
        app.click("btn_logout");
        // Polls for the ended session under the store's lock, the same lock the endpoints hold.
        app.waitFor(() -> {
            synchronized (store) {
                return store.activeSession(userId) == null;
            }
        }, 3000);
        // Posts the home reload while the logout reply is still held.
        EventBus.getInstance().post(44);
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);
        // The reload's rejected session must take the same logout path and must not show the
        // notice.
        assertFalse(app.screen(), app.shows("已退出登录"));
        // countDown comes before notifyAll, so a handler that has not yet reached its wait skips
        // it instead of blocking for 5 s.
        synchronized (store) {
            reloaded.countDown();
            store.notifyAll();
        }
        assertNull(App.getCurrentUser());
    }

    /** org has no signature yet; a tap without a stroke is refused, a drawn one is uploaded and set. */
    @Test
    @Config(qualifiers = PAD)
    public void padProfileAboutAndHandSignature() {
        toMain("org", "Org@1234");
        app.click("button4");
        // On the pad, org's mine tab shows the profile fields directly, with the signature still
        // marked as unset.
        app.waitFor(() -> app.screen().contains("[tvSignTips] 未设置"), 3000);
        String screen = app.screen();
        assertTrue(screen, screen.contains("[tvAccount] 陈刚") && screen.contains("[tvNum] 110101********0077"));
        app.click("change_password");
        // On the pad, change_password opens the changepwd Flutter route instead of
        // ChangePswActivity.
        assertRoute("changepwd");

        app.click("about");
        long checked = Beta.getLastCheckTime();
        app.waitMs(5).click("tvUpdate");
        assertTrue(app.screen(), app.screen().contains("[tvVersion] 版本号2.1.6.148") && Beta.getLastCheckTime() > checked);

        app.click("sign");
        app.waitFor(() -> app.current() instanceof PersonSignActivity, 2000);
        View canvas = ((PersonSignActivity) app.current()).mSignView;
        // A down and an up at the same point leave no stroke, so saving is refused with a toast
        // and no upload call is made.
        touch(canvas, MotionEvent.ACTION_DOWN, 40, 40);
        touch(canvas, MotionEvent.ACTION_UP, 40, 40);
        app.click("save");
        assertEquals("请输入内容", app.latestToast());
        assertFalse(app.server().calls().contains("POST /api/signature/uploadSignature"));

        // A down, two moves and an up draw a stroke through three points; saving uploads it and
        // returns to MainActivity.
        touch(canvas, MotionEvent.ACTION_DOWN, 40, 40);
        touch(canvas, MotionEvent.ACTION_MOVE, 160, 90);
        touch(canvas, MotionEvent.ACTION_MOVE, 260, 50);
        touch(canvas, MotionEvent.ACTION_UP, 260, 50);
        app.click("save");
        app.waitFor(() -> app.current() instanceof MainActivity, 3000);
        assertEquals("签名保存成功，请到管家pc端使用签名", app.latestToast());
        app.waitFor(() -> app.screen().contains("[tvSignTips] 已设置"), 3000);
        // The stored handSignImage id has to name a file the store actually holds.
        String fileId = stored("org").get("handSignImage").getAsString();
        assertNotNull(app.server().store().file(fileId));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and metaState is 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because MotionEvent.obtain takes it from a shared
        // pool.
        event.recycle();
    }

    /** org is not real-named: the real-name page the case menu asks for offers its sub-accounts. */
    @Test
    public void subAccountsFromRealNamePage() {
        toMain("org", "Org@1234");
        app.click("button2");
        app.waitFor(() -> app.screen().contains("取证案件"), 3000);
        // org is not real-named, so the case entry asks for authentication, and 去认证 opens the web
        // page.
        app.click("取证案件").click("去认证");
        app.waitFor(() -> app.current() instanceof WebActivity, 2000);
        // Follows a link carrying realNameStatus=addSubAccount, which makes the app open the
        // sub-account list.
        app.link("https://h5.evidence-service.example/realName/result?realNameStatus=addSubAccount");
        app.waitFor(() -> app.current() instanceof SubAccountListActivity && app.screen().contains("吴军"), 3000);
        String screen = app.screen();
        // not activated first, then enabled, then frozen
        assertTrue(screen, screen.indexOf("周宇") < screen.indexOf("李娜") && screen.indexOf("李娜") < screen.indexOf("吴军"));

        app.click("李娜");
        app.waitFor(() -> app.current() instanceof SubAccountDetailActivity, 2000);
        // Freezing the enabled sub-account and saving stores isDisable 1 for it.
        app.click("tvFreeze").click("btnSave");
        app.waitForToast("保存成功");
        app.waitFor(() -> app.current() instanceof SubAccountListActivity, 2000);
        assertEquals(1, subAccount("lina@org").get("isDisable").getAsInt());

        app.click("btnAddSubAccount");
        app.waitFor(() -> app.current() instanceof SubAccountAddActivity, 2000);
        // zhao_lei breaks the 3-10 letters-or-digits rule because of the underscore and is refused
        // locally. zhaolei passes, but the first mobile is already taken, so no record is created
        // until a free mobile is used.
        app.type("etAccount", "zhao_lei").type("etName", "赵磊").type("etMobile", "13900000001").click("btnSave");
        assertEquals("用户名请输入3-10位数字或英文", app.latestToast());
        app.type("etAccount", "zhaolei").click("btnSave");
        app.waitForToast("手机号已被使用");
        assertNull(subAccount("zhaolei@org"));
        app.type("etMobile", "13900000009").click("btnSave");
        app.waitForToast("子账号创建成功");
        // Leaves the success dialog through its cancel option, which returns to the list.
        app.click("取消");
        app.waitFor(() -> app.current() instanceof SubAccountListActivity && app.screen().contains("赵磊"), 3000);
        // A newly created sub-account is stored with isDisable 2, which the detail page shows as
        // not yet activated.
        assertEquals(2, subAccount("zhaolei@org").get("isDisable").getAsInt());

        app.click("赵磊");
        app.waitFor(() -> app.current() instanceof SubAccountDetailActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("[tvAccount] zhaolei@org") && app.screen().contains("子账号还未激活"));
    }

    private JsonObject subAccount(String accountName) {
        // Scans the store's array under its lock, as the endpoints hold it while they run; returns
        // the first record whose accountName matches, or null if none does.
        synchronized (app.server().store()) {
            for (JsonElement e : app.server().store().array("subAccounts")) {
                if (accountName.equals(e.getAsJsonObject().get("accountName").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The balance and the bills come from admin's paid recharges: a payment stays unpaid (Alipay
     * without its client, WeChat not installed) until the test pays it in Alipay.
     */
    @Test
    public void rechargeStaysUnpaidUntilPaidAndPaidOneIsBilled() {
        toMain("admin", "Admin@123");
        // Started by class name, because no screen opens it; the total starts at 650 from admin's
        // paid recharges.
        app.open(RechargeActivity.class.getName());
        app.waitFor(() -> app.screen().contains("[tvTotalMoney] 650") && app.screen().contains("¥ 500"), 3000);
        assertTrue(app.screen(), app.screen().contains("[tvMoney] 600") && app.screen().contains("[tvGiven] 50"));

        app.click("ivAliPay");
        app.waitForToast("支付未完成");
        app.click("ivWechatPay");
        // Waits until u1001 has three UNPAID orders in the store; the balance has to stay at 650
        // because nothing was paid.
        app.waitFor(() -> orders("UNPAID") == 3, 3000);
        assertTrue(app.screen(), app.screen().contains("[tvTotalMoney] 650"));

        // Makes the next Alipay attempt pay its order, so this click succeeds and the total goes
        // from 650 to 750.
        PayTask.payNextOrder();
        app.click("ivAliPay");
        app.waitForToast("支付成功");
        app.waitFor(() -> app.screen().contains("[tvTotalMoney] 750"), 3000);
        assertEquals(3, orders("PAID"));

        app.back();
        app.open(BillActivity.class.getName());
        app.waitFor(() -> app.screen().contains("+500"), 3000);
        String screen = app.screen();
        // The +100 bill sits above +500, and splitting on the recharge type label gives 4 pieces,
        // that is, three recharge rows, one for each PAID order.
        assertTrue(screen, screen.indexOf("+100") < screen.indexOf("+500") && screen.split("\\[tvType\\] 充值").length == 4);
        app.click("+500");
        assertTrue(app.screen(), app.screen().contains("支付方式：支付宝") && app.screen().contains("备注：赠送50公证币"));
    }

    private int orders(String status) {
        // Counts u1001's recharge orders with the given status, reading the store under its lock.
        int n = 0;
        synchronized (app.server().store()) {
            for (JsonElement e : app.server().store().array("rechargeOrders")) {
                JsonObject order = e.getAsJsonObject();
                if ("u1001".equals(order.get("userId").getAsString()) && status.equals(order.get("status").getAsString())) n++;
            }
        }
        return n;
    }

    /**
     * The contact form takes the name from its caller: without one it is refused before any call;
     * with one, the new mobile is checked by SMS code and becomes the account's. The area picker
     * answers province/city/district.
     */
    @Test
    public void contactChangeNeedsNameAndSmsCodeAndAreaPickerAnswers() {
        toMain("admin", "Admin@123");
        app.open(ChangeContactActivity.class.getName());
        // Opened without extras, the form has no contact name and refuses before making any call.
        app.type("etPsw", "Admin@123").click("btnSave");
        assertEquals("请输入联系人姓名", app.latestToast());
        app.back();

        // Starts the form the way a caller would, passing the contact name and current number as
        // extras.
        app.current().startActivity(new Intent(app.current(), ChangeContactActivity.class)
                .putExtra("orgContact", "张明").putExtra("orgContactNum", "13800000001"));
        app.waitFor(() -> app.current() instanceof ChangeContactActivity, 2000);
        ChangeContactActivity contact = (ChangeContactActivity) app.current();
        app.waitFor(contact.imageCodeView::hasImageCodeKey, 3000);
        assertTrue(app.screen(), app.screen().contains("当前账号：admin"));
        String key = contact.imageCodeView.getImageCodeKey();
        // Types the right picture code, read from the store under the view's current key.
        MineFlowTest.imageCodeInput(contact.imageCodeView).setText(app.server().store().object("imageCodes").get(key).getAsString());
        app.type("etMobile", "13700000011").click("btnCode");
        app.waitForToast("验证码发送成功");
        String sms = app.server().store().object("smsCodes").get("13700000011").getAsString();
        app.type("etCode", sms).type("etPsw", "Admin@123").click("btnSave");
        app.waitForToast("手机号已更新");
        // The store now holds the new mobile for admin, proving that the SMS-checked change
        // reached the server.
        assertEquals("13700000011", stored("admin").get("mobile").getAsString());

        app.open(AreaSelectedActivity.class.getName());
        Activity picker = app.current();
        app.waitFor(() -> app.screen().contains("广东省"), 3000);
        app.click("广东省").click("深圳市").click("南山区");
        // Picking a district finishes the picker, which returns province, city and district joined
        // by slashes in the area extra.
        assertTrue(picker.isFinishing());
        assertEquals("广东省/深圳市/南山区", shadowOf(picker).getResultIntent().getStringExtra("area"));
    }
}
