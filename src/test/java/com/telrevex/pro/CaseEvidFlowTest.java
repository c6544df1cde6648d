/*
 * Exercises the evidence screen of a case built on steps: the step tabs with their tools, auditing
 * and ending a step, the batch screens in the more menu for sorting, deleting and saving evidence,
 * and terminating and then deleting the case. Each test starts with toSeizureCase, which logs in
 * as admin, searches, and waits until the step fragment holds its four passed items. flow() then
 * reads that fragment's lists and views directly. Results are checked in three places: on the
 * screen, in the fragment's lists, and in the server's store through evidence(id).
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseBatchActivity;
import com.telrevex.pro.ui.cases.CaseBatchDeleteActivity;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.telrevex.pro.ui.cases.CaseSortEvidActivity;
import com.telrevex.pro.ui.cases.NotaryFlowFragment;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;
import com.telrevex.pro.ui.cases.SubmitTerminalActivity;
import com.telrevex.pro.ui.cases.TakeVideoActivity;
import com.telrevex.pro.ui.main.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A case's flow steps and their evidence tools, batch sort / delete / save of its evidence,
 * ending the case, played from the app's start on the seeded case 商标侵权现场取证 (two steps,
 * evidence of the first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CaseEvidFlowTest {

    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears any user still held, so the app's start reaches the login screen.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Start, log in as admin, open 取证案件, search 商标 and open 商标侵权现场取证 on its flow screen. */
    private void toSeizureCase() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        app.type("et_search", "商标");
        ((EditText) app.caseList().mSearchView.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the list holds exactly this one case, so a click by its name cannot hit
        // another row.
        app.waitFor(() -> app.caseNames().equals(List.of("商标侵权现场取证")), 3000);
        app.click("商标侵权现场取证");
        // The instanceof test comes first, so flow() is only cast while the evidence screen is
        // current; four is the number of passed items in the first step.
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && flow() != null && flow().evidList.size() == 4, 3000);
    }

    private NotaryFlowFragment flow() {
        // Only valid while the evidence screen is current and its flow fragment is a
        // NotaryFlowFragment; anything else throws ClassCastException.
        return (NotaryFlowFragment) ((CaseEvidActivity) app.current()).flowFragment;
    }

    private static List<String> names(List<EvidBean> evidence) {
        // Keeps the list's order, so comparing with List.of checks the ordering as well as the
        // content.
        List<String> names = new ArrayList<>();
        for (EvidBean e : evidence) names.add(e.evidName);
        return names;
    }

    /** The case's more menu (title bar) and one of its entries. */
    private void caseMenu(String entry) {
        app.click("image_right_actionBar");
        app.click(entry);
        // The wait is for the chosen entry's screen to replace the evidence screen.
        app.waitFor(() -> !(app.current() instanceof CaseEvidActivity), 1000);
    }

    private JsonObject evidence(String id) {
        // Returns null once the record has been removed, which the deletion checks rely on.
        return app.server().store().find("caseEvidence", id);
    }

    @Test
    public void flowStepsShowTheirEvidenceAndToolsAndTheNotaryAudits() {
        toSeizureCase();
        // the steps of the case are its tabs; the first (取证中) shows its passed evidence and its tools
        String screen = app.screen();
        assertTrue(screen, screen.contains("现场拍照") && screen.contains("物品寄送") && screen.contains("取证中"));
        // The passed evidence keeps the seeded order, while the item waiting for audit is held
        // apart in waitAuditList.
        assertEquals(List.of("网店商品页面", "店内录像", "货架照片", "门头照片"), names(flow().evidList));
        assertEquals(List.of("收银小票照片"), names(flow().waitAuditList));
        // The tools depend on the step: the first step offers video but no web capture.
        assertEquals(View.VISIBLE, flow().mToolVideo.getVisibility());
        assertEquals(View.GONE, flow().mToolWeb.getVisibility());

        // a tool opens its capture screen once the permissions it asks for are granted
        app.click("take_video");
        assertTrue(app.screen(), app.current() instanceof TakeVideoActivity);
        app.back();
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 2000);

        // the second step has only the photo tool
        app.click("物品寄送");
        app.waitFor(() -> flow().position == 1 && flow().mToolVideo.getVisibility() == View.GONE
                && flow().mToolPhoto.getVisibility() == View.VISIBLE, 3000);

        // the notary passes the evidence waiting for him: it joins the step's evidence
        app.click("现场拍照");
        // Switching back to the first tab reloads it, and the wait covers the pending list being
        // filled again.
        app.waitFor(() -> flow().position == 0 && flow().waitAuditList.size() == 1, 3000);
        app.click("待审核证据");
        app.click("checkbox");
        // Selecting the pending item, confirming, and accepting the dialog passes it.
        app.click("btn_ok").click("确定");
        app.waitFor(() -> flow().waitAuditList.isEmpty() && names(flow().evidList).contains("收银小票照片"), 3000);
        assertEquals("审核通过，可到证据列表查看", app.latestToast());
        // The server records the pass on the evidence record itself.
        assertEquals("1", evidence("ev-8").get("auditStatus").getAsString());

        // with nothing left to audit the notary ends the step
        app.click("btn_finish");
        app.waitFor(() -> app.screen().contains("本流程取证已完成，确认后流程结束。"), 3000);
        app.click("流程结束");
        app.waitFor(() -> "已完成".contentEquals(flow().mFlowStatus.getText()), 3000);
        // Once the step has ended, the case's first flow is stored with status 2.
        assertEquals(2, app.server().store().find("cases", "case-1002").getAsJsonArray("flows").get(0).getAsJsonObject().get("flowStatus").getAsInt());

        // evidence of an ended step can no longer be chosen for a batch
        caseMenu("批量删除");
        app.waitFor(() -> app.current() instanceof CaseBatchDeleteActivity && app.screen().contains("网店商品页面"), 3000);
        app.click("网店商品页面");
        // The batch screen refuses that row with a toast instead of selecting it.
        assertEquals("流程已结束的证据不能操作", app.latestToast());
        app.back();

        // a case without steps lists its evidence; its add menu opens the chosen tool as well
        app.back();
        app.waitFor(() -> app.current() instanceof ContainerActivity, 2000);
        app.type("et_search", "合同");
        ((EditText) app.caseList().mSearchView.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(() -> app.caseNames().equals(List.of("合同纠纷证据保全")), 3000);
        app.click("合同纠纷证据保全");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.screen().contains("聊天记录截图"), 3000);
        // The add menu of a case without steps opens the same video tool.
        app.click("btn_add").click("录像取证");
        assertTrue(app.screen(), app.current() instanceof TakeVideoActivity);
    }

    @Test
    public void batchScreensSortDeleteAndSaveTheChosenEvidence() {
        toSeizureCase();

        // sort: 店内录像 to the top; the order stays for the step's list
        caseMenu("证据排序");
        app.waitFor(() -> app.current() instanceof CaseSortEvidActivity && app.screen().contains("店内录像"), 3000);
        app.click("店内录像").click("置顶").click("btn_next");
        // The toast text is what is waited for, because the sort screen itself stays open.
        app.waitFor(() -> "当前证据列表排序上传成功".equals(app.latestToast()), 3000);
        // with two steps the screen stays for the other one
        app.back();
        // The new order shows in the step's own list on return.
        app.waitFor(() -> names(flow().evidList).equals(List.of("店内录像", "网店商品页面", "货架照片", "门头照片")), 3000);

        // delete: only the chosen evidence leaves the case
        caseMenu("批量删除");
        app.waitFor(() -> app.current() instanceof CaseBatchDeleteActivity && app.screen().contains("店内录像"), 3000);
        app.click("btn_batch");
        // Submitting with nothing chosen is refused with a toast.
        assertEquals("您没有选择证据", app.latestToast());
        app.click("店内录像").click("btn_batch").click("确定删除");
        app.waitFor(() -> !app.screen().contains("店内录像"), 3000);
        // Only ev-6 is removed from the store; the loop checks that each other seeded record is
        // kept, and names the missing id if one is not.
        assertNull(evidence("ev-6"));
        for (String kept : new String[]{"ev-4", "ev-5", "ev-7", "ev-8"}) assertNotNull(kept, evidence(kept));
        app.back();
        app.waitFor(() -> app.current() instanceof CaseEvidActivity
                && names(flow().evidList).equals(List.of("网店商品页面", "货架照片", "门头照片")), 3000);

        // save: the unsaved web page is handed in, priced, and saved on the server
        caseMenu("批量存证");
        app.waitFor(() -> app.current() instanceof CaseBatchActivity && app.screen().contains("网店商品页面"), 3000);
        // a tap on the row chooses it (its title opens the evidence)
        app.click("evid_size").click("btn_batch");
        // Submitting shows the fee notice, and confirming it sends the submission.
        app.waitFor(() -> app.current() instanceof SaveEvidPayTipActivity, 3000);
        app.click("确定");
        app.waitFor(() -> app.screen().contains("提交成功"), 3000);
        // The store marks the evidence as saved only some time after the submission, hence the
        // longer wait for evidStatus 2.
        app.waitFor(() -> evidence("ev-7").get("evidStatus").getAsInt() == 2, 5000);
    }

    @Test
    public void terminationNeedsAReasonAndEndsTheCaseInTheList() {
        toSeizureCase();
        caseMenu("终止案件");
        assertTrue(app.screen(), app.current() instanceof SubmitTerminalActivity);

        // no reason chosen: the screen refuses, nothing is sent
        app.type("edit", "权利人已与商家和解");
        app.click("layout_submit");
        assertEquals("请选择终止理由", app.latestToast());
        assertFalse(app.server().calls().contains("POST /api/case/terminateCase"));

        // Choosing the other-reason category lets the same text through, and the screen returns to
        // the case with a success toast.
        app.click("tvOther").click("layout_submit");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 3000);
        assertEquals("提交成功", app.latestToast());

        app.back();
        // Back on the searched list, its first row now holds case status 3 and the ended label.
        app.waitFor(() -> app.current() instanceof ContainerActivity && "3".equals(app.caseList().adapter.getData().get(0).caseStatus), 3000);
        assertTrue(app.screen(), app.screen().contains("已终止"));

        // the ended case's basic info now offers deleting it (its creator): it leaves the list with its evidence
        app.click("btn_add_person");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity, 3000);
        app.click("案件信息").click("案件基础信息");
        // Deleting asks for confirmation and then returns to the list without the case.
        app.click("btn_delete").click("确定");
        app.waitFor(() -> app.current() instanceof ContainerActivity && !app.caseNames().contains("商标侵权现场取证"), 3000);
        assertEquals("案件已删除", app.latestToast());
        // The case's evidence is removed from the store together with the case.
        assertNull(evidence("ev-4"));
    }
}
