/*
 * Plays whole user journeys through the real app under Robolectric, logged in as one notary
 * account, and checks both what the screens show and what the in-memory server recorded. Each test
 * first calls toMain, which assigns the shared app field. tearDown stops that driver, and
 * freshProcess clears the saved user so every test starts logged out. The private helpers find
 * rows, signer tiles and store records, and the assertions read the store's JSON objects directly.
 * An object such as the order is fetched once, before the edits, and read again after them, so the
 * tests rely on the store handing out its live records rather than copies.
 */
package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.cases.LocalSelectActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.cases.SelectCaseOrderActivity;
import com.telrevex.pro.ui.house.AddPresenceActivity;
import com.telrevex.pro.ui.house.BatchSignOnSiteRecordActivity;
import com.telrevex.pro.ui.house.PresenceRecordActivity;
import com.telrevex.pro.ui.house.SignatureActivity;
import com.telrevex.pro.ui.house.UploadMaterialSuccessActivity;
import com.telrevex.pro.ui.house.UploadMatrialActivity;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.main.OrderDetailActivity;
import com.telrevex.pro.ui.order.NotaryCheckDetailActivity;
import com.telrevex.pro.ui.order.OpinionActivity;
import com.telrevex.pro.ui.order.OrderAddPersonActivity;
import com.telrevex.pro.ui.order.OrderPersonDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import lib.core.app.base.check.ClickGuard;

/**
 * The people of an order (present, parties, notaries), people present, editing a review
 * opinion, on-site records signed one by one and in a batch, materials of an order, the
 * Flutter order and approval pages of the home menus, played from the app's start as 孙倩 (sunqian, notary and administrator of
 * 北城公证处), who created the order 厂房租赁现场保全 and runs a case on each of her two orders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class OrderPresenceFlowTest {

    /**
     * Assigned only by toMain, so it stays null when a test fails before logging in; tearDown
     * checks for that.
     */
    private AppDriver app;

    @Before
    public void freshProcess() {
        // Clears the persisted user before launch, so the app always walks through the login
        // screen instead of resuming a session left by an earlier test.
        UserManager.getInstance().saveUser(null);
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Start, log in as 孙倩 and close the gesture password page. */
    private void toMain() {
        // The driver chain goes from launcher to login screen and then logs in, leaving the main
        // screen on top.
        app = new AppDriver().start().toLoginScreen().login("sunqian", "Sun@123");
        // Waiting for the unread-count request and then for the title tab makes sure the home
        // screen has loaded its data before any click. Otherwise the first click could hit a
        // screen that is still being built, and each wait fails after 3 s.
        app.waitFor(() -> app.server().calls().contains("GET /api/app/getUnreadCount"), 3000);
        app.waitFor(() -> app.shows("[title] 卷宗查询"), 3000);
    }

    /**
     * Matches the exact "METHOD path" string the server logged. It is used after a form refuses
     * input, to prove no request went out.
     */
    private boolean called(String call) {
        return app.server().calls().contains(call);
    }

    private JsonObject record(String section, String id) {
        return app.server().store().find(section, id);
    }

    /** Taps the view {@code id} of the row holding {@code text}. */
    private void tapIn(String text, int id) {
        // The click goes to the child view with this id, not to the row's text. This matters
        // because on the parties list tapping the name opens the person's detail page, while
        // tapping the root view opens role selection.
        app.row(text).findViewById(id).performClick();
    }

    /** The signer's tile on the signing page (its text: name, then the state). */
    private void tapSigner(String name) {
        // Takes the first RecyclerView found depth-first from the decor view, so this only works
        // while the signer list is the first list in view order. The prefix name followed by a
        // newline matches the tile's text layout and keeps a short name from matching a longer one
        // that merely starts with it.
        RecyclerView list = find(app.current().getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text.getText().toString().startsWith(name + "\n")) {
                list.getChildAt(i).performClick();
                // The pad dialog's title carries the signer's name, so this wait confirms that the
                // right tile was opened. It is bounded at 1 s.
                app.waitFor(() -> app.shows(name + " 请签名"), 1000);
                return;
            }
        }
        // The screen dump in the message shows which signer tiles were actually present.
        throw new AssertionError("no signer " + name + "\n" + app.screen());
    }

    /** A finger stroke across the signature pad of the dialog on top, then its confirm button. */
    private void signOnPad() {
        // Needs the pad dialog to be open already, so it is always called right after tapSigner.
        app.draw("ivSignature").click("确定");
    }

    /**
     * Depth-first pre-order search that returns the root itself when it already matches, or null
     * when no view of the type exists anywhere below it.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Compares through getAsString, so a stored number such as 5101 still matches the string
     * "5101". The first matching record wins. A record missing the key is skipped, and null is
     * returned when nothing matches, which the tests use to prove a removal.
     */
    private static JsonObject byField(Iterable<JsonElement> records, String key, String value) {
        for (JsonElement e : records) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && value.equals(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject sign(String flowId, String signId) {
        // Looks up a site record by flowId, then a sign entry by id inside its signs array. An
        // unknown flowId makes site null and fails with a NullPointerException, not an assertion.
        JsonObject site = byField(app.server().store().array("siteRecords"), "flowId", flowId);
        return byField(site.getAsJsonArray("signs"), "id", signId);
    }

    private static String signStatus(JsonObject sign) {
        // Null means the sign entry has no signStatus key at all, meaning nobody has signed or
        // refused that place. This is different from "0", which is stored for a refusal.
        return sign.has("signStatus") ? sign.get("signStatus").getAsString() : null;
    }

    @Test
    public void orderPeoplePresentPartiesAndNotaries() {
        toMain();
        // The apply button lists the orders inside ContainerActivity, and the order is then opened
        // by its title.
        app.click("btn_apply");
        app.waitFor(() -> app.current() instanceof ContainerActivity && app.shows("厂房租赁现场保全"), 3000);
        app.click("厂房租赁现场保全");
        app.waitFor(() -> app.current() instanceof OrderDetailActivity, 2000);
        app.click("参与人");
        app.waitFor(() -> app.shows("[tvName] 王强"), 3000);
        // Fetched before any edit; every later count and lookup reads this same object after the
        // screens have changed it.
        JsonObject order = record("preOrders", "5101");

        // people present: a phone alone is refused by the form before anything is sent
        app.click("btn_add");
        app.waitFor(() -> app.current() instanceof AddPresenceActivity, 2000);
        // The phone number goes into the tvType field, and saving without a name is stopped by the
        // form's toast.
        app.type("tvType", "13900000052").click("btnSave");
        assertEquals("请输入在场人员姓名", app.latestToast());
        assertFalse(called("POST /api/nfc/addOrderPresence"));
        app.type("name", "李娜").click("btnSave");
        app.waitFor(() -> app.current() instanceof OrderDetailActivity && app.shows("[tvName] 李娜"), 3000);
        // Two presences: the one the order already had, plus the one just added.
        assertEquals(2, order.getAsJsonArray("presences").size());

        app.click("王强");
        // Tapping an existing person present reopens the same form in edit mode, recognisable by
        // its delete button.
        app.waitFor(() -> app.current() instanceof AddPresenceActivity && app.shows("[btn_delete] 删除"), 2000);
        app.type("tvType", "13900000061").click("btnSave");
        app.waitFor(() -> app.shows("[content] 13900000061"), 3000);
        app.click("李娜");
        app.click("btn_delete").click("确定");
        // The wait requires the detail page and the remaining person, and also that the deleted
        // name is gone from the screen.
        app.waitFor(() -> app.current() instanceof OrderDetailActivity && app.shows("[tvName] 王强") && !app.shows("李娜"), 3000);
        assertEquals(1, order.getAsJsonArray("presences").size());

        // parties: two join; a role is refused to the one without real name, nothing is sent for it
        app.click("item_common");
        app.waitFor(() -> app.shows("[name] 孙倩"), 3000);
        app.click("layout_add");
        app.waitFor(() -> app.current() instanceof OrderAddPersonActivity && app.shows("何涛"), 3000);
        // The picker leaves out people already on the order, so the logged-in user, who is already
        // a party, is not offered.
        assertFalse(app.screen(), app.shows("孙倩"));
        app.click("钱丽").click("何涛").click("btn_add");
        app.waitFor(() -> app.current() instanceof OrderDetailActivity && app.shows("[name] 钱丽") && app.shows("[name] 何涛"), 3000);
        // The banner counts the parties without real-name verification; of the two just added,
        // only one is unverified.
        assertTrue(app.screen(), app.shows("有 1 人未实名认证"));
        tapIn("何涛", R.id.root);
        // For an unverified party the role step stops at this toast, and the server log shows that
        // no role update was sent.
        app.waitForToast("当前用户未实名，不能设置角色");
        assertFalse(called("POST /api/nfc/updatePersonRole"));
        tapIn("钱丽", R.id.root);
        app.click("代理人");
        app.waitFor(() -> AppDriver.holds(app.row("钱丽"), "代理人"), 3000);
        JsonObject qianli = byField(order.getAsJsonArray("persons"), "userId", "u1022");
        // The label chosen on screen is stored as a role code, checked here as the first entry of
        // the party's roles array.
        assertEquals("AGENT", qianli.getAsJsonArray("roles").get(0).getAsString());

        // a party's right to apply for certificates, and one taken off the order
        app.click("钱丽");
        app.waitFor(() -> app.current() instanceof OrderPersonDetailActivity && app.shows("13800000022"), 2000);
        // The manage toggle followed by save stores canApply as "1" on the same person record that
        // was fetched above.
        app.click("manage").click("save");
        app.waitForToast("设置成功");
        assertEquals("1", qianli.get("canApply").getAsString());
        app.back();
        app.click("何涛");
        app.waitFor(() -> app.current() instanceof OrderPersonDetailActivity && app.shows("13800000024"), 2000);
        // Remove asks for confirmation, and the person record then disappears from the order's
        // persons array.
        app.click("remove").click("删除");
        app.waitFor(() -> app.current() instanceof OrderDetailActivity && app.shows("[name] 钱丽") && !app.shows("何涛"), 3000);
        assertNull(byField(order.getAsJsonArray("persons"), "userId", "u1024"));

        // notaries of the accepted order: 孙倩, then 马伟 by the QR code he showed
        app.click("item_notary");
        app.waitFor(() -> app.shows("[name] 孙倩") && app.shows("北城公证处"), 3000);
        app.click("btn_add");
        app.waitFor(() -> app.current() instanceof QrCodeRecognitionActivity, 2000);
        // The scanned QR text is a URL whose code parameter identifies the notary to add; the new
        // notary's id then appears in the order's notaries array.
        app.scan("https://qr.example/notaryQrcode/findNotaryInfoById.action?code=1023202612150001");
        app.waitFor(() -> app.current() instanceof OrderDetailActivity && app.shows("[name] 马伟"), 3000);
        assertEquals("添加公证人员成功", app.latestToast());
        assertTrue(order.toString(), order.getAsJsonArray("notaries").contains(new JsonPrimitive("n1023")));
    }

    @Test
    public void editedOpinionShowsInTheReviewDetail() {
        toMain();
        // The check button opens the review list, and the entry is chosen by its order number
        // field.
        app.click("btn_check");
        app.waitFor(() -> app.current() instanceof ContainerActivity && app.shows("申办号：SB202612170001"), 3000);
        app.click("order_no");
        app.waitFor(() -> app.current() instanceof NotaryCheckDetailActivity, 2000);
        app.click("item_recevie");
        app.waitFor(() -> app.shows("[base_name] 赵敏"), 3000);

        app.click("btnChange");
        // The opinion form opens pre-filled with the saved answers; the first question already
        // shows yes.
        app.waitFor(() -> app.current() instanceof OpinionActivity && app.shows("[result_zhenshiyisi] 是"), 2000);
        app.click("result_neirongyouwu").click("是");
        // The other-opinion row opens an input dialog, and its confirm puts the text into the form
        // before the form itself is saved.
        app.click("layoutOther").type("input", "当事人到场，意思表示清楚").click("确定");
        app.click("btnSave");
        app.waitFor(() -> app.current() instanceof NotaryCheckDetailActivity && app.shows("7、其他意见 当事人到场，意思表示清楚"), 3000);
        assertEquals("意见保存成功", app.latestToast());
        String saved = record("consultInterviews", "9301").get("consultInterviewResult").getAsString();
        // The saved result is one line per question, numbered with the question text and answer
        // and joined by CRLF. Only the first two lines and the start of the third are checked.
        assertTrue(saved, saved.startsWith("1、关系人是否认识 是\r\n2、是否涉及假冒公文书证 是\r\n3、"));
    }

    @Test
    public void batchSigningSignsOnlyTheChosenRecords() {
        toMain();
        app.click("btn_case");
        // Waits for the case list request first, then for a case title, so the list is filled
        // before the more menu is used.
        app.waitFor(() -> app.current() instanceof ContainerActivity && called("GET /api/case/getCaseList"), 3000);
        app.waitFor(() -> app.shows("拍卖会现场取证"), 3000);
        app.click("btn_more").click("批量签署");
        app.waitFor(() -> app.current() instanceof BatchSignOnSiteRecordActivity && app.shows("拍卖现场记录"), 3000);
        // Unfiltered, the batch page lists site records from both orders.
        assertTrue(app.screen(), app.shows("厂房交接现场记录"));

        // the records of one order
        app.click("search_btn");
        app.waitFor(() -> app.current() instanceof SelectCaseOrderActivity && app.shows("拍卖会现场监督"), 3000);
        app.click("厂房租赁现场保全").click("btn_ok");
        // Filtering by one order hides the other order's record, which is how this wait tells that
        // the filter was applied.
        app.waitFor(() -> app.current() instanceof BatchSignOnSiteRecordActivity && !app.shows("拍卖现场记录"), 3000);
        app.click("btn_batch");
        // Batch signing with no record ticked is refused at once with a toast.
        assertEquals("您还未选择", app.latestToast());

        // 王强 signs the chosen record, 李娜 refuses; 王强's place on the other record stays open
        app.click("check_child").click("btn_batch");
        app.waitFor(() -> app.current() instanceof SignatureActivity, 2000);
        tapSigner("王强");
        signOnPad();
        tapSigner("李娜");
        // Confirming a refusal with an empty reason is refused by its own toast; the reason is
        // then typed and confirmed.
        app.click("拒签").click("确定");
        assertEquals("请输入拒签原因", app.latestToast());
        app.type("input", "不同意交接结果").click("确定");
        app.click("提交");
        // After submit, the filtered list has nothing left to sign, because every place on the
        // chosen record now has a signature or a refusal.
        app.waitFor(() -> app.current() instanceof BatchSignOnSiteRecordActivity && app.shows("暂无需要签署的现场记录"), 5000);
        assertEquals("1", signStatus(sign("f-3001-1", "7201")));
        // The signPic value is the id of the drawn signature as a stored file, so the picture
        // really reached the server.
        assertNotNull(app.server().store().file(sign("f-3001-1", "7201").get("signPic").getAsString()));
        assertEquals("0", signStatus(sign("f-3001-1", "7202")));
        // The other record's entry for the same signer still has no signStatus, proving that batch
        // signing wrote only to the ticked record.
        assertNull(signStatus(sign("f-3002-1", "7204")));

        // all orders again; the other record signed from its own page shows its signer
        app.click("search_btn");
        app.waitFor(() -> app.current() instanceof SelectCaseOrderActivity && app.shows("拍卖会现场监督"), 3000);
        // Reset clears the order filter, so both orders' records come back.
        app.click("btn_reset").click("btn_ok");
        app.waitFor(() -> app.current() instanceof BatchSignOnSiteRecordActivity && app.shows("拍卖现场记录"), 3000);
        app.click("拍卖现场记录");
        // The single-sign button shows signed over total, 0/2 for this record's two places.
        app.waitFor(() -> app.current() instanceof PresenceRecordActivity && app.shows("[btn_single] 签署0/2"), 3000);
        app.click("btn_single");
        app.waitFor(() -> app.current() instanceof SignatureActivity, 2000);
        tapSigner("赵刚");
        signOnPad();
        app.click("提交");
        app.waitFor(() -> app.current() instanceof PresenceRecordActivity && app.shows("[btn_single] 签署1/2") && app.shows("[text] 赵刚"), 5000);
        assertEquals("1", signStatus(sign("f-3002-1", "7203")));
        // Signing one place leaves the other place's entry without any status.
        assertNull(signStatus(sign("f-3002-1", "7204")));
        // the record's other signer: signed by both
        app.click("btn_single");
        app.waitFor(() -> app.current() instanceof SignatureActivity, 2000);
        tapSigner("王强");
        signOnPad();
        app.click("提交");
        // With both places signed the counter reaches 2/2, and the second signer's name shows in
        // the list.
        app.waitFor(() -> app.current() instanceof PresenceRecordActivity && app.shows("[btn_single] 签署2/2") && app.shows("[text] 王强"), 5000);
        assertEquals("1", signStatus(sign("f-3002-1", "7204")));
    }

    @Test
    public void materialsHandedInFromTheOrdersCode() {
        toMain();
        // The home scan button opens the case scanner, and its material button switches it to
        // material mode before the code is read.
        app.click("ivScan");
        app.waitFor(() -> app.current() instanceof QrCodeRecognitionActivity, 2000);
        app.click("btnMaterial");
        // The scanned payload is JSON carrying the order id and order name, which the upload page
        // then shows.
        app.scan("{\"sceneOrderId\":\"5101\",\"sceneOrderName\":\"厂房租赁现场保全\"}");
        app.waitFor(() -> app.current() instanceof UploadMatrialActivity && app.shows("[order_name] 厂房租赁现场保全"), 3000);
        app.click("btnOk");
        // Handing in with no material picked is refused with a toast.
        assertEquals("请选择材料", app.latestToast());

        // both photos of the camera folder
        app.click("btn_add");
        // The local picker opens with nothing selected, out of at most 9.
        app.waitFor(() -> app.current() instanceof LocalSelectActivity && app.shows("[btnOk] 完成(0/9)"), 3000);
        RecyclerView photos = app.current().findViewById(R.id.recycler_view);
        // The camera folder in this setup holds exactly two photos, so the loop below ticks both
        // of them through each tile's selection button.
        app.waitFor(() -> photos.getChildCount() == 2, 3000);
        for (int i = 0; i < 2; i++) {
            photos.getChildAt(i).findViewById(R.id.layout_btn).performClick();
        }
        app.click("btnOk");
        // The upload page's list then shows one entry per picked photo.
        app.waitFor(() -> app.current() instanceof UploadMatrialActivity
                && ((RecyclerView) app.current().findViewById(R.id.recycler_view)).getChildCount() == 2, 3000);

        // a material without a category stops the whole hand-in, before anything is sent
        app.click("btnOk");
        assertEquals("没有设置材料分类", app.latestToast());
        assertFalse(called("POST /api/nfc/uploadMaterials"));
        // A single category choice is applied to both materials; the store later records the same
        // code on each.
        app.click("evid_type").click("委托书");
        app.click("btnOk");
        // The records exist as soon as this message shows; the files themselves are sent
        // afterwards in the background.
        app.waitFor(() -> app.shows("已提交2份材料，文件正在后台上传。"), 3000);
        JsonArray materials = app.server().store().array("orderMaterials");
        assertEquals(2, materials.size());
        for (JsonElement m : materials) {
            assertEquals("5101", m.getAsJsonObject().get("sceneOrderId").getAsString());
            assertEquals("4", m.getAsJsonObject().get("code").getAsString());
            // The stored file names keep the camera's IMG_ prefix.
            assertTrue(m.toString(), m.getAsJsonObject().get("fileName").getAsString().startsWith("IMG_"));
        }

        // the background upload sends each material's file; when the run ends the success screen opens
        app.waitFor(() -> app.current() instanceof UploadMaterialSuccessActivity, 10000);
        for (JsonElement m : materials) {
            // After the background run, each material has fileStatus "1" and its first fileId is
            // present in the server's file store.
            assertEquals(m.toString(), "1", m.getAsJsonObject().get("fileStatus").getAsString());
            String fileId = m.getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject().get("fileId").getAsString();
            assertNotNull(app.server().store().file(fileId));
        }
    }

    @Test
    public void orderAndApprovalMenusOpenTheirFlutterPages() {
        toMain();
        // Each pair holds a menu label and the routeName extra the Flutter page must receive; the
        // label doubles as the assertion message.
        String[][] entries = {{"服务订单", "order/center"}, {"受理", "accept"}, {"主任审批", "approve"},
                {"待办任务", "noapproval"}, {"减免审批", "reduceapproval"}, {"终止审批", "terminalapproval"},
                {"退款审批", "refundapproval"}, {"业务审批", "v20/ApproveListPage"},
                {"特批审批", "v20/ParticularApproveListPage"}, {"受理列表", "v20/NotaryAcceptListPage"},
                {"新增受理", "v20/NotaryAddAcceptMainPage"}, {"卷宗查询", "v20/NotaryFileListPage"}};
        for (String[] entry : entries) {
            // Spaces consecutive clicks more than ClickGuard.INTERVAL_MS apart.
            app.waitMs(ClickGuard.INTERVAL_MS + 100);
            app.click(entry[0]);
            app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
            assertEquals(entry[0], entry[1], app.current().getIntent().getStringExtra("routeName"));
            // Back must return to MainActivity before the next label can be clicked.
            app.back();
            app.waitFor(() -> app.current() instanceof MainActivity, 2000);
        }
        // the business tab's approval tiles
        app.click("button2");
        app.waitFor(() -> app.shows("特殊审批"), 3000);
        app.click("特殊审批");
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
        assertEquals("v20/ParticularApproveListPage", app.current().getIntent().getStringExtra("routeName"));
    }
}
