/*
 * Binds the activity_interviewee_list layout: a ConstraintLayout root holding a RecyclerView, a
 * TwinklingRefreshLayout, a StatusViewContainer and a ToolBar. Both inflate overloads end in bind,
 * which finds each child by id in a fixed order and builds the binding only when all four exist.
 * The first missing id stops the lookup and is reported by resource name in a
 * NullPointerException, so views after it are not checked.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.widget.ToolBar;
import jacky.widget.status.StatusViewContainer;

public final class ActivityIntervieweeListBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final RecyclerView mRecyclerView;

   @NonNull
   public final TwinklingRefreshLayout refreshView;

   @NonNull
   public final StatusViewContainer statusViewContainer;

   @NonNull
   public final ToolBar toolBar;

   private ActivityIntervieweeListBinding(@NonNull ConstraintLayout rootView,
       @NonNull RecyclerView mRecyclerView, @NonNull TwinklingRefreshLayout refreshView,
       @NonNull StatusViewContainer statusViewContainer, @NonNull ToolBar toolBar) {
     this.rootView = rootView;
     this.mRecyclerView = mRecyclerView;
     this.refreshView = refreshView;
     this.statusViewContainer = statusViewContainer;
     this.toolBar = toolBar;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static ActivityIntervieweeListBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityIntervieweeListBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // The parent is passed only for layout params; attaching is done by addView below, which
     // requires a non-null parent when attachToParent is true.
     View root = inflater.inflate(R.layout.activity_interviewee_list, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static ActivityIntervieweeListBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     // This is done to optimize the compiled bytecode for size and performance.
     int id;
     // Each failed lookup breaks out of this block while id still holds the missing view's id,
     // which skips the constructor call.
     missingId: {
       id = R.id.mRecyclerView;
       RecyclerView mRecyclerView = ViewBindings.findChildViewById(rootView, id);
       if (mRecyclerView == null) {
         break missingId;
       }

       id = R.id.refreshView;
       TwinklingRefreshLayout refreshView = ViewBindings.findChildViewById(rootView, id);
       if (refreshView == null) {
         break missingId;
       }

       id = R.id.statusViewContainer;
       StatusViewContainer statusViewContainer = ViewBindings.findChildViewById(rootView, id);
       if (statusViewContainer == null) {
         break missingId;
       }

       // The ToolBar is looked up under the resource id tool_bar, while the field uses the name
       // toolBar.
       id = R.id.tool_bar;
       ToolBar toolBar = ViewBindings.findChildViewById(rootView, id);
       if (toolBar == null) {
         break missingId;
       }

       // Reached only when every lookup succeeded; the root is cast to ConstraintLayout, so a root
       // of another type throws ClassCastException.
       return new ActivityIntervieweeListBinding((ConstraintLayout) rootView, mRecyclerView,
           refreshView, statusViewContainer, toolBar);
     }
     // Example: if refreshView is absent, id is R.id.refreshView here, and the message ends with
     // that resource's full name in package:id/refreshView form.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
