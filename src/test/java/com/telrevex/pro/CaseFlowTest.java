/*
 * Covers the case list as different users see it, its status filter and search, creating a case
 * through the form, shelving and restoring cases, and opening a case's evidence. Every test starts
 * from the app's launch and logs in. The helpers choose and search wrap the two multi-step inputs,
 * waiting on the screen text after each action. Refusals are checked twice: by the toast, and by
 * the server's call log lacking the request.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.telrevex.pro.ui.cases.HideCaseListActivity;
import com.telrevex.pro.ui.cases.NewCaseActivity;
import com.telrevex.pro.ui.main.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/** Case list, new case, shelved cases and a case's evidence, played from the app's start. */
/** On a phone-sized screen (Robolectric's default 320x470 leaves the list rows little room under the header). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CaseFlowTest {

    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears any user left in the singleton, so the launch leads to the login screen.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Opens a choice field of the new-case form, waits for its list (loaded from the server) and picks {@code option}. */
    private void choose(String field, String option) {
        app.click(field);
        // A screen holding both "dialog:" and the option means the choice dialog is open and its
        // options have arrived from the server.
        app.waitFor(() -> app.screen().contains("dialog:") && app.screen().contains(option), 3000);
        app.click(option);
        // The dialog must then be gone while the field shows the option, which proves the pick was
        // taken.
        app.waitFor(() -> !app.screen().contains("dialog:") && app.screen().contains(option), 1000);
    }

    /** Types a keyword in the list's search field and presses the keyboard's search key. */
    private void search(String keyword) {
        app.type("et_search", keyword);
        ((EditText) app.caseList().mSearchView.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // allMatch alone would accept an empty list, so the wait also requires at least one name;
        // a keyword that matches nothing can never satisfy it.
        app.waitFor(() -> !app.caseNames().isEmpty() && app.caseNames().stream().allMatch(name -> name.contains(keyword)), 3000);
    }

    @Test
    public void caseListShowsVisibleCasesNewestFirstAndSearches() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();

        // admin owns three cases (one shelved), cooperates on none and sees the others of his organisations
        assertEquals(List.of("西城遗嘱见证", "著作权网页取证", "商标侵权现场取证", "合同纠纷证据保全"), app.caseNames());
        String screen = app.screen();
        assertTrue(screen, screen.contains("所有案件") && screen.contains("西城遗嘱见证") && screen.contains("已终止"));

        search("商标");
        assertEquals(List.of("商标侵权现场取证"), app.caseNames());
        // The created-by-me label marks admin's own case.
        assertTrue(app.screen(), app.screen().contains("商标侵权现场取证") && app.screen().contains("我创建的"));
    }

    @Test
    public void notarySeesOnlyOwnAndCooperatedCases() {
        app = new AppDriver().start().toLoginScreen().login("notary", "Notary@123").openCaseList();
        // The notary sees his own case and one he cooperates on, and no other case of the
        // organisation.
        assertEquals(List.of("著作权网页取证", "合同纠纷证据保全"), app.caseNames());
        assertTrue(app.screen(), app.screen().contains("著作权网页取证") && app.screen().contains("我创建的"));
        assertFalse(app.screen(), app.screen().contains("西城遗嘱见证"));
    }

    @Test
    public void statusTabReadsTheStatusPicked() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        // The status tab opens a list of statuses; picking one filters the list to that status and
        // writes it on the tab.
        app.click("案件流程").click("待取证");
        app.waitFor(() -> app.caseNames().equals(List.of("商标侵权现场取证")), 3000);
        assertTrue(app.screen(), app.shows("[title] 待取证"));
        // the tab (the first "title") opens the statuses again
        app.click("title").click("全部");
        // Choosing all brings back the four cases.
        app.waitFor(() -> app.caseNames().size() == 4, 3000);
        assertTrue(app.screen(), app.shows("[title] 全部") && !app.shows("[title] 待取证"));
    }

    @Test
    public void newCaseFromMenuOpensItAndShowsInList() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        app.click("btn_more");
        app.click("新建案件");
        assertTrue(app.screen(), app.current() instanceof NewCaseActivity);

        app.type("case_name", "专利侵权网页取证");
        choose("case_type", "证据保全");
        choose("second_case_type", "网页取证");
        choose("org_notary_name", "西城公证处");
        app.click("btn_next");
        // A newly created case opens straight on its evidence screen with a success toast.
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 3000);
        assertEquals("案件创建成功", app.latestToast());
        assertTrue(app.screen(), app.screen().contains("专利侵权网页取证"));

        app.loaded().back();
        // The list then holds five cases, with the new one first and waiting for evidence.
        app.waitFor(() -> app.caseNames().size() == 5, 3000);
        assertEquals("专利侵权网页取证", app.caseNames().get(0));
        assertTrue(app.screen(), app.screen().contains("专利侵权网页取证") && app.screen().contains("待取证"));
    }

    @Test
    public void newCaseWithoutSecondTypeIsRefused() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        app.click("btn_more");
        app.click("新建案件");
        app.type("case_name", "未选二级类型");
        choose("case_type", "证据保全");
        app.click("btn_next");
        // Without a second type, the form stops on the phone with a toast, and the call log shows
        // no create request.
        assertEquals("请选择二级类型", app.latestToast());
        assertFalse(app.server().calls().toString(), app.server().calls().contains("POST /api/case/createCase"));
    }

    @Test
    public void userWithoutCreateRightIsRefusedByServer() {
        app = new AppDriver().start().toLoginScreen().login("notary", "Notary@123").openCaseList();
        app.click("btn_more");
        // The popup menu is found through Robolectric's shadow of the application, which keeps the
        // last ListPopupWindow shown; for this user its list must lack the new-case entry.
        ListPopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertFalse(AppDriver.holds(menu.getListView(), "新建案件"));
        // Dismissed so the open popup does not cover the screen for the steps that follow.
        menu.dismiss();

        // reached anyway (e.g. an old link): the server refuses
        app.open(NewCaseActivity.class.getName());
        app.type("case_name", "越权案件");
        choose("case_type", "证据保全");
        choose("second_case_type", "网页取证");
        choose("org_notary_name", "东城公证处");
        app.click("btn_next");
        app.waitFor(() -> "无权新建案件".equals(app.latestToast()), 3000);
        // The refused user stays on the form.
        assertTrue(app.current() instanceof NewCaseActivity);
    }

    @Test
    public void shelvedCasesLeaveTheListAndMoveBack() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        app.click("btn_more");
        // This entry turns the list into a selection list; picking a case and confirming twice
        // moves it off the main list.
        app.click("加入搁置案件");
        app.click("西城遗嘱见证");
        app.click("btn_ok").click("确定");
        app.waitFor(() -> !app.caseNames().contains("西城遗嘱见证"), 3000);
        assertFalse(app.screen(), app.screen().contains("西城遗嘱见证"));

        app.click("btn_more");
        app.click("搁置案件");
        // The shelved list shows two cases, the one just moved and one shelved before; caseList()
        // reads this screen's adapter as well.
        app.waitFor(() -> app.current() instanceof HideCaseListActivity && app.caseList().adapter.getData().size() == 2, 3000);
        assertEquals(List.of("西城遗嘱见证", "房屋租赁现场监督"), app.caseNames());
        assertTrue(app.screen(), app.screen().contains("房屋租赁现场监督"));

        app.click("image_right_actionBar");
        // Batch removal from the right action bar sends the chosen case back and leaves the other
        // on the shelf.
        app.click("批量移出");
        app.click("房屋租赁现场监督");
        app.click("btn_ok").click("确定");
        app.waitFor(() -> app.caseNames().equals(List.of("西城遗嘱见证")), 3000);
        assertEquals("成功移出搁置案件", app.latestToast());

        app.back();
        // Back on the main list, the restored case shows again.
        app.waitFor(() -> app.current() instanceof ContainerActivity && app.caseNames().contains("房屋租赁现场监督"), 3000);
    }

    @Test
    public void joiningShelfWithoutSelectionIsRefused() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        app.click("btn_more");
        app.click("加入搁置案件");
        app.click("btn_ok");
        // Confirming with no case chosen is refused before any request is made.
        assertEquals("您没有选择案件", app.latestToast());
        assertFalse(app.server().calls().contains("POST /api/case/addToHiddenCases"));
    }

    @Test
    public void caseOpensItsEvidenceList() {
        app = new AppDriver().start().toLoginScreen().login("admin", "Admin@123").openCaseList();
        search("合同");
        app.click("合同纠纷证据保全");
        // newest first: the chat screenshot taken by admin (张明) on 03-03
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.screen().contains("聊天记录截图"), 3000);
        String screen = app.screen();
        // The row shows the case name, the person who took the evidence, and the saved state.
        assertTrue(screen, screen.contains("合同纠纷证据保全") && screen.contains("张明") && screen.contains("已存证"));
    }
}
