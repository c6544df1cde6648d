/*
 * Robolectric tests that start the whole app through AppDriver, log in, open the order list or the
 * issuance review list from a home button, and drive taps, typing and waits on the live screens.
 * Each test checks both what the screen shows and the record the in-process server keeps, read
 * through record. The app field is shared: freshProcess clears the saved user before a test,
 * openFromHome builds the driver, and tearDown stops it. So record, inputOf and every app call
 * work only after openFromHome has run.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.OrderDetailActivity;
import com.telrevex.pro.ui.order.NotaryCheckDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** Order list, order detail (with its cases), issuance review list and review detail, played from the app's start. */
/** Native graphics, as the start command: the order list is measured the way it is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderFlowTest {

    /**
     * Null until openFromHome assigns it, which is why tearDown checks for null.
     */
    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears any user saved by an earlier test, so each start begins logged out and the login
        // in openFromHome has a screen to fill.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        // A test that fails before openFromHome leaves no driver to stop.
        if (app != null) {
            app.stop();
        }
    }

    /** Start, log in, close the gesture password page, then tap a home button (btn_apply / btn_check). */
    private void openFromHome(String account, String password, String button) {
        // Each step returns the same driver, so the chained result is the started, logged-in app.
        app = new AppDriver().start().toLoginScreen().login(account, password);
        app.click(button);
        // The test fails here if the container screen does not open within the wait.
        app.waitFor(() -> app.current() instanceof ContainerActivity, 2000);
    }

    private JsonObject record(String section, String id) {
        // The returned object is the store's own record, not a copy made here:
        // reviewAlreadyDecidedShowsServerMessage edits it and the server then answers from the
        // edited status.
        return app.server().store().find(section, id);
    }

    @Test
    public void orderListAcceptsAndTransfers() {
        openFromHome("admin", "Admin@123", "btn_apply");
        app.waitForText("订单号：YY202612010001");
        assertTrue(app.screen(), app.screen().contains("[order_status] 待接收"));

        // Accepting asks for confirmation first, so 确定 must be tapped before anything is sent.
        app.click("btn_recevie").click("确定");
        app.waitForText("[order_status] 已接受");
        // Checks the stored order, not just the label: an accepted order has status 2.
        assertEquals(2, record("preOrders", "5001").get("status").getAsInt());

        // Transfer opens a list of notaries. Picking one reassigns the order, so it leaves this
        // list and its notaryId changes.
        app.click("btn_move");
        app.waitForText("李华（lihua）");
        app.click("李华（lihua）");
        app.waitForText("订单号：YY202611280002");
        assertFalse(app.screen(), app.screen().contains("YY202612010001"));
        assertEquals("n1002", record("preOrders", "5001").get("notaryId").getAsString());
    }

    @Test
    public void orderDetailShowsOrderAndPeople() {
        openFromHome("admin", "Admin@123", "btn_apply");
        app.waitForText("订单号：YY202612010001");
        app.click("order_name");
        app.waitFor(() -> app.current() instanceof OrderDetailActivity, 2000);
        app.waitForText("[main_proposer] 北京安居房地产经纪有限公司");
        assertTrue(app.screen(), app.screen().contains("[base_order] YY202612010001"));

        app.click("参与人");
        app.waitForText("[tvName] 刘洋");
        app.click("item_common");
        app.waitForText("[name] 赵强");
        assertTrue(app.screen(), app.screen().contains("[content] 见证人"));
        assertTrue(app.screen(), app.screen().contains("有 1 人未实名认证"));
        app.click("item_notary");
        app.waitForText("[name] 李华");

        // the order's cases: one opens its detail
        app.click("案件");
        // The case title carries its state in brackets, and tapping it opens the case detail.
        app.waitForText("合同纠纷证据保全（取证中）");
        app.click("合同纠纷证据保全（取证中）");
        app.waitFor(() -> app.current() instanceof CaseDetailActivity, 3000);
    }

    /** Orders assigned to another notary are not in the list. */
    @Test
    public void notarySeesOnlyOwnOrders() {
        // A notary account sees only its own orders, so the admin's first order must be absent.
        openFromHome("notary", "Notary@123", "btn_apply");
        app.waitForText("订单号：YY202612080004");
        assertFalse(app.screen(), app.screen().contains("YY202612010001"));
    }

    @Test
    public void reviewListAcceptsWithChosenSigner() {
        openFromHome("admin", "Admin@123", "btn_check");
        app.waitForText("申办号：SB202612110002");
        app.click("btn_recevie");
        app.waitForText("当前签发公证员为李华，确定受理审查通过？");
        // The order's status becomes 3 only after 确定 is tapped in the confirmation.
        app.click("当前签发公证员为李华，确定受理审查通过？").click("确定");
        app.waitForText("[tvPhone] 签发公证员：李华");
        assertEquals("受理成功", app.latestToast());
        assertEquals(3, record("notaryChecks", "8002").get("orderStatus").getAsInt());
    }

    @Test
    public void reviewRefusalNeedsAReason() {
        openFromHome("admin", "Admin@123", "btn_check");
        app.waitForText("申办号：SB202612110002");
        // Refusing with an empty reason is stopped in the app. The toast asks for a reason, and
        // the stored status stays 0.
        app.click("btn_refuse").click("确定");
        assertEquals("请输入不予受理事由", app.latestToast());
        assertEquals(0, record("notaryChecks", "8002").get("orderStatus").getAsInt());

        app.click("btn_refuse");
        // The reason box has no id the driver could type into, so it is found in the newest
        // dialog's view tree.
        inputOf(ShadowDialog.getLatestDialog()).setText("材料不全");
        app.click("确定");
        app.waitForText("[order_status] 不予受理");
        assertEquals("拒绝受理成功", app.latestToast());
        assertEquals("材料不全", record("notaryChecks", "8002").get("abortReason").getAsString());
    }

    /** An order decided elsewhere meanwhile: the server refuses and the screen shows why. */
    @Test
    public void reviewAlreadyDecidedShowsServerMessage() {
        openFromHome("admin", "Admin@123", "btn_check");
        app.waitForText("申办号：SB202612110002");
        app.click("btn_recevie");
        app.waitForText("当前签发公证员为李华，确定受理审查通过？");
        // Marks the order as decided while the confirmation is still open. The server then
        // refuses, the app shows the server's message, and the stored status stays 1.
        record("notaryChecks", "8002").addProperty("orderStatus", 1);
        app.click("当前签发公证员为李华，确定受理审查通过？").click("确定");
        app.waitFor(() -> "订单已处理，请刷新".equals(app.latestToast()), 3000);
        assertEquals(1, record("notaryChecks", "8002").get("orderStatus").getAsInt());
    }

    @Test
    public void reviewItemOpensDetail() {
        openFromHome("admin", "Admin@123", "btn_check");
        app.waitForText("申办号：SB202612110002");
        app.click("order_no");
        app.waitFor(() -> app.current() instanceof NotaryCheckDetailActivity, 2000);
        app.waitForText("[order_no] SB202612110002");
        assertTrue(app.screen(), app.screen().contains("[notary_product] 委托书公证"));
        assertTrue(app.screen(), app.screen().contains("[name] 北京林峰科技有限公司"));

        app.click("item_recevie");
        app.waitForText("[consult_interview_result] 委托事项真实，同意办理");
        app.click("item_all");
        app.waitForText("[time] 2026-12-12 10:00:00");
    }

    /** The search key narrows the list; an expired order offers neither accept nor transfer. */
    @Test
    public void searchFindsExpiredOrderWithoutActions() {
        openFromHome("admin", "Admin@123", "btn_apply");
        app.waitForText("订单号：YY202612010001");
        // The search runs on the keyboard's search action, so the text is set and the action is
        // fired by hand instead of through a button.
        EditText search = app.current().findViewById(R.id.et_search);
        search.setText("招标");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitForText("订单号：YY202611200003");
        assertFalse(app.screen(), app.screen().contains("YY202612010001"));
        // The screen dump lists views as "[id] text", so a missing "[btn_recevie]" or "[btn_move]"
        // means the expired order shows no such button.
        assertFalse(app.screen(), app.screen().contains("[btn_recevie]"));
        assertFalse(app.screen(), app.screen().contains("[btn_move]"));
    }

    private static EditText inputOf(Dialog dialog) {
        // Searches the whole window, decor view included, so the box is found however the dialog
        // nests it.
        EditText found = find(dialog.getWindow().getDecorView());
        assertTrue("no input in the dialog", found != null);
        return found;
    }

    private static EditText find(View v) {
        // Depth-first in child order, returning the first EditText met. A dialog with two boxes
        // would give the upper or outer one.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
