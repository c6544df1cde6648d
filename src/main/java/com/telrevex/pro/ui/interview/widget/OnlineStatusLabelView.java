/*
 * Shows a coloured dot followed by a short status word inside a light, rounded pill, built
 * entirely in code. initView lays out the dot and the text once. setStatus then changes only the
 * text and the dot drawable: 1 and 2 each map to their own state, and every other value maps to a
 * third, fallback state.
 */
package com.telrevex.pro.ui.interview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.util.DensityUtils;

import androidx.annotation.Nullable;

import com.telrevex.pro.R;

/**
 * 公证员在线状态标签
 */
public class OnlineStatusLabelView extends LinearLayout {

    private View dotView;
    private TextView statusText;

    public OnlineStatusLabelView(Context context) {
        super(context);
        initView();
    }

    public OnlineStatusLabelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OnlineStatusLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setGravity(Gravity.CENTER);
        setPadding(DensityUtils.dp2px(getContext(), 6),
            DensityUtils.dp2px(getContext(), 2),
            DensityUtils.dp2px(getContext(), 5),
            DensityUtils.dp2px(getContext(), 2));

        GradientDrawable background = new GradientDrawable();
        int radius = DensityUtils.dp2px(getContext(), 2);
        // GradientDrawable takes eight radii, an x/y pair for each of the four corners, so the
        // same value eight times rounds every corner equally.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        background.setColor(0xFFEFF3F9);
        setBackground(background);

        dotView = new View(getContext());
        LayoutParams lp = new LayoutParams(DensityUtils.dp2px(getContext(), 5), DensityUtils.dp2px(getContext(), 5));
        lp.setMarginEnd(DensityUtils.dp2px(getContext(), 6));
        dotView.setLayoutParams(lp);
        addView(dotView);

        statusText = new TextView(getContext());
        statusText.setTextColor(Color.BLACK);
        statusText.setTextSize(11);
        addView(statusText);

        if (isInEditMode()) {
            setStatus(1);
        }
    }

    /**
     * Any value other than 1 or 2, including 0 and negative numbers, falls into the last branch
     * and shows the third text with the gray dot.
     */
    public void setStatus(int status){
        if (status == 1) {
            statusText.setText("在线");
            dotView.setBackgroundResource(R.drawable.round_green);
        } else if (status == 2) {
            statusText.setText("忙线");
            dotView.setBackgroundResource(R.drawable.round_red);
        } else {
            statusText.setText("离线");
            dotView.setBackgroundResource(R.drawable.round_gray);
        }
    }
}
