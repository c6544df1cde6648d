package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

/**
 * Binds the meeting screen's time, name, list and container views, and routes five buttons to one
 * onClick that tells them apart by view id.
 */
public class ChatMeetingActivity_ViewBinding implements Unbinder {
   private ChatMeetingActivity target;
   private View viewBtnRecord;
   private View viewBtnLook;
   private View viewBtnSound;
   private View viewBtnClose;
   private View viewBtnCloseWeb;

   @w0
   public ChatMeetingActivity_ViewBinding(ChatMeetingActivity target) {
      // Uses the window's decor view as the lookup root, so all ids must be in the activity's
      // layout.
      this(target, target.getWindow().getDecorView());
   }

   @w0
   public ChatMeetingActivity_ViewBinding(final ChatMeetingActivity target, View source) {
      this.target = target;
      target.mTime = e_2.f(source, R.id.tvTime, "field 'mTime'", TextView.class);
      target.tvWenShuName = e_2.f(source, R.id.tvName, "field 'tvWenShuName'", TextView.class);
      target.mLayoutWenShu = e_2.e(source, R.id.layout_wenshu, "field 'mLayoutWenShu'");
      target.mProgressBar = e_2.e(source, R.id.progress_circular, "field 'mProgressBar'");
      target.mListRv = e_2.f(source, R.id.rv_list, "field 'mListRv'", RecyclerView.class);
      target.mContainerFl = e_2.f(source, R.id.fl_container, "field 'mContainerFl'", FrameLayout.class);
      // The buttons have no fields on the activity; they are stored here only so unbind can remove
      // their listeners.
      View view = e_2.e(source, R.id.btn_record, "method 'onClick'");
      this.viewBtnRecord = view;
      view.setOnClickListener(new b_2() {
         @Override
         public void a(View p0) {
            target.onClick(p0);
         }
      });
      view = e_2.e(source, R.id.btn_look, "method 'onClick'");
      this.viewBtnLook = view;
      view.setOnClickListener(new b_2() {
         @Override
         public void a(View p0) {
            target.onClick(p0);
         }
      });
      view = e_2.e(source, R.id.btn_sound, "method 'onClick'");
      this.viewBtnSound = view;
      view.setOnClickListener(new b_2() {
         @Override
         public void a(View p0) {
            target.onClick(p0);
         }
      });
      view = e_2.e(source, R.id.btn_close, "method 'onClick'");
      this.viewBtnClose = view;
      view.setOnClickListener(new b_2() {
         @Override
         public void a(View p0) {
            target.onClick(p0);
         }
      });
      view = e_2.e(source, R.id.btn_close_web, "method 'onClick'");
      this.viewBtnCloseWeb = view;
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
      ChatMeetingActivity target = this.target;
      // A second unbind throws rather than being ignored.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.mTime = null;
         target.tvWenShuName = null;
         target.mLayoutWenShu = null;
         target.mProgressBar = null;
         target.mListRv = null;
         target.mContainerFl = null;
         // Each listener is removed before its view reference is dropped, so no click can reach
         // the cleared activity.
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
