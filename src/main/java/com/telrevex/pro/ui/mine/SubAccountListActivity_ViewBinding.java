/*
 * Connects the sub-account list screen's layout to its fields: the refresh layout, list and empty
 * view are looked up as required views, and the add button and hint text get debounced click
 * handlers that both call the activity's onClick. unbind may run only once; it drops the fields
 * and detaches both listeners.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class SubAccountListActivity_ViewBinding implements Unbinder {
   private SubAccountListActivity target;
   private View viewBtnAddSubAccount;
   private View viewTvUpHint;

   @UiThread
   public SubAccountListActivity_ViewBinding(SubAccountListActivity target) {
      // Lookups run against the decor view, so the activity's content must be set first.
      this(target, target.getWindow().getDecorView());
   }

   @UiThread
   public SubAccountListActivity_ViewBinding(final SubAccountListActivity target, View source) {
      this.target = target;
      target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
      target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
      // The empty view is bound as a plain View, since the activity only toggles its visibility.
      target.mEmptyView = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'mEmptyView'");
      // Neither click view has a field in the activity; these references exist only so unbind can
      // remove their listeners.
      View view = Utils.findRequiredView(source, R.id.btnAddSubAccount, "method 'onClick'");
      this.viewBtnAddSubAccount = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.tv_up_hint, "method 'onClick'");
      this.viewTvUpHint = view;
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
      SubAccountListActivity target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Clearing target first makes any later unbind throw instead of running again.
         this.target = null;
         target.mRefreshLayout = null;
         target.mRecyclerView = null;
         target.mEmptyView = null;
         this.viewBtnAddSubAccount.setOnClickListener(null);
         this.viewBtnAddSubAccount = null;
         this.viewTvUpHint.setOnClickListener(null);
         this.viewTvUpHint = null;
      }
   }
}
