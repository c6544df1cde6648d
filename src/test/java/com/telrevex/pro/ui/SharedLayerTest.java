/*
 * Robolectric tests of the shared UI layer. One builds LoginRegisterActivity to check that its
 * base screen binds the layout's views to fields. One shows DialogBuilder dialogs and clicks their
 * buttons. One checks EventBus delivery before and after disposal. Tests that depend on the main
 * thread idle its looper before asserting, so work posted there has run.
 */
package com.telrevex.pro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.app.common.EventBus;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.login.LoginRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import core.app.dialog.DialogBuilder;
import io.reactivex.disposables.Disposable;

/** The base screen and the shared helpers that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {

    @Test
    public void baseScreenInflatesItsLayoutAndBindsViews() {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        assertNotNull(activity.etPsw);
        // assertSame rather than a non-null check proves the field holds the very view of the
        // inflated layout.
        assertSame(activity.findViewById(R.id.etPsw), activity.etPsw);
        assertSame(activity.findViewById(R.id.btnLogin), activity.btnLogin);
    }

    @Test
    public void dialogButtonsCallTheirListeners() {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        // One listener for both buttons records the 'which' value it receives, so the list shows
        // which button fired.
        DialogInterface.OnClickListener record = (dialog, which) -> clicked.add(which);
        new DialogBuilder().setTitle("t").setMessage("m")
                .setPositiveButton("yes", record).setNegativeButton("no", record).show(activity);
        // The latest dialog is the one just shown; the test expects DialogBuilder to build an
        // androidx AlertDialog, which the cast relies on.
        Dialog shown = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the click posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one click, and only the negative button's.
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicked);

        // a lone negative button is the one that confirms: it reads 确定
        new DialogBuilder().setMessage("m").setNegativeButton(null, record).show(activity);
        android.widget.Button lone = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确定", lone.getText().toString());
    }

    @Test
    public void eventBusDeliversPostedEventsUntilDisposed() {
        List<Object> got = new ArrayList<>();
        // Each event is recorded as code:data, so post(7, "x") records "7:x".
        Disposable registration = EventBus.getInstance().register((code, data) -> got.add(code + ":" + data));
        EventBus.getInstance().post(7, "x");
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects dispose to return null once it has unregistered the listener.
        assertNull(EventBus.dispose(registration));
        // Posted after disposal, so code 8 must not reach the list even after the looper idles.
        EventBus.getInstance().post(8);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the event posted while registered arrived.
        assertEquals(List.of("7:x"), got);
        assertTrue(registration.isDisposed());
    }
}
