/*
 * Binds the empty_hint_view_layout layout, which is inflated directly into a given parent that
 * then acts as the root and holds two hint images and two hint texts. No inflate overload works
 * without a parent. bind checks the four views in order and throws for the first one it cannot
 * find.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class EmptyHintViewLayoutBinding implements ViewBinding {
   @NonNull
   private final View rootView;

   @NonNull
   public final ImageView ivBottomHint;

   @NonNull
   public final ImageView ivHint;

   @NonNull
   public final TextView tvDownHint;

   @NonNull
   public final TextView tvUpHint;

   private EmptyHintViewLayoutBinding(@NonNull View rootView, @NonNull ImageView ivBottomHint,
       @NonNull ImageView ivHint, @NonNull TextView tvDownHint, @NonNull TextView tvUpHint) {
     this.rootView = rootView;
     this.ivBottomHint = ivBottomHint;
     this.ivHint = ivHint;
     this.tvDownHint = tvDownHint;
     this.tvUpHint = tvUpHint;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

   @NonNull
   public static EmptyHintViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
       @NonNull ViewGroup parent) {
     // The parent is mandatory: it receives the inflated views and becomes the root passed to
     // bind.
     if (parent == null) {
       throw new NullPointerException("parent");
     }
     // This inflate call adds the views to parent right away, so no attach flag is needed.
     inflater.inflate(R.layout.empty_hint_view_layout, parent);
     return bind(parent);
   }

   @NonNull
   public static EmptyHintViewLayoutBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     // This is done to optimize the compiled bytecode for size and performance.
     int id;
     // Each lookup that finds nothing breaks out with id still naming that view, so the later
     // lookups are skipped.
     missingId: {
       id = R.id.iv_bottom_hint;
       ImageView ivBottomHint = ViewBindings.findChildViewById(rootView, id);
       if (ivBottomHint == null) {
         break missingId;
       }

       id = R.id.iv_hint;
       ImageView ivHint = ViewBindings.findChildViewById(rootView, id);
       if (ivHint == null) {
         break missingId;
       }

       id = R.id.tv_down_hint;
       TextView tvDownHint = ViewBindings.findChildViewById(rootView, id);
       if (tvDownHint == null) {
         break missingId;
       }

       id = R.id.tv_up_hint;
       TextView tvUpHint = ViewBindings.findChildViewById(rootView, id);
       if (tvUpHint == null) {
         break missingId;
       }

       // rootView is kept uncast as a View, so any parent type can hold this layout.
       return new EmptyHintViewLayoutBinding(rootView, ivBottomHint, ivHint, tvDownHint, tvUpHint);
     }
     // Example: a parent without tv_down_hint yields a message that names the tv_down_hint
     // resource, since both image lookups came first and succeeded.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
