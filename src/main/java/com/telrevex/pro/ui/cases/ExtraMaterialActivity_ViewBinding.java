/*
 * Binds ExtraMaterialActivity's one recycler view from its layout into the activity's recyclerView
 * field, and clears that field on unbind, which may be called only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class ExtraMaterialActivity_ViewBinding implements Unbinder {
  private ExtraMaterialActivity target;

  @UiThread
  public ExtraMaterialActivity_ViewBinding(ExtraMaterialActivity target) {
    // Searches the window's decor view, that is, the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExtraMaterialActivity_ViewBinding(ExtraMaterialActivity target, View source) {
    this.target = target;

    // Throws if R.id.recycler_view is missing or is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtraMaterialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
