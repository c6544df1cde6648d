/*
 * A white title bar inflated from a layout that holds a back view, a title, a right-hand text
 * button and two right-hand images. Layout attributes set the initial title, the right text and
 * whether the back view is shown, while both images start hidden. Every child sends its clicks
 * through this view's onClick to the one listener stored by setOnClickListener, so the receiver
 * tells them apart by the clicked view's id. The setters switch between the right text and the
 * images by toggling visibility.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.telrevex.pro.R;
import com.zenvatro.util.ViewUtils;

public class ToolBar extends FrameLayout implements View.OnClickListener {
    private View mBackView;
    private ImageView mRightImage;
    private View.OnClickListener mListener;
    private TextView mRightView, mTitleView;
    private ImageView mSecondRightImage;

    public ToolBar(Context context) {
        super(context);
        initView(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * The styled attributes are recycled before inflation, so every value is read first. setId
     * gives every instance the same view id.
     */
    private void initView(Context context, AttributeSet attrs) {
        setId(R.id.tool_bar);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
        ta.getBoolean(R.styleable.ToolBar_shadow, true);
        ta.getBoolean(R.styleable.ToolBar_showStatusBar, true);
        boolean showBack = ta.getBoolean(R.styleable.ToolBar_showBack, true);
        String titleText = ta.getString(R.styleable.ToolBar_android_title);
        String rightText = ta.getString(R.styleable.ToolBar_rightText);
        ta.recycle();
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.toolbar_layout, this, true);
        mBackView = ViewUtils.findView(this, android.R.id.home);
        mBackView.setOnClickListener(this);
        if (!showBack) {
            mBackView.setVisibility(GONE);
        }
        mRightImage = ViewUtils.findView(this, R.id.image_right_actionBar);
        mRightImage.setOnClickListener(this);
        mRightImage.setVisibility(GONE);
        mSecondRightImage = ViewUtils.findView(this, R.id.image_right_actionBar_second);
        mSecondRightImage.setOnClickListener(this);
        mSecondRightImage.setVisibility(GONE);
        mRightView = ViewUtils.findView(this, R.id.btn_right_actionBar);
        mRightView.setOnClickListener(this);
        // The right text button is shown only when the rightText attribute is non-empty.
        if (TextUtils.isEmpty(rightText)) {
            mRightView.setVisibility(GONE);
        } else {
            mRightView.setText(rightText);
            mRightView.setVisibility(VISIBLE);
        }
        mTitleView = ViewUtils.findView(this, R.id.tool_bar_title);
        mTitleView.setOnClickListener(this);
        if (!TextUtils.isEmpty(titleText)) {
            mTitleView.setText(titleText);
        }
    }

    /**
     * Pads the parent's top by the system status bar height. The toolbar must already have a
     * parent view when this is called.
     */
    public void showStatusBar() {
        int statusHeight = getStatusBarHeight(getContext());
        ((View) getParent()).setPadding(0, statusHeight, 0, 0);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its size in pixels.
     */
    private static int getStatusBarHeight(final Context context) {
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        );
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * Forwards clicks from the back view, the title, the right text and both images. Clicks are
     * dropped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onClick(v);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(CharSequence text) {
        mTitleView.setText(text);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setDisplayHomeAsUpEnabled(boolean isShow) {
        mBackView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Setting text hides the first right image. Null or empty text hides the text button as well,
     * and the second image is left as it is.
     */
    public void setRightText(CharSequence text) {
        mRightView.setVisibility(text == null || TextUtils.isEmpty(text.toString()) ?
                GONE : VISIBLE);
        mRightView.setText(text);
        mRightImage.setVisibility(GONE);
    }

    /**
     * This image and the text button cannot both be shown. The second image is not affected.
     */
    public void setRightImage(@DrawableRes int image) {
        mRightImage.setVisibility(VISIBLE);
        mRightImage.setImageResource(image);
        mRightView.setVisibility(GONE);
    }

    public void setRightSecondImage(@DrawableRes int image) {
        mSecondRightImage.setVisibility(VISIBLE);
        mSecondRightImage.setImageResource(image);
        mRightView.setVisibility(GONE);
    }

    /**
     * The second right image is left as it is.
     */
    public void hiddenRight() {
        mRightView.setVisibility(GONE);
        mRightImage.setVisibility(GONE);
    }

    public void hiddenLeft() {
        mBackView.setVisibility(GONE);
    }

    /**
     * Stores the listener for the child views instead of registering it on the bar, so taps on the
     * bar's own background do not reach it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public TextView getRightView() {
        return mRightView;
    }

}
