package com.telrevex.pro.ui.order;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.e_2;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Binds only fields; the fragment registers no clicks through this class, so unbind just clears
 * the three fields.
 */
public class ConsultOpinionFragment_ViewBinding implements Unbinder {
   private ConsultOpinionFragment target;

   @w0
   public ConsultOpinionFragment_ViewBinding(ConsultOpinionFragment target, View source) {
      this.target = target;
      target.mFreshLayout = e_2.f(source, R.id.refresh_layout, "field 'mFreshLayout'", TwinklingRefreshLayout.class);
      target.mListView = e_2.f(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
      target.mEmptyView = e_2.e(source, R.id.empty_view, "field 'mEmptyView'");
   }

   @Override
   @i_2
   public void unbind() {
      ConsultOpinionFragment target = this.target;
      // Calling unbind a second time throws instead of being ignored.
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
