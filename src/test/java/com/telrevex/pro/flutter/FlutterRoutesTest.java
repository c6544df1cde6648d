/*
 * Checks, through the inherited app driver, that routes opened from native code land in
 * MyFlutterMainActivity with the route in its "routeName" extra. Each test first reaches the login
 * screen, acts, and waits for the Flutter page. One test registers a Dart-side handler on the
 * "com.telrevex.navigator" channel of the engine it creates, so it can record what native code
 * sends to Dart. Later calls on that channel then play Dart calling back into native code.
 */
package com.telrevex.pro.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telrevex.flutter.FlutterBoost;
import com.telrevex.flutter.MyFlutterBoostActivity;
import com.telrevex.flutter.MyFlutterMainActivity;
import com.telrevex.pro.App;

import core.app.router.PageRouter;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Routes opened from native screens end in MyFlutterMainActivity, and Dart is told the route. */
@RunWith(RobolectricTestRunner.class)
public class FlutterRoutesTest extends FlutterAppTest {

    /** Waits for the page of that route on top, started by what was tapped. */
    private void assertFlutterPage(String route) {
        // Both parts must hold: a MyFlutterMainActivity on top with another route, or a different
        // activity, keeps the wait going until the time limit.
        app.waitFor(() -> app.current() instanceof MyFlutterMainActivity
                && route.equals(app.current().getIntent().getStringExtra("routeName")), 2000);
        // The failure message is the whole screen dump, so a miss shows what was actually on top.
        assertTrue(app.screen(), app.screen().contains(route));
    }

    @Test
    public void forgotPasswordTapOpensFlutterRoute() {
        // The button is found by its view id name.
        toLoginScreen().click("btnForgetPsw");
        assertFlutterPage("login/FindPwdPage");
        // Back closes the first Flutter page, so the next route opens from the login screen again.
        app.back();
        // PageRouter.open is called directly, with the top activity as its context, just as a
        // native screen would call it.
        PageRouter.open(app.current(), "feedback");
        // A route with no arguments must arrive the same way as one started by a tap.
        assertFlutterPage("feedback");
    }

    /** The other host, opened with its route (nothing in this version starts it), closes when Dart pops its page. */
    @Test
    public void boostHostClosesWhenDartPops() {
        toLoginScreen();
        // The JSON becomes a "routeName" string extra on the intent that starts the activity.
        app.open(MyFlutterBoostActivity.class.getName(), "{\"routeName\":\"ocrIdCard\"}");
        Activity boost = app.current();
        // The activity is kept in a variable, because after the pop it is no longer the current
        // one.
        assertTrue(app.screen(), boost instanceof MyFlutterBoostActivity && app.shows("ocrIdCard"));
        // This plays Dart sending "pop" with an empty argument object on the navigator channel of
        // the engine on screen.
        app.invoke("com.telrevex.navigator", "pop", "{}");
        // isFinishing stays true after the driver destroys a finished activity, so this holds
        // whether or not teardown has already run.
        assertTrue(boost.isFinishing());
    }

    @Test
    public void pageRouterHandsRouteAndArgumentsToDart() {
        toLoginScreen();
        // Collects every call the native side sends to Dart on the navigator channel, in order.
        List<MethodCall> toDart = new ArrayList<>();
        // The handler sits on the Dart side of this engine, so what it records is what Dart would
        // receive.
        FlutterBoost.getInstance().createAndRunEngineById(App.ENG_INED).getDartExecutor()
                .setDartHandler("com.telrevex.navigator", (call, result) -> {
                    toDart.add(call);
                    // Each call is answered, so the native sender gets a reply rather than
                    // waiting.
                    result.success(null);
                });
        // These arguments must reach Dart next to the route.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", "A-7");
        // The native side must start the Flutter page and also tell Dart the route and arguments.
        PageRouter.open(app.current(), "order/center", params);
        assertFlutterPage("order/center");
        // The first message is "startRoute". The route travels under the key "_#_route_#_" and
        // each argument keeps its own key.
        assertEquals("startRoute", toDart.get(0).method);
        assertEquals("order/center", toDart.get(0).argument("_#_route_#_"));
        assertEquals("A-7", toDart.get(0).argument("orderId"));
        // Dart opens a second page; when it closes, the first page takes the calls again
        app.invoke("com.telrevex.navigator", "startPage", "{\"route\":\"order_detail\"}");
        // The second page is checked by its own routeName before going back.
        assertFlutterPage("order_detail");
        app.back();
        // After back, the first page must be on top again.
        assertFlutterPage("order/center");
        // A call on the channel must be answered again once the first page takes the calls back.
        assertTrue(app.invoke("com.telrevex.navigator", "hasNFC", null).isSuccess());
    }
}
