/*
 * Hosts a Flutter screen on a cached engine and bridges it to native code through a BoostChannel
 * and the app's EventBus. onCreate fixes the orientation, then obtains and attaches the channel
 * and registers for EventBus events; onPostCreate pushes the route named in the launching Intent.
 * EventBus events 32, 34 and 37 are forwarded to Flutter as method calls, and for 32 and 37 the
 * reply goes back out on the bus as events 33 and 38. Activity results and permission results are
 * passed on to the channel. onDestroy detaches the channel, disposes the bus registration and
 * releases the cached engine.
 */
package com.telrevex.flutter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.PushNotice;

import lib.core.boost.BoostChannel;
import lib.core.boost.BoostEngines;
import com.app.common.EventBus;
import lib.logging.util.Log;

import common.base.helper.BoostHelper;

import common.util.StringUtils;
import common.util.ToastUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;

import me.jessyan.autosize.internal.CancelAdapt;

public class MyFlutterBoostActivity extends FlutterActivity implements EventBus.Listener, CancelAdapt {
    private BoostHelper boostHelper;
    private BoostChannel channel;
    /**
     * Filled on first call to getCachedEngineId, so onDestroy releases the same engine id that
     * initChannel used to obtain the channel.
     */
    private String cachedEngineId;
    private String routeName;

    private void initChannel() {
        // Returns early once a channel exists, so a repeated call never obtains or attaches a
        // second one.
        if (this.channel != null) {
            return;
        }
        // Needs the engine that super.onCreate sets up, which is why onCreate calls this only
        // after the super call.
        BoostChannel boostChannel = BoostEngines.getInstance().obtainChannel(getCachedEngineId(), this, getFlutterEngine());
        this.channel = boostChannel;
        boostChannel.attach(this);
    }

    private boolean isHuaweiMagicWindow() {
        return getResources().getConfiguration().toString().contains("hw-magic-windows");
    }

    private void invokeDocRecordRefresh(Object obj) {
        // Every outcome posts event 38, so a listener always gets an answer: success carries
        // Flutter's reply, while error and notImplemented post 38 with no payload.
        this.channel.invokeMethod("docRecordRefresh", obj, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object obj2) {
                EventBus.getInstance().post(38, obj2);
            }

            @Override
            public void error(String str, @Nullable String str2, @Nullable Object obj2) {
                Log.printPairs("errorCode", str, "errorMessage", str2, "errorDetails", obj2);
                EventBus.getInstance().post(38);
            }

            @Override
            public void notImplemented() {
                EventBus.getInstance().post(38);
            }
        });
    }

    private void showDocRecordNotSupported(Object obj) {
        ToastUtils.show("文书笔录更新，不予处理！");
    }

    private void invokePdfNotarization(Object obj) {
        // Fire-and-forget as far as native code is concerned: no event is posted, and only an
        // error is logged.
        this.channel.invokeMethod("pdfNotarition", obj, new MethodChannel.Result() {
            @Override
            public void notImplemented() {
            }

            @Override
            public void success(@Nullable Object obj2) {
            }

            @Override
            public void error(String str, @Nullable String str2, @Nullable Object obj2) {
                Log.printPairs("errorCode", str, "errorMessage", str2, "errorDetails", obj2);
            }
        });
    }

    private void invokePdfLocalRefresh(String str) {
        // Same pattern as the record refresh, but with event 33: success forwards Flutter's reply,
        // and any other outcome posts 33 without a payload.
        this.channel.invokeMethod("pdfLocalRefresh", str, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object obj) {
                EventBus.getInstance().post(33, obj);
            }

            @Override
            public void error(String str2, @Nullable String str3, @Nullable Object obj) {
                Log.printPairs("errorCode", str2, "errorMessage", str3, "errorDetails", obj);
                EventBus.getInstance().post(33);
            }

            @Override
            public void notImplemented() {
                EventBus.getInstance().post(33);
            }
        });
    }

    public String getRouteName() {
        // Reads the route name from the channel and keeps a copy in the field, so the channel must
        // already exist.
        String str = this.channel.routeName;
        this.routeName = str;
        return str;
    }

    public void openRoute(BoostChannel boostChannel) {
        Intent intent = getIntent();
        // The route name also chooses whether the window gets the secure flag below.
        String stringExtra = intent.getStringExtra("routeName");
        Log.print("MyFlutterBoostActivity===routeName==" + stringExtra);
        // Block screenshots on password and signature pages
        if (StringUtils.equals(stringExtra, "gesturePwdChange") || StringUtils.equals(stringExtra, "gesturePwdCreateFirst") || StringUtils.equals(stringExtra, "gesturePwdCreate") || StringUtils.equals(stringExtra, "gesturePwdCheck") || StringUtils.equals(stringExtra, "login/PhoneLoginPage") || StringUtils.equals(stringExtra, "changepwd") || StringUtils.equals(stringExtra, "login/FindPwdPage") || StringUtils.equals(stringExtra, "userSignature")) {
            getWindow().addFlags(8192);
        }
        // ForResult is false when the extra is absent.
        boolean booleanExtra = intent.getBooleanExtra("ForResult", false);
        Serializable serializableExtra = intent.getSerializableExtra("arguments");
        // Goes through the activity's own channel, so it depends on onCreate having set it.
        this.channel.pushRoute(stringExtra, booleanExtra, serializableExtra);
    }

    public void sendPushNotice(PushNotice pushNotice) {
        // Only code and msg are sent, under those keys, and no result callback is given.
        HashMap hashMap = new HashMap();
        hashMap.put("code", pushNotice.code);
        hashMap.put("msg", pushNotice.msg);
        this.channel.invokeMethod("alipush", hashMap);
    }

    public final void initBoostHelper() {
        // Keeps the bus registration so onDestroy can hand it to EventBus.dispose.
        this.boostHelper = new BoostHelper(EventBus.getInstance().register(this));
    }

    @Override
    public String getCachedEngineId() {
        if (this.cachedEngineId == null) {
            this.cachedEngineId = super.getCachedEngineId();
        }
        return this.cachedEngineId;
    }

    @Override
    @NonNull
    public String getDartEntrypointFunctionName() {
        // Runs the entrypoint BoostEngines supplies instead of FlutterActivity's default.
        return BoostEngines.getDartEntrypoint();
    }

    @Override
    public void onEvent(int i2, Object obj) {
        // Event 32 must carry a String, or the cast throws; events other than 32, 34 and 37 are
        // ignored.
        if (i2 == 32) {
            invokePdfLocalRefresh((String) obj);
        } else if (i2 == 34) {
            invokePdfNotarization(obj);
        } else if (i2 != 37) {
        } else {
            invokeDocRecordRefresh(obj);
        }
    }

    @Override
    public void onActivityResult(int i2, int i3, Intent intent) {
        super.onActivityResult(i2, i3, intent);
        // The super call comes first, so Flutter's own handling sees the result before the channel
        // does.
        this.channel.onActivityResult(i2, i3, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Landscape on devices configured for it, portrait otherwise
        if (getResources().getInteger(R.integer.orientation) == 2) {
            setRequestedOrientation(6);
        } else {
            setRequestedOrientation(1);
        }
        try {
            super.onCreate(bundle);
            initChannel();
            initBoostHelper();
        } catch (Exception e2) {
            // On a failed start the activity finishes with channel possibly null, and onDestroy
            // then skips the detach.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.channel != null) {
            this.channel.detach();
        }
        EventBus.dispose(this.boostHelper);
        this.boostHelper = null;
        // Released last, after the channel is detached and the bus registration disposed, using
        // the memoized id.
        BoostEngines.getInstance().releaseEngine(getCachedEngineId());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Runs here and not in onCreate, so the channel and the bus registration are set up before
        // the first route is pushed.
        openRoute(this.channel);
        FlutterEngine flutterEngine = getFlutterEngine();
        if (flutterEngine != null) {
            // The listener is added only when an engine exists.
            flutterEngine.addEngineLifecycleListener(new FlutterEngine.EngineLifecycleListener() {
                @Override
                public void onPreEngineRestart() {
                }

                @Override
                public void onEngineWillDestroy() {
                    // Closes the activity as soon as its engine is torn down, so it does not
                    // outlive the engine.
                    MyFlutterBoostActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int i2, @NonNull String[] strArr, @NonNull int[] iArr) {
        super.onRequestPermissionsResult(i2, strArr, iArr);
        // Like activity results, the super call sees the grant first, then the channel.
        this.channel.onRequestPermissionsResult(i2, strArr, iArr);
    }
}
