/*
 * Butter Knife binding that finds the five views NfcDetailActivity marks with @BindView inside a
 * root view and assigns them to its public fields; unbind sets those fields back to null. Every
 * lookup is required, so a layout lacking one of these ids fails at bind time.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class NfcDetailActivity_ViewBinding implements Unbinder {
  private NfcDetailActivity target;

  @UiThread
  public NfcDetailActivity_ViewBinding(NfcDetailActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NfcDetailActivity_ViewBinding(NfcDetailActivity target, View source) {
    this.target = target;

    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.nfc_status, "field 'mStatusView'", TextView.class);
    target.mNumOuter = Utils.findRequiredViewAsType(source, R.id.nfc_number1, "field 'mNumOuter'", TextView.class);
    target.mNumInner = Utils.findRequiredViewAsType(source, R.id.nfc_number2, "field 'mNumInner'", TextView.class);
    target.mNfcUnique = Utils.findRequiredViewAsType(source, R.id.nfc_unique, "field 'mNfcUnique'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusView = null;
    target.mNumOuter = null;
    target.mNumInner = null;
    target.mNfcUnique = null;
    target.mRecyclerView = null;
  }
}
