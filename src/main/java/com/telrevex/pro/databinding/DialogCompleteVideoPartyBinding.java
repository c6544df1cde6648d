/*
 * Binds the dialog_complete_video_party layout, whose views are inflated straight into a parent
 * the caller supplies, so the root is a plain View and not a layout of its own. bind looks up two
 * buttons, the RecyclerView content and the title in that order, and builds the binding only when
 * all four are found. The first missing view is reported by resource name.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class DialogCompleteVideoPartyBinding implements ViewBinding {
   @NonNull
   private final View rootView;

   @NonNull
   public final Button btnCancel;

   @NonNull
   public final Button btnOk;

   @NonNull
   public final RecyclerView content;

   @NonNull
   public final TextView title;

   private DialogCompleteVideoPartyBinding(@NonNull View rootView, @NonNull Button btnCancel,
       @NonNull Button btnOk, @NonNull RecyclerView content, @NonNull TextView title) {
     this.rootView = rootView;
     this.btnCancel = btnCancel;
     this.btnOk = btnOk;
     this.content = content;
     this.title = title;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

   @NonNull
   public static DialogCompleteVideoPartyBinding inflate(@NonNull LayoutInflater inflater,
       @NonNull ViewGroup parent) {
     // parent is required here: the layout is added to it directly, and the parent itself becomes
     // the binding's root.
     if (parent == null) {
       throw new NullPointerException("parent");
     }
     // The two-argument inflate attaches the inflated views to parent; bind then searches parent
     // for them.
     inflater.inflate(R.layout.dialog_complete_video_party, parent);
     return bind(parent);
   }

   @NonNull
   public static DialogCompleteVideoPartyBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     // This is done to optimize the compiled bytecode for size and performance.
     int id;
     // A failed lookup breaks out with id holding the missing view's id. For example, a missing
     // btnOk leaves id equal to R.id.btnOk, and content and title are never looked up.
     missingId: {
       id = R.id.btnCancel;
       Button btnCancel = ViewBindings.findChildViewById(rootView, id);
       if (btnCancel == null) {
         break missingId;
       }

       id = R.id.btnOk;
       Button btnOk = ViewBindings.findChildViewById(rootView, id);
       if (btnOk == null) {
         break missingId;
       }

       id = R.id.content;
       RecyclerView content = ViewBindings.findChildViewById(rootView, id);
       if (content == null) {
         break missingId;
       }

       id = R.id.title;
       TextView title = ViewBindings.findChildViewById(rootView, id);
       if (title == null) {
         break missingId;
       }

       return new DialogCompleteVideoPartyBinding(rootView, btnCancel, btnOk, content, title);
     }
     // getResourceName turns the numeric id into its package:type/name form for the message.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
