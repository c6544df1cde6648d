/*
 * Collects the views of the interview_persons_dialog layout behind a FrameLayout root, so dialog
 * code can reach its buttons, list and texts by field. bind resolves nine descendants by id in a
 * fixed sequence and constructs the binding only when all are present. Otherwise it throws a
 * NullPointerException that names the first missing id. Both inflate overloads funnel into bind,
 * and getRoot hands back the root FrameLayout.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class InterviewPersonsDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout layoutBtn;

  /**
   * A second FrameLayout, distinct from rootView and found beneath it by R.id.layoutContent.
   */
  @NonNull
  public final FrameLayout layoutContent;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View line;

  /**
   * Only the reference is bound here; this class sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and reached only through bind, so the nine view arguments are already known non-null
   * when it runs.
   */
  private InterviewPersonsDialogBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull LinearLayout layoutBtn, @NonNull FrameLayout layoutContent,
      @NonNull View line, @NonNull RecyclerView recycler, @NonNull TextView tvDesc,
      @NonNull TextView tvTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.layoutBtn = layoutBtn;
    this.layoutContent = layoutContent;
    this.line = line;
    this.recycler = recycler;
    this.tvDesc = tvDesc;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InterviewPersonsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InterviewPersonsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so root is the dialog layout's own FrameLayout rather than
    // the parent; bind relies on that for its lookups and cast.
    View root = inflater.inflate(R.layout.interview_persons_dialog, parent, false);
    // When attaching, parent must not be null, as addView is invoked on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InterviewPersonsDialogBinding bind(@NonNull View rootView) {
    // Updated before every lookup; after a break it identifies the view that was not found.
    int id;
    missingId: {
      // The buttons are checked first, so a layout lacking both btnCancel and tvTitle reports
      // btnCancel.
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

      id = R.id.layoutBtn;
      LinearLayout layoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtn == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All nine references are known non-null here; the FrameLayout cast is the one remaining
      // check.
      return new InterviewPersonsDialogBinding((FrameLayout) rootView, btnCancel, btnOk, layoutBtn,
          layoutContent, line, recycler, tvDesc, tvTips, tvTitle);
    }
    // Produces the readable resource name in package:type/entry form for the exception message,
    // for example com.telrevex.pro:id/recycler when that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
