/*
 * Draws one participant tile in a video interview. The tile shows either the live video surface
 * or, when video is off, a placeholder holding the first character of the name, along with a name
 * label, microphone icon, location badge and camera-switch button. Its look depends on the size
 * mode: big tiles get a deep background with a round light disc behind the initial, small tiles a
 * light rounded card, and floating tiles a flat light fill with the location badge hidden. Every
 * setter works directly on child views that init finds, and all three constructors run init.
 */
package com.telrevex.pro.ui.interview.video.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telrevex.pro.R;
import com.zenvatro.util.AppUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

import jacky.utils.DrawableFactory;

public class InterviewPictureView extends ConstraintLayout {
    /**
     * Size modes for setSizeMode; any value other than SIZE_MODE_BIG or SIZE_MODE_SMALL is styled
     * like SIZE_MODE_FLOAT.
     */
    public static final int SIZE_MODE_BIG = 0;
    public static final int SIZE_MODE_SMALL = 1;
    public static final int SIZE_MODE_FLOAT = 2;
    private final static int COLOR_NO_PICTURE_LIGHT = 0xFF1776FF;
    private final static int COLOR_NO_PICTURE_DEEP = 0xFF0D284E;

    private TXCloudVideoView videoView;
    private ImageView micStatusView;
    /**
     * Mirrors only the last value passed to setOpenMicStatus; the icon itself is not set until
     * that method is called.
     */
    private boolean isOpenMic = true;
    private TextView locationInfoText;
    private TextView nameTextView, firstNameTextView;
    private View firstNameTextContainer;
    private View basicVideoContainer;
    private View switchCameraButton;
    private int sizeMode = SIZE_MODE_BIG;
    /**
     * Starts false, but the child views keep the visibility given in the layout until setShowVideo
     * is first called.
     */
    private boolean isShowVideo = false;

    public InterviewPictureView(Context context) {
        super(context);
        init(context);
    }

    public InterviewPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InterviewPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the findViewById calls below search the layout's
        // children.
        View.inflate(context, R.layout.view_interview_picture, this);
        videoView = findViewById(R.id.videoView);
        locationInfoText = findViewById(R.id.locationInfoText);
        firstNameTextContainer = findViewById(R.id.firstNameTextContainer);
        firstNameTextView = findViewById(R.id.firstNameTextView);
        micStatusView = findViewById(R.id.micStatusView);
        nameTextView = findViewById(R.id.nameTextView);
        basicVideoContainer = findViewById(R.id.basicVideoContainer);
        switchCameraButton = findViewById(R.id.switchCameraButton);

        // The badge gets a translucent dark fill with 5dp corners, converted to pixels.
        locationInfoText.setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(0x4C1C2834)
                .radius(AppUtil.dip2px(getContext(), 5f))
                .build());

        // Applies the default big-mode styling, so a tile looks right before setSizeMode is ever
        // called.
        notifyUpdateSize();
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
        notifyUpdateSize();
        // Re-applying the current text re-runs the visibility rule in setLocationText, so
        // switching into the floating mode hides a visible badge and switching out of it shows the
        // badge again.
        setLocationText(this.locationInfoText.getText().toString());
    }

    public void setOnSwitchCameraClickListener(OnClickListener listener) {
        this.switchCameraButton.setOnClickListener(listener);
    }

    public int getSizeMode() {
        return sizeMode;
    }

    public void setShowSwitchCamera(boolean show) {
        switchCameraButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The 5dp start and bottom margins of the video container are the same in every mode; only the
     * tile background and the disc behind the initial differ.
     */
    private void notifyUpdateSize() {
        if (sizeMode == SIZE_MODE_BIG) {
            this.setBackgroundColor(COLOR_NO_PICTURE_DEEP);
            firstNameTextContainer.setBackground(new DrawableFactory.GradientDrawableBuilder()
                    .shape(GradientDrawable.OVAL)
                    .color(COLOR_NO_PICTURE_LIGHT)
                    .build());

            ConstraintLayout.LayoutParams params = (LayoutParams) basicVideoContainer.getLayoutParams();
            params.setMarginStart(AppUtil.dip2px(getContext(), 5f));
            params.bottomMargin = AppUtil.dip2px(getContext(), 5f);
            basicVideoContainer.setLayoutParams(params);

        } else {
            if (this.sizeMode == SIZE_MODE_SMALL) {
                this.setBackground(new DrawableFactory.GradientDrawableBuilder()
                        .color(COLOR_NO_PICTURE_LIGHT)
                        .radius(AppUtil.dip2px(getContext(), 5f))
                        .build());
            } else {
                this.setBackgroundColor(COLOR_NO_PICTURE_LIGHT);
            }

            // Non-big tiles drop the disc, so the initial sits directly on the tile background.
            firstNameTextContainer.setBackground(null);

            ConstraintLayout.LayoutParams params = (LayoutParams) basicVideoContainer.getLayoutParams();
            params.setMarginStart(AppUtil.dip2px(getContext(), 5f));
            params.bottomMargin = AppUtil.dip2px(getContext(), 5f);
            basicVideoContainer.setLayoutParams(params);
        }
    }


    public boolean isShowVideo() {
        return isShowVideo;
    }

    public void setShowVideo(boolean showVideo) {
        isShowVideo = showVideo;
        if (showVideo) {
            this.videoView.setVisibility(VISIBLE);
            this.firstNameTextContainer.setVisibility(GONE);

        } else {
            this.videoView.setVisibility(GONE);
            this.firstNameTextContainer.setVisibility(VISIBLE);
        }
    }

    public TXCloudVideoView getVideoView() {
        return this.videoView;
    }

    public void setOpenMicStatus(boolean openMic) {
        this.isOpenMic = openMic;

        if (openMic) {
            this.micStatusView.setImageResource(R.mipmap.ic_mic_smal_mute_disable);

        } else {
            this.micStatusView.setImageResource(R.mipmap.ic_mic_smal_mute_enable);
        }
    }

    public boolean isOpenMic() {
        return isOpenMic;
    }

    public void setLocationText(String location) {
        this.locationInfoText.setText(location);

        // The badge shows only for non-empty text outside the floating mode.
        if (!TextUtils.isEmpty(location) && this.sizeMode != SIZE_MODE_FLOAT) {
            this.locationInfoText.setVisibility(View.VISIBLE);
        } else {
            this.locationInfoText.setVisibility(View.GONE);
        }
    }

    public void setNameText(String nameText) {
        if (TextUtils.isEmpty(nameText)) {
            this.nameTextView.setText("");
            this.firstNameTextView.setText("");

        } else {
            // Names of 12 or more characters are cut to their first 12 with "..." appended, so a
            // 20-character name becomes 15 characters; shorter names are kept whole.
            if (nameText.length() >= 12) {
                nameText = nameText.substring(0, 12) + "...";
            }
            // The initial is taken from the name after any cut and is one UTF-16 unit; the name is
            // non-empty here because empty names took the branch above.
            String firstName = nameText.substring(0, 1);
            this.nameTextView.setText(nameText);
            this.firstNameTextView.setText(firstName);
        }
    }
}
