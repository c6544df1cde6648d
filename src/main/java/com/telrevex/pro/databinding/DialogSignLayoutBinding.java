/*
 * Binds the dialog_sign_layout layout, which uses the same eight child ids and view types as the
 * loading-text dialog binding: title area, title, divider line, two content texts, two text
 * buttons and one Button. inflate builds the tree and passes it to bind. bind accepts it only when
 * every child is found and the root is a FrameLayout; otherwise it reports the first missing id.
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

public final class DialogSignLayoutBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   /**
    * Both btnCancel and btnOk are TextViews; only btnSingle is typed as a Button, so the layout
    * must use matching view types.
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

   private DialogSignLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
       @NonNull TextView btnOk, @NonNull Button btnSingle, @NonNull TextView content,
       @NonNull FrameLayout layoutTitle, @NonNull View line, @NonNull TextView title,
       @NonNull TextView tvContentTitle) {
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
   public static DialogSignLayoutBinding inflate(@NonNull LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogSignLayoutBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflating with false keeps the view unattached until addView below; a null parent is
     // allowed only when attachToParent is false.
     View root = inflater.inflate(R.layout.dialog_sign_layout, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static DialogSignLayoutBinding bind(@NonNull View rootView) {
     // The body of this method is generated in a way you would not otherwise write.
     // This is done to optimize the compiled bytecode for size and performance.
     int id;
     // The block runs the lookups in field order; the first null result breaks out with id naming
     // it, and the remaining views are not checked.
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

       // The single button uses the resource id btn_single, not btnSingle.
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

       // The divider is typed only as View, so any view under this id is accepted.
       id = R.id.line;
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

       // The FrameLayout cast on the root happens only here, after every child has been found.
       return new DialogSignLayoutBinding((FrameLayout) rootView, btnCancel, btnOk, btnSingle,
           content, layoutTitle, line, title, tvContentTitle);
     }
     // The message carries the full resource name of the first missing id, for example the
     // layoutTitle entry when the title area is absent.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
