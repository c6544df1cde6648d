/*
 * Binds the fragment_pad_interview_video_v2 layout, whose root is a DrawerLayout holding a
 * FrameLayout called drawerLayoutContainer. The root is stored twice, as rootView and as
 * drawerLayout, so getRoot() and drawerLayout return the same object. bind needs only the
 * container lookup to succeed; the root itself is cast, not searched for.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

/**
 * 视频面签
 */
public final class FragmentPadInterviewVideoV2Binding implements ViewBinding {
   @NonNull
   private final DrawerLayout rootView;

   @NonNull
   public final DrawerLayout drawerLayout;

   @NonNull
   public final FrameLayout drawerLayoutContainer;

   private FragmentPadInterviewVideoV2Binding(@NonNull DrawerLayout rootView,
       @NonNull DrawerLayout drawerLayout,
       @NonNull FrameLayout drawerLayoutContainer) {
     this.rootView = rootView;
     this.drawerLayout = drawerLayout;
     this.drawerLayoutContainer = drawerLayoutContainer;
   }

   @Override
   @NonNull
   public DrawerLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static FragmentPadInterviewVideoV2Binding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static FragmentPadInterviewVideoV2Binding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // The parent only supplies layout params; addView below attaches the root and needs a
     // non-null parent when attachToParent is true.
     View root = inflater.inflate(R.layout.fragment_pad_interview_video_v2, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static FragmentPadInterviewVideoV2Binding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     // This is done to optimize the compiled bytecode for size and performance.
     int id;
     missingId: {
       // The root must itself be a DrawerLayout; any other view type throws ClassCastException
       // before the container lookup runs.
       DrawerLayout drawerLayout = (DrawerLayout) rootView;

       // This is the only child lookup, so a missing drawerLayoutContainer is the only case that
       // reaches the NullPointerException below.
       id = R.id.drawerLayoutContainer;
       FrameLayout drawerLayoutContainer = ViewBindings.findChildViewById(rootView, id);
       if (drawerLayoutContainer == null) {
         break missingId;
       }

       // The same root view is passed for both rootView and drawerLayout.
       return new FragmentPadInterviewVideoV2Binding((DrawerLayout) rootView, drawerLayout,
           drawerLayoutContainer);
     }
     // Only R.id.drawerLayoutContainer can be named in this message, since it is the one id looked
     // up.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
