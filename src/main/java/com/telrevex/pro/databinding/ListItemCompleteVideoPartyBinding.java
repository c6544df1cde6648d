/*
 * Gives typed access to the views of the list_item_complete_video_party layout, whose root is a
 * ConstraintLayout holding two text views and a radio group with yesRadio and noRadio. Both
 * inflate overloads build the tree and pass its root to bind. bind looks up each required child by
 * ID and returns a filled instance, or throws naming the first ID it could not find. Instances
 * come only from bind, and every field is set once in the private constructor.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class ListItemCompleteVideoPartyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton noRadio;

  @NonNull
  public final TextView partyTextView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final TextView tapStatusTextView;

  @NonNull
  public final RadioButton yesRadio;

  private ListItemCompleteVideoPartyBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton noRadio, @NonNull TextView partyTextView,
      @NonNull RadioGroup radioGroup, @NonNull TextView tapStatusTextView,
      @NonNull RadioButton yesRadio) {
    this.rootView = rootView;
    this.noRadio = noRadio;
    this.partyTextView = partyTextView;
    this.radioGroup = radioGroup;
    this.tapStatusTextView = tapStatusTextView;
    this.yesRadio = yesRadio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemCompleteVideoPartyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout params and stays detached for the
    // caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemCompleteVideoPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params and the adding is done by hand
    // below; that addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_complete_video_party, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCompleteVideoPartyBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID that failed;
    // lookups follow field order, so with noRadio and yesRadio both absent the message names
    // noRadio.
    missingId: {
      id = R.id.noRadio;
      RadioButton noRadio = ViewBindings.findChildViewById(rootView, id);
      if (noRadio == null) {
        break missingId;
      }

      id = R.id.partyTextView;
      TextView partyTextView = ViewBindings.findChildViewById(rootView, id);
      if (partyTextView == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.tapStatusTextView;
      TextView tapStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (tapStatusTextView == null) {
        break missingId;
      }

      id = R.id.yesRadio;
      RadioButton yesRadio = ViewBindings.findChildViewById(rootView, id);
      if (yesRadio == null) {
        break missingId;
      }

      return new ListItemCompleteVideoPartyBinding((ConstraintLayout) rootView, noRadio,
          partyTextView, radioGroup, tapStatusTextView, yesRadio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
