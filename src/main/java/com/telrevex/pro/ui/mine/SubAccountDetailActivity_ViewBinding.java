/*
 * Looks up the sub-account detail screen's views in an inflated view tree, stores them in the
 * activity's fields, and attaches click handlers that all forward to the activity's single onClick
 * method, which must tell the clicked view apart by its id. The five clickable views are also kept
 * here so that unbind can detach their listeners, and unbind empties every field it filled. Bind
 * once, after the layout exists, and unbind once, because a second unbind throws.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class SubAccountDetailActivity_ViewBinding implements Unbinder {
   private SubAccountDetailActivity target;
   private View viewIvCheck;
   private View viewBtnSave;
   private View viewTvEnable;
   private View viewTvFreeze;
   private View viewTvDisable;

   @UiThread
   public SubAccountDetailActivity_ViewBinding(SubAccountDetailActivity target) {
      // Binding to the window's decor view lets lookups reach any view in the activity's content,
      // so it must run after the content view is set or the required lookups fail.
      this(target, target.getWindow().getDecorView());
   }

   @UiThread
   public SubAccountDetailActivity_ViewBinding(final SubAccountDetailActivity target, View source) {
      this.target = target;
      // Each required lookup throws when the id is missing from the tree, and the quoted text
      // names the field in that error message.
      target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
      target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
      target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
      // ivCheck is both a field and a click source, so it is found once as a plain View, cast for
      // the field, and kept for unbind.
      View view = Utils.findRequiredView(source, R.id.ivCheck, "field 'ivCheck' and method 'onClick'");
      target.ivCheck = Utils.castView(view, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
      this.viewIvCheck = view;
      // The debouncing listener ignores a second click that arrives before the main thread has
      // handled the first, so one fast double tap reaches onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      target.layoutAccountStatus = Utils.findRequiredView(source, R.id.layoutAccountStatus, "field 'layoutAccountStatus'");
      target.ivEnable = Utils.findRequiredView(source, R.id.ivEnable, "field 'ivEnable'");
      target.ivFreeze = Utils.findRequiredView(source, R.id.ivFreeze, "field 'ivFreeze'");
      target.ivDisable = Utils.findRequiredView(source, R.id.ivDisable, "field 'ivDisable'");
      target.layoutDisable = Utils.findRequiredView(source, R.id.layoutDisable, "field 'layoutDisable'");
      view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClick'");
      target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
      this.viewBtnSave = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      // The three status labels are click sources only, with no field in the activity, so only
      // this class holds references to them.
      view = Utils.findRequiredView(source, R.id.tvEnable, "method 'onClick'");
      this.viewTvEnable = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.tvFreeze, "method 'onClick'");
      this.viewTvFreeze = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.tvDisable, "method 'onClick'");
      this.viewTvDisable = view;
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
      SubAccountDetailActivity target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // The target is nulled first, so a repeated unbind takes the throwing branch instead of
         // touching fields that are already cleared.
         this.target = null;
         target.tvAccount = null;
         target.etName = null;
         target.etMobile = null;
         target.ivCheck = null;
         target.layoutAccountStatus = null;
         target.ivEnable = null;
         target.ivFreeze = null;
         target.ivDisable = null;
         target.layoutDisable = null;
         target.btnSave = null;
         // Listeners are detached before the references are dropped, so a view that outlives the
         // activity no longer calls back into it.
         this.viewIvCheck.setOnClickListener(null);
         this.viewIvCheck = null;
         this.viewBtnSave.setOnClickListener(null);
         this.viewBtnSave = null;
         this.viewTvEnable.setOnClickListener(null);
         this.viewTvEnable = null;
         this.viewTvFreeze.setOnClickListener(null);
         this.viewTvFreeze = null;
         this.viewTvDisable.setOnClickListener(null);
         this.viewTvDisable = null;
      }
   }
}
