/*
 * Binds the chat meeting screen's mTime and tvWenShuName labels, the mLayoutWenShu view, a
 * progress view, a list and a frame container to the activity's fields, and makes five buttons
 * forward debounced clicks to the activity's single onClick. The five buttons are kept only here,
 * so that unbind can detach their listeners. unbind clears every field and throws if run a second
 * time.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class ChatMeetingActivity_ViewBinding implements Unbinder {
   private ChatMeetingActivity target;
   private View viewBtnRecord;
   private View viewBtnLook;
   private View viewBtnSound;
   private View viewBtnClose;
   private View viewBtnCloseWeb;

   @UiThread
   public ChatMeetingActivity_ViewBinding(ChatMeetingActivity target) {
      // Using the decor view means the activity must have set its content before binding.
      this(target, target.getWindow().getDecorView());
   }

   @UiThread
   public ChatMeetingActivity_ViewBinding(final ChatMeetingActivity target, View source) {
      this.target = target;
      target.mTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'mTime'", TextView.class);
      // The field tvWenShuName is filled from the view with id tvName, so renaming either side
      // means changing this line.
      target.tvWenShuName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvWenShuName'", TextView.class);
      // These two are bound as plain Views, so without a cast the activity can only use View
      // methods on them, such as setting visibility.
      target.mLayoutWenShu = Utils.findRequiredView(source, R.id.layout_wenshu, "field 'mLayoutWenShu'");
      target.mProgressBar = Utils.findRequiredView(source, R.id.progress_circular, "field 'mProgressBar'");
      target.mListRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mListRv'", RecyclerView.class);
      target.mContainerFl = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mContainerFl'", FrameLayout.class);
      // Every button shares the activity's onClick, which must tell them apart by the clicked
      // view's id.
      View view = Utils.findRequiredView(source, R.id.btn_record, "method 'onClick'");
      this.viewBtnRecord = view;
      // The debouncing listener drops a click that comes before the main thread has handled the
      // last one, so a quick double tap acts once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_look, "method 'onClick'");
      this.viewBtnLook = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_sound, "method 'onClick'");
      this.viewBtnSound = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
      this.viewBtnClose = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_close_web, "method 'onClick'");
      this.viewBtnCloseWeb = view;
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
      ChatMeetingActivity target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Nulling target first means a second unbind fails fast rather than detaching listeners
         // from views that are already cleared.
         this.target = null;
         target.mTime = null;
         target.tvWenShuName = null;
         target.mLayoutWenShu = null;
         target.mProgressBar = null;
         target.mListRv = null;
         target.mContainerFl = null;
         // Removing each listener before dropping the reference stops a view that outlives the
         // activity from calling into it.
         this.viewBtnRecord.setOnClickListener(null);
         this.viewBtnRecord = null;
         this.viewBtnLook.setOnClickListener(null);
         this.viewBtnLook = null;
         this.viewBtnSound.setOnClickListener(null);
         this.viewBtnSound = null;
         this.viewBtnClose.setOnClickListener(null);
         this.viewBtnClose = null;
         this.viewBtnCloseWeb.setOnClickListener(null);
         this.viewBtnCloseWeb = null;
      }
   }
}
