/*
 * Serves hashing and encryption requests from Flutter, dispatched by method name to EDA helpers.
 * String and byte digests, AES, the SHA-256 MAC and RSA are computed and answered on the calling
 * thread. File digests go to a cached thread pool and reply through the main looper. The pool is
 * created in onAttachedToEngine or registerWith and shut down in onDetachedFromEngine.
 */
package com.zenvatro.crypto;

import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CryptoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Assigned only in onAttachedToEngine; the registerWith path keeps its channel in a local
     * variable.
     */
    private MethodChannel channel;
    /**
     * Used only for file digests. After shutdown in onDetachedFromEngine, execute rejects new
     * tasks.
     */
    private ExecutorService service;

    /**
     * Embedding v1 path: the instance made here never gets onAttachedToEngine, so its pool is
     * created here.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "com.zenvatro.util/crypto");
        CryptoPlugin plugin = new CryptoPlugin();
        plugin.service = Executors.newCachedThreadPool();
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.zenvatro.util/crypto");
        channel.setMethodCallHandler(this);
        service = Executors.newCachedThreadPool();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String arguments;
        switch (call.method) {
            case "md5String":
                // arguments() casts the raw payload to the declared type, so these cases expect a
                // plain String. md5Byte expects a Dart Uint8List, which the standard codec
                // delivers as byte[].
                arguments = call.arguments();
                result.success(EDA.MD5.digest(arguments));
                break;
            case "sha256String":
                arguments = call.arguments();
                result.success(EDA.SHA256.digest(arguments));
                break;
            case "md5Byte":
                byte[] bytes = call.arguments();
                result.success(EDA.MD5.digest(bytes));
                break;
            case "md5File":
                arguments = call.arguments();
                // true selects MD5. The reply comes later from FileRunnable, not from this method.
                service.execute(new FileRunnable(arguments, result, true));
                break;
            case "sha256File":
                arguments = call.arguments();
                service.execute(new FileRunnable(arguments, result, false));
                break;
            case "aesEncrypt":
                // These cases read map arguments by key; a missing key yields null, which is
                // passed to EDA unchanged.
                String content = call.argument("content");
                String password = call.argument("password");
                // Kept as a boxed Boolean, exactly as read from the arguments.
                Boolean hex = call.argument("hex");
                result.success(EDA.AES.encrypt(content, password, hex));
                break;
            case "aesDecrypt":
                content = call.argument("content");
                password = call.argument("password");
                hex = call.argument("hex");
                result.success(EDA.AES.decrypt(content, password, hex));
                break;
            case "macsha256":
                content = call.argument("content");
                password = call.argument("password");
                hex = call.argument("hex");
                result.success(EDA.SHA256.sha256_mac(content, password, hex));
                break;
            case "rsaEncrypt":
                content = call.argument("content");
                String key = call.argument("key");
                hex = call.argument("hex");
                result.success(EDA.RSA.encrypt(content, key, hex));
                break;
            case "rsaDecrypt":
                content = call.argument("content");
                key = call.argument("key");
                hex = call.argument("hex");
                result.success(EDA.RSA.decrypt(content, key, hex));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops the channel from routing calls to this instance. shutdown()
        // lets queued file tasks finish but accepts no new ones.
        channel.setMethodCallHandler(null);
        service.shutdown();
    }

    /**
     * Hashes a file off the platform thread; md5 true selects MD5, false SHA-256. Result is posted
     * to the main thread, and an exception from the digest leaves the call without a reply.
     */
    private static class FileRunnable implements Runnable {

        MethodChannel.Result result;
        String path;
        boolean md5;

        FileRunnable(String path, MethodChannel.Result result, boolean md5) {
            this.result = result;
            this.path = path;
            this.md5 = md5;
        }

        @Override
        public void run() {
            final Object digest;
            // The path is used as given, with no existence check first.
            if (md5) digest = EDA.MD5.digest(new File(path));
            else digest = EDA.SHA256.digest(new File(path));
            // The reply is posted to the main looper because Flutter expects Result methods to be
            // called on the platform main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    result.success(digest);
                }
            });
        }
    }
}
