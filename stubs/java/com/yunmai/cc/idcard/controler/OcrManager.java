// Stand-in for Yunmai ID-card OCR: the engine is a native library that reads the text of the card in a preview frame; the host has no text recognition, so this one reads the card's fields from the QR code printed on the card (a JSON object such as {"Name":"张三","Num":"1101..."}) inside the recognition rectangle, with zxing. A recognised frame is reported (201) to the handler; getResult writes the card and its portrait area as JPEG files and answers the fields in the engine's form, {"Name":{"value":"张三"},...} in GBK.
package com.yunmai.cc.idcard.controler;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.yunmai.cc.idcard.vo.IdCardInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class OcrManager {
    public static final int MSG_RECOGNISED = 201;
    public static final int MSG_ENGINE_EXPIRED = 203;
    public static final int MSG_AUTH_FAILED = 204;
    public static final int MSG_INIT_FAILED = 205;

    /** The card's portrait takes this share of its width, from the left. */
    private static final float PORTRAIT_SHARE = 0.35f;

    private final Handler handler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private JSONObject fields;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private Rect cardRect;

    public OcrManager(Handler handler, Context context) {
        this.handler = handler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Reads the card in rect (null: the whole frame) of an NV21 frame; when its fields are found the
     * handler hears MSG_RECOGNISED, else nothing happens.
     */
    public synchronized void recognBC(byte[] data, int width, int height, Rect rect) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return;
        }
        Rect r = rect == null ? new Rect(0, 0, width, height) : new Rect(rect);
        if (!r.intersect(0, 0, width, height) || r.width() <= 0 || r.height() <= 0) {
            return;
        }
        JSONObject read;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    r.left, r.top, r.width(), r.height(), false);
            read = new JSONObject(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException | JSONException e) {
            // no card with readable fields in this frame
            return;
        } finally {
            reader.reset();
        }
        fields = read;
        frame = data.clone();
        frameWidth = width;
        frameHeight = height;
        cardRect = r;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_RECOGNISED);
        }
    }

    /**
     * The fields of the last recognised card (empty when none): the card goes to imagePath, its
     * portrait area to headPath.
     */
    public synchronized IdCardInfo getResult(String imagePath, String headPath) {
        if (fields == null) {
            return new IdCardInfo(new byte[0]);
        }
        YuvImage image = new YuvImage(frame, ImageFormat.NV21, frameWidth, frameHeight, null);
        Rect portrait = new Rect(cardRect.left, cardRect.top,
                cardRect.left + (int) (cardRect.width() * PORTRAIT_SHARE), cardRect.bottom);
        writeJpeg(image, cardRect, imagePath);
        writeJpeg(image, portrait, headPath);
        JSONObject result = new JSONObject();
        try {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, new JSONObject().put("value", fields.optString(key)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new IdCardInfo(result.toString().getBytes(Charset.forName("GBK")));
    }

    private static void writeJpeg(YuvImage image, Rect rect, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            image.compressToJpeg(rect, 90, out);
        } catch (IOException e) {
            // the picture is not kept; the fields still are
        }
    }
}
