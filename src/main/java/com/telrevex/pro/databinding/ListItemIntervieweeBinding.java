/*
 * Gives typed access to the twelve views of the list_item_interviewee layout under a
 * ConstraintLayout root. They are three text views plus three LinearLayout, ImageView and TextView
 * triples that share the name prefixes hangup, talk and viewOrder. inflate builds the tree and
 * hands it to bind, which is the only way to get an instance. bind checks every ID in a fixed
 * order and either builds the binding from all twelve views or throws on the first absent one. The
 * public fields are final, so callers read them but cannot swap views.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class ListItemIntervieweeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout hangupButton;

  @NonNull
  public final ImageView hangupIconView;

  @NonNull
  public final TextView hangupTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final LinearLayout talkButton;

  @NonNull
  public final ImageView talkIconView;

  @NonNull
  public final TextView talkTextView;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final LinearLayout viewOrderButton;

  @NonNull
  public final ImageView viewOrderIconView;

  @NonNull
  public final TextView viewOrderTextView;

  private ListItemIntervieweeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout hangupButton, @NonNull ImageView hangupIconView,
      @NonNull TextView hangupTextView, @NonNull TextView nameTextView,
      @NonNull TextView statusTextView, @NonNull LinearLayout talkButton,
      @NonNull ImageView talkIconView, @NonNull TextView talkTextView,
      @NonNull TextView timeTextView, @NonNull LinearLayout viewOrderButton,
      @NonNull ImageView viewOrderIconView, @NonNull TextView viewOrderTextView) {
    this.rootView = rootView;
    this.hangupButton = hangupButton;
    this.hangupIconView = hangupIconView;
    this.hangupTextView = hangupTextView;
    this.nameTextView = nameTextView;
    this.statusTextView = statusTextView;
    this.talkButton = talkButton;
    this.talkIconView = talkIconView;
    this.talkTextView = talkTextView;
    this.timeTextView = timeTextView;
    this.viewOrderButton = viewOrderButton;
    this.viewOrderIconView = viewOrderIconView;
    this.viewOrderTextView = viewOrderTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemIntervieweeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with a null parent and attachToParent false, so
    // the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemIntervieweeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root parent's layout params without adding it; the
    // explicit addView below does the adding, and throws if attachToParent is true but parent is
    // null.
    View root = inflater.inflate(R.layout.list_item_interviewee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemIntervieweeBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Every lookup writes id first, so a break leaves id at the failing view; for example, if
    // hangupButton and hangupIconView exist but hangupTextView does not, the third check breaks
    // and nameTextView onward are never searched.
    missingId: {
      id = R.id.hangupButton;
      // findChildViewById searches rootView's children and their descendants, not rootView itself,
      // and the result is cast to the declared type, so a view with this ID of another class
      // throws ClassCastException.
      LinearLayout hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
        break missingId;
      }

      id = R.id.hangupIconView;
      ImageView hangupIconView = ViewBindings.findChildViewById(rootView, id);
      if (hangupIconView == null) {
        break missingId;
      }

      id = R.id.hangupTextView;
      TextView hangupTextView = ViewBindings.findChildViewById(rootView, id);
      if (hangupTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.talkButton;
      LinearLayout talkButton = ViewBindings.findChildViewById(rootView, id);
      if (talkButton == null) {
        break missingId;
      }

      id = R.id.talkIconView;
      ImageView talkIconView = ViewBindings.findChildViewById(rootView, id);
      if (talkIconView == null) {
        break missingId;
      }

      id = R.id.talkTextView;
      TextView talkTextView = ViewBindings.findChildViewById(rootView, id);
      if (talkTextView == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.viewOrderButton;
      LinearLayout viewOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (viewOrderButton == null) {
        break missingId;
      }

      id = R.id.viewOrderIconView;
      ImageView viewOrderIconView = ViewBindings.findChildViewById(rootView, id);
      if (viewOrderIconView == null) {
        break missingId;
      }

      id = R.id.viewOrderTextView;
      TextView viewOrderTextView = ViewBindings.findChildViewById(rootView, id);
      if (viewOrderTextView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ListItemIntervieweeBinding((ConstraintLayout) rootView, hangupButton,
          hangupIconView, hangupTextView, nameTextView, statusTextView, talkButton, talkIconView,
          talkTextView, timeTextView, viewOrderButton, viewOrderIconView, viewOrderTextView);
    }
    // Converts the int ID to its package:type/entry resource name so the error message shows the
    // ID by name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
