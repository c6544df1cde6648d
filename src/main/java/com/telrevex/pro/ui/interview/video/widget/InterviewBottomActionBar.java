/*
 * A bottom bar whose menu buttons are chosen by a bit mask, with an optional hang-up button in
 * tablet mode. initMenu rebuilds the buttons in a fixed order and reapplies the remembered mute
 * and recording state, so those setters may be called before or after the menus exist. Every
 * button shares one debounced listener that reports its action code. onMeasure fixes the height at
 * 55dp. onLayout then spreads the visible buttons in phone mode, or, in tablet mode, pins the mic
 * button left and the hang-up button right and centres the rest.
 */
package com.telrevex.pro.ui.interview.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevex.pro.R;
import com.zenvatro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class InterviewBottomActionBar extends ViewGroup {

    /**
     * Each action is a separate bit, so several can be combined into one mask, e.g.
     * ACTION_MIC_CONTROL | ACTION_VIEW_ORDER = 1 | 4 = 5.
     */
    public final static int ACTION_MIC_CONTROL = 1;

    public final static int ACTION_RECORD_CONTROL = 1 << 1;

    public final static int ACTION_VIEW_ORDER = 1 << 2;

    public final static int ACTION_ADD_NOTARY = 1 << 3;

    public final static int ACTION_VIEW_RECORD = 1 << 4;

    private final List<CommonMenuView> menus = new ArrayList<>();

    /**
     * A single instance serves every menu, so one lastClickTime is shared: a click on any button
     * within 500ms of the last accepted click is dropped. The cast holds because this listener is
     * only attached in createAndAddMenu.
     */
    private final View.OnClickListener onClickListener = new OnClickListener() {

        private final static long MIN_CLICK_INTERVAL = 500;//快速点击时间间隔
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = now;
            if (onActionItemClick != null) {
                onActionItemClick.onActionClick(((CommonMenuView) v).getAction());
            }
        }
    };

    /**
     * The last mask passed to initMenu; addAction ORs new bits into it.
     */
    private int actions;


    /**
     * Remembered so that a rebuild in initMenu restores the right icon and label.
     */
    private boolean isRecording = false;
    private boolean isMuteEnable = false;

    private View.OnClickListener hangupClickListener;

    /**
     * Stored as well as applied, so a hang-up button created later by setPad picks it up.
     */
    public void setHangupClickListener(OnClickListener hangupClickListener) {
        this.hangupClickListener = hangupClickListener;
        if (hangupButton != null) {
            hangupButton.setOnClickListener(hangupClickListener);
        }
    }

    private TextView hangupButton;

    /**
     * True only when the view is currently a direct child of this bar; this decides whether the
     * hang-up button is measured, laid out, added or removed.
     */
    private boolean shouldLayout(View view) {
        if (view == null) {
            return false;
        }
        return view.getParent() == this;
    }

    private boolean isPad = false;


    /**
     * The hang-up button is created once and reused; turning tablet mode off only detaches it. It
     * is added without layout params, so ViewGroup gives it WRAP_CONTENT for both sides, which
     * onMeasure reads. requestLayout is needed because onLayout branches on isPad.
     */
    public void setPad(boolean pad) {
        isPad = pad;
        if (isPad) {
            if (hangupButton == null) {
                hangupButton = new TextView(getContext());
                hangupButton.setPadding(
                        AppUtil.dip2px(getContext(), 15),
                        AppUtil.dip2px(getContext(), 4),
                        AppUtil.dip2px(getContext(), 15),
                        AppUtil.dip2px(getContext(), 4)
                );
                hangupButton.setText("挂断");
                hangupButton.setBackgroundResource(R.drawable.bg_btn_hang_up);
                hangupButton.setTextColor(Color.WHITE);
                hangupButton.setOnClickListener(hangupClickListener);
            }
            if (!shouldLayout(hangupButton)) {
                addView(hangupButton);
            }
        } else {
            if (shouldLayout(hangupButton)) {
                removeView(hangupButton);
            }
        }
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec's size whatever its mode, and the height is always
        // 55dp. Children get an exact 55dp height spec, so menus with MATCH_PARENT height come out
        // 55dp tall.
        final int selfHeight = AppUtil.dip2px(getContext(), 55);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), selfHeight);

        for (CommonMenuView menuView : menus) {
            menuView.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, menuView.getLayoutParams().width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY), 0, menuView.getLayoutParams().height)
            );
        }
        if (shouldLayout(hangupButton)) {
            hangupButton.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, hangupButton.getLayoutParams().width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY), 0, hangupButton.getLayoutParams().height)
            );
        }
    }

    /**
     * Returns the first menu with that action code, or null when the current mask did not include
     * it.
     */
    public CommonMenuView getActionView(int action) {
        for (CommonMenuView menuView : menus) {
            if (menuView.getAction() == action) {
                return menuView;
            }
        }
        return null;
    }

    /**
     * Old menus are detached first, but the hang-up button is not touched. Menus are created in
     * this fixed order whatever the order of bits, and that order is the left-to-right order both
     * layouts use.
     */
    public void initMenu(int actions) {
        this.actions = actions;
        for (CommonMenuView menuView : menus) {
            removeView(menuView);
        }
        menus.clear();
        if (hasAction(actions, ACTION_MIC_CONTROL)) {
            createAndAddMenu(ACTION_MIC_CONTROL);
            setMuteEnable(isMuteEnable);
        }
        if (hasAction(actions, ACTION_RECORD_CONTROL)) {
            createAndAddMenu(ACTION_RECORD_CONTROL);
            setRecording(isRecording);
        }
        if (hasAction(actions, ACTION_VIEW_ORDER)) {
            CommonMenuView menuView = createAndAddMenu(ACTION_VIEW_ORDER);
            menuView.iconView.setImageResource(R.mipmap.ic_interview_view_order_white);
            menuView.nameTextView.setText("查看订单");
        }
        if (hasAction(actions, ACTION_ADD_NOTARY)) {
            CommonMenuView menuView = createAndAddMenu(ACTION_ADD_NOTARY);
            menuView.iconView.setImageResource(R.mipmap.ic_interview_add_notary);
            menuView.nameTextView.setText("邀请");
        }
        if (hasAction(actions, ACTION_VIEW_RECORD)) {
            CommonMenuView menuView = createAndAddMenu(ACTION_VIEW_RECORD);
            menuView.iconView.setImageResource(R.mipmap.ic_interview_more);
            menuView.nameTextView.setText("记录");
        }
    }

    /**
     * Every call rebuilds all menus as new views, even when the bit was already set.
     */
    public void addAction(int action) {
        actions |= action;
        initMenu(actions);
    }

    /**
     * The state is stored even when no record menu exists, so a later initMenu can apply it.
     */
    public void setRecording(boolean recording) {
        isRecording = recording;
        CommonMenuView menuView = findMenuView(ACTION_RECORD_CONTROL);
        if (menuView != null) {
            if (recording) {
                menuView.iconView.setImageResource(R.mipmap.ic_interview_record_recording);
                menuView.nameTextView.setText("结束录制");
            } else {
                menuView.iconView.setImageResource(R.mipmap.ic_interview_record_normal);
                menuView.nameTextView.setText("开始录制");
            }
        }
    }

    public void setMuteEnable(boolean muteEnable) {
        isMuteEnable = muteEnable;
        CommonMenuView menuView = findMenuView(ACTION_MIC_CONTROL);
        if (menuView != null) {
            if (muteEnable) {
                menuView.iconView.setImageResource(R.mipmap.ic_mic_mid_mute_enable);
                menuView.nameTextView.setText("取消静音");
            } else {
                menuView.iconView.setImageResource(R.mipmap.ic_mic_mid_mute_disable);
                menuView.nameTextView.setText("静音");
            }
        }
    }

    private OnActionItemClick onActionItemClick;

    public void setOnActionItemClick(OnActionItemClick onActionItemClick) {
        this.onActionItemClick = onActionItemClick;
    }

    public interface OnActionItemClick {
        void onActionClick(int action);
    }

    private CommonMenuView createAndAddMenu(int action) {
        CommonMenuView commonMenuView = new CommonMenuView(getContext(), action);
        // Here LayoutParams is ViewGroup.LayoutParams, since this bar extends ViewGroup directly.
        commonMenuView.setLayoutParams(
                new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        commonMenuView.setOnClickListener(onClickListener);
        // The list order matches the child order and drives the layout order.
        menus.add(commonMenuView);
        addView(commonMenuView);
        return commonMenuView;
    }

    public boolean isMuteEnable() {
        return isMuteEnable;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public InterviewBottomActionBar(Context context) {
        super(context);
        init();
    }

    public InterviewBottomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterviewBottomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only the layout preview shows all five menus; at runtime the bar stays empty until
        // initMenu is called.
        if (isInEditMode()) {
            initMenu(ACTION_MIC_CONTROL | ACTION_RECORD_CONTROL | ACTION_VIEW_ORDER | ACTION_ADD_NOTARY | ACTION_VIEW_RECORD);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isPad) {
            padLayout();
        } else {
            phoneLayout();
        }
    }

    /**
     * Only visible menus take part. One menu is centred. Two or three try a fixed 49dp gap with
     * the group centred; otherwise they split the spare width between the gaps. Four or more keep
     * an 18dp margin at each edge and share the rest between the gaps.
     */
    private void phoneLayout() {
        CommonMenuView centerMenu = null;
        int sumWidth = 0;
        int visibleCount = 0;
        for (CommonMenuView menuView : menus) {
            if (menuView.getVisibility() == VISIBLE) {
                sumWidth += menuView.getMeasuredWidth();
                visibleCount++;
                if (centerMenu == null) {
                    centerMenu = menuView;
                }
            }
        }
        // Zero total width means no menu is visible, so nothing is laid out; past this check
        // centerMenu is non-null.
        if (sumWidth == 0) {
            return;
        }
        int selfWidth = getMeasuredWidth();
        int left = 0;
        int spaceWidth = 0;
        if (visibleCount == 1) {
            left = (selfWidth / 2) - (centerMenu.getMeasuredWidth() / 2);
        } else if (visibleCount <= 3) { //小于或等于3个
            int afterSum = selfWidth - sumWidth;
            int space = AppUtil.dip2px(getContext(), 49);
            int sumSpace = (visibleCount - 1) * space;

            if (afterSum - sumSpace > 0) { //优先尝试固定距离
                // For example, with width 1080px, density 3 and three 200px menus: spare width
                // 480, gaps 2×147=294, so left=93 and spacing=147, leaving 93px on the right too.
                left = (afterSum - sumSpace) / 2;
                spaceWidth = space;
            } else {
                // visibleCount is at least 2 on this branch, so the division is by a non-zero
                // number.
                spaceWidth = afterSum / (visibleCount - 1);
                left = 0;
            }
        } else {
            if (selfWidth > sumWidth) {
                int afterSum = selfWidth - sumWidth;
                int margin = AppUtil.dip2px(getContext(), 18);

                afterSum -= (2 * margin);


                if (afterSum > 0) {
                    // For example, five 150px menus in 1080px at density 3: spare 330 minus 2×54
                    // leaves 222, so each of the four gaps is 55px.
                    spaceWidth = afterSum / (visibleCount - 1);
                    left = margin;
                } else {
                    spaceWidth = 0;
                    left = margin;
                }
            } else {
                spaceWidth = 0;
                left = 0;
            }

        }
        for (CommonMenuView view : menus) {
            if (view.getVisibility() == VISIBLE) {
                view.layout(
                        left, 0, left + view.getMeasuredWidth(), view.getMeasuredHeight()
                );
                left += view.getMeasuredWidth();
                left += spaceWidth;
            }
        }
    }

    /**
     * Unlike phoneLayout, this ignores visibility. The mic menu sits 38dp from the left, and the
     * hang-up button sits 38dp from the right; both are vertically centred. Every other menu is
     * placed in a centred row with 64dp gaps.
     */
    private void padLayout() {
        int sum = 0;
        CommonMenuView centerView = null;
        for (CommonMenuView view : menus) {
            if (view.getAction() == ACTION_MIC_CONTROL) {
                centerView = view;
            } else {
                sum += view.getMeasuredWidth();
            }
        }
        int padding = AppUtil.dip2px(getContext(), 64);
        // The number of gaps is one less than the number of non-mic menus. Math.max stops it going
        // negative when only the mic menu exists (size-2 = -1) or when there are no menus.
        sum += Math.max(0, padding * (centerView != null ? menus.size() - 2 : menus.size() - 1));

        if (centerView != null) {
            centerView.layout(AppUtil.dip2px(getContext(), 38), this.getMeasuredHeight() / 2 - centerView.getMeasuredHeight() / 2,
                    AppUtil.dip2px(getContext(), 38) + centerView.getMeasuredWidth(), this.getMeasuredHeight() / 2 + centerView.getMeasuredHeight() / 2);
        }

        // For example, with three 150px menus at density 3, sum = 450 + 2×192 = 834, so in a
        // 2000px bar the row starts at 1000-417 = 583.
        int l = (this.getMeasuredWidth() / 2) - (sum / 2);
        for (CommonMenuView view : menus) {
            if (view == centerView) {
                continue;
            }
            view.layout(
                    l, this.getMeasuredHeight() / 2 - view.getMeasuredHeight() / 2, l + view.getMeasuredWidth(), this.getMeasuredHeight() / 2 + view.getMeasuredHeight() / 2
            );
            l += view.getMeasuredWidth();
            l += padding;
        }

        if (shouldLayout(hangupButton)) {
            hangupButton.layout(
                    getMeasuredWidth() - AppUtil.dip2px(getContext(), 38) - hangupButton.getMeasuredWidth(),
                    getMeasuredHeight() / 2 - hangupButton.getMeasuredHeight() / 2,
                    getMeasuredWidth() - AppUtil.dip2px(getContext(), 38),
                    getMeasuredHeight() / 2 + hangupButton.getMeasuredHeight() / 2
            );
        }
    }


    public CommonMenuView findMenuView(int action) {
        for (CommonMenuView view : menus) {
            if (view.getAction() == action) {
                return view;
            }
        }
        return null;
    }

    private static boolean hasAction(int actions, int action) {
        // True when every bit of action is set in actions; for the single-bit constants, this
        // checks that one bit.
        return (actions & action) == action;
    }

    /**
     * An icon 20dp square above a label, with a 6dp gap between them. setEms(4) fixes the label
     * width at four ems, so menus with different texts keep the same width.
     */
    public static class CommonMenuView extends LinearLayout implements Menu {
        private final ImageView iconView;
        private final TextView nameTextView;
        private final int action;

        public CommonMenuView(Context context, int action) {
            super(context);
            this.action = action;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            iconView = new ImageView(context);
            iconView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            AppUtil.dip2px(getContext(), 20),
                            AppUtil.dip2px(getContext(), 20)
                    )
            );
            addView(iconView);

            nameTextView = new TextView(context);
            nameTextView.setTextColor(0xffc7c7c7);
            nameTextView.setTextSize(14);
            nameTextView.setEms(4);
            nameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = AppUtil.dip2px(getContext(), 6);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            nameTextView.setLayoutParams(layoutParams);
            addView(nameTextView);
        }

        public ImageView getIconView() {
            return iconView;
        }

        @Override
        public int getAction() {
            return action;
        }
    }

    private interface Menu {
        int getAction();
    }
}
