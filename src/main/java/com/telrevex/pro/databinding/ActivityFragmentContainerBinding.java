/*
 * Binds the activity_fragment_container layout. Its root is a FrameLayout that also serves as the
 * container field, so both fields refer to the same view. inflate creates the layout, attaches it
 * to a parent if asked, and passes it to bind, which checks for null and casts the root without
 * searching for any child.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telrevex.pro.R;

public final class ActivityFragmentContainerBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final FrameLayout container;

   private ActivityFragmentContainerBinding(@NonNull FrameLayout rootView,
       @NonNull FrameLayout container) {
     this.rootView = rootView;
     this.container = container;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static ActivityFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityFragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // The inflater gets false so the parent only supplies layout params; attaching happens
     // through addView below, which needs a non-null parent when attachToParent is true.
     View root = inflater.inflate(R.layout.activity_fragment_container, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static ActivityFragmentContainerBinding bind(@NonNull View rootView) {
     // A null root fails with a NullPointerException naming rootView; a root that is not a
     // FrameLayout fails the cast below with ClassCastException.
     if (rootView == null) {
       throw new NullPointerException("rootView");
     }

     FrameLayout container = (FrameLayout) rootView;

     return new ActivityFragmentContainerBinding((FrameLayout) rootView, container);
   }
}
