/*
 * Binds the views of the idcard_nfc_activity layout, a ScrollView root with eleven required
 * descendants, into final fields. The inflate overloads produce the tree and defer to bind. bind
 * looks the descendants up by id one at a time, breaks to an error path at the first absent one,
 * and otherwise constructs the instance. Field names are camel-case forms of the snake_case ids
 * they are looked up by; for example, nfcLayout comes from R.id.nfc_layout.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

public final class IdcardNfcActivityBinding implements ViewBinding {
  /**
   * Kept as the ScrollView that bind casts the inflated root to; getRoot returns it unchanged.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout nfcLayout;

  /**
   * Separate from wbNfcTipsBottom: the two are looked up under different ids, tips_bottom and
   * wb_nfc_tips_bottom, and refer to different views.
   */
  @NonNull
  public final TextView tipsBottom;

  @NonNull
  public final ImageView wbNfcGuideImg;

  /**
   * Bound as a LinearLayout by the lookup in bind, so anything set on it goes through LinearLayout
   * and View methods.
   */
  @NonNull
  public final LinearLayout wbNfcGuideLeftButton;

  @NonNull
  public final ImageView wbNfcImgfinish;

  @NonNull
  public final ImageView wbNfcImgleft;

  @NonNull
  public final ImageView wbNfcImgright;

  @NonNull
  public final ImageView wbNfcImgwave;

  @NonNull
  public final RelativeLayout wbNfcRlImg;

  @NonNull
  public final TextView wbNfcTips;

  @NonNull
  public final TextView wbNfcTipsBottom;

  /**
   * Called only from bind with non-null arguments; it copies references and does no checking of
   * its own.
   */
  private IdcardNfcActivityBinding(@NonNull ScrollView rootView, @NonNull LinearLayout nfcLayout,
      @NonNull TextView tipsBottom, @NonNull ImageView wbNfcGuideImg,
      @NonNull LinearLayout wbNfcGuideLeftButton, @NonNull ImageView wbNfcImgfinish,
      @NonNull ImageView wbNfcImgleft, @NonNull ImageView wbNfcImgright,
      @NonNull ImageView wbNfcImgwave, @NonNull RelativeLayout wbNfcRlImg,
      @NonNull TextView wbNfcTips, @NonNull TextView wbNfcTipsBottom) {
    this.rootView = rootView;
    this.nfcLayout = nfcLayout;
    this.tipsBottom = tipsBottom;
    this.wbNfcGuideImg = wbNfcGuideImg;
    this.wbNfcGuideLeftButton = wbNfcGuideLeftButton;
    this.wbNfcImgfinish = wbNfcImgfinish;
    this.wbNfcImgleft = wbNfcImgleft;
    this.wbNfcImgright = wbNfcImgright;
    this.wbNfcImgwave = wbNfcImgwave;
    this.wbNfcRlImg = wbNfcRlImg;
    this.wbNfcTips = wbNfcTips;
    this.wbNfcTipsBottom = wbNfcTipsBottom;
  }

  /**
   * Returns the ScrollView itself rather than the inner nfcLayout, so whatever displays the
   * binding shows the whole scrolling tree.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the ScrollView root's layout_ attributes are not turned into
   * LayoutParams until the caller adds it somewhere.
   */
  @NonNull
  public static IdcardNfcActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdcardNfcActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, which keeps root equal to the inflated ScrollView that bind
    // expects; attaching, if asked for, is done next by hand.
    View root = inflater.inflate(R.layout.idcard_nfc_activity, parent, false);
    // A null parent together with attachToParent true fails at addView, so the two arguments must
    // agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdcardNfcActivityBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the error path can name it.
    int id;
    missingId: {
      // Lookup order follows field order, so the error names the earliest missing id in this
      // sequence, not every missing one.
      id = R.id.nfc_layout;
      LinearLayout nfcLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcLayout == null) {
        break missingId;
      }

      id = R.id.tips_bottom;
      TextView tipsBottom = ViewBindings.findChildViewById(rootView, id);
      if (tipsBottom == null) {
        break missingId;
      }

      id = R.id.wb_nfc_guide_img;
      ImageView wbNfcGuideImg = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcGuideImg == null) {
        break missingId;
      }

      id = R.id.wb_nfc_guide_left_button;
      LinearLayout wbNfcGuideLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcGuideLeftButton == null) {
        break missingId;
      }

      id = R.id.wb_nfc_imgfinish;
      ImageView wbNfcImgfinish = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcImgfinish == null) {
        break missingId;
      }

      id = R.id.wb_nfc_imgleft;
      ImageView wbNfcImgleft = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcImgleft == null) {
        break missingId;
      }

      id = R.id.wb_nfc_imgright;
      ImageView wbNfcImgright = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcImgright == null) {
        break missingId;
      }

      id = R.id.wb_nfc_imgwave;
      ImageView wbNfcImgwave = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcImgwave == null) {
        break missingId;
      }

      id = R.id.wb_nfc_rl_img;
      RelativeLayout wbNfcRlImg = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcRlImg == null) {
        break missingId;
      }

      id = R.id.wb_nfc_tips;
      TextView wbNfcTips = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcTips == null) {
        break missingId;
      }

      id = R.id.wb_nfc_tips_bottom;
      TextView wbNfcTipsBottom = ViewBindings.findChildViewById(rootView, id);
      if (wbNfcTipsBottom == null) {
        break missingId;
      }

      // Reached only when all eleven lookups are non-null; the ScrollView cast fails with
      // ClassCastException if the layout root is another type.
      return new IdcardNfcActivityBinding((ScrollView) rootView, nfcLayout, tipsBottom,
          wbNfcGuideImg, wbNfcGuideLeftButton, wbNfcImgfinish, wbNfcImgleft, wbNfcImgright,
          wbNfcImgwave, wbNfcRlImg, wbNfcTips, wbNfcTipsBottom);
    }
    // Turns the numeric id back into its resource name; if wb_nfc_rl_img were missing, id would
    // still equal R.id.wb_nfc_rl_img, and the message would end with that name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
