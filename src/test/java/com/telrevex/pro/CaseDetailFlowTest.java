/*
 * Plays the case detail screen end to end as a user would. Each test builds its own AppDriver,
 * which starts the app, logs in and opens the case list, and then reaches the detail through a
 * row's button in openDetail. Assertions read the visible screen and also the backend server the
 * driver runs, through its call log and its data store. A refusal is therefore checked twice: as a
 * toast, and as a request that was never sent. The saved user is cleared before each test and the
 * driver is stopped after it, so every test begins at the login screen.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.AddPersonActivity;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.cases.CaseInfoEditActivity;
import com.telrevex.pro.ui.cases.CaseRelatedActivity;
import com.telrevex.pro.ui.cases.ExpressVarValueListActivity;
import com.telrevex.pro.ui.cases.NotaryDetailActivity;
import com.telrevex.pro.ui.cases.PersonDetailActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.web.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A case's detail tabs (people present, collaborators, notaries, related cases and order, the
 * H5 tab, special and basic info, leaving the case) and their screens, opened from the case list's
 * row button and played from the app's start. 陈静 (chenjing) created 专利侵权证据保全 with 刘洋 (not
 * real-name) and works with 周伟 on his 股权转让现场见证.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CaseDetailFlowTest {

    /**
     * Set by the first line of each test, and still null if the test fails before that, which
     * tearDown allows for.
     */
    private AppDriver app;

    @Before
    public void freshProcess() {
        // Saving null clears any user the UserManager singleton still holds, so the app's start
        // leads to the login screen that toLoginScreen expects.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        // Stopping only a driver that was created keeps an early failure from being hidden behind
        // a NullPointerException here.
        if (app != null) {
            app.stop();
        }
    }

    /** Taps the view {@code id} of the row holding {@code text}. */
    private void tapIn(String text, int id) {
        // Looking the id up inside the row picks that row's own view rather than the same id in
        // another row; when no row holds the text, the lookup fails here instead of tapping
        // elsewhere.
        app.row(text).findViewById(id).performClick();
    }

    /** The case list row's detail button opens the case detail on its first tab. */
    private void openDetail(String caseName) {
        tapIn(caseName, R.id.btn_add_person);
        // First waits for the detail activity and its first tab, then for that tab's list to
        // finish loading. A person row and the empty notice both count, so cases with and without
        // people present open the same way.
        app.waitFor(() -> app.current() instanceof CaseDetailActivity && app.shows("在场人员"), 3000);
        app.waitFor(() -> app.shows("[tvName] ") || app.shows("暂未设置在场人员"), 3000);
    }

    @Test
    public void creatorManagesPeopleRolesAndSeesNotaries() {
        // Logs in as the creator of the patent case, who sets roles and adds collaborators there.
        app = new AppDriver().start().toLoginScreen().login("chenjing", "Chen@123").openCaseList();
        openDetail("专利侵权证据保全");
        app.waitFor(() -> app.shows("申请人") && app.shows("吴刚"), 3000);

        app.click("普通协作人");
        // The collaborators tab holds one member without real-name verification, and its banner
        // counts exactly that one.
        app.waitFor(() -> app.shows("刘洋") && app.shows("有 1 人未实名认证"), 3000);
        // a collaborator without real name gets no role, and nothing is sent
        tapIn("刘洋", R.id.root);
        app.waitForToast("当前用户未实名，不能设置角色");
        // The call log records each request as method and path, so its lacking the role update
        // shows that the refusal never reached the server.
        assertFalse(app.server().calls().contains("POST /api/case/updateCaseRole"));

        app.click("添加协作人");
        app.waitFor(() -> app.current() instanceof AddPersonActivity && app.shows("周伟"), 3000);
        // The add screen leaves out members already on the case, so the existing collaborator must
        // not appear; app.screen() serves as the failure message.
        assertFalse(app.screen(), app.shows("刘洋"));
        app.click("周伟").click("btn_add");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity && app.shows("周伟"), 3000);
        assertEquals("协作人添加成功", app.latestToast());

        // Tapping the row's root opens the role choice, and the chosen role must then show inside
        // that same row.
        tapIn("周伟", R.id.root);
        app.waitFor(() -> app.shows("代理人"), 3000);
        app.click("代理人");
        // The null check comes first, so holds is never handed a row that is missing while the
        // list reloads.
        app.waitFor(() -> app.row("周伟") != null && AppDriver.holds(app.row("周伟"), "代理人"), 3000);

        // Tapping the name, not the row root, opens the person's detail; manage then save there
        // reports success before going back to the tabs.
        app.click("周伟");
        app.waitFor(() -> app.current() instanceof PersonDetailActivity && app.shows("13800000013"), 3000);
        app.click("manage").click("save");
        app.waitForToast("设置成功");
        app.back();

        app.click("参与公证人员");
        // The notaries tab lists the notary together with the case's office, and tapping him opens
        // his detail with his phone number.
        app.waitFor(() -> app.shows("公证员") && app.shows("南城公证处"), 3000);
        app.click("吴刚");
        assertTrue(app.screen(), app.current() instanceof NotaryDetailActivity && app.shows("13800000014"));
    }

    /** The case information lists the case's steps; one is marked done on the server. */
    @Test
    public void caseInfoMarksAStepDone() {
        app = new AppDriver().start().toLoginScreen().login("chenjing", "Chen@123").openCaseList();
        openDetail("专利侵权证据保全");
        app.click("案件信息");
        app.waitFor(() -> app.shows("[tvFlowState] 取证完成"), 3000);
        app.click("tvFlowState");
        app.waitForToast("设置取证完成");
        // Reads the first flow of case-2001 straight from the server store, so the check covers
        // what was saved and not just the toast.
        JsonObject flow = app.server().store().find("cases", "case-2001").getAsJsonArray("flows").get(0).getAsJsonObject();
        // 2 is the status the server holds once the step has been marked done.
        assertEquals(2, flow.get("flowStatus").getAsInt());
    }

    @Test
    public void editedVariablesShowInCaseInfoAndRequiredOnesStay() {
        app = new AppDriver().start().toLoginScreen().login("chenjing", "Chen@123").openCaseList();
        openDetail("专利侵权证据保全");
        app.click("案件信息");
        // The info tab loads with the applicant filled in, and the last checks expect it to be
        // unchanged.
        app.waitFor(() -> app.shows("申请人：陈静"), 3000);

        app.click("tvEdit");
        app.waitFor(() -> app.current() instanceof CaseInfoEditActivity && app.shows("证物类型"), 3000);
        app.click("证物类型");
        app.waitFor(() -> app.shows("电子数据"), 3000);
        // Picking an option saves at once, with no separate save action.
        app.click("物证");
        app.waitForToast("保存成功");

        // the required applicant may not be emptied
        app.click("申请人");
        // Confirming the applicant's dialog with an empty text is refused with a toast; cancel
        // then closes the dialog without changes.
        app.type("input", "").click("确定");
        assertEquals("请输入申请人", app.latestToast());
        app.click("取消");

        // express information: a waybill number is required, then it is saved
        app.click("快递信息");
        app.waitFor(() -> app.current() instanceof ExpressVarValueListActivity && app.shows("快递信息-1"), 3000);
        // Saving while the first waybill is still empty is refused before anything is stored.
        app.click("save");
        assertEquals("请输入运单号码", app.latestToast());
        // typed into the focused field (its id is also the window content's, so not by name)
        EditText waybill = app.row("快递信息-1").findViewById(R.id.content);
        waybill.requestFocus();
        waybill.setText("SF1234567890");
        app.click("save");
        app.waitForToast("保存成功");
        // both screens reload behind a loading dialog, which takes a back pressed meanwhile
        app.loaded().back();
        app.waitFor(() -> app.current() instanceof CaseInfoEditActivity, 3000);
        app.loaded().back();

        // Back on the info tab, both edits show in its summary lines.
        app.waitFor(() -> app.shows("证物类型：物证") && app.shows("快递信息：SF1234567890"), 3000);
        assertTrue(app.screen(), app.shows("申请人：陈静"));

        app.click("案件基础信息");
        app.waitFor(() -> app.shows("AJ20240320001"), 3000);
        assertFalse("the creator cannot leave his case", app.shows("退出案件"));
        // Renaming and saving changes the detail's title, which is read through getTitleText once
        // the reload has finished.
        app.type("case_name", "专利侵权证据保全（展会）").click("btn_save");
        app.waitFor(() -> "专利侵权证据保全（展会）".equals(((CaseDetailActivity) app.current()).getTitleText()), 3000);

        app.click("案件出证");
        // The H5 tab's fragment is found by a tag equal to its simple class name, and its web view
        // must have loaded a page for this case.
        WebFragment web = (WebFragment) ((CaseDetailActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag(WebFragment.class.getSimpleName());
        assertTrue(web.mWebView.getUrl(), web.mWebView.getUrl().contains("caseId=case-2001"));
    }

    @Test
    public void relatesCaseAndOrderThenLeavesAnotherCase() {
        app = new AppDriver().start().toLoginScreen().login("chenjing", "Chen@123").openCaseList();
        openDetail("专利侵权证据保全");
        app.click("关联信息");
        app.waitFor(() -> app.shows("暂无关联到本案件的信息"), 3000);
        app.click("btn_related");
        app.waitFor(() -> app.current() instanceof CaseRelatedActivity, 3000);
        app.click("layout_search");
        // Filtering by the case's own applicant lists that applicant's other case and leaves out a
        // case belonging to another member.
        app.click("本案件申请人：陈静");
        app.waitFor(() -> app.shows("商业秘密证据保全"), 3000);
        assertFalse(app.screen(), app.shows("股权转让现场见证"));
        // Choosing the case and confirming in batch mode returns to the detail, which now shows
        // the related case's number.
        app.click("商业秘密证据保全").click("btn_batch");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity && app.shows("AJ20240318003"), 3000);

        app.click("关联订单");
        app.waitFor(() -> app.shows("案件暂未关联订单"), 3000);
        app.click("btn_related");
        // The order row's text joins number and title with two spaces, and the click matches that
        // text exactly.
        app.waitFor(() -> app.shows("WT20240319003  专利侵权取证委托"), 3000);
        app.click("WT20240319003  专利侵权取证委托");
        app.waitFor(() -> app.shows("专利侵权取证委托") && app.shows("更换订单"), 3000);
        // Once an order is related, the empty notice gives way to the order and a button to change
        // it.
        assertFalse(app.screen(), app.shows("案件暂未关联订单"));
        app.back();

        // 陈静 leaves 周伟's case: a reason is required
        app.waitFor(() -> app.current() instanceof ContainerActivity, 3000);
        // This case belongs to another member, so its basic info offers leaving it.
        openDetail("股权转让现场见证");
        app.click("案件信息");
        app.click("案件基础信息");
        app.waitFor(() -> app.shows("退出案件"), 3000);
        // Confirming with no reason typed is refused, and the quit request is never sent.
        app.click("btn_exit").click("确定");
        assertEquals("请输入退出原因，限200字", app.latestToast());
        assertFalse(app.server().calls().contains("POST /api/case/quitCase"));
        app.type("input", "个人原因，不再参与").click("确定");
        // After quitting, the app returns to the list, which no longer holds the case.
        app.waitFor(() -> app.current() instanceof ContainerActivity && !app.shows("股权转让现场见证"), 3000);
        assertEquals("已退出案件", app.latestToast());
    }

    @Test
    public void notaryOfTheCaseOfficeIsAddedByHisQrCode() {
        // Admin works on a case whose notary office is fixed, and adds a notary by scanning that
        // notary's code.
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        openDetail("商标侵权现场取证");
        app.click("参与公证人员");
        app.waitFor(() -> app.shows("添加公证人员"), 3000);
        app.click("添加公证人员");
        app.waitFor(() -> app.current() instanceof QrCodeRecognitionActivity, 3000);
        // 马伟 is a notary of 北城公证处, not of the case's 东城公证处
        app.scan("https://qr.example/notaryQrcode/findNotaryInfoById.action?code=1023202612150001");
        app.waitFor(() -> app.shows("该公证员所属公证处与当前案件存证公证处不一致"), 3000);
        app.back();
        // The second code belongs to a notary of the case's own office, who is added and shown on
        // the tab.
        app.scan("https://qr.example/notaryQrcode/findNotaryInfoById.action?code=1002202612150001");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity && app.shows("[name] 李华"), 3000);
        assertEquals("添加公证人员成功", app.latestToast());
        // The stored list holds only the accepted notary, so the refused scan added nothing.
        assertEquals("[\"u1002\"]", app.server().store().find("cases", "case-1002").get("notaries").toString());
    }

    @Test
    public void caseSomeoneIsNotOnCannotBeLeft() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        // admin sees 王芳's case as his organisation's, but takes no part in it
        openDetail("西城遗嘱见证");
        // This is the info tab of a case that admin can see but takes no part in.
        app.click("案件信息");
        app.waitFor(() -> app.shows("案件编号"), 3000);
        app.click("btn_exit");
        // Confirming the exit is refused with a toast, and the detail stays open.
        app.click("退出");
        app.waitForToast("您未参与该案件，无法退出");
        assertTrue(app.current() instanceof CaseDetailActivity);
    }
}
