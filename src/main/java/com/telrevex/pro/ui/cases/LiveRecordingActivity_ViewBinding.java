/*
 * Binds LiveRecordingActivity's annotated view fields by looking up required views under a root
 * view, and sends debounced clicks on the record layout to onClick. unbind clears those fields and
 * the listener, and it may run only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.LockScreenView;

public class LiveRecordingActivity_ViewBinding implements Unbinder {
  private LiveRecordingActivity target;

  private View layoutRecordView;

  @UiThread
  public LiveRecordingActivity_ViewBinding(LiveRecordingActivity target) {
    // Without an explicit root, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRecordingActivity_ViewBinding(final LiveRecordingActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong type, and the field name is
    // included in the message.
    target.ivMicro = Utils.findRequiredViewAsType(source, R.id.ivMicro, "field 'ivMicro'", ImageView.class);
    target.tvTimeCount = Utils.findRequiredViewAsType(source, R.id.tvTimeCount, "field 'tvTimeCount'", TextView.class);
    target.layoutRecordTips = Utils.findRequiredView(source, R.id.tvRecordTips, "field 'layoutRecordTips'");
    View view;
    view = Utils.findRequiredView(source, R.id.layoutRecord, "field 'layoutRecord' and method 'onClick'");
    target.layoutRecord = view;
    // Kept separately so that unbind can still remove the listener after the activity's field is
    // cleared.
    layoutRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tvRecord, "field 'tvRecord'", TextView.class);
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", LockScreenView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRecordingActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMicro = null;
    target.tvTimeCount = null;
    target.layoutRecordTips = null;
    target.layoutRecord = null;
    target.tvRecord = null;
    target.mLockView = null;

    layoutRecordView.setOnClickListener(null);
    layoutRecordView = null;
  }
}
