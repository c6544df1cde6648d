package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.telrevex.pro.ui.cases.HideCaseListActivity;
import com.telrevex.pro.ui.cases.NewCaseActivity;
import com.telrevex.pro.ui.main.AllCaseFragment;
import com.telrevex.pro.ui.main.CaseListFragment;
import com.telrevex.pro.ui.main.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** C1 case list, C3 new case, C2 shelved cases and C4 a case's evidence, played from the app's start. */
/** On a phone-sized screen (Robolectric's default 320x470 leaves the list rows little room under the header). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CaseFlowTest {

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

    /** Start, log in, close the gesture password page, open 取证案件 (btn_case) and wait for its first page. */
    private void toCaseList(String account, String password) {
        app = new AppDriver().start().toLoginScreen().login(account, password);
        app.click("btn_case");
        app.waitFor(() -> app.current() instanceof ContainerActivity && app.server().calls().contains("GET /api/case/getCaseList"), 3000);
        app.waitMs(300);
    }

    private CaseListFragment list() {
        return (CaseListFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
    }

    /** The names of the cases the list holds, top first. */
    private List<String> caseNames() {
        List<String> names = new ArrayList<>();
        for (CaseBean c : list().adapter.getData()) names.add(c.caseName);
        return names;
    }

    /** Picks an entry of the drop-down menu (MenuPopup, a ListPopupWindow) now showing. */
    private void pickMenu(String text) {
        ListPopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertNotNull("no menu showing", popup);
        ListView items = popup.getListView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (holds(items.getChildAt(i), text)) {
                popup.performItemClick(i);
                app.waitMs(200);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens a choice field of the new-case form, waits for its list (loaded from the server) and picks {@code option}. */
    private void choose(String field, String option) {
        app.click(field);
        app.waitFor(() -> app.screen().contains("dialog:") && app.screen().contains(option), 3000);
        app.click(option);
        app.waitMs(300);
    }

    /** Types a keyword in the list's search field and presses the keyboard's search key. */
    private void search(String keyword) {
        app.type("et_search", keyword);
        ((EditText) list().mSearchView.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitMs(800);
    }

    @Test
    public void caseListShowsVisibleCasesNewestFirstAndSearches() {
        toCaseList("admin", "Admin@123");

        // admin owns three cases (one shelved), cooperates on none and sees the others of his organisations
        assertEquals(List.of("西城遗嘱见证", "著作权网页取证", "商标侵权现场取证", "合同纠纷证据保全"), caseNames());
        String screen = app.screen();
        assertTrue(screen, screen.contains("所有案件") && screen.contains("西城遗嘱见证") && screen.contains("已终止"));

        search("商标");
        assertEquals(List.of("商标侵权现场取证"), caseNames());
        assertTrue(app.screen(), app.screen().contains("商标侵权现场取证") && app.screen().contains("我创建的"));
    }

    @Test
    public void notarySeesOnlyOwnAndCooperatedCases() {
        toCaseList("notary", "Notary@123");
        assertEquals(List.of("著作权网页取证", "合同纠纷证据保全"), caseNames());
        assertTrue(app.screen(), app.screen().contains("著作权网页取证") && app.screen().contains("我创建的"));
        assertFalse(app.screen(), app.screen().contains("西城遗嘱见证"));
    }

    @Test
    public void newCaseFromMenuOpensItAndShowsInList() {
        toCaseList("admin", "Admin@123");
        app.click("btn_more");
        pickMenu("新建案件");
        assertTrue(app.screen(), app.current() instanceof NewCaseActivity);

        app.type("case_name", "专利侵权网页取证");
        choose("case_type", "证据保全");
        choose("second_case_type", "网页取证");
        choose("org_notary_name", "西城公证处");
        app.click("btn_next");
        app.waitFor(() -> app.current() instanceof CaseEvidActivity, 3000);
        assertEquals("案件创建成功", app.latestToast());
        assertTrue(app.screen(), app.screen().contains("专利侵权网页取证"));

        app.back();
        app.waitFor(() -> caseNames().size() == 5, 3000);
        assertEquals("专利侵权网页取证", caseNames().get(0));
        assertTrue(app.screen(), app.screen().contains("专利侵权网页取证") && app.screen().contains("待取证"));
    }

    @Test
    public void newCaseWithoutSecondTypeIsRefused() {
        toCaseList("admin", "Admin@123");
        app.click("btn_more");
        pickMenu("新建案件");
        app.type("case_name", "未选二级类型");
        choose("case_type", "证据保全");
        app.click("btn_next");
        assertEquals("请选择二级类型", app.latestToast());
        assertFalse(app.server().calls().toString(), app.server().calls().contains("POST /api/case/createCase"));
    }

    @Test
    public void userWithoutCreateRightIsRefusedByServer() {
        toCaseList("notary", "Notary@123");
        app.click("btn_more");
        ListPopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertFalse(holds(menu.getListView(), "新建案件"));
        menu.dismiss();

        // reached anyway (e.g. an old link): the server refuses
        app.open(NewCaseActivity.class.getName());
        app.type("case_name", "越权案件");
        choose("case_type", "证据保全");
        choose("second_case_type", "网页取证");
        choose("org_notary_name", "东城公证处");
        app.click("btn_next");
        app.waitFor(() -> "无权新建案件".equals(app.latestToast()), 3000);
        assertTrue(app.current() instanceof NewCaseActivity);
    }

    @Test
    public void shelvedCasesLeaveTheListAndMoveBack() {
        toCaseList("admin", "Admin@123");
        app.click("btn_more");
        pickMenu("加入搁置案件");
        app.click("西城遗嘱见证");
        app.click("btn_ok").click("确定");
        app.waitFor(() -> !caseNames().contains("西城遗嘱见证"), 3000);
        assertFalse(app.screen(), app.screen().contains("西城遗嘱见证"));

        app.click("btn_more");
        pickMenu("搁置案件");
        app.waitFor(() -> app.current() instanceof HideCaseListActivity && list().adapter.getData().size() == 2, 3000);
        assertEquals(List.of("西城遗嘱见证", "房屋租赁现场监督"), caseNames());
        assertTrue(app.screen(), app.screen().contains("房屋租赁现场监督"));

        app.click("image_right_actionBar");
        pickMenu("批量移出");
        app.click("房屋租赁现场监督");
        app.click("btn_ok").click("确定");
        app.waitFor(() -> caseNames().equals(List.of("西城遗嘱见证")), 3000);
        assertEquals("成功移出搁置案件", app.latestToast());

        app.back();
        app.waitFor(() -> app.current() instanceof ContainerActivity && caseNames().contains("房屋租赁现场监督"), 3000);
    }

    @Test
    public void joiningShelfWithoutSelectionIsRefused() {
        toCaseList("admin", "Admin@123");
        app.click("btn_more");
        pickMenu("加入搁置案件");
        app.click("btn_ok");
        assertEquals("您没有选择案件", app.latestToast());
        assertFalse(app.server().calls().contains("POST /api/case/addToHiddenCases"));
    }

    @Test
    public void caseOpensItsEvidenceList() {
        toCaseList("admin", "Admin@123");
        search("合同");
        app.click("合同纠纷证据保全");
        // newest first: the chat screenshot taken by admin (张明) on 03-03
        app.waitFor(() -> app.current() instanceof CaseEvidActivity && app.screen().contains("聊天记录截图"), 3000);
        String screen = app.screen();
        assertTrue(screen, screen.contains("合同纠纷证据保全") && screen.contains("张明") && screen.contains("已存证"));
    }
}
