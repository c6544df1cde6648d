/*
 * Binds a MyQrcodeActivity's QR image, expiry text and name text to its fields and routes taps on
 * the QR image and the back button to the activity's onClick(View). The two clickable views are
 * kept in fields of their own so that unbind() can detach their listeners; unbind() may run only
 * once.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class MyQrcodeActivity_ViewBinding implements Unbinder {
  private MyQrcodeActivity target;

  private View qrCodeView;

  private View backView;

  @UiThread
  public MyQrcodeActivity_ViewBinding(MyQrcodeActivity target) {
    // The window's decor view is the search root, so the content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyQrcodeActivity_ViewBinding(final MyQrcodeActivity target, View source) {
    this.target = target;

    // The QR image is both a field and a click source; castView throws if the view under this id
    // is not an ImageView.
    View view = Utils.findRequiredView(source, R.id.qrcode, "field 'qrCode' and method 'onClick'");
    target.qrCode = Utils.castView(view, R.id.qrcode, "field 'qrCode'", ImageView.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.timeView = Utils.findRequiredViewAsType(source, R.id.base_endtime, "field 'timeView'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    // The back button gets no activity field; backView is the only reference kept to it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyQrcodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCode = null;
    target.timeView = null;
    target.tvName = null;

    // Detaching matters because the listeners capture the activity and would otherwise keep
    // calling it after unbind().
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
