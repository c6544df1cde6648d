package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.OnlyScanActivity;
import com.telrevex.pro.ui.cases.CaseInfoEditActivity;
import com.telrevex.pro.ui.cases.MapSelectActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.login.LoginRegisterActivity;
import com.telrevex.pro.ui.main.MainActivity;
import com.telrevex.pro.ui.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * From the app's start: the plain scanner tells the codes apart, the case
 * scanner looks up a waybill, and an address is picked on the map around the device's
 * location and saved on the case's variable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ScanMapTest {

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

    private void toMain(String account, String password) {
        app = new AppDriver().start();
        app.click("同意");
        app.waitFor(() -> app.current() instanceof LoginRegisterActivity, 5000);
        app.click("取消");
        app.type("etLoginAccount", account).type("etPsw", password).click("btnLogin");
        app.waitFor(() -> app.current() instanceof MainActivity, 5000);
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity, 3000);
        app.back();
        app.waitFor(() -> app.current() instanceof MainActivity, 1000);
    }

    private void openScanner() {
        app.waitFor(() -> app.screen().contains("[ivScan]") || app.current() instanceof MainActivity, 1000);
        app.click("ivScan");
        app.waitFor(() -> app.current() instanceof OnlyScanActivity || app.current() instanceof QrCodeRecognitionActivity, 3000);
    }

    /** Without the case module each kind of code opens its route; unknown and unreadable codes keep scanning. */
    @Test
    public void plainScannerOpensEachKindOfCode() {
        toMain("clerk", "Clerk@123");
        openScanner();
        assertTrue(app.current() instanceof OnlyScanActivity);
        app.camera("src/test/resources/scan/pc-login.png");
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity && app.screen().contains("pclogin"), 3000);
        app.back();

        openScanner();
        app.camera("src/test/resources/scan/unknown.png");
        app.waitFor(() -> "无法识别的二维码".equals(app.latestToast()), 3000);
        app.camera("src/test/resources/scan/unreadable.png");
        assertTrue(app.current() instanceof OnlyScanActivity);
        // a moment's pause that leaves the preview's surface (a dialog over it): scanning goes on after it
        OnlyScanActivity scan = (OnlyScanActivity) app.current();
        scan.scanView.onPause();
        scan.scanView.onResume(scan);
        app.camera("src/test/resources/scan/file-code.png");
        app.waitFor(() -> app.screen().contains("acceptdetail"), 3000);
        app.back();

        openScanner();
        app.camera("src/test/resources/scan/web-page.png");
        app.waitFor(() -> app.current() instanceof WebActivity && app.screen().contains("电子证据保全业务规范发布"), 3000);
    }

    /** The map lists the places around the device and a search; the picked one is saved. An unknown waybill offers a new case. */
    @Test
    public void pickedAddressIsSavedAndWaybillLooksUpCases() {
        toMain("chenjing", "Chen@123");
        app.click("btn_case");
        app.waitFor(() -> app.screen().contains("股权转让现场见证"), 3000);
        app.click("btn_add_person");
        app.waitFor(() -> app.screen().contains("案件信息"), 3000);
        app.click("案件信息");
        app.waitForText("取证地点：");
        app.click("tvEdit");
        app.waitFor(() -> app.current() instanceof CaseInfoEditActivity, 3000);
        app.click("取证地点");
        app.waitFor(() -> app.current() instanceof MapSelectActivity && app.screen().contains("东城公证处"), 3000);
        assertTrue(app.screen(), app.screen().indexOf("东城公证处") < app.screen().indexOf("保利大厦"));

        MapSelectActivity map = (MapSelectActivity) app.current();
        app.type("et_search", "保利");
        ((EditText) map.mSearchLayout.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(() -> app.screen().indexOf("保利大厦") < app.screen().indexOf("东城公证处"), 3000);
        app.click("保存");
        app.waitFor(() -> "地址设置成功".equals(app.latestToast()), 3000);
        assertTrue(app.server().store().array("caseVarValues").toString().contains("北京市东城区东直门南大街14号"));

        // each screen reloads behind a loading dialog, which takes a back pressed meanwhile
        app.loaded().back();
        app.loaded().back();
        app.loaded().back();
        openScanner();
        app.click("btnExpress");
        app.camera("src/test/resources/scan/waybill.png");
        app.waitFor(() -> app.screen().contains("运单号码不存在"), 3000);
        app.click("创建新案件");
        assertEquals("请输入快递公司", app.latestToast());
    }
}
