/*
 * Builds a rounded, bordered button in code: a small icon followed by a short label, so no layout
 * file is needed. Every constructor runs initView, which installs a state-list background and
 * gives both children state-dependent colours or drawables. The overridden setEnabled passes the
 * flag down to the icon and text, so border, label colour and icon all switch together between
 * their normal and disabled looks. Callers then set the label with setText and the two icon
 * resources with setIcons.
 */
package com.telrevex.pro.ui.interview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.support.util.DensityUtils;

import androidx.annotation.Nullable;

import com.telrevex.pro.R;

import common.util.DrawableHelper;

/**
 * 面访动作按钮
 */
public class InterviewActionButton extends LinearLayout {
    /**
     * Used for both the normal stroke and the normal text colour, so border and label stay
     * matched; DISABLED_COLOR does the same for the disabled state.
     */
    private static final int NORMAL_COLOR = 0xFF2A81FF;
    private static final int DISABLED_COLOR = 0xFFCECECE;

    private ImageView iconView;
    private TextView textView;

    public InterviewActionButton(Context context) {
        super(context);
        initView();
    }

    public InterviewActionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InterviewActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        int dp10 = DensityUtils.dp2px(getContext(), 10);

        setGravity(Gravity.CENTER);
        setBackground(new DrawableHelper.StateListBuilder()
            .setRipple(true)
            .setRippleColor(0xFFC3C3C3)
            .setNormal(new DrawableHelper.ShapeBuilder()
                .setSolidColor(Color.WHITE)
                .setStrokeWidth(DensityUtils.dp2px(getContext(), 1))
                .setStrokeColor(NORMAL_COLOR)
                .setCornerRadius(DensityUtils.dp2px(getContext(), 5)).build()
            )
            .setDisabled(new DrawableHelper.ShapeBuilder()
                .setSolidColor(Color.WHITE)
                .setStrokeWidth(DensityUtils.dp2px(getContext(), 1))
                .setStrokeColor(DISABLED_COLOR)
                .setCornerRadius(DensityUtils.dp2px(getContext(), 5)).build()
            ).build()
        );
        setPadding(dp10, dp10, dp10, dp10);

        iconView = new ImageView(getContext());
        LayoutParams iconLayoutParams = new LayoutParams(
            DensityUtils.dp2px(getContext(), 14),
            DensityUtils.dp2px(getContext(), 10)
        );
        iconLayoutParams.setMarginEnd(DensityUtils.dp2px(getContext(), 4));
        iconView.setLayoutParams(iconLayoutParams);
        addView(iconView);

        textView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(lp);
        textView.setTextSize(11);
        textView.setTextColor(new DrawableHelper.ColorStateListBuilder().setNormal(NORMAL_COLOR).setDisabled(DISABLED_COLOR).build());
        addView(textView);

        // Runs the override below, so it must come after both addView calls: it dereferences
        // iconView and textView, and it makes both children start enabled.
        setEnabled(true);

        // The layout editor preview has no caller to fill in content, so sample text and icons are
        // set only there.
        if (isInEditMode()) {
            setText("视频连线");
            setIcons(R.mipmap.ic_connect_notary_enable, R.mipmap.ic_connect_notary_disable);
        }
    }

    /**
     * Both drawables go into one state list, so the icon changes by itself when setEnabled toggles
     * the ImageView; pass the same resource twice for an icon that should not change.
     */
    public void setIcons(int normalIconRes, int disableIconRes){
        iconView.setImageDrawable(new DrawableHelper.StateListBuilder()
            .setRipple(true)
            .setRippleColor(0xFFC3C3C3)
            .setNormal(ContextCompat.getDrawable(getContext(), normalIconRes))
            .setDisabled(ContextCompat.getDrawable(getContext(), disableIconRes))
            .build());
    }

    /**
     * Without forwarding, the children would keep their own enabled state, and their
     * state-dependent colours and icons would not follow the button.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
