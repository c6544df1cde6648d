/*
 * Runs message, push, notification and web page flows from launch under Robolectric on a
 * phone-sized screen. app.push sends a push to an account, which reaches the app as a notification
 * or a receiver message. app.tap opens a posted notification by title, after which route waits for
 * the Flutter page of a given route and returns its arguments. The notification manager and job
 * scheduler are read from the Robolectric application to check channels, posted notices and the
 * keep-alive job. The server store is read to check which messages were marked read and which
 * pushes were sent.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.notification.Notifications;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.FirstFragment;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.main.MessageActivity;
import com.telrevex.pro.ui.main.MsgListActivity;
import com.telrevex.pro.ui.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import jacky.utils.KeepAliveJobService;
import jacky.utils.PreferenceUtils;

/**
 * Messages, notifications, pushes and web pages from the app's start: the
 * backend stand-in sends pushes through the Alibaba push stand-in, notifications are tapped as the
 * system does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MessagesPushWebTest {

    /**
     * Class name of the push popup screen; pushes naming it in popupActivity open through that
     * screen with popupBody as its payload.
     */
    private static final String POPUP = "com.telrevex.pro.notification.PushAndroidPopupActivity";

    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears the cached user so every test starts at the login screen.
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
        app = new AppDriver().start().toLoginScreen();
        login(account, password);
    }

    private void login(String account, String password) {
        app.type("etLoginAccount", account).type("etPsw", password).click("btnLogin");
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        // The app shows MainActivity and then the gesture password page on top; back closes it,
        // and the last wait confirms the main screen again.
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);
    }

    /** Waits for the Flutter page of route and returns its arguments (empty when it has none). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> route(String route) {
        // Both the activity class and the routeName extra must match, because the same Flutter
        // activity serves every route.
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity
                && route.equals(app.current().getIntent().getStringExtra("routeName")), 2500);
        Map<String, Object> args = (Map<String, Object>) app.current().getIntent().getSerializableExtra("arguments");
        // A page opened without arguments yields an empty map, so callers can use get without a
        // null check.
        return args == null ? Map.of() : args;
    }

    /** The backend sends admin a notice whose tap opens the push popup screen with this payload. */
    private void pushAndTap(String title, String payload) {
        // The payload is inserted as raw JSON after popupBody, so it must be a complete JSON
        // value; the title doubles as the body so app.tap can find the notice.
        app.push("admin", "{\"pushType\":\"NOTICE\",\"title\":\"" + title + "\",\"body\":\"" + title + "\",\"popupActivity\":\""
                + POPUP + "\",\"popupBody\":" + payload + "}");
        app.tap(title);
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private StatusBarNotification posted(String title) {
        // Matches each active notification's EXTRA_TITLE with contentEquals, which accepts any
        // CharSequence; returns null when no notification has that title.
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if (title.contentEquals(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    private WebView webView(Activity a) {
        // Searches from the decor view, so the WebView is found wherever the layout places it.
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    private static <T> T find(View v, Class<T> type) {
        // Only shown views count, so a hidden WebView elsewhere in the tree is skipped; the search
        // is depth-first and returns the first match.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Messages from the case list's message button: case messages (a finished case offers no way in) and
     * system messages; opening the screen reads every message of the user. An article opens its
     * page, a case message its case, whose certificate tab is the case H5 page. Home's
     * message centre and news list are Flutter pages.
     */
    @Test
    public void messageScreenReadsAllAndOpensArticlesAndCases() {
        toMain("admin", "Admin@123");
        // This message is unread before the screen opens and must be read after it.
        assertFalse(app.server().store().isRead("u1001", "msg-4"));
        app.click("btn_case");
        app.waitFor(() -> app.current() instanceof ContainerActivity, 3000);
        app.click("btn_msg");
        app.waitFor(() -> app.current() instanceof MessageActivity && app.screen().contains("案件新增证据"), 3000);
        String screen = app.screen();
        assertTrue(screen, screen.contains("[message_title] 案件已办结"));
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the exact
        // number of enter-case links. Exactly one link among several case messages means the
        // finished case offers none.
        assertEquals(screen, 1, screen.split("进入案件", -1).length - 1);
        // msg-5 is left out of this list and checked separately below.
        for (String id : new String[]{"msg-1", "msg-2", "msg-3", "msg-4", "msg-6", "msg-7"}) {
            assertTrue(id, app.server().store().isRead("u1001", id));
        }
        assertFalse("another organisation's message", app.server().store().isRead("u1001", "msg-5"));

        app.click("message_system");
        app.waitFor(() -> app.screen().contains("系统升级公告"), 3000);
        // Switching to system messages hides the case messages.
        assertFalse(app.screen().contains("案件新增证据"));
        app.click("查看全文");
        app.waitFor(() -> app.current() instanceof WebActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("[tool_bar_title] 《电子证据保全业务规范》解读"));
        assertTrue(app.screen(), app.screen().contains("规范要点"));
        app.back();

        app.click("message_case");
        app.click("进入案件");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity, 3000);
        assertTrue(app.screen(), app.screen().contains("合同纠纷证据保全"));
        app.click("案件出证");
        // webView returns the only shown WebView, the certificate tab just opened.
        String url = webView(app.current()).getUrl();
        // Only the prefix is compared, so further query parameters added by the app do not matter.
        assertTrue(url, url.startsWith("https://www.ezcun.com/caseApplyOrder/showCaseApply.htm?isCase=1&caseId=case-1001"));
        app.back();
        // Three backs leave the case detail, the message screen and the container, in that order.
        app.back();
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);

        app.click("btn_msg");
        // Only the key's presence is checked here; its value is covered by the home tab test.
        assertTrue(route("msgcenter").containsKey("isOpenEvidenceCase"));
        app.back();
        FirstFragment home = (FirstFragment) ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag(FirstFragment.class.getSimpleName());
        // The more button shares the id button2 with the bottom tab, so it is looked up inside the
        // news header's parent to avoid tapping the tab.
        View news = (View) home.getView().findViewById(R.id.img_news_right).getParent();
        news.findViewById(R.id.button2).performClick();
        route("newslist");
    }

    /**
     * Each address a push carries opens its screen through the push popup screen: the interviewee
     * list, a notary file (v20 or accept page, by dataSources, also from a notice that only names the
     * file), an interview order, an examine order, an unknown app page (the generic Flutter page); an
     * address of another scheme or a payload that is no notice falls back to the interviewee list.
     */
    @Test
    public void eachPushAddressOpensItsScreenAndOthersFallBack() {
        toMain("admin", "Admin@123");
        // Each step pushes, taps, checks the opened screen and goes back, so the next push is
        // tapped from the main screen.
        pushAndTap("连线", "{\"type\":2,\"redirectUrl\":\"app://page/interviewee\"}");
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2500);
        app.back();
        pushAndTap("公证文件", "{\"type\":1,\"redirectUrl\":\"app://page/viewNotaryFileOrder?notaryFileId=nf-1&dataSources=2\"}");
        // dataSources=2 in the address picks the v20 detail page, with notaryFileId passed on from
        // the address.
        assertEquals("nf-1", route("v20/NotaryFileDetailMainPage").get("notaryFileId"));
        app.back();
        // A notice with no address but a notaryFileId in extra opens the accept detail page
        // instead.
        pushAndTap("查看订单", "{\"type\":1,\"extra\":{\"notaryFileId\":\"nf-2\",\"userName\":\"李四\"}}");
        assertEquals("nf-2", route("acceptdetail").get("notaryFileId"));
        app.back();
        pushAndTap("接谈订单", "{\"type\":5,\"redirectUrl\":\"app://page/interview/order?bizOrderNo=BZ1001\"}");
        assertEquals("BZ1001", route("acceptdetail").get("orderNo"));
        app.back();
        pushAndTap("审查订单", "{\"type\":5,\"redirectUrl\":\"app://page/examine/order?orderNo=E1\"}");
        Map<String, Object> examine = route("order_detail");
        assertEquals("E1", examine.get("orderNo"));
        // Examine orders add the isExamineVideo flag to the route arguments.
        assertEquals(Boolean.TRUE, examine.get("isExamineVideo"));
        app.back();
        pushAndTap("新页面", "{\"type\":5,\"redirectUrl\":\"app://page/v30/newPage?a=1\"}");
        // An unknown app address opens the generic route. Its arguments hold the address's query
        // parameters plus the whole address under the route key; here that is a=1 and the full
        // address.
        Map<String, Object> page = route("app://page/");
        assertEquals("1", page.get("a"));
        assertEquals("app://page/v30/newPage?a=1", page.get("app://page/"));
        app.back();
        // An https address is not an app page, so it falls back to the interviewee list.
        pushAndTap("网页", "{\"type\":5,\"redirectUrl\":\"https://www.example.org/notice\"}");
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2500);
        app.back();
        // A popupBody that is a plain JSON string rather than an object also falls back.
        app.push("admin", "{\"pushType\":\"NOTICE\",\"title\":\"无效\",\"body\":\"无效\",\"popupActivity\":\"" + POPUP + "\",\"popupBody\":\"不是通知\"}");
        app.tap("无效");
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2500);
        app.back();
        // Eight pushes were sent in this test, one per case above, and the server recorded each.
        assertEquals(8, app.server().store().array("pushes").size());
    }

    /**
     * Pushes that reach the receiver (JPushReceiver2): a video-connect message shows over the screen
     * and opens the interviewee list; a notice without address opens the message detail page, one
     * of type 2 is not routed; a review message also posts the video-review notice; notices of
     * the company show as notifications, an expired meeting invite is refused. Channels exist from
     * the start; the keep-alive job checks the push channel through the keep-alive service.
     */
    @Test
    public void receiverShowsOverlayNoticesAndKeepsPushAlive() {
        toMain("admin", "Admin@123");
        NotificationManager nm = notifications();
        // Both channels exist right after startup, before any push needs them.
        assertNotNull(nm.getNotificationChannel(Notifications.CHANNEL_FIRST_ID));
        assertNotNull(nm.getNotificationChannel(Notifications.CHANNEL_ID_VIDEO_REVIEW));

        app.push("admin", "{\"pushType\":\"MESSAGE\",\"title\":\"视频连线\",\"body\":{\"type\":2,\"topicCode\":\"video\","
                + "\"extra\":{\"createUserName\":\"王五\"},\"msgContent\":\"{\\\"videoOrderNo\\\":\\\"V1\\\",\\\"createdTime\\\":\\\"2024-03-20 10:00:00\\\"}\"}}");
        // The overlay title is built from createUserName in the message's extra.
        app.waitFor(() -> app.screen().contains("[messageTitleView] 王五发起视频连线"), 1000);
        app.click("王五发起视频连线");
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2000);
        app.back();

        app.push("admin", "{\"pushType\":\"NOTICE\",\"title\":\"维护通知\",\"body\":\"今晚维护\",\"ext\":{\"type\":5,\"message\":\"今晚 22:00 维护\"}}");
        app.tap("维护通知");
        // A type 5 notice without an address opens the detail route with the notice title and the
        // ext message as arguments.
        Map<String, Object> detail = route("msgCenterDetailPage");
        assertEquals("维护通知", detail.get("msgTitle"));
        assertEquals("今晚 22:00 维护", detail.get("msgContent"));
        app.back();
        app.push("admin", "{\"pushType\":\"NOTICE\",\"title\":\"连线已结束\",\"body\":\"连线已结束\",\"ext\":{\"type\":2}}");
        app.tap("连线已结束");
        // Type 2 notices are not routed, so after the tap the main screen stays.
        assertTrue(app.screen(), app.current() instanceof MainActivity);

        app.push("admin", "{\"pushType\":\"MESSAGE\",\"title\":\"视频审查\",\"body\":{\"type\":5,\"topicCode\":\"SYSTEM_ORDER_VIDEO_TOAMINE\","
                + "\"title\":\"视频审查\",\"message\":\"订单 E9 待审查\",\"extra\":{\"notaryFileId\":\"nf-9\"}}}");
        // The review notice is looked for right after the push with no wait, so it must be posted
        // synchronously.
        StatusBarNotification review = posted("视频审查");
        assertNotNull(app.screen(), review);
        // Review messages post on their own channel, CHANNEL_ID_VIDEO_REVIEW.
        assertEquals(Notifications.CHANNEL_ID_VIDEO_REVIEW, review.getNotification().getChannelId());
        app.back();

        app.push("admin", "{\"pushType\":\"MESSAGE\",\"title\":\"企业通知\",\"body\":{\"code\":1,\"msg\":\"周五下午培训\"}}");
        // A code 1 body posts a notification under a generic title rather than the push title.
        assertNotNull(app.screen(), posted("通知"));
        app.push("admin", "{\"pushType\":\"MESSAGE\",\"title\":\"面签\",\"body\":{\"code\":3,\"pushTime\":1700000000000,\"appointmentInterviewId\":\"ai-0\"}}");
        // pushTime is a fixed epoch millisecond value, old enough that the invite is refused as
        // timed out and no meeting opens.
        assertEquals("接谈请求已超时...", app.latestToast());
        assertTrue(app.screen(), app.current() instanceof MainActivity);

        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The keep-alive job is scheduled under KeepAliveJobService.jobIdKeepAlive; getPendingJob
        // returns null if it is not, and the test then fails with NullPointerException.
        assertEquals(KeepAliveJobService.class.getName(), jobs.getPendingJob(KeepAliveJobService.jobIdKeepAlive).getService().getClassName());
        // runJobs runs the pending job, and the push logger preference then records that the
        // keep-alive service stopped.
        app.runJobs();
        assertTrue(PreferenceUtils.getString("file_common", "pushLogger").contains("KeepAliveService stop"));
        assertNull("the keep-alive service stopped", posted("推送连接保活通知"));
    }

    /**
     * org: a pushed notice is an unread system notification of the old message centre (opened as
     * the system opens it) until it is read; the real-name page is served by the backend and its
     * addresses handled as WebActivity says. A meeting invite tapped on the lock screen while
     * logged out waits for the next login, which opens the meeting (MainActivity's pending notice).
     */
    @Test
    public void readNoticeLosesMarkRealNamePageAndPendingMeetingInvite() {
        toMain("org", "Org@1234");
        app.push("org", "{\"pushType\":\"NOTICE\",\"title\":\"认证提醒\",\"body\":\"请尽快完成企业实名认证\"}");
        // MsgListActivity is opened by class name through the driver.
        app.open(MsgListActivity.class.getName());
        app.waitFor(() -> app.screen().contains("[title] 认证提醒"), 3000);
        // An unread row appears in the dump as the red dot line directly above the title; after
        // reading, that pair must be gone while the title remains.
        String unread = "[red_tag_img] ●\n  [title] 认证提醒";
        assertTrue(app.screen(), app.screen().contains(unread));
        app.click("认证提醒");
        app.waitFor(() -> app.current() instanceof WebActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("请尽快完成企业实名认证"));
        app.back();
        app.waitFor(() -> app.current() instanceof MsgListActivity && app.screen().contains("[title] 认证提醒")
                && !app.screen().contains(unread), 2000);
        // Reading the notice on the app side marks push-1 read for this account on the server.
        assertTrue(app.server().store().isRead("u1007", "push-1"));
        app.back();

        app.click("button2");
        app.waitForText("卷宗查询");
        app.click("取证案件");
        app.click("去认证");
        app.waitFor(() -> app.current() instanceof WebActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("page: 实名认证 请按页面提示完成身份核验"));
        // app.link hands an address to WebActivity as the page would; a realNameStatus of 13 leads
        // to the not-finished message.
        app.link("https://h5.evidence-service.example/realName/result?realNameStatus=13");
        assertTrue(app.screen(), app.screen().contains("实名认证未完成"));
        app.back();
        app.click("退出认证");
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);

        app.push("org", "{\"pushType\":\"NOTICE\",\"title\":\"视频面签邀请\",\"body\":\"张三邀请您加入视频面签\","
                + "\"popupActivity\":\"com.telrevex.pro.ui.order.LockScreenActivity\",\"popupBody\":{\"code\":3,"
                + "\"appointmentInterviewId\":\"ai-2\",\"meetingType\":1,\"path\":\"docs/sq.pdf\",\"orderNo\":\"O2\"}}");
        // The invite is pushed while logged in; logout follows before it is tapped.
        app.click("button4").click("function_settings").click("btn_logout");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 3000);
        // The login screen is kept so the restarted one can be told apart from it.
        Activity loggedOut = app.current();
        app.tap("视频面签邀请");
        // Tapping while logged out stores the invite as App's pendingNotice instead of opening the
        // meeting.
        assertNotNull(App.getInstance().pendingNotice);
        // the app starts again from the welcome screen
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity && app.current() != loggedOut, 5000);
        app.type("etLoginAccount", "org").type("etPsw", "Org@1234").click("btnLogin");
        // The room-creation request after login shows the pending invite was acted on, and the
        // notice is then cleared.
        app.waitFor(() -> app.server().calls().contains("POST /api/nfc/createRoomForOrder"), 6000);
        assertNull(App.getInstance().pendingNotice);
        // The invite is this test's second push (index 1), and the store shows it reached the
        // device once.
        JsonObject kept = app.server().store().array("pushes").get(1).getAsJsonObject();
        assertEquals(1, kept.get("reached").getAsInt());
    }
}
