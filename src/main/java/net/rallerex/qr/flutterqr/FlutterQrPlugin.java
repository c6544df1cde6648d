package net.rallerex.qr.flutterqr;

import android.content.Context;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the QR scanner platform view: a ScanView that answers Dart on the view type plus "_"
 * and the view id, and sends each code it reads back as "onRecognizeQR" {code, type}.
 */
public class FlutterQrPlugin implements FlutterPlugin {
    public static final String QR_VIEW = "net.rallerex.qr.flutterqr/qrview";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        final BinaryMessenger messenger = binding.getBinaryMessenger();
        binding.getPlatformViewRegistry().registerViewFactory(QR_VIEW, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new QrView(context, new MethodChannel(messenger, QR_VIEW + "_" + viewId));
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    private static final class QrView implements PlatformView, MethodChannel.MethodCallHandler, BarcodeCallback {
        private final MethodChannel channel;
        private final ScanView view;

        QrView(Context context, MethodChannel channel) {
            this.channel = channel;
            view = new ScanView(context);
            channel.setMethodCallHandler(this);
        }

        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            switch (call.method) {
                case "setScanAreaOffset":
                    view.setScanAreaOffset(call.<Integer>argument("offset"));
                    break;
                case "startScan":
                    view.decodeContinuous(this);
                    view.resume();
                    break;
                case "stopScan":
                    view.stopDecoding();
                    break;
                case "pauseCamera":
                    view.pause();
                    break;
                case "resumeCamera":
                    view.resume();
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            result.success(null);
        }

        @Override
        public void barcodeResult(BarcodeResult barcode) {
            Map<String, Object> code = new HashMap<>();
            code.put("code", barcode.getText());
            code.put("type", barcode.getBarcodeFormat().name());
            channel.invokeMethod("onRecognizeQR", code);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void dispose() {
            channel.setMethodCallHandler(null);
            view.pause();
        }
    }
}
