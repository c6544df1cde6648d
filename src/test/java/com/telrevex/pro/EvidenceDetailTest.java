/*
 * Runs the app under Robolectric through AppDriver and checks the evidence detail screens end to
 * end against an in-process fake server. Each test starts with no saved user and logs in through
 * toMain. It then reaches one day's evidence of the contract case through openContractEvidence,
 * and tearDown stops the driver. The screen text comes from app.screen() as "[id] text" pairs.
 * Each change made on screen is confirmed against the server store, its call log, the latest
 * toast, the local database or files on disk.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.telrevex.pro.ui.cases.TakePhotoPreviewActivity;
import com.telrevex.pro.ui.cases.detail.EvidDetailActivity;
import com.telrevex.pro.ui.cases.detail.EvidRemarkActivity;
import com.telrevex.pro.ui.cases.detail.EvidTrackActivity;
import com.telrevex.pro.ui.cases.detail.LocalEvidDetailActivity;
import com.telrevex.pro.ui.cases.screen.ScreenEvidDetailActivity;
import com.telrevex.pro.ui.main.CaseListFragment;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.RestoreEvidActivity;
import com.telrevex.pro.ui.main.VideoCacheActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * The evidence detail screens, opened from a row of the evidence list of admin's case
 * 合同纠纷证据保全 (its seed evidence of 2024-03-01 and 2024-02-29, reached by the list's date filter):
 * renaming, remarks, the track on the map, deleting, offline evidence and a screen recording with
 * its screenshots; the case renamed from its title. Restoring evidence files and clearing the
 * cache from the mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EvidenceDetailTest {

    /**
     * Stays null until toMain runs, so tearDown has nothing to stop when a test fails before
     * login.
     */
    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears any saved user so each test logs in from a logged-out state and none inherits a
        // session from an earlier test.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        // Guards against a test that threw before the driver was created.
        if (app != null) {
            app.stop();
        }
    }

    /** Start, log in as admin and back out of the first-time gesture password page. */
    private void toMain() {
        // The driver returned by the chained start and login is kept for the whole test and for
        // tearDown.
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123");
    }

    /** 取证案件, search 合同 and open 合同纠纷证据保全, then its evidence of one day. */
    private void toContractEvidence(String day) {
        toMain();
        // Kept apart from toMain so a test can seed the server store after login but before the
        // case list is fetched.
        openContractEvidence(day);
    }

    private void openContractEvidence(String day) {
        app.click("btn_case");
        // Waits for both the container and the logged getCaseList call, so the search below runs
        // against a loaded list rather than an empty one.
        app.waitFor(() -> app.current() instanceof ContainerActivity && app.server().calls().contains("GET /api/case/getCaseList"), 3000);
        app.waitFor(() -> !app.caseNames().isEmpty(), 3000);
        app.type("et_search", "合同");
        // Typing alone does not search: the fragment is taken as the first one of the container,
        // and the search is submitted through its editor with IME_ACTION_SEARCH.
        CaseListFragment list = (CaseListFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
        ((EditText) list.mSearchView.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one case must match, so the click by name below can only hit the contract case.
        app.waitFor(() -> list.adapter.getData().size() == 1, 3000);
        app.click("合同纠纷证据保全");
        // That row proves the case's evidence list has loaded before the date filter is used.
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.screen().contains("聊天记录截图"), 3000);
        app.click("all_time");
        // The day only appears once the all-time filter has opened its date choices.
        app.waitFor(() -> app.screen().contains(day), 3000);
        app.click(day);
        // The row is not of the chosen day, so its disappearance shows the filter has been
        // applied.
        app.waitFor(() -> !app.screen().contains("聊天记录截图"), 3000);
    }

    private JsonObject evidence(String id) {
        // Returns null once the record is removed, which the delete checks rely on.
        return app.server().store().find("caseEvidence", id);
    }

    @Test
    public void detailRenamesRemarksShowsTrackAndDeletesEvidence() {
        toContractEvidence("2024-03-01");

        // evidence not yet saved: renamed on the server, the list row follows
        app.click("合同签字页照片");
        // Evidence not yet saved shows the 立即存证 button, which marks it as the editable case below.
        app.waitFor(() -> app.current() instanceof EvidDetailActivity && app.screen().contains("[evid_no] ev-51"), 3000);
        assertTrue(app.screen(), app.screen().contains("[btn_next] 立即存证"));
        // The driver's calls return the driver, so one line opens the name dialog, types and
        // confirms.
        app.click("evid_name").type("input", "合同签字页照片（甲方）").click("确定");
        app.waitFor(() -> app.screen().contains("[evid_name] 合同签字页照片（甲方）"), 3000);
        assertEquals("合同签字页照片（甲方）", evidence("ev-51").get("evidName").getAsString());
        // and moved into another group of the case
        app.click("evid_group");
        app.waitFor(() -> app.screen().contains("聊天记录"), 3000);
        app.click("聊天记录");
        app.waitFor(() -> app.screen().contains("[evid_group] 聊天记录"), 3000);
        // The group is picked by its label, but the server keeps its id.
        assertEquals("g-1", evidence("ev-51").get("groupId").getAsString());
        app.back();
        // Back must show the new name in the list, so the list reloads after the edit.
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.screen().contains("[evid_title] 合同签字页照片（甲方）"), 3000);

        // saved evidence keeps its name; its remark is kept on the server and shown when opened again
        app.click("合同原件照片");
        app.waitFor(() -> app.screen().contains("[evid_remark] 原件由当事人提供"), 3000);
        app.click("evid_name");
        // For saved evidence a click on the name opens no input dialog, so the name cannot be
        // edited.
        assertTrue(app.screen(), app.current() instanceof EvidDetailActivity && !app.screen().contains("[input]"));
        app.click("evid_remark");
        assertTrue(app.current() instanceof EvidRemarkActivity);
        app.click("btnChange");
        // An unchanged remark gives 未修改 and a blank one gives 请输入内容. Neither posts updateRemark,
        // as the next assertions check.
        assertEquals("未修改", app.latestToast());
        app.type("et_remark", " ").click("btnChange");
        assertEquals("请输入内容", app.latestToast());
        assertFalse(app.server().calls().contains("POST /api/case/updateRemark"));
        app.type("et_remark", "原件已核对").click("btnChange");
        app.waitFor(() -> app.current() instanceof EvidDetailActivity && app.screen().contains("[evid_remark] 原件已核对"), 3000);
        // ev-52 is the saved photo opened above.
        assertEquals("原件已核对", evidence("ev-52").get("comments").getAsString());

        // where it was taken: the start and the end of its track
        app.click("evid_location");
        app.waitFor(() -> app.current() instanceof EvidTrackActivity && app.screen().contains("[tv_end_tips] 参考终点"), 3000);
        String track = app.screen();
        // The coordinates use a full-width comma between latitude and longitude.
        assertTrue(track, track.contains("[tv_start_latLng] 39.915100，116.403900") && track.contains("[tv_end_latLng] 39.916300，116.405200"));
        app.back();
        // Two backs: out of the track, then out of the detail.
        app.back();
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);
        app.click("合同原件照片");
        // Reopening shows the remark fetched again, not a value held on the earlier screen.
        app.waitFor(() -> app.screen().contains("[evid_remark] 原件已核对"), 3000);
        app.back();

        // deleting leaves the list and the server
        app.click("合同签字页照片（甲方）");
        app.waitFor(() -> app.screen().contains("[evid_no] ev-51"), 3000);
        // The action bar's right icon deletes at once and returns to the list.
        app.click("image_right_actionBar");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && !app.screen().contains("合同签字页照片"), 3000);
        assertEquals("删除成功", app.latestToast());
        assertNull(evidence("ev-51"));
        // Only the deleted record is gone; its neighbour stays.
        assertNotNull(evidence("ev-52"));

        // the case's title opens the same remark screen to rename the case
        app.click("合同纠纷证据保全");
        // Asserted without a wait: the case title opens the remark screen in its rename mode.
        assertTrue(app.screen(), app.current() instanceof EvidRemarkActivity && app.screen().contains("案件名称修改"));
        app.type("et_remark", "合同纠纷证据保全（一审）").click("btnChange");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.screen().contains("[tool_bar_title] 合同纠纷证据保全（一审）"), 3000);
        // The case record case-1001 on the server carries the new name.
        assertEquals("合同纠纷证据保全（一审）", app.server().store().find("cases", "case-1001").get("caseName").getAsString());
    }

    /** A video saved on the server but never downloaded has no local file; deleting it still clears it. */
    @Test
    public void deletesAServerVideoWithNoLocalFile() {
        toMain();
        // Built like a seed evidence record of the same case. The list can only show it because it
        // is added before the list is fetched.
        JsonObject video = new JsonObject();
        video.addProperty("id", "ev-55");
        video.addProperty("caseId", "case-1001");
        video.addProperty("evidName", "合同谈判录像");
        video.addProperty("evidType", 6);
        video.addProperty("evidStatus", 1);
        video.addProperty("auditStatus", "1");
        video.addProperty("userId", "u1001");
        video.addProperty("groupId", "");
        video.addProperty("createTime", "2024-03-01 09:30:00");
        video.addProperty("fileSize", 1048576);
        // Added while holding the store's monitor so the change cannot interleave with other code
        // that locks the same store.
        synchronized (app.server().store()) {
            app.server().store().array("caseEvidence").add(video);
        }
        // Called only now, so the case list and evidence list are fetched with the new record
        // present.
        openContractEvidence("2024-03-01");

        app.click("合同谈判录像");
        app.waitFor(() -> app.current() instanceof EvidDetailActivity && app.screen().contains("[evid_no] ev-55"), 3000);
        // No file was written for ev-55, so the delete has to succeed with no local file to
        // remove.
        app.click("image_right_actionBar");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && !app.screen().contains("合同谈判录像"), 3000);
        assertEquals("删除成功", app.latestToast());
        assertNull(evidence("ev-55"));
    }

    @Test
    public void offlineEvidenceAndScreenRecordingShowTheirDetail() throws Exception {
        toContractEvidence("2024-02-29");

        // offline evidence: its category is switched and its remark kept on the server
        app.click("线下合同原件");
        // Offline evidence opens its own detail screen, which shows its category.
        app.waitFor(() -> app.current() instanceof LocalEvidDetailActivity && app.screen().contains("[evid_type] 书证"), 3000);
        String detail = app.screen();
        assertTrue(detail, detail.contains("[evid_status] 审核通过") && detail.contains("[evid_no] BQ20240229000053")
                && detail.contains("[evid_address] 北京市东城区东长安街1号"));
        app.click("evid_type").click("物证");
        app.waitFor(() -> app.screen().contains("[evid_type] 物证"), 3000);
        // 物证 is kept on the server as the string "2".
        assertEquals("2", evidence("ev-53").get("evidCategory").getAsString());
        app.click("evid_remark").type("et_remark", "原件与复印件一致").click("btnChange");
        app.waitFor(() -> app.current() instanceof LocalEvidDetailActivity && app.screen().contains("[evid_remark] 原件与复印件一致"), 3000);
        assertEquals("原件与复印件一致", evidence("ev-53").get("comments").getAsString());
        // the back arrow goes back; the evidence stays
        app.click("home");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);
        assertNotNull(evidence("ev-53"));

        // a screen recording lists its screenshots; those on the device open in the preview, read-only once saved
        app.file("GZGJFile/screen/sjlp20240229140000/shot_1.jpg", 2048);
        app.file("GZGJFile/screen/sjlp20240229140000/shot_2.jpg", 2048);
        app.click("合同履行页面录屏");
        app.waitFor(() -> app.current() instanceof ScreenEvidDetailActivity && app.screen().contains("shot_2.jpg"), 3000);
        assertTrue(app.screen(), app.screen().contains("[evid_cun_time] 2024-02-29 14:20:00"));
        app.click("预览");
        app.waitFor(() -> app.current() instanceof TakePhotoPreviewActivity, 2000);
        // The preview starts at the first of the two screenshots and, for saved evidence, has no
        // delete button.
        assertTrue(app.screen(), app.screen().contains("[tv_title] 1/2") && !app.screen().contains("[btn_delete]"));
        app.back();
        app.waitFor(() -> app.current() instanceof ScreenEvidDetailActivity, 2000);
    }

    @Test
    public void mineTabRestoresEvidenceFilesAndClearsOnlyTheChosenKind() throws Exception {
        toMain();
        // The returned files are kept so their existence can be checked after the cache is
        // cleared.
        File taken = app.file("GZGJFile/video/VID_20240301_101010.mp4", 4096);
        File left = app.file("GZGJFile/video/VID_20240302_090000.mp4", 4096);
        File photo = app.file("GZGJFile/image/IMG_20240301_101500.jpg", 2048);
        // the restore list shows the newest file first
        assertTrue(left.setLastModified(taken.lastModified() - 86_400_000L));
        // Opens the mine tab.
        app.click("button4");

        // restore: a video file becomes local evidence of its own
        app.click("restore_evid");
        app.waitFor(() -> app.current() instanceof RestoreEvidActivity && app.screen().contains("VID_20240301_101010.mp4"), 3000);
        // Restores the first row, the newest video.
        app.click("restore");
        app.waitFor(() -> app.screen().contains("归属于：本地证据"), 3000);
        // Exactly one local record must point at the restored file, typed 6 like the video seeded
        // earlier and marked offline.
        List<EvidBean> restored = App.getDb().query(EvidBean.class, "evidencePath=?", new String[]{taken.getPath()});
        assertEquals(1, restored.size());
        assertEquals(6, restored.get(0).evidType);
        assertTrue(restored.get(0).isOfflineEvid());
        app.click("restore_image");
        // The image tab of the restore list shows the picture too.
        app.waitFor(() -> app.screen().contains("IMG_20240301_101500.jpg"), 3000);
        app.back();

        // clearing the video cache: the file of the restored evidence is not offered, the other goes, pictures stay
        app.click("clear_cache");
        app.waitFor(() -> app.current() instanceof VideoCacheActivity && app.screen().contains("VID_20240302_090000.mp4"), 3000);
        // The restored video's file is not offered for clearing, since local evidence now uses it.
        assertFalse(app.screen(), app.screen().contains("VID_20240301_101010.mp4"));
        app.click("btn_select_all");
        // Select all, then confirm the clear dialog.
        app.click("btn_clear").click("确定");
        // Waits until the other video is deleted from disk and the list reports it is empty.
        app.waitFor(() -> !left.exists() && app.screen().contains("没有缓存文件"), 3000);
        assertTrue(taken.exists() && photo.exists());
        app.click("clear_image");
        // Clearing videos left the picture, so it still appears under the image kind.
        app.waitFor(() -> app.screen().contains("IMG_20240301_101500.jpg"), 3000);
    }
}
