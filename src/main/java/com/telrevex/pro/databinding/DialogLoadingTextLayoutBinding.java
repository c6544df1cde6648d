/*
 * Binds the dialog_loading_text_layout layout: a FrameLayout root with a title area, a divider
 * line, two content texts and three buttons. The inflate overloads create the view tree, attach it
 * to a parent if asked, and hand it to bind, which requires all eight child views. Lookups run in
 * field order, and the first missing id ends the search with a NullPointerException that names
 * that resource.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class DialogLoadingTextLayoutBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   /**
    * btnCancel and btnOk are typed as TextView while btnSingle is a Button; a view of another type
    * under these ids fails its cast in bind.
    */
   @NonNull
   public final TextView btnCancel;

   @NonNull
   public final TextView btnOk;

   @NonNull
   public final Button btnSingle;

   @NonNull
   public final TextView content;

   @NonNull
   public final FrameLayout layoutTitle;

   @NonNull
   public final View line;

   @NonNull
   public final TextView title;

   @NonNull
   public final TextView tvContentTitle;

   private DialogLoadingTextLayoutBinding(@NonNull FrameLayout rootView,
       @NonNull TextView btnCancel, @NonNull TextView btnOk, @NonNull Button btnSingle,
       @NonNull TextView content, @NonNull FrameLayout layoutTitle, @NonNull View line,
       @NonNull TextView title, @NonNull TextView tvContentTitle) {
     this.rootView = rootView;
     this.btnCancel = btnCancel;
     this.btnOk = btnOk;
     this.btnSingle = btnSingle;
     this.content = content;
     this.layoutTitle = layoutTitle;
     this.line = line;
     this.title = title;
     this.tvContentTitle = tvContentTitle;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static DialogLoadingTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogLoadingTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // The parent only supplies layout params here; addView below attaches the view and needs a
     // non-null parent when attachToParent is true.
     View root = inflater.inflate(R.layout.dialog_loading_text_layout, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static DialogLoadingTextLayoutBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     // This is done to optimize the compiled bytecode for size and performance.
     int id;
     // Any failed lookup leaves this block with id set to the missing view's id, so the
     // constructor runs only after all eight lookups succeed.
     missingId: {
       id = R.id.btnCancel;
       TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
       if (btnCancel == null) {
         break missingId;
       }

       id = R.id.btnOk;
       TextView btnOk = ViewBindings.findChildViewById(rootView, id);
       if (btnOk == null) {
         break missingId;
       }

       // btnSingle is found under the id btn_single, unlike the camel-case ids of its neighbours.
       id = R.id.btn_single;
       Button btnSingle = ViewBindings.findChildViewById(rootView, id);
       if (btnSingle == null) {
         break missingId;
       }

       id = R.id.content;
       TextView content = ViewBindings.findChildViewById(rootView, id);
       if (content == null) {
         break missingId;
       }

       id = R.id.layoutTitle;
       FrameLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
       if (layoutTitle == null) {
         break missingId;
       }

       id = R.id.line;
       // line is kept as a plain View, so a view of any type with this id is accepted.
       View line = ViewBindings.findChildViewById(rootView, id);
       if (line == null) {
         break missingId;
       }

       id = R.id.title;
       TextView title = ViewBindings.findChildViewById(rootView, id);
       if (title == null) {
         break missingId;
       }

       id = R.id.tvContentTitle;
       TextView tvContentTitle = ViewBindings.findChildViewById(rootView, id);
       if (tvContentTitle == null) {
         break missingId;
       }

       // The root is cast to FrameLayout, so a root of another type throws ClassCastException even
       // when all children were found.
       return new DialogLoadingTextLayoutBinding((FrameLayout) rootView, btnCancel, btnOk,
           btnSingle, content, layoutTitle, line, title, tvContentTitle);
     }
     // Example: without tvContentTitle, every earlier lookup passes and the message names the
     // tvContentTitle resource.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
