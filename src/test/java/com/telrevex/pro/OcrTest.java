package com.telrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.start.AppDriver;
import com.telrevex.pro.ui.real.IdCardActivity;
import com.telrevex.pro.ui.real.ScanActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * From the app's start: the toolbox's ID-card OCR page embeds the OCR plugin's camera view,
 * which reads a card held before the camera and answers Dart with its fields and pictures;
 * the real-name ID card page scans the card with the Yunmai OCR.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class OcrTest {

    private static final String VIEW = "com.zenvatro.util/ocr_view_1";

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

    /**
     * The embedded camera view reads the card's fields; a picture with no card is passed over; a photo is
     * saved upright; the second camera family (Camera2 on a Flutter texture) reads the card and stops scanning.
     */
    @Test
    public void ocrViewReadsTheCardForDart() {
        app = new AppDriver().start();
        app.toLoginScreen().login("admin", "Admin@123");
        app.click("button3");
        app.waitForText("身份证识别");
        app.click("身份证识别");
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity && app.screen().contains("ocrIdCard"), 3000);

        FlutterEngine engine = ((MyFlutterMainActivity) app.current()).getFlutterEngine();
        List<MethodCall> toDart = new ArrayList<>();
        engine.getDartExecutor().setDartHandler(VIEW, (call, result) -> toDart.add(call));
        assertEquals(1, app.invoke("flutter/platform_views", "create",
                "{\"id\":1,\"viewType\":\"com.zenvatro.util/ocr_view\",\"params\":{\"type\":0}}").value);
        // before the camera: the OCR camera handler of the second view family has none yet
        assertEquals("相机未初始化", app.invoke("com.zenvatro.util/ocr_view_msg", "startScan", "{}").errorMessage);

        File dir = app.current().getCacheDir();
        assertEquals(true, app.invoke(VIEW, "startScan", "{\"ocrImgPath\":\"" + dir + "/card.jpg\",\"ocrHeadPath\":\"" + dir + "/head.jpg\"}").value);
        app.camera("src/test/resources/scan/unreadable.png");
        assertEquals("[onPermissionSet]", methods(toDart));

        app.camera("src/test/resources/scan/id-front.png");
        app.waitFor(() -> methods(toDart).contains("onOcrRecognize"), 3000);
        Map<?, ?> card = (Map<?, ?>) toDart.get(toDart.size() - 1).arguments;
        assertEquals("张三", card.get("name"));
        assertEquals("110101199005120019", card.get("num"));
        assertEquals(dir + "/card.jpg", card.get("imgPath"));
        assertTrue(new File(dir, "card.jpg").length() + " " + new File(dir, "head.jpg").length(),
                new File(dir, "card.jpg").length() > 0 && new File(dir, "head.jpg").length() > 0);

        // a photo: the next frame, turned upright (portrait to landscape by default), saved where Dart said
        toDart.clear();
        assertEquals(true, app.invoke(VIEW, "takePhotoCamera", "{\"isWithRect\":false}").value);
        app.camera("src/test/resources/scan/id-front.png");
        app.waitFor(() -> methods(toDart).contains("onOcrRecognize"), 3000);
        assertEquals(Map.of("imgPath", dir + "/card.jpg"), toDart.get(toDart.size() - 1).arguments);
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dir + "/card.jpg", photo);
        assertTrue(photo.outWidth + "x" + photo.outHeight, photo.outHeight > photo.outWidth);

        // the second family: a Camera2 camera on a Flutter texture, whose channel ends with its id, reads the
        // card; once no card is in view a stopped scan reads none
        app.invoke("flutter/platform_views", "dispose", "{\"id\":1}");
        Map<?, ?> camera = (Map<?, ?>) app.invoke("com.zenvatro.util/ocr_view_msg", "initCamera", "{\"type\":0}").value;
        String texture = "com.zenvatro.util/ocr_view_" + camera.get("cameraId");
        engine.getDartExecutor().setDartHandler(texture, (call, result) -> toDart.add(call));
        toDart.clear();
        assertEquals(true, app.invoke(texture, "startScan", "{}").value);
        app.camera("src/test/resources/scan/id-front.png");
        app.waitFor(() -> methods(toDart).contains("onOcrRecognize"), 3000);
        assertEquals("110101199005120019", ((Map<?, ?>) toDart.get(toDart.size() - 1).arguments).get("num"));
        app.camera("src/test/resources/scan/unreadable.png");
        assertEquals(true, app.invoke(texture, "stopScan", null).value);
        toDart.clear();
        app.camera("src/test/resources/scan/id-front.png");
        assertEquals("[]", methods(toDart));
        assertEquals(true, app.invoke(texture, "stopCamera", null).value);
    }

    /**
     * The ID card page scans each side of the card (ScanActivity on the Yunmai OCR); a picture with
     * no card is passed over and the wrong side is refused; the card checked goes on to the face check
 * (IdentifyActivity) and the account review (ReviewProAccountActivity).
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp") // the screen ./start plays, where the card fits the scan screen's finder
    public void idCardPageScansBothSides() {
        app = new AppDriver().start();
        app.toLoginScreen().login("admin", "Admin@123");
        app.open(IdCardActivity.class.getName());
        app.click("ivIdCardPortrait");
        app.camera("src/test/resources/scan/unreadable.png");
        assertTrue(app.current() instanceof ScanActivity);
        app.camera("src/test/resources/scan/id-back.png");
        app.waitForToast("请扫描身份证头像照");
        app.camera("src/test/resources/scan/id-front.png");
        assertTrue(app.screen(), app.current() instanceof IdCardActivity && app.shows("张三") && app.shows("110101199005120019"));

        app.click("ivIdCardBack");
        app.camera("src/test/resources/scan/id-back.png");
        assertTrue(app.screen(), app.shows("2015.06.01-2035.06.01"));
        // The front camera sees the card held (a face), the backend confirms the check, and the
        // refused professional account applies again
        app.click("recognize");
        app.waitFor(() -> app.shows("审核未通过，原因：执业证照片不清晰"), 3000);
        app.click("重新申请");
        app.waitForToast("申请成功");
        assertEquals("0", app.server().store().userByAccount("admin").get("proAuditStatus").getAsString());
    }

    private static String methods(List<MethodCall> calls) {
        List<String> names = new ArrayList<>();
        for (MethodCall c : calls) {
            names.add(c.method);
        }
        return names.toString();
    }
}
