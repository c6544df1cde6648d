/*
 * A ConstraintLayout tile for one interview participant that shows either a live video surface or
 * a first-letter placeholder, plus a name, a mic icon and a dimming overlay with a status label.
 * The size mode (big, sub, small, float) sets the layout metrics through notifyUpdateSize. The
 * update methods compare that mode with the bound user's show mode to decide what is visible.
 * bindUser registers this tile on the user object as its small view and/or playing view, and
 * unlinks the user it replaces. When a DingRtc canvas is set, getVideoView and getSelfVideoView
 * move the canvas's own view into the matching container instead of creating one.
 */
package com.telrevex.pro.ui.interview.video.v2;

import static com.zenvatro.util.AppUtil.dip2px;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ding.rtc.DingRtcEngine;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

import jacky.utils.DrawableFactory;

public class InterviewVideoV2View extends ConstraintLayout {

    public static final int SIZE_MODE_BIG = 0;
    public static final int SIZE_MODE_SUB = 1;
    public static final int SIZE_MODE_SMALL = 2;
    public static final int SIZE_MODE_FLOAT = 3;
    private DefaultTXCloudVideoView videoView;
    private DefaultTXCloudVideoView selfVideoView;
    private TextView locationInfoTextView;
    private ViewGroup firstNameTextContainer;
    private TextView firstNameTextView;
    private TextView nameTextView;
    private ViewGroup basicVideoContainer;
    private ImageView micStatusView;
    private View waitContainer;
    private TextView waitRoomTextView;
    /**
     * Starts as small, and init applies the small layout; a later setMode(SIZE_MODE_SMALL) is then
     * a no-op because setMode returns early on an unchanged mode.
     */
    private int mode = SIZE_MODE_SMALL;
    private InterviewVideoUserInfoV2 mUserInfo;
    private ImageView switchCameraButton;
    private boolean isMultiple;
    /**
     * Optional engine canvas whose view field is placed into a container by updateCanvas; while it
     * is null, getVideoView builds its own TextureView.
     */
    private DingRtcEngine.DingRtcVideoCanvas canvas;

    public InterviewVideoV2View(Context context) {
        super(context);
        init(context);
    }

    public InterviewVideoV2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InterviewVideoV2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout, so every findViewById below resolves inside the tile;
        // notifyUpdateSize must come after these lookups because it changes their layout params.
        inflate(context, R.layout.view_interview_picture_v2, this);
        videoView = findViewById(R.id.videoView);
        selfVideoView = findViewById(R.id.selfVideoView);
        locationInfoTextView = findViewById(R.id.locationInfoTextView);
        firstNameTextContainer = findViewById(R.id.firstNameTextContainer);
        firstNameTextView = findViewById(R.id.firstNameTextView);
        basicVideoContainer = findViewById(R.id.basicVideoContainer);
        micStatusView = findViewById(R.id.micStatusView);
        nameTextView = findViewById(R.id.nameTextView);
        switchCameraButton = findViewById(R.id.switchCameraButton);
        waitContainer = findViewById(R.id.waitContainer);
        waitRoomTextView = findViewById(R.id.waitRoomTextView);
        firstNameTextContainer.setVisibility(GONE);
        // The self container gets a TextureView once here, which getSelfVideoView returns when no
        // canvas is set.
        selfVideoView.addVideoView(new TextureView(getContext()));
        notifyUpdateSize();
    }

    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    public void setCanvas(DingRtcEngine.DingRtcVideoCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Without a canvas, each call runs onDestroy on the container and adds a new TextureView, so
     * callers should fetch the view again rather than keep an older TextureView; with a canvas,
     * the canvas view is moved in instead.
     */
    public TXCloudVideoView getVideoView() {
        if (canvas == null) {
            videoView.onDestroy();
            videoView.addVideoView(new TextureView(getContext()));
        } else {
            updateCanvas(videoView);
        }
        return videoView;
    }

    /**
     * The same canvas view can be moved between videoView and selfVideoView; only the TextureView
     * case is detached first, while a SurfaceView goes straight to setSurfaceView, and a view of
     * any other type is ignored.
     */
    private void updateCanvas(DefaultTXCloudVideoView container) {
        if (canvas != null && container != null) {
            if (canvas.view instanceof TextureView) {
                TextureView textureView = (TextureView) canvas.view;
                // detach from any previous container before re-adding
                if (textureView.getParent() != null) {
                    ((ViewGroup) textureView.getParent()).removeView(textureView);
                }
                container.addVideoView((TextureView) canvas.view);
            } else if (canvas.view instanceof SurfaceView) {
                container.setSurfaceView((SurfaceView) canvas.view);
            }
        }
    }

    /**
     * Unlike getVideoView, the no-canvas path adds nothing and returns the container with the
     * TextureView added in init.
     */
    public TXCloudVideoView getSelfVideoView() {
        if (canvas != null) {
            updateCanvas(selfVideoView);
        }
        return selfVideoView;
    }

    public void setOnSwitchCameraClickListener(OnClickListener listener) {
        switchCameraButton.setOnClickListener(listener);
    }

    /**
     * Passing null only clears mUserInfo: visibility and the previous user's back-links stay as
     * they were. Example: a small-mode tile showing user A is rebound to B, so
     * B.setSmallView(this) runs, and A's small view is cleared only if it still points at this
     * tile.
     */
    public void bindUser(InterviewVideoUserInfoV2 userInfo) {
        InterviewVideoUserInfoV2 preUserInfo = mUserInfo;
        mUserInfo = userInfo;
        if (userInfo != null) {
            updateProfile();
            updateVideo();
            updateAudioStatus();
            updateRoomStatus();
            updateLocation();
            updateSwitchCamera();
            // False on the first bind (no previous user) and when the same instance is bound
            // again, so nothing is unlinked in those cases.
            boolean isNewUser = preUserInfo != null && preUserInfo != mUserInfo;
            // The small-view link depends on the current mode, so setMode should be called before
            // bindUser for the registration to match the layout.
            if (mode == SIZE_MODE_SMALL) {
                mUserInfo.setSmallView(this);
                if (isNewUser && preUserInfo.getSmallView() == this) {
                    preUserInfo.setSmallView(null);
                }
            }
            // The tile becomes the user's playing view only when its mode equals the user's show
            // mode.
            if (mUserInfo.getShowMode() == mode) {
                mUserInfo.setPlayingView(this);
                if (isNewUser && preUserInfo.getPlayingView() == this) {
                    preUserInfo.setPlayingView(null);
                }
            }
        }
    }

    public void updateLocation() {

    }

    public void updateProfile() {
        if (mUserInfo != null) {
            firstNameTextView.setText(mUserInfo.getFirstLetter());
            nameTextView.setText(mUserInfo.getName());
        }
    }

    /**
     * Video is shown only when a picture is available and this tile's mode matches the user's show
     * mode, or the tile is the float tile. Self users use selfVideoView and others use videoView;
     * otherwise the letter placeholder is shown and both video containers are hidden.
     */
    public void updateVideo() {
        updateRoomStatus();
        if (mUserInfo != null) {
            if (mUserInfo.isPictureAvailable() && (mode == mUserInfo.getShowMode() || mode == InterviewVideoV2View.SIZE_MODE_FLOAT)) {
                firstNameTextContainer.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                if (mUserInfo.isSelf()) {
                    selfVideoView.setVisibility(VISIBLE);
                    videoView.setVisibility(GONE);
                } else {
                    selfVideoView.setVisibility(GONE);
                    videoView.setVisibility(VISIBLE);
                }
            } else {
                firstNameTextContainer.setVisibility(VISIBLE);
                videoView.setVisibility(GONE);
                selfVideoView.setVisibility(GONE);
            }
        }
    }

    public void updateSwitchCamera() {
        // Visible only when all four conditions hold: multiple mode, self user, user bound, and
        // this tile in big mode.
        if (mUserInfo != null && isMultiple && mUserInfo.isSelf() && mode == InterviewVideoV2View.SIZE_MODE_BIG) {
            switchCameraButton.setVisibility(VISIBLE);
        } else {
            switchCameraButton.setVisibility(GONE);
        }
    }

    /**
     * Example: a small tile whose user is in the room with show mode big shows the main-screen
     * label; a sub tile for the same user shows no overlay.
     */
    public void updateRoomStatus() {
        if (mUserInfo != null) {
            // && binds tighter than ||, so this reads (big tile showing a big user) or any float
            // tile, and such tiles never get the overlay.
            if (mode == SIZE_MODE_BIG && mUserInfo.getShowMode() == SIZE_MODE_BIG || mode == SIZE_MODE_FLOAT) {
                showWaitContainer("", false);
            } else if (!mUserInfo.isRoom()) {
                showWaitContainer("待接入", true);
            } else {
                int showMode = mUserInfo.getShowMode();
                if (showMode == SIZE_MODE_FLOAT) {
                    if (mode == SIZE_MODE_FLOAT) {
                        showWaitContainer("", false);
                    } else {
                        showWaitContainer("主画面", true);
                    }
                } else if (showMode == SIZE_MODE_SMALL) {
                    showWaitContainer("", false);
                } else {
                    if (mode == SIZE_MODE_SMALL) {
                        showWaitContainer("主画面", true);
                    } else {
                        showWaitContainer("", false);
                    }
                }
            }
        }
    }

    /**
     * Hiding leaves the previous label text in place; the text is only written when the overlay is
     * shown.
     */
    void showWaitContainer(String text, boolean show) {
        if (show) {
            waitContainer.setVisibility(VISIBLE);
            waitRoomTextView.setText(text);
        } else {
            waitContainer.setVisibility(GONE);
        }
    }

    public void updateAudioStatus() {
        if (mUserInfo != null) {
            // isMute true picks the mute_enable icon and false picks mute_disable.
            if (mUserInfo.isMute()) {
                micStatusView.setImageResource(R.mipmap.ic_mic_smal_mute_enable);
            } else {
                micStatusView.setImageResource(R.mipmap.ic_mic_smal_mute_disable);
            }
        }
    }


    /**
     * Only re-applies the size layout: visibility from updateVideo, updateRoomStatus and
     * updateSwitchCamera is not recomputed here, and neither are the bindUser links.
     */
    public void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        notifyUpdateSize();
    }

    /**
     * Any value other than small, sub or float, including unknown ints, falls through to the big
     * layout.
     */
    private void notifyUpdateSize() {
        if (mode == SIZE_MODE_SMALL) {
            smallModeView();
        } else if (mode == SIZE_MODE_SUB) {
            subModeView();
        } else if (mode == SIZE_MODE_FLOAT) {
            floatModeView();
        } else {
            mainModeView();
        }
    }

    /**
     * ARGB constants; COLOR_MASK has alpha 0x60, about 38% black, for the overlay.
     */
    private final static int COLOR_NO_PICTURE_DEEP = 0xFF0D284E;
    private final static int COLOR_NO_PICTURE_LIGHT = 0xFF1776FF;
    private final static int COLOR_MASK = 0x60000000;

    /**
     * Rounded light background with a 36-by-36 letter badge and no margins; nameTextView's max
     * width is not set here, so a width set by an earlier mode stays.
     */
    private void smallModeView() {
        setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(COLOR_NO_PICTURE_LIGHT)
                .radius(dip2px(getContext(), 5))
                .build());

        waitContainer.setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(COLOR_MASK)
                .radius(dip2px(getContext(), 5))
                .build());
        firstNameTextContainer.setBackground(null);
        // These casts need locationInfoTextView and basicVideoContainer to be direct children of
        // this ConstraintLayout; otherwise the cast fails.
        LayoutParams locParams = (LayoutParams) locationInfoTextView.getLayoutParams();
        locParams.topMargin = 0;
        locParams.leftMargin = 0;
        locationInfoTextView.setLayoutParams(locParams);
        locationInfoTextView.setTextSize(10);
        locationInfoTextView.setMaxWidth(dip2px(getContext(), 70));

        ViewGroup.LayoutParams firstNameParam = firstNameTextContainer.getLayoutParams();
        firstNameParam.width = dip2px(getContext(), 36);
        firstNameParam.height = dip2px(getContext(), 36);
        firstNameTextContainer.setLayoutParams(firstNameParam);
        firstNameTextView.setTextSize(14);

        LayoutParams profileParams = (LayoutParams) basicVideoContainer.getLayoutParams();
        profileParams.leftMargin = 0;
        profileParams.bottomMargin = 0;
        basicVideoContainer.setLayoutParams(profileParams);
        basicVideoContainer.setPadding(dip2px(getContext(), 3), dip2px(getContext(), 1), dip2px(getContext(), 3), dip2px(getContext(), 1));

        ViewGroup.LayoutParams micParams = micStatusView.getLayoutParams();
        micParams.width = dip2px(getContext(), 10);
        micParams.height = dip2px(getContext(), 10);
        micStatusView.setLayoutParams(micParams);
    }

    /**
     * On pads the sub tile uses the full big layout and skips everything below.
     */
    private void subModeView() {
        if (App.isPad()) {
            mainModeView();
            return;
        }
        setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(COLOR_NO_PICTURE_LIGHT)
                .radius(dip2px(getContext(), 5))
                .build());
        waitContainer.setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(COLOR_MASK)
                .radius(dip2px(getContext(), 5))
                .build());
        firstNameTextContainer.setBackground(null);

        ViewGroup.LayoutParams firstNameParam = firstNameTextContainer.getLayoutParams();
        firstNameParam.width = dip2px(getContext(), 72);
        firstNameParam.height = dip2px(getContext(), 72);
        firstNameTextContainer.setLayoutParams(firstNameParam);
        firstNameTextView.setTextSize(22);

        LayoutParams locParams = (LayoutParams) locationInfoTextView.getLayoutParams();
        locParams.topMargin = dip2px(getContext(), 5);
        locParams.leftMargin = dip2px(getContext(), 5);
        locationInfoTextView.setLayoutParams(locParams);
        locationInfoTextView.setTextSize(12);
        locationInfoTextView.setMaxWidth(dip2px(getContext(), 148));

        LayoutParams profileParams = (LayoutParams) basicVideoContainer.getLayoutParams();
        profileParams.leftMargin = dip2px(getContext(), 5);
        profileParams.bottomMargin = dip2px(getContext(), 5);
        basicVideoContainer.setLayoutParams(profileParams);
        basicVideoContainer.setPadding(dip2px(getContext(), 10), dip2px(getContext(), 5), dip2px(getContext(), 10), dip2px(getContext(), 5));

        ViewGroup.LayoutParams micParams = micStatusView.getLayoutParams();
        micParams.width = dip2px(getContext(), 15);
        micParams.height = dip2px(getContext(), 15);
        micStatusView.setLayoutParams(micParams);

        nameTextView.setMaxWidth(dip2px(getContext(), 148));
    }

    /**
     * Same metrics as the phone sub layout, except the location text's max width is 150 instead of
     * 148 and there is no pad check.
     */
    private void floatModeView() {
        setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(COLOR_NO_PICTURE_LIGHT)
                .radius(dip2px(getContext(), 5))
                .build());
        waitContainer.setBackground(new DrawableFactory.GradientDrawableBuilder()
                .color(COLOR_MASK)
                .radius(dip2px(getContext(), 5))
                .build());
        firstNameTextContainer.setBackground(null);

        ViewGroup.LayoutParams firstNameParam = firstNameTextContainer.getLayoutParams();
        firstNameParam.width = dip2px(getContext(), 72);
        firstNameParam.height = dip2px(getContext(), 72);
        firstNameTextContainer.setLayoutParams(firstNameParam);
        firstNameTextView.setTextSize(22);

        LayoutParams locParams = (LayoutParams) locationInfoTextView.getLayoutParams();
        locParams.topMargin = dip2px(getContext(), 5);
        locParams.leftMargin = dip2px(getContext(), 5);
        locationInfoTextView.setLayoutParams(locParams);
        locationInfoTextView.setTextSize(12);
        locationInfoTextView.setMaxWidth(dip2px(getContext(), 150));

        LayoutParams profileParams = (LayoutParams) basicVideoContainer.getLayoutParams();
        profileParams.leftMargin = dip2px(getContext(), 5);
        profileParams.bottomMargin = dip2px(getContext(), 5);
        basicVideoContainer.setLayoutParams(profileParams);
        basicVideoContainer.setPadding(dip2px(getContext(), 10), dip2px(getContext(), 5), dip2px(getContext(), 10), dip2px(getContext(), 5));

        ViewGroup.LayoutParams micParams = micStatusView.getLayoutParams();
        micParams.width = dip2px(getContext(), 15);
        micParams.height = dip2px(getContext(), 15);
        micStatusView.setLayoutParams(micParams);

        nameTextView.setMaxWidth(dip2px(getContext(), 148));
    }


    /**
     * The big layout uses flat colors without rounded corners, an oval light badge on a deep
     * background, and 10 margins instead of 5 or 0.
     */
    private void mainModeView() {
        waitContainer.setBackgroundColor(COLOR_MASK);
        setBackgroundColor(COLOR_NO_PICTURE_DEEP);
        firstNameTextContainer.setBackground(new DrawableFactory.GradientDrawableBuilder()
                .shape(GradientDrawable.OVAL)
                .color(COLOR_NO_PICTURE_LIGHT)
                .build());
        ViewGroup.LayoutParams firstNameParam = firstNameTextContainer.getLayoutParams();
        firstNameParam.width = dip2px(getContext(), 72);
        firstNameParam.height = dip2px(getContext(), 72);
        firstNameTextContainer.setLayoutParams(firstNameParam);
        firstNameTextView.setTextSize(22);

        LayoutParams locParams = (LayoutParams) locationInfoTextView.getLayoutParams();
        locParams.topMargin = dip2px(getContext(), 10);
        locParams.leftMargin = dip2px(getContext(), 10);
        locationInfoTextView.setLayoutParams(locParams);
        locationInfoTextView.setTextSize(12);
        locationInfoTextView.setMaxWidth(dip2px(getContext(), 150));

        LayoutParams profileParams = (LayoutParams) basicVideoContainer.getLayoutParams();
        profileParams.leftMargin = dip2px(getContext(), 10);
        profileParams.bottomMargin = dip2px(getContext(), 10);
        basicVideoContainer.setLayoutParams(profileParams);
        basicVideoContainer.setPadding(dip2px(getContext(), 10), dip2px(getContext(), 5), dip2px(getContext(), 10), dip2px(getContext(), 5));
        ViewGroup.LayoutParams micParams = micStatusView.getLayoutParams();
        micParams.width = dip2px(getContext(), 15);
        micParams.height = dip2px(getContext(), 15);
        micStatusView.setLayoutParams(micParams);
        nameTextView.setMaxWidth(dip2px(getContext(), 148));
    }


    public InterviewVideoUserInfoV2 getUserInfo() {
        return mUserInfo;
    }

    /**
     * Reads only the remote videoView container, never selfVideoView, and returns null when that
     * container holds no inner view.
     */
    public Bitmap getBitmap() {
        if (videoView != null && videoView.getVideoView() != null) {
            return videoView.getVideoView().getBitmap();
        }
        return null;
    }

}
