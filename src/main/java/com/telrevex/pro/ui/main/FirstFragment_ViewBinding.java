/*
 * Binds a FirstFragment to its inflated layout: each required view is looked up in source by ID
 * and stored into the fragment's fields. Six of those views get a debounced click listener that
 * forwards to target.onClick. The clickable views are also kept in this object's own fields, so
 * unbind can detach their listeners after clearing the fragment's fields. A binding is single use:
 * after unbind, target is null and a second unbind throws.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.zenvatro.widget.LoopViewPager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class FirstFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks the binding as already released.
     */
    private FirstFragment target;

    /**
     * Kept only so unbind can remove listeners; btn_check, btn_apply and btn_case have no fragment
     * field, so these are their only references.
     */
    private View msgButtonView;
    private View ivScanView;
    private View hintTextView;
    private View btnCheckView;
    private View btnApplyView;
    private View btnCaseView;

    @UiThread
    public FirstFragment_ViewBinding(final FirstFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType fails with the quoted field text if the ID is missing or the view
        // is of another type.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", TwinklingRefreshLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", LoopViewPager.class);
        target.msg_red_tag_img = Utils.findRequiredView(source, R.id.msg_red_tag_img, "field 'msg_red_tag_img'");

        View btnMsgView = Utils.findRequiredView(source, R.id.btn_msg, "field 'mMsg' and method 'onClick'");
        target.mMsg = btnMsgView;
        msgButtonView = btnMsgView;
        // DebouncingOnClickListener drops further clicks until the main thread runs its pending
        // re-enable, so a fast double tap reaches onClick once.
        btnMsgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All six listeners share onClick; the fragment tells them apart by the view's ID.
                target.onClick(view);
            }
        });

        target.messageButton = Utils.findRequiredView(source, R.id.messageButton, "field 'messageButton'");

        View btnIvScan = Utils.findRequiredView(source, R.id.ivScan, "field 'ivScan' and method 'onClick'");
        target.ivScan = btnIvScan;
        ivScanView = btnIvScan;
        btnIvScan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.content_view = Utils.findRequiredView(source, R.id.content_view, "field 'content_view'");

        View btnHintText = Utils.findRequiredView(source, R.id.hint_text, "field 'hint_text' and method 'onClick'");
        // Looked up as a plain View for the listener, then cast to TextView for the field, so a
        // layout with another view type fails here.
        target.hint_text = Utils.castView(btnHintText, R.id.hint_text, "field 'hint_text'", TextView.class);
        hintTextView = btnHintText;
        btnHintText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // Listener only: the fragment has no field for this button.
        View btnCheck = Utils.findRequiredView(source, R.id.btn_check, "method 'onClick'");
        btnCheckView = btnCheck;
        btnCheck.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View btnApply = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClick'");
        btnApplyView = btnApply;
        btnApply.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View btnCase = Utils.findRequiredView(source, R.id.btn_case, "method 'onClick'");
        btnCaseView = btnCase;
        btnCase.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        FirstFragment target = this.target;
        // Stops a second unbind before it reaches the listener fields that the first one nulled.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.refreshLayout = null;
        target.mViewPager = null;
        target.msg_red_tag_img = null;
        target.mMsg = null;
        target.messageButton = null;
        target.ivScan = null;
        target.content_view = null;
        target.hint_text = null;

        // Removing the listeners also drops their references to target, which would otherwise keep
        // the fragment reachable from its views.
        msgButtonView.setOnClickListener(null);
        msgButtonView = null;
        ivScanView.setOnClickListener(null);
        ivScanView = null;
        hintTextView.setOnClickListener(null);
        hintTextView = null;
        btnCheckView.setOnClickListener(null);
        btnCheckView = null;
        btnApplyView.setOnClickListener(null);
        btnApplyView = null;
        btnCaseView.setOnClickListener(null);
        btnCaseView = null;
    }
}
