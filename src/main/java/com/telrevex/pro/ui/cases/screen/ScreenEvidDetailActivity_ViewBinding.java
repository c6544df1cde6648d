/*
 * Binds the RecyclerView and the operation button of ScreenEvidDetailActivity, sending button
 * clicks through a debouncing listener to the activity's onClick. Like every Unbinder, it must be
 * created after the content view is set and unbound only once.
 */
package com.telrevex.pro.ui.cases.screen;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class ScreenEvidDetailActivity_ViewBinding implements Unbinder {
  private ScreenEvidDetailActivity target;

  private View operaView;

  @UiThread
  public ScreenEvidDetailActivity_ViewBinding(ScreenEvidDetailActivity target) {
    // The lookup root is the window's decor view, which holds the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScreenEvidDetailActivity_ViewBinding(final ScreenEvidDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The button is found only once: it is cast to TextView for the mBtnOp field and also kept
    // untyped in operaView, so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.btn_opera, "field 'mBtnOp' and method 'onClick'");
    target.mBtnOp = Utils.castView(view, R.id.btn_opera, "field 'mBtnOp'", TextView.class);
    operaView = view;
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
    ScreenEvidDetailActivity target = this.target;
    // The null target marks that unbinding has already happened, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnOp = null;

    operaView.setOnClickListener(null);
    operaView = null;
  }
}
