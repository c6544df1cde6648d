/*
 * Gives typed access to the views of the id_card_activity layout, whose root is a LinearLayout.
 * Both inflate overloads build the tree and pass its root to bind, which finds seven children by
 * id in declaration order and hands them to the private constructor. If any child is absent, bind
 * throws a NullPointerException naming the first missing id, so a returned instance has all fields
 * set.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class IdCardActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etIdNum;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ImageView ivIdCardBack;

  @NonNull
  public final ImageView ivIdCardPortrait;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final TextView recognize;

  @NonNull
  public final TextView tvDuration;

  /**
   * Only bind calls this, after its null checks, so the constructor copies references without
   * checking them again.
   */
  private IdCardActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText etIdNum,
      @NonNull EditText etName, @NonNull ImageView ivIdCardBack,
      @NonNull ImageView ivIdCardPortrait, @NonNull LinearLayout layoutInfo,
      @NonNull TextView recognize, @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.etIdNum = etIdNum;
    this.etName = etName;
    this.ivIdCardBack = ivIdCardBack;
    this.ivIdCardPortrait = ivIdCardPortrait;
    this.layoutInfo = layoutInfo;
    this.recognize = recognize;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdCardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdCardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when a parent is given: the parent only supplies layout params, and
    // attaching here would make inflate return the parent instead of this tree's root.
    View root = inflater.inflate(R.layout.id_card_activity, parent, false);
    // Callers that pass attachToParent true must also pass a parent, because addView is invoked on
    // it without a null check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdCardActivityBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the failure path below knows which view was missing.
    int id;
    missingId: {
      // The two EditTexts are checked first, so a layout lacking both etName and tvDuration
      // reports etName.
      id = R.id.etIdNum;
      EditText etIdNum = ViewBindings.findChildViewById(rootView, id);
      if (etIdNum == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.ivIdCardBack;
      ImageView ivIdCardBack = ViewBindings.findChildViewById(rootView, id);
      if (ivIdCardBack == null) {
        break missingId;
      }

      id = R.id.ivIdCardPortrait;
      ImageView ivIdCardPortrait = ViewBindings.findChildViewById(rootView, id);
      if (ivIdCardPortrait == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.recognize;
      TextView recognize = ViewBindings.findChildViewById(rootView, id);
      if (recognize == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all seven children were found; another root
      // type would raise ClassCastException here.
      return new IdCardActivityBinding((LinearLayout) rootView, etIdNum, etName, ivIdCardBack,
          ivIdCardPortrait, layoutInfo, recognize, tvDuration);
    }
    // For a layout lacking tvDuration, the first six lookups succeed, id stays R.id.tvDuration,
    // and the message ends with its full name, such as com.telrevex.pro:id/tvDuration.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
