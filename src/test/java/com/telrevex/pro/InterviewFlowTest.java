package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lib.util.ActivityNavigator;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.v2.InterviewV2Activity;
import com.telrevex.pro.ui.interview.video.v2.RTCDingPresenter;
import com.telrevex.pro.ui.interview.video.v2.RTCTencentPresenter;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.order.ChatMeetingActivity;
import com.telrevex.pro.ui.order.InterviewAppointmentActivity;
import com.telrevex.pro.ui.order.InterviewListFragment;
import com.telrevex.pro.ui.order.NotaryCheckDetailActivity;
import com.telrevex.pro.ui.order.OpinionActivity;

import java.lang.reflect.Field;

import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The call queue, interview room (list and Dart, both RTC services, caller and callee, recording),
 * floating window, meeting, appointment and live face check, played from the app's start;
 * the far side's client is played on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterviewFlowTest {

    private static final String NAVIGATOR = "com.telrevex.navigator";
    private static final String CLIENT = "notaryCloud/api/video/client/";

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

    /** Start and log in as admin; the gesture password page (Flutter) is left on screen. */
    private void login() {
        app = new AppDriver().start().toLoginScreen();
        app.type("etLoginAccount", "admin").type("etPsw", "Admin@123").click("btnLogin");
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
    }

    private void toMain() {
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity && app.server().calls().contains("GET /api/app/getUnreadCount"), 3000);
        app.waitForText("受访人管理");
    }

    private JsonObject videoOrder(String videoOrderNo) {
        synchronized (app.server().store()) {
            for (JsonElement e : app.server().store().array("videoOrders")) {
                if (videoOrderNo.equals(e.getAsJsonObject().get("videoOrderNo").getAsString())) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no video order " + videoOrderNo);
    }

    private int status(String videoOrderNo) {
        return videoOrder(videoOrderNo).get("status").getAsInt();
    }

    /** No queue query of IntervieweeListActivity is pending (its isNotRequest guard is open). */
    private boolean queueIdle() {
        try {
            Field guard = IntervieweeListActivity.class.getDeclaredField("isNotRequest");
            guard.setAccessible(true);
            return guard.getBoolean(app.current());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void queueAnswersInTheRoomWhichTheFloatingWindowLeavesAndTheClientEnds() {
        login();
        toMain();
        app.click("受访人管理");
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 3000);
        app.waitForText("[nameTextView] 李华");
        assertTrue(app.screen(), app.screen().contains("[nameTextView] 林峰") && app.screen().contains("[nameTextView] 黄磊")
                && app.screen().contains("[statusTextView] 邀请"));

        // a client calls: the socket tells the queue, which shows the call; a socket event met
        // while a queue query is pending is dropped, so the call comes once the socket is open
        // (its first heartbeat follows the reload that connecting starts) and that query answered
        app.waitFor(() -> app.server().calls().contains("WS heartbeat wait") && queueIdle(), 3000);
        app.post(CLIENT + "call", "{\"orgId\":\"c1\",\"videoOrderNo\":\"VO202612120009\",\"videoUserId\":\"cu3009\",\"videoUserName\":\"周敏\"}");
        app.waitForText("[nameTextView] 周敏");

        // refusing the invitation and hanging up a waiting call both take them off the queue
        app.click("拒绝").click("确定");
        app.waitFor(() -> !app.screen().contains("[nameTextView] 李华"), 3000);
        assertEquals(0, videoOrder("VO202612120003").getAsJsonArray("invitedUsers").size());
        app.click("挂断");
        assertTrue(app.screen(), app.screen().contains("是否确认挂断林峰的连线？"));
        app.click("确定");
        app.waitFor(() -> !app.screen().contains("[nameTextView] 林峰"), 3000);
        assertEquals(2, status("VO202612120001"));

        // answering: the overlay question first; then the DingRTC room with the client in it
        app.click("接谈");
        app.click("去设置").click("接谈");
        app.waitFor(() -> app.current() instanceof InterviewV2Activity, 3000);
        app.waitFor(() -> "黄磊进入视频接谈".equals(app.latestToast()), 3000);
        assertTrue(TRTCHolder.get() instanceof RTCDingPresenter);
        assertEquals(1, status("VO202612120002"));
        app.click("稍后录制");

        // back leaves the room for a floating window; the same call cannot be answered twice
        app.back();
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2000);
        assertTrue(app.screen(), app.screen().contains("over other apps:"));
        app.click("接谈");
        assertEquals("视频接谈中，请勿重复接入", app.latestToast());
        // the window returns to the room and goes away
        app.click("黄磊");
        app.waitFor(() -> app.current() instanceof InterviewV2Activity, 2000);
        assertFalse(app.screen(), app.screen().contains("over other apps:"));

        // the client hangs up: the room says so and closes; the call leaves the queue
        app.post(CLIENT + "hangup", "{\"videoOrderNo\":\"VO202612120002\"}");
        app.waitForText("视频接谈已结束");
        app.click("确定");
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2000);
        app.waitFor(() -> !app.screen().contains("[nameTextView] 黄磊"), 3000);
        assertEquals(99, status("VO202612120002"));
    }

    @Test
    public void dartEntersAndCallsInterviewsAndAsksForAFaceCheck() {
        login();
        // The face check logs in and finds no face; a request without a face id is refused
        MethodChannel.RecordingResult face = app.invoke(NAVIGATOR, "startLiveFaceVerify",
                "{\"faceId\":\"face-001\",\"userId\":\"u1001\",\"agreementNo\":\"A1\",\"openApiAppId\":\"app\"}");
        assertEquals("未检测到人脸，刷脸未通过", face.errorMessage);
        assertEquals("传入参数有误：faceId为空", app.invoke(NAVIGATOR, "startLiveFaceVerify", "{\"userId\":\"u1001\"}").errorMessage);

        // enterInterview joins a waiting call in the Tencent room; recorded, hung up and completed it opens the opinion page
        MethodChannel.RecordingResult entered = app.invoke(NAVIGATOR, "enterInterview", "{\"videoOrderNo\":\"VO202612120001\"}");
        assertEquals(1, entered.value);
        app.waitFor(() -> app.current() instanceof InterviewV2Activity, 3000);
        app.waitFor(() -> "林峰进入视频接谈".equals(app.latestToast()), 3000);
        assertTrue(TRTCHolder.get() instanceof RTCTencentPresenter);
        app.click("立即录制");
        app.waitFor(() -> "当前录制2人".equals(app.latestToast()), 3000);
        app.click("挂断").click("确定");
        app.waitForText("请确认各方是否完成");
        assertTrue(app.screen(), app.screen().contains("[tapStatusTextView] 已录像"));
        app.click("完成接谈");
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity
                && "edit_video_opinion".equals(app.current().getIntent().getStringExtra("routeName")), 3000);
        JsonObject done = videoOrder("VO202612120001");
        assertEquals(99, done.get("status").getAsInt());
        assertEquals(99, done.getAsJsonArray("completeUsers").get(0).getAsJsonObject().get("authStatus").getAsInt());
        assertTrue(done.getAsJsonArray("tapes").get(0).getAsJsonObject().has("endTime"));

        // openInterviewByNotaryFileAssistant calls a client who turns the call down while it rings
        app.post(CLIENT + "call", "{\"orgId\":\"c1\",\"videoOrderNo\":\"VO202612120010\",\"videoUserId\":\"cu3010\",\"videoUserName\":\"吴静\"}");
        assertEquals(true, app.invoke(NAVIGATOR, "openInterviewByNotaryFileAssistant",
                "{\"videoOrderNo\":\"VO202612120010\",\"recipientId\":\"cu3010\",\"recipientName\":\"吴静\"}").value);
        app.waitFor(() -> app.current() instanceof InterviewV2Activity, 3000);
        app.waitForText("正在为您连线中");
        app.waitFor(() -> videoOrder("VO202612120010").has("callerId"), 3000);
        app.post(CLIENT + "hangup", "{\"videoOrderNo\":\"VO202612120010\"}");
        app.waitForText("公证员拒绝连线，请稍候再试");
        app.click("确定");
        app.waitFor(() -> !(app.current() instanceof InterviewV2Activity), 2000);

        // the same call again, answered this time: the room opens with the client in it
        app.invoke(NAVIGATOR, "openInterviewByNotaryFileAssistant", "{\"videoOrderNo\":\"VO202612120010\",\"recipientId\":\"cu3010\",\"recipientName\":\"吴静\"}");
        app.waitFor(() -> videoOrder("VO202612120010").has("callerId"), 3000);
        app.post(CLIENT + "answer", "{\"videoOrderNo\":\"VO202612120010\"}");
        app.waitFor(() -> "吴静进入视频接谈".equals(app.latestToast()), 3000);
        assertEquals("u1001", videoOrder("VO202612120010").get("interviewerId").getAsString());

        // jumpWaitConnect opens the queue
        app.click("稍后录制");
        app.post(CLIENT + "hangup", "{\"videoOrderNo\":\"VO202612120010\"}");
        app.waitForText("视频接谈已结束");
        app.click("确定");
        app.invoke(NAVIGATOR, "jumpWaitConnect", null);
        app.waitFor(() -> app.current() instanceof IntervieweeListActivity, 2000);
    }

    @Test
    public void bookedInterviewShowsInTheOrdersListAndMeetsItsParty() {
        login();
        toMain();
        app.click("btn_check");
        app.waitFor(() -> app.current() instanceof ContainerActivity, 2000);
        app.waitForText("申办号：SB202612110002");

        // an order not accepted yet cannot be interviewed
        app.click("order_no");
        app.waitFor(() -> app.current() instanceof NotaryCheckDetailActivity, 2000);
        app.click("item_recevie").click("item_all");
        app.waitForText("[time] 2026-12-12 10:00:00");
        app.click("立即接谈");
        assertEquals("当前订单未受理，无法立即接谈", app.latestToast());
        app.back();

        app.click("btn_recevie").click("当前签发公证员为李华，确定受理审查通过？").click("确定");
        app.waitFor(() -> "受理成功".equals(app.latestToast()), 3000);
        app.click("order_no");
        app.waitFor(() -> app.current() instanceof NotaryCheckDetailActivity, 2000);
        app.click("item_recevie").click("item_all");
        app.waitForText("[time] 2026-12-12 10:00:00");

        // booking for now with the order's party opens the meeting, where the party is
        app.click("立即接谈");
        app.waitFor(() -> app.current() instanceof InterviewAppointmentActivity, 2000);
        app.waitForText("林峰");
        app.click("添加");
        app.waitFor(() -> app.current() instanceof ChatMeetingActivity, 3000);
        app.waitForText("林峰");
        JsonArray interviews = app.server().store().array("checkInterviews");
        JsonObject booked = interviews.get(interviews.size() - 1).getAsJsonObject();
        assertEquals("8002", booked.get("checkId").getAsString());
        assertEquals("林峰", booked.get("subjectNames").getAsString());
        assertEquals(1, booked.get("interviewStatus").getAsInt());

        // record, then leave: the meeting ends and the opinion page asks about the party
        app.click("btn_record").click("确定");
        app.waitFor(() -> "视频开始录制".equals(app.latestToast()), 2000);
        app.click("退出").click("确定");
        app.waitFor(() -> app.current() instanceof OpinionActivity, 3000);
        assertTrue(app.screen(), app.screen().contains("[base_name] 林峰"));
        assertEquals(2, booked.get("interviewStatus").getAsInt());

        // the order's interview list shows the booked interview
        app.back();
        app.waitFor(() -> app.current() instanceof NotaryCheckDetailActivity, 2000);
        app.waitForText("[time] " + booked.get("appointmentStartTime").getAsString());

        // the list is not paged: pulling it up lists no interview twice
        InterviewListFragment list = ActivityNavigator.findFragment(
                ((NotaryCheckDetailActivity) app.current()).getSupportFragmentManager(), InterviewListFragment.class);
        app.waitFor(() -> !list.mRefreshLayout.isRefreshing(), 3000);
        int rows = list.mRecyclerView.getAdapter().getItemCount();
        list.mRefreshLayout.startLoadMore();
        app.waitFor(() -> !list.mRefreshLayout.isLoadingMore(), 3000);
        assertEquals(rows, list.mRecyclerView.getAdapter().getItemCount());
    }
}
