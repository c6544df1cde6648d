/*
 * Covers the call screen while a connection is pending, showing the other party's name and avatar,
 * a status tip, an optional busy notice and a hang-up button. Callers fill it through setters that
 * write straight to the views found in init, and they attach their own hang-up handling.
 */
package com.telrevex.pro.ui.interview.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telrevex.pro.R;

public class WaitConnectView extends ConstraintLayout {
    public WaitConnectView(Context context) {
        super(context);
        init(context);
    }

    public WaitConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaitConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Bound in init, which every constructor runs before any setter can be called.
     */
    ImageView avatarImageView;
    TextView nameTextView;
    TextView tipTextView;
    View hangupButton;
    View busyTipView;

    private void init(Context context){
        View view = View.inflate(context, R.layout.wait_connect_view, this);
        //拦截点击，避免穿透到下层视图
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        this.avatarImageView = findViewById(R.id.avatarImageView);
        this.nameTextView = findViewById(R.id.nameTextView);
        this.tipTextView = findViewById(R.id.tipTextView);
        this.hangupButton = findViewById(R.id.hangupButton);
        this.busyTipView = findViewById(R.id.busyTipView);

        // A fixed dark backdrop behind the inflated layout, the same for all three constructors.
        setBackgroundColor(0xFF0F161D);
    }

    public void setShowBusyTip(boolean isShow){
        busyTipView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setNameText(String name){
        this.nameTextView.setText(name);
    }

    public void setTipText(String tip){
        this.tipTextView.setText(tip);
    }

    public void loadAvatar(String url){
        this.avatarImageView.setImageResource(R.mipmap.default_avtor);
    }

    public void setHangupClickListener(OnClickListener clickListener){
        this.hangupButton.setOnClickListener(clickListener);
    }
}
