/*
 * Fills the consult fragment's refresh layout, list and empty view fields from an already inflated
 * view tree and clears them again in unbind, which throws if called twice. It takes the fragment's
 * own view tree as its source and has no window-based constructor.
 */
package com.telrevex.pro.ui.order;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class ConsultOpinionFragment_ViewBinding implements Unbinder {
   private ConsultOpinionFragment target;

   @UiThread
   public ConsultOpinionFragment_ViewBinding(ConsultOpinionFragment target, View source) {
      this.target = target;
      // Each lookup throws if the id is missing, so the fragment's layout must hold all three
      // views.
      target.mFreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mFreshLayout'", TwinklingRefreshLayout.class);
      target.mListView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
      target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
   }

   @Override
   @CallSuper
   public void unbind() {
      ConsultOpinionFragment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.mFreshLayout = null;
         target.mListView = null;
         target.mEmptyView = null;
      }
   }
}
