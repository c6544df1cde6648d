/*
 * Binds the six views of the wait_connect_view layout into a container the caller supplies, which
 * doubles as the binding's root. inflate adds the views to parent and binds against parent. bind
 * checks avatarImageView, busyTipView, hangupButton, hangupTextView, nameTextView and tipTextView
 * in that order and throws naming the first one it cannot find.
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

public final class WaitConnectViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final TextView busyTipView;

  /**
   * An ImageView here, unlike the LinearLayout of the same name in ListItemIntervieweeBinding, so
   * each binding's cast matches only its own layout.
   */
  @NonNull
  public final ImageView hangupButton;

  @NonNull
  public final TextView hangupTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView tipTextView;

  private WaitConnectViewBinding(@NonNull View rootView, @NonNull ImageView avatarImageView,
      @NonNull TextView busyTipView, @NonNull ImageView hangupButton,
      @NonNull TextView hangupTextView, @NonNull TextView nameTextView,
      @NonNull TextView tipTextView) {
    this.rootView = rootView;
    this.avatarImageView = avatarImageView;
    this.busyTipView = busyTipView;
    this.hangupButton = hangupButton;
    this.hangupTextView = hangupTextView;
    this.nameTextView = nameTextView;
    this.tipTextView = tipTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitConnectViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit null check with the message parent, since the views have nowhere else to go.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches directly into parent because a root is given without an attachToRoot flag.
    inflater.inflate(R.layout.wait_connect_view, parent);
    // Searches parent's existing children first, so duplicate IDs already in parent would shadow
    // the new views.
    return bind(parent);
  }

  @NonNull
  public static WaitConnectViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // For example, if avatarImageView is found but busyTipView is not, id is R.id.busyTipView
      // when the block breaks.
      id = R.id.avatarImageView;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.busyTipView;
      TextView busyTipView = ViewBindings.findChildViewById(rootView, id);
      if (busyTipView == null) {
        break missingId;
      }

      id = R.id.hangupButton;
      ImageView hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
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

      id = R.id.tipTextView;
      TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

      return new WaitConnectViewBinding(rootView, avatarImageView, busyTipView, hangupButton,
          hangupTextView, nameTextView, tipTextView);
    }
    // Turns id into its resource name, so the NullPointerException names the missing view rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
