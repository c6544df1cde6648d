/*
 * Binds the two views of the interview_persons_item layout, an ImageView and a TextView, under a
 * FrameLayout root. inflate builds the tree and calls bind. bind finds ivSelected and then name by
 * id, throws a NullPointerException naming whichever is missing first, and otherwise builds the
 * binding.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class InterviewPersonsItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView name;

  /**
   * Takes views that bind has already checked, so it only stores them.
   */
  private InterviewPersonsItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSelected,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.name = name;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InterviewPersonsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the root LayoutParams from that parent
   * without adding the row to it; inflation itself never attaches.
   */
  @NonNull
  public static InterviewPersonsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.interview_persons_item, parent, false);
    // attachToParent true needs a real parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InterviewPersonsItemBinding bind(@NonNull View rootView) {
    // id records which lookup is current, so the error after the block can report it.
    int id;
    missingId: {
      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Runs only when both children exist; the FrameLayout cast throws ClassCastException for a
      // root of another type.
      return new InterviewPersonsItemBinding((FrameLayout) rootView, ivSelected, name);
    }
    // If name is absent, ivSelected is found first, id holds R.id.name, and the message ends with
    // that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
