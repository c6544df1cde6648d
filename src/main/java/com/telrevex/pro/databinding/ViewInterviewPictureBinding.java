/*
 * Binds the eight views of the view_interview_picture layout, including a TXCloudVideoView, into a
 * container the caller supplies. inflate adds the layout's views into parent and then binds
 * against parent, so the binding's root is that container rather than a new view. bind looks the
 * views up in field order and either returns an instance holding all of them or throws naming the
 * first missing ID. Nothing here configures the views; callers read the final fields and set them
 * up.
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
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class ViewInterviewPictureBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout basicVideoContainer;

  @NonNull
  public final FrameLayout firstNameTextContainer;

  @NonNull
  public final TextView firstNameTextView;

  @NonNull
  public final TextView locationInfoText;

  @NonNull
  public final ImageView micStatusView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView switchCameraButton;

  /**
   * Typed as TXCloudVideoView, so the view with the videoView ID must be that class or a subclass,
   * or the lookup's cast throws.
   */
  @NonNull
  public final TXCloudVideoView videoView;

  private ViewInterviewPictureBinding(@NonNull View rootView,
      @NonNull LinearLayout basicVideoContainer,
      @NonNull FrameLayout firstNameTextContainer, @NonNull TextView firstNameTextView,
      @NonNull TextView locationInfoText, @NonNull ImageView micStatusView,
      @NonNull TextView nameTextView, @NonNull ImageView switchCameraButton,
      @NonNull TXCloudVideoView videoView) {
    this.rootView = rootView;
    this.basicVideoContainer = basicVideoContainer;
    this.firstNameTextContainer = firstNameTextContainer;
    this.firstNameTextView = firstNameTextView;
    this.locationInfoText = locationInfoText;
    this.micStatusView = micStatusView;
    this.nameTextView = nameTextView;
    this.switchCameraButton = switchCameraButton;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInterviewPictureBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with the message parent, before anything is inflated into it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attachToRoot argument, LayoutInflater attaches the inflated
    // views into parent immediately.
    inflater.inflate(R.layout.view_interview_picture, parent);
    // Binding against parent searches all its children, so a child already there that carries one
    // of these IDs is matched before the newly added views.
    return bind(parent);
  }

  @NonNull
  public static ViewInterviewPictureBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Eight checks run in field order; for example, with basicVideoContainer present and
      // firstNameTextContainer absent, id is left at R.id.firstNameTextContainer and the remaining
      // six are skipped.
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

      id = R.id.locationInfoText;
      TextView locationInfoText = ViewBindings.findChildViewById(rootView, id);
      if (locationInfoText == null) {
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

      id = R.id.switchCameraButton;
      ImageView switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.videoView;
      TXCloudVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new ViewInterviewPictureBinding(rootView, basicVideoContainer,
          firstNameTextContainer, firstNameTextView, locationInfoText, micStatusView, nameTextView,
          switchCameraButton, videoView);
    }
    // Runs only after a break and turns id into its full resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
