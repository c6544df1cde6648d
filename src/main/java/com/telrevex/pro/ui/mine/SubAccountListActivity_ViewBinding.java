package com.telrevex.pro.ui.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Binds the list screen's refresh layout, list and empty hint, and routes the add button and hint
 * text to onClick.
 */
public class SubAccountListActivity_ViewBinding implements Unbinder {
   private SubAccountListActivity target;
   private View viewBtnAddSubAccount;
   private View viewTvUpHint;

   @w0
   public SubAccountListActivity_ViewBinding(SubAccountListActivity target) {
      this(target, target.getWindow().getDecorView());
   }

   @w0
   public SubAccountListActivity_ViewBinding(final SubAccountListActivity target, View source) {
      this.target = target;
      target.mRefreshLayout = e_2.f(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
      target.mRecyclerView = e_2.f(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
      target.mEmptyView = e_2.e(source, R.id.empty_hint_view, "field 'mEmptyView'");
      // These two views are kept only to detach their listeners later; the activity has no fields
      // for them.
      View view = e_2.e(source, R.id.btnAddSubAccount, "method 'onClick'");
      this.viewBtnAddSubAccount = view;
      view.setOnClickListener(new b_2() {
         @Override
         public void a(View p0) {
            target.onClick(p0);
         }
      });
      view = e_2.e(source, R.id.tv_up_hint, "method 'onClick'");
      this.viewTvUpHint = view;
      view.setOnClickListener(new b_2() {
         @Override
         public void a(View p0) {
            target.onClick(p0);
         }
      });
   }

   @Override
   @i_2
   public void unbind() {
      SubAccountListActivity target = this.target;
      // Unbinding twice throws, so the owner must call unbind exactly once.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.mRefreshLayout = null;
         target.mRecyclerView = null;
         target.mEmptyView = null;
         // Listeners are cleared before the references are dropped so clicks cannot reach the
         // activity after unbind.
         this.viewBtnAddSubAccount.setOnClickListener(null);
         this.viewBtnAddSubAccount = null;
         this.viewTvUpHint.setOnClickListener(null);
         this.viewTvUpHint = null;
      }
   }
}
