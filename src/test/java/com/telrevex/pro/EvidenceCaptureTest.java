/*
 * Drives every evidence tool of two seeded cases as admin and follows the results into the
 * BackendServer store: the records taken, their place, their status after saving, and the exact
 * bytes kept. The camera, microphone and screen are fed fixture files through app.capture, and the
 * GPS fix, call state and WiFi are set through Robolectric shadows. The helpers evidence, taken,
 * str and stored read the store, and tick, row and checkBox work the expandable rows of the upload
 * list. busySlots reaches into the upload service by reflection to count the uploads running at
 * once.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.telrevex.pro.ui.cases.ExtraMaterialActivity;
import com.telrevex.pro.ui.cases.FlowFragment;
import com.telrevex.pro.ui.cases.LivePushVideoActivity;
import com.telrevex.pro.ui.cases.LiveVideoPlayerActivity;
import com.telrevex.pro.ui.cases.LiveRecordingActivity;
import com.telrevex.pro.ui.cases.LocalEvidActivity;
import com.telrevex.pro.ui.cases.LocalSelectActivity;
import com.telrevex.pro.ui.cases.PhotoSettingsActivity;
import com.telrevex.pro.ui.cases.QrcodeCheckActivity;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;
import com.telrevex.pro.ui.cases.TakePhotoActivity;
import com.telrevex.pro.ui.cases.TakeVideoActivity;
import com.telrevex.pro.ui.cases.call.CallMainActivity;
import com.telrevex.pro.ui.cases.call.CallingNumberBoundActivity;
import com.telrevex.pro.ui.cases.call.CallingNumberListActivity;
import com.telrevex.pro.ui.cases.screen.RecordActivity;
import com.telrevex.pro.ui.cases.upload.UploadFileActivity;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.mine.RechargeActivity;
import com.telrevex.pro.ui.web.MediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import helper.util.SpUtils;
import stub.server.BackendServer;

/**
 * Taking evidence with a case's tools (photo and its settings, video, live recording, local
 * pictures, live video with its fee notice, screen recording with its hardware check, recorded
 * calls, the video check code, a case variable's attachments) and the upload list and the
 * upload service saving it on the backend stand-in, played from the app's start as admin. The
 * phone's camera, microphone and screen take the files under src/test/resources/capture (or one
 * the test makes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvidenceCaptureTest {

    /**
     * These paths are relative to the working directory, so the tests expect to run from the
     * module's folder.
     */
    private static final File PHOTO = new File("src/test/resources/capture/photo.jpg");
    private static final File RECORDING = new File("src/test/resources/capture/recording.mp4");

    /**
     * recording() takes a fixed file name from this folder, so it can be called once per test; a
     * second call fails because the file already exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /** Start, log in as admin, open 取证案件 and search: the list shows only {@code name}. */
    private void toList(String search, String name) {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        search(search, name);
    }

    private void search(String search, String name) {
        app.type("et_search", search);
        ((EditText) app.caseList().mSearchView.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(() -> app.caseNames().equals(List.of(name)), 3000);
    }

    private void toCase(String search, String name) {
        toList(search, name);
        app.click(name);
        // There are two ways to be ready: a case without steps shows its add button, and a case
        // with steps has a flow fragment holding evidence. && binds tighter than ||, so each half
        // checks the activity type before casting.
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.shows("btn_add") || app.current() instanceof CaseEvidActivity && flow() != null && flow().evidList.size() > 0, 3000);
        // Then waits until at least one evidence title is drawn.
        app.waitFor(() -> app.shows("[evid_title]"), 3000);
    }

    private FlowFragment flow() {
        return (FlowFragment) ((CaseEvidActivity) app.current()).flowFragment;
    }

    /** The evidence of {@code type} the backend stand-in keeps for the case, newest last. */
    private List<JsonObject> evidence(String caseId, int type) {
        List<JsonObject> found = new ArrayList<>();
        // The store is read under its own monitor, the same one the later status wait takes.
        synchronized (app.server().store()) {
            for (JsonElement e : app.server().store().array("caseEvidence")) {
                JsonObject ev = e.getAsJsonObject();
                // Matches both the case and the evidence type; a missing or null caseId reads as
                // null through str, so equals is false for it.
                if (caseId.equals(str(ev, "caseId")) && ev.get("evidType").getAsInt() == type) found.add(ev);
            }
        }
        return found;
    }

    private JsonObject taken(String caseId, int type) {
        List<JsonObject> found = evidence(caseId, type);
        // Returns null when nothing matches, otherwise the last match, which is the newest in the
        // store's order.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key and a JSON null both read as Java null instead of throwing.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The bytes the stand-in stored for the evidence's file {@code fileName}, or null. */
    private byte[] stored(JsonObject ev, String fileName) {
        // Each stored file entry pairs a fileName with a fileId, and the bytes are taken from the
        // store's file under that id; when no name matches, the result is null.
        for (JsonElement f : ev.getAsJsonArray("files")) {
            if (fileName.equals(str(f.getAsJsonObject(), "fileName"))) {
                return app.server().store().file(str(f.getAsJsonObject(), "fileId")).bytes;
            }
        }
        return null;
    }

    /** The phone's last GPS fix. */
    private static void at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time; the GPS provider is then switched on and given this fix
        // as its last known location.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A recording of {@code size} bytes: the sample recording with a free box filling it up (still a valid MP4). */
    private File recording(int size) throws IOException {
        // The sample MP4 is copied, then a free box is appended whose 32-bit size field covers
        // everything from its own header to the end, and setLength pads the file with zeros up to
        // size. For 5 MB, that is 5,242,880 bytes, and a sample of L bytes, the box claims
        // 5,242,880 - L bytes. size must exceed L plus the 8-byte box header.
        File file = folder.newFile("video.mp4");
        byte[] sample = Files.readAllBytes(RECORDING.toPath());
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(sample);
            out.writeInt(size - sample.length);
            out.writeBytes("free");
            out.setLength(size);
        }
        return file;
    }

    /** Ticks the check box of the upload list's row that shows {@code name}. */
    private void tick(String name) {
        View row = row(app.current().getWindow().getDecorView(), name);
        // Fails with the screen dump when no row is found.
        assertNotNull("no row " + name + "\n" + app.screen(), row);
        CheckBox box = checkBox(row);
        box.performClick();
        // Waits until the box reads as checked before going on.
        app.waitFor(box::isChecked, 1000);
    }

    private static View row(View v, String name) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A match must contain a check box and the name and be a direct child of the
            // ExpandableListView; without the parent check, the search would stop at an outer
            // container that also holds both.
            if (checkBox(g) != null && AppDriver.holds(g, name) && g.getParent() instanceof android.widget.ExpandableListView) return g;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = row(g.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static CheckBox checkBox(View v) {
        // Depth-first search that returns the first CheckBox found, counting the view itself.
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox found = checkBox(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The upload slots of the upload service the list is bound to that hold a task now. */
    private int busySlots() {
        try {
            // Reads the activity's private uploadService field and that object's uploadTasks array
            // by reflection; each non-null entry is a slot holding a task, and renamed fields
            // surface as IllegalStateException.
            Field service = UploadFileActivity.class.getDeclaredField("uploadService");
            service.setAccessible(true);
            Object uploads = service.get(app.current());
            Field slots = uploads.getClass().getDeclaredField("uploadTasks");
            slots.setAccessible(true);
            int busy = 0;
            for (Object slot : (Object[]) slots.get(uploads)) {
                if (slot != null) busy++;
            }
            return busy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void stepToolsTakeEvidenceAndTheUploadListSavesIt() throws Exception {
        toCase("商标", "商标侵权现场取证");
        // Set before the photo is taken, so that the photo is registered with this place.
        at(39.9087, 116.3975);

        // The photo settings keep the picture shape; a picture is registered with its place
        app.capture(PHOTO);
        app.click("take_photo");
        assertTrue(app.screen(), app.current() instanceof TakePhotoActivity);
        app.click("camera_settings");
        assertTrue(app.screen(), app.current() instanceof PhotoSettingsActivity && app.shows("1:1（"));
        app.click("rate11");
        app.back();
        // rate11 stores 2 under takePhotoRate in the file_common preferences; the default of 1
        // would show if nothing had been written.
        assertEquals(2, SpUtils.getInt("file_common", "takePhotoRate", 1));
        app.click("btn_take_picture");
        // Waits for the newest type-5 record of the case to be a new one rather than any of the
        // seeded ev-4, ev-5 and ev-8.
        app.waitFor(() -> taken("case-1002", 5) != null && !"ev-4".equals(str(taken("case-1002", 5), "id"))
                && !"ev-5".equals(str(taken("case-1002", 5), "id")) && !"ev-8".equals(str(taken("case-1002", 5), "id")), 5000);
        JsonObject photoTaken = taken("case-1002", 5);
        JsonObject photo = photoTaken;
        // The photo gets a generated name with this prefix and belongs to the case's first step.
        assertTrue(str(photo, "evidName").startsWith("sjpz"));
        assertEquals("f-1002-1", str(photo, "flowId"));
        // where the device is (stubs/baidu/places.json), in the map's coordinates
        assertEquals(39.9320, photo.get("latitude").getAsDouble(), 0.01);
        assertEquals(116.4280, photo.get("longitude").getAsDouble(), 0.02);
        app.back();
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);

        // A video of three 2 MB slices
        File video = recording(5 * 1024 * 1024);
        app.capture(video);
        app.click("take_video");
        app.waitFor(() -> app.current() instanceof TakeVideoActivity, 2000);
        app.click("button_start_and_stop");
        // Recording has started once the stop label shows and the timer has moved off zero.
        app.waitFor(() -> app.shows("结束录像") && !app.shows("00:00:00"), 5000);
        app.waitMs(1100);
        // Stopping asks for a confirmation.
        app.click("button_start_and_stop").click("确定");
        // Waits for a new type-6 record rather than the seeded ev-6, with the finished message
        // shown.
        app.waitFor(() -> app.shows("取证完成") && taken("case-1002", 6) != null && !"ev-6".equals(str(taken("case-1002", 6), "id")), 5000);
        JsonObject tapeTaken = taken("case-1002", 6);
        JsonObject taped = tapeTaken;
        // The registered size is the whole file's length, 5,242,880 bytes.
        assertEquals(video.length(), taped.get("fileSize").getAsLong());
        app.click("确定");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);

        // A live recording keeps its key on the server and confirms it when it ends
        app.capture(RECORDING);
        app.click("take_record");
        app.waitFor(() -> app.current() instanceof LiveRecordingActivity, 2000);
        app.click("layoutRecord");
        // The same control starts and stops; the wait lets the take reach two seconds on the
        // timer.
        app.waitFor(() -> app.shows("结束录音") && app.shows("00:00:02"), 5000);
        app.click("layoutRecord");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 3000);
        assertEquals("录音取证成功", app.latestToast());

        // A picture of the gallery becomes local evidence of the case
        app.click("local_photo");
        // The local evidence screen shows the price per picture before anything is chosen.
        app.waitFor(() -> app.current() instanceof LocalEvidActivity && app.shows("2 公证币/张"), 3000);
        app.click("btn_add");
        app.waitFor(() -> app.current() instanceof LocalSelectActivity, 3000);
        // the pictures of the camera folder
        app.click("title").click("相机(2)");
        // Picks a picture from that folder and confirms, so the count on the local screen becomes
        // 1.
        app.click("layout_btn").click("btnOk");
        app.waitFor(() -> app.current() instanceof LocalEvidActivity && app.shows("[tv_number] 1"), 3000);
        app.click("button1");
        app.waitFor(() -> app.shows("确定将1个证据立即上传存证？"), 8000);
        // By the time the save-now question appears, the server already holds a type-16 record for
        // the picture, named after its file without the extension.
        JsonObject local = taken("case-1002", 16);
        assertEquals("IMG_20261215101000", str(local, "evidName"));

        // The upload list holds what is not saved yet
        app.click("立即存证");
        // Every unsaved item of the case is listed: the server's web page, the local picture, the
        // photo, the video, and the live recording under its prefix.
        app.waitFor(() -> app.current() instanceof UploadFileActivity && app.shows("网店商品页面") && app.shows("IMG_20261215101000")
                && app.shows(str(photoTaken, "evidName")) && app.shows(str(tapeTaken, "evidName")) && app.shows("xcly"), 3000);

        // deleting takes the recording off the list only (it stays the server's, not saved)
        String recordingName = app.screen().replaceAll("(?s).*\\[-\\] (xcly\\d+).*", "$1");
        app.click("btn_right_actionBar");
        tick(recordingName);
        // Confirming deletes only the ticked row.
        app.click("btn_batch").click("确定");
        // the list reloads: the local evidence first, then the server's page (网店商品页面), which select-all needs
        app.waitFor(() -> !app.shows(recordingName) && app.shows("网店商品页面"), 3000);
        assertEquals("删除成功", app.latestToast());

        // Saving uploads at most five parts at a time; a refused part is uploaded again
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger refused = new AtomicInteger();
        // Keeps the original handler so that the replacement can delegate to it.
        BackendServer.Endpoint upload = app.server().endpoint("api/case/uploadEvidFile");
        app.server().register("api/case/uploadEvidFile", true, c -> {
            // Every upload first waits here for up to five seconds, so the test can count the
            // running uploads before any of them finishes.
            release.await(5, TimeUnit.SECONDS);
            // Only the first request for small_1 fails; later requests for it still raise the
            // counter, so a count above 1 proves the part was sent again.
            if ("small_1".equals(c.param("fileName")) && refused.getAndIncrement() == 0) {
                throw new BackendServer.Fail(BackendServer.CODE_SERVER_ERROR, "网络中断");
            }
            return upload.handle(c);
        });
        app.click("btn_select_all").click("btn_batch");
        app.waitFor(() -> "提交成功".equals(app.latestToast()), 3000);
        // After five slots fill, 300 ms more would let a sixth start if one were going to, and the
        // assertion then requires exactly five.
        app.waitFor(() -> busySlots() == 5, 3000).waitMs(300);
        assertEquals(5, busySlots());
        // Lets every held upload continue.
        release.countDown();
        // The case's group header, its name followed by a bracket, disappears once the list is
        // empty; uploading every part takes time, hence the 20 s wait.
        app.waitFor(() -> !app.shows("商标侵权现场取证（"), 20000);
        assertTrue(refused.get() > 1);
        // the list empties as the last file is sent; the evidence is saved when the backend has its submission
        List<String> sent = List.of(str(photo, "id"), str(taped, "id"), str(local, "id"), "ev-7");
        app.waitFor(() -> {
            synchronized (app.server().store()) {
                return sent.stream().allMatch(id -> app.server().store().find("caseEvidence", id).get("evidStatus").getAsInt() == 2);
            }
        }, 3000);

        // the stand-in keeps every file and lists the evidence as saved, with its place
        photo = app.server().store().find("caseEvidence", str(photo, "id"));
        assertEquals(2, photo.get("evidStatus").getAsInt());
        // The photo is stored as one file named after the evidence with .jpg, byte for byte.
        assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), stored(photo, str(photo, "evidName") + ".jpg"));
        taped = app.server().store().find("caseEvidence", str(taped, "id"));
        assertEquals(2, taped.get("evidStatus").getAsInt());
        byte[] whole = Files.readAllBytes(video.toPath());
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        // The three slices joined in order must give back the original file.
        for (int i = 1; i <= 3; i++) joined.write(stored(taped, "small_" + i));
        assertArrayEquals(whole, joined.toByteArray());
        // A .jpg under the evidence's name is kept beside the video's slices.
        assertNotNull(stored(taped, str(taped, "evidName") + ".jpg"));
        local = app.server().store().find("caseEvidence", str(local, "id"));
        // The gallery picture is sent as a single part, small_1, equal to the file in the camera
        // folder.
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_20261215101000.jpg").toPath()), stored(local, "small_1"));

        // The case's attachment variable shows its file
        // leaving the list while it uploads asks first: the upload goes on in the background
        app.back().click("后台存证");
        app.waitFor(() -> app.current() instanceof LocalEvidActivity, 2000);
        // Two more backs lead from the local evidence screen through the case to the main list.
        app.back().back();
        app.waitFor(() -> app.current() instanceof ContainerActivity, 2000);
        app.click("btn_add_person");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity, 3000);
        app.click("案件信息");
        app.waitFor(() -> app.shows("补充材料：授权委托书.png"), 3000);
        // Editing the attachment variable opens its material list, and tapping the file opens the
        // media screen with a download address.
        app.click("tvEdit").click("补充材料");
        app.waitFor(() -> app.current() instanceof ExtraMaterialActivity && app.shows("授权委托书.png"), 3000);
        app.click("授权委托书.png");
        app.waitFor(() -> app.current() instanceof MediaActivity, 2000);
        String url = app.current().getIntent().getStringExtra("url");
        // The address is built on the server's base URL and carries the attachment's path.
        assertTrue(url, url.startsWith(app.server().baseUrl() + "api/download-file.action?filePath=attachment/sqwts.png"));
    }

    @Test
    public void addMenuToolsOfACaseWithoutSteps() throws Exception {
        // A case without steps, whose tools sit in the add menu.
        toCase("合同", "合同纠纷证据保全");

        // The case's check code for videos
        app.click("btn_video_qrcode");
        assertTrue(app.screen(), app.current() instanceof QrcodeCheckActivity && app.shows("案件编号：AJ20240301001"));
        app.back();

        // Live video is billed by the minute; the fee notice leads to it; pushing is refused
        // while the live licence is unverified
        app.click("btn_add").click("直播录像");
        // The fee notice gives the price per minute and leads into live video.
        app.waitFor(() -> app.current() instanceof SaveEvidPayTipActivity && app.shows("10公证币/分钟") && app.shows("进入直播"), 3000);
        app.click("进入直播");
        app.waitFor(() -> app.current() instanceof LivePushVideoActivity, 2000);
        app.click("button_start_and_stop");
        // With the network on mobile data, the app asks before pushing.
        app.waitFor(() -> app.shows("当前为移动网络"), 3000);
        app.click("继续使用");
        // Pushing fails with a licence toast, yet the server already holds one live stream.
        assertEquals("推流失败，license缺少或错误", app.latestToast());
        assertEquals(1, app.server().store().object("liveStreams").size());
        app.back();
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);

        // with little left the notice offers a recharge first
        JsonObject coins = app.server().store().object("charges").getAsJsonObject("balances").getAsJsonObject("c1");
        coins.addProperty("token", 10);
        coins.addProperty("present", 0);
        app.click("btn_add").click("直播录像");
        app.waitFor(() -> app.current() instanceof SaveEvidPayTipActivity && app.shows("您的余额偏低"), 3000);
        app.click("立即充值");
        // each screen loads behind a loading dialog, which takes a back pressed meanwhile
        app.waitFor(() -> app.current() instanceof RechargeActivity, 2000);
        // Two backs, each taken after loading, lead from recharge through the notice to the case.
        app.loaded().back();
        app.waitFor(() -> app.current() instanceof SaveEvidPayTipActivity, 2000);
        app.loaded().back();
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);

        // The screen is recorded once the phone passes the hardware check
        app.capture(RECORDING);
        app.click("btn_add").click("录屏取证");
        app.waitFor(() -> app.current() instanceof RecordActivity, 2000);
        app.click("btn_startShot");
        // Starting runs the hardware check, which is given up to 12 s.
        app.waitFor(() -> app.shows("清洁性检查通过"), 12000);
        app.click("check_title");
        app.waitMs(1500);
        app.click("btn_endShot");
        // Ending saves an .mp4 and says it can be submitted from the list.
        app.waitFor(() -> app.shows(".mp4") && "录屏证据已保存，可在证据列表中提交".equals(app.latestToast()), 3000);
        app.back();
        // Back on the case, the screen recording is listed as offline only.
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.shows("sjlp") && app.shows("仅离线"), 3000);

        // A call through the recording platform, which rings this phone first
        app.click("btn_add").click("通话录音");
        app.waitFor(() -> app.current() instanceof CallMainActivity && app.shows("主叫号码：13800000001"), 3000);
        // the toolbar's numbers: a new one is bound by the code sent to it (too short a code and a
        // wrong one are refused) and made the main number, which the call screen then calls from
        app.click("image_right_actionBar");
        app.waitFor(() -> app.current() instanceof CallingNumberListActivity && app.shows("13900000002"), 3000);
        app.click("layout_add_calling_number");
        app.waitFor(() -> app.current() instanceof CallingNumberBoundActivity, 2000);
        // Sending a code stores it in the server's smsCodes map under the number, which is where
        // the test reads it.
        app.type("et_input", "13700000003").click("btnSendCode");
        app.waitFor(() -> "验证码发送成功".equals(app.latestToast()), 3000);
        String sent = app.server().store().object("smsCodes").get("13700000003").getAsString();
        // A two-digit code is refused by its length.
        app.type("et_code", "12").click("btn");
        assertEquals("请检查验证码输入", app.latestToast());
        // Builds a wrong code of the same length by dropping the first digit and appending a 1
        // after a leading 0 or a 0 otherwise; for 1234 this gives 2340. The result could only
        // equal the original if all digits were alike, and then the appended digit differs, so the
        // code is always wrong.
        app.type("et_code", sent.substring(1) + (sent.charAt(0) == '0' ? '1' : '0')).click("btn");
        app.waitFor(() -> "验证码错误,请重新输入!".equals(app.latestToast()), 3000);
        app.type("et_code", sent).click("btn");
        app.waitFor(() -> app.current() instanceof CallingNumberListActivity && app.shows("13700000003"), 3000);
        ((CallingNumberListActivity) app.current()).recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.set_main).performClick();
        app.click("确定");
        app.waitFor(() -> app.current() instanceof CallMainActivity && app.shows("主叫号码：13700000003"), 3000);
        app.click("call_layout");
        // Calling with no number typed is refused.
        assertEquals("请输入号码", app.latestToast());
        app.type("input_number", "13912345678").click("call_layout");
        // A typed number leads to the call fee notice, then to the call instructions.
        app.waitFor(() -> app.current() instanceof SaveEvidPayTipActivity && app.shows("开始拨号"), 3000);
        app.click("开始拨号");
        app.waitFor(() -> app.shows("电话录音接听说明"), 3000);
        app.click("开始录音");
        app.waitFor(() -> app.current() instanceof CallMainActivity && app.shows("即将来电"), 3000);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call ends the waiting notice.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "010-5710-0000");
        app.waitFor(() -> !app.shows("即将来电"), 1000);
        assertFalse(app.shows("即将来电"));
        // Answering and then hanging up ends the call, and the app registers the recording.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "010-5710-0000");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        app.waitFor(() -> "通话录音成功".equals(app.latestToast()) && app.shows("[tv_phone] 13912345678"), 10000);
        // The newest type-4 record of this case holds the called number and the calling number.
        JsonObject call = taken("case-1001", 4);
        assertEquals("13912345678", str(call, "calledNumber"));
        assertEquals("13700000003", str(call, "callPhone"));

        // A recording's segments play one after another to their end (nothing in this version
        // starts the player: it is opened as its launch would)
        ArrayList<String> segments = new ArrayList<>(List.of(RECORDING.getAbsolutePath(), android.net.Uri.fromFile(recording(4096)).toString()));
        LiveVideoPlayerActivity.launch(app.current(), segments);
        app.waitFor(() -> app.current() instanceof LiveVideoPlayerActivity, 2000);
        app.click("btnPlay");
        // the host's network is mobile: playing goes on when the user agrees
        app.click("确定");
        // This toast marks the move from the first segment to the second.
        app.waitFor(() -> "播放证据的下一个视频".equals(app.latestToast()), 3000);
        assertEquals(1021, ((LiveVideoPlayerActivity) app.current()).mSeekBar.getMax());
        // After the last segment, the end toast shows along with a tip text.
        app.waitFor(() -> "播放结束".equals(app.latestToast()) && app.shows("[tv_tip]"), 3000);
        assertEquals(53, call.get("evidStatus").getAsInt());
    }

    /** A phone with WiFi on fails the hardware check, which says why and is not shown as passed. */
    @Test
    public void screenRecordingCheckFailsWhileWifiIsOn() throws Exception {
        toCase("合同", "合同纠纷证据保全");
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        app.capture(RECORDING);
        app.click("btn_add").click("录屏取证");
        app.waitFor(() -> app.current() instanceof RecordActivity, 2000);
        app.click("btn_startShot");
        // The check shows its reason and never the passed message.
        app.waitFor(() -> app.shows("[check_reason] WIFI未关闭"), 12000);
        assertFalse(app.screen(), app.shows("清洁性检查通过"));
    }
}
