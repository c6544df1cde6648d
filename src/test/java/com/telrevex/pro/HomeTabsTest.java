package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.OnlyScanActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.telrevex.pro.ui.main.AllCaseFragment;
import com.telrevex.pro.ui.main.ApproveActivity;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.main.NotaryBeforeFragment;
import com.telrevex.pro.ui.order.NotaryCheckFragment;
import com.telrevex.pro.ui.web.WebActivity;

import lib.core.app.base.check.ClickGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Home tab, business tab, toolbox tab and the container page, played from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeTabsTest {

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

    /** Start, log in, close the gesture password page and wait for the home tab's menus and message badge. */
    private void toMain(String account, String password) {
        app = new AppDriver().start().toLoginScreen().login(account, password);
        app.waitFor(() -> app.server().calls().contains("GET /api/app/getUnreadCount"), 10000);
    }

    /** Taps target (a home menu entry takes one tap per guard interval) and waits for a screen of that class. */
    private <T extends Activity> T open(String target, Class<T> screen) {
        app.waitMs(ClickGuard.INTERVAL_MS + 100);
        app.click(target);
        app.waitFor(() -> screen.isInstance(app.current()), 3000);
        return screen.cast(app.current());
    }

    /** Taps target and returns the Flutter route it opens. */
    private String route(String target) {
        return open(target, MyFlutterMainActivity.class).getIntent().getStringExtra("routeName");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> routeArguments() {
        return (Map<String, Object>) app.current().getIntent().getSerializableExtra("arguments");
    }

    private void backToMain() {
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 2000);
    }

    /** Opens a home shortcut button, checks the container's fragment and the text its list loads, goes back. */
    private void container(String button, Class<? extends Fragment> fragment, String loaded) {
        open(button, ContainerActivity.class);
        app.waitFor(() -> app.screen().contains(loaded), 3000);
        List<Fragment> fragments = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments();
        assertEquals(fragment, fragments.get(0).getClass());
        backToMain();
    }

    private static View banner(ViewGroup pager, String actionUrl) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (actionUrl.equals(page.getTag(R.id.img_signal))) return page;
        }
        throw new AssertionError("no banner to " + actionUrl);
    }

    private static int count(List<String> calls, String call) {
        int n = 0;
        for (String c : calls) if (c.equals(call)) n++;
        return n;
    }

    @Test
    public void homeLoadsFromServerAndEachEntryOpensItsScreen() {
        toMain("admin", "Admin@123");

        // admin's organisation's figures, the three newest published industry news, the unread badge
        app.waitFor(() -> app.shows("公证员执业培训通知") && app.shows("[tv_value] 2000.00")
                && app.current().findViewById(R.id.msg_red_tag_img).getVisibility() == View.VISIBLE, 3000);
        String home = app.screen();
        assertTrue(home, home.contains("[tv_title] 今日受理量") && home.contains("[tv_value] 12") && home.contains("[tv_value] 2000.00"));
        int news1 = home.indexOf("电子证据保全业务规范发布"), news2 = home.indexOf("远程视频公证服务全面开通"), news3 = home.indexOf("公证员执业培训通知");
        assertTrue(home, news1 > 0 && news1 < news2 && news2 < news3);
        assertFalse(home, home.contains("证据保全收费标准调整") || home.contains("年度工作总结") || home.contains("办公系统维护"));
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.msg_red_tag_img).getVisibility());

        // the container page with each shortcut's fragment
        container("btn_apply", NotaryBeforeFragment.class, "房屋买卖合同签署现场保全");
        container("btn_case", AllCaseFragment.class, "所有案件");
        container("btn_check", NotaryCheckFragment.class, "林峰");

        // the message centre is told that case messages count; coming back from it refreshes the badge
        int badges = count(app.server().calls(), "GET /api/app/getUnreadCount");
        assertEquals("msgcenter", route("消息"));
        assertEquals(true, routeArguments().get("isOpenEvidenceCase"));
        backToMain();
        app.waitFor(() -> count(app.server().calls(), "GET /api/app/getUnreadCount") == badges + 1, 2000);

        // the menus hold the case module, so scanning looks for cases
        QrCodeRecognitionActivity scan = open("ivScan", QrCodeRecognitionActivity.class);
        assertEquals(QrCodeRecognitionActivity.SCAN_TYPE_CHECK_CASE, scan.getIntent().getIntExtra("scanType", 0));
        backToMain();

        // the phone banner linking to a news page opens it; the one without a link opens nothing
        ViewGroup pager = app.current().findViewById(R.id.viewpager);
        String link = app.server().baseUrl() + "api/app/newsPage?id=news-1";
        banner(pager, "").performClick();
        app.waitMs(300);
        assertTrue(app.current() instanceof MainActivity);
        banner(pager, link).performClick();
        app.waitFor(() -> app.current() instanceof WebActivity, 2000);
        assertEquals(link, ((WebActivity) app.current()).build.url);
        backToMain();

        // a news item opens the page the server names for it
        WebActivity news = open("远程视频公证服务全面开通", WebActivity.class);
        assertEquals(app.server().baseUrl() + "api/app/newsPage?id=news-2", news.build.url);
        backToMain();
        assertEquals("newslist", route("更多"));
        backToMain();

        // server menus: Flutter routes (受理 with the user's name and roles), the case module, OCR after its permissions, the interviewee list
        assertEquals("order/center", route("工单中心"));
        backToMain();
        assertEquals("accept", route("受理"));
        assertEquals("张明", routeArguments().get("realName"));
        assertEquals(List.of("ADMIN", "NOTARY"), routeArguments().get("roleCodes"));
        backToMain();
        assertEquals("notaryOrderPage", route("人脸授权"));
        backToMain();
        assertEquals("ocrIdCard", route("身份证识别"));
        backToMain();
        open("受访人管理", IntervieweeListActivity.class);
        backToMain();

        // a second menu tap within the guard interval is dropped
        app.click("待办任务");
        app.waitMs(200);
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertEquals("noapproval", route("待办任务"));
    }

    @Test
    public void businessAndToolboxTabsOpenTheirEntries() {
        toMain("admin", "Admin@123");

        // business tab: admin sees the statistics and the tiles of his menu codes, in the tab's own order
        app.click("button2");
        app.waitFor(() -> app.shows("卷宗查询") && app.shows("[button1] 12"), 3000);
        String business = app.screen();
        assertTrue(business, business.contains("[button1] 12") && business.contains("[button3] 35"));
        int[] at = {business.indexOf("通用受理"), business.indexOf("订单中心"), business.indexOf("取证案件"),
                business.indexOf("取证订单"), business.indexOf("视频审查"), business.indexOf("卷宗查询")};
        for (int i = 1; i < at.length; i++) assertTrue(business, at[i - 1] >= 0 && at[i - 1] < at[i]);

        assertEquals("allCase", route("取证案件"));
        backToMain();
        assertEquals("accept", route("通用受理"));
        assertEquals("张明", routeArguments().get("realName"));
        backToMain();
        assertEquals("v20/NotaryFileListPage", route("卷宗查询"));
        backToMain();

        // toolbox tab: only the TOOL group's entries
        app.click("button3");
        app.waitFor(() -> app.screen().contains("受访人管理"), 3000);
        String tools = app.screen();
        assertFalse(tools, tools.contains("待办任务") || tools.contains("工单中心"));
        assertEquals("addressBook", route("当事人通讯录"));
        backToMain();
        assertEquals("ocrIdCard", route("身份证识别"));
        backToMain();
        open("受访人管理", IntervieweeListActivity.class);

        // the toolbox in its approval mode (ApproveActivity, nothing in this version starts it): the APPROVAL group only
        app.open(ApproveActivity.class.getName());
        app.waitFor(() -> app.shows("退款审批"), 3000);
        assertFalse(app.screen(), app.shows("受访人管理"));
    }

    @Test
    public void menusStatisticsAndScanFollowTheUsersRole() {
        // a clerk's role has none of the case, order or approval entries
        toMain("clerk", "Clerk@123");
        app.waitFor(() -> app.shows("识别记录"), 3000);
        String home = app.screen();
        assertTrue(home, home.contains("公证查询") && home.contains("识别记录"));
        assertFalse(home, home.contains("人脸授权") || home.contains("工单中心") || home.contains("待办任务") || home.contains("受访人管理"));

        // without the case module the scan is the plain one
        open("ivScan", OnlyScanActivity.class);
        backToMain();

        // business tab: no statistics for a non-admin, only the file query tile
        app.click("button2");
        app.waitFor(() -> app.screen().contains("卷宗查询"), 3000);
        String business = app.screen();
        assertFalse(business, business.contains("通用受理") || business.contains("取证案件") || business.contains("[button1] 12"));
        assertFalse(app.server().calls().contains("POST /api/app/getHomeStatistics"));

        app.click("button3");
        app.waitFor(() -> app.screen().contains("识别记录"), 3000);
        assertFalse(app.screen(), app.screen().contains("当事人通讯录") || app.screen().contains("受访人管理"));
    }
}
