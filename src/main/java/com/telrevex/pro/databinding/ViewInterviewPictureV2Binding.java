/*
 * Binds the eleven views of the view_interview_picture_v2 layout into a container the caller
 * supplies, which also serves as the binding's root. inflate adds the layout's views into parent
 * and binds against parent; bind checks each ID in field order and throws on the first one absent.
 * Compared with ViewInterviewPictureBinding, it expects locationInfoTextView instead of
 * locationInfoText and uses DefaultTXCloudVideoView for its video views. It also adds
 * selfVideoView, waitContainer and waitRoomTextView.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.interview.video.v2.DefaultTXCloudVideoView;

public final class ViewInterviewPictureV2Binding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout basicVideoContainer;

  @NonNull
  public final FrameLayout firstNameTextContainer;

  @NonNull
  public final TextView firstNameTextView;

  @NonNull
  public final TextView locationInfoTextView;

  @NonNull
  public final ImageView micStatusView;

  @NonNull
  public final TextView nameTextView;

  /**
   * Same class as videoView but a separate ID, so both must be present under their own IDs for
   * bind to succeed.
   */
  @NonNull
  public final DefaultTXCloudVideoView selfVideoView;

  @NonNull
  public final ImageView switchCameraButton;

  @NonNull
  public final DefaultTXCloudVideoView videoView;

  @NonNull
  public final FrameLayout waitContainer;

  @NonNull
  public final TextView waitRoomTextView;

  private ViewInterviewPictureV2Binding(@NonNull View rootView,
      @NonNull LinearLayout basicVideoContainer,
      @NonNull FrameLayout firstNameTextContainer, @NonNull TextView firstNameTextView,
      @NonNull TextView locationInfoTextView, @NonNull ImageView micStatusView,
      @NonNull TextView nameTextView, @NonNull DefaultTXCloudVideoView selfVideoView,
      @NonNull ImageView switchCameraButton, @NonNull DefaultTXCloudVideoView videoView,
      @NonNull FrameLayout waitContainer, @NonNull TextView waitRoomTextView) {
    this.rootView = rootView;
    this.basicVideoContainer = basicVideoContainer;
    this.firstNameTextContainer = firstNameTextContainer;
    this.firstNameTextView = firstNameTextView;
    this.locationInfoTextView = locationInfoTextView;
    this.micStatusView = micStatusView;
    this.nameTextView = nameTextView;
    this.selfVideoView = selfVideoView;
    this.switchCameraButton = switchCameraButton;
    this.videoView = videoView;
    this.waitContainer = waitContainer;
    this.waitRoomTextView = waitRoomTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInterviewPictureV2Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      // A null parent fails here with the message parent rather than inside the inflater.
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the new views to parent directly, so
    // there is nothing to add by hand.
    inflater.inflate(R.layout.view_interview_picture_v2, parent);
    // parent is both the search root and getRoot's result; earlier children of parent with
    // matching IDs would win over the views just added.
    return bind(parent);
  }

  @NonNull
  public static ViewInterviewPictureV2Binding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is set before every lookup, so it names the failing view after a break; eleven checks
      // run, and a tree missing only waitRoomTextView passes ten of them before failing at the
      // last.
      id = R.id.basicVideoContainer;
      LinearLayout basicVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (basicVideoContainer == null) {
        break missingId;
      }

      id = R.id.firstNameTextContainer;
      FrameLayout firstNameTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstNameTextContainer == null) {
        break missingId;
      }

      id = R.id.firstNameTextView;
      TextView firstNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstNameTextView == null) {
        break missingId;
      }

      id = R.id.locationInfoTextView;
      TextView locationInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationInfoTextView == null) {
        break missingId;
      }

      id = R.id.micStatusView;
      ImageView micStatusView = ViewBindings.findChildViewById(rootView, id);
      if (micStatusView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.selfVideoView;
      // The found view is cast to DefaultTXCloudVideoView; a view with this ID of another class
      // throws ClassCastException instead of reaching the null check.
      DefaultTXCloudVideoView selfVideoView = ViewBindings.findChildViewById(rootView, id);
      if (selfVideoView == null) {
        break missingId;
      }

      id = R.id.switchCameraButton;
      ImageView switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.videoView;
      DefaultTXCloudVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.waitContainer;
      FrameLayout waitContainer = ViewBindings.findChildViewById(rootView, id);
      if (waitContainer == null) {
        break missingId;
      }

      id = R.id.waitRoomTextView;
      TextView waitRoomTextView = ViewBindings.findChildViewById(rootView, id);
      if (waitRoomTextView == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; rootView is stored as a plain View with no
      // cast.
      return new ViewInterviewPictureV2Binding(rootView, basicVideoContainer,
          firstNameTextContainer, firstNameTextView, locationInfoTextView, micStatusView,
          nameTextView, selfVideoView, switchCameraButton, videoView, waitContainer,
          waitRoomTextView);
    }
    // getResourceName yields the ID's package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
