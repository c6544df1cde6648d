/*
 * Builds a full-window overlay added straight into the activity's decor view, with the mask and
 * then the tips view stacked inside it. After the first layout it cuts the mask's hole at the
 * target's bounds and pushes the tips content below the target. The Builder fills the fields, and
 * setTarget ends the chain by returning the view. The showing flag pairs show with dismiss and
 * makes repeated calls do nothing.
 */
package com.telrevex.heightlight;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import core.app.guide.listener.ShowCaseListener;
import core.app.guide.mask.ShowCaseMask;
import core.app.guide.tips.TipsView;

/**
 * 功能引导：在整个页面上盖一层遮罩，高亮目标控件，并在其下方显示说明
 */
public class ShowCaseView extends FrameLayout {

    private ShowCaseMask mask;
    private TipsView tips;
    private ShowCaseListener listener;
    private View target;
    private boolean showing;

    private ShowCaseView(Activity activity) {
        super(activity);
        // A clickable overlay takes the touches, so taps do not reach the page underneath while
        // the guide shows.
        setClickable(true);
    }

    public static class Builder {
        private final ShowCaseView view;

        public Builder(Activity activity) {
            view = new ShowCaseView(activity);
        }

        public Builder setTipsView(TipsView tips) {
            view.tips = tips;
            return this;
        }

        public Builder setMask(ShowCaseMask mask) {
            view.mask = mask;
            return this;
        }

        public Builder setListener(ShowCaseListener listener) {
            view.listener = listener;
            return this;
        }

        /**
         * 设置高亮目标，完成构建
         */
        public ShowCaseView setTarget(View target) {
            // Ends the chain; the target may be null, and then no hole is cut.
            view.target = target;
            return view;
        }
    }

    public void show(Activity activity) {
        if (showing || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (mask != null) {
            // The mask is added first, so the tips view is drawn above it.
            addView(mask, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (tips != null && tips.getView() != null) {
            addView(tips.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        // Bounds are read only after layout, since before it the sizes are zero; the listener
        // removes itself, so later layouts never move the hole.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                placeAroundTarget();
            }
        });
        if (listener != null) {
            listener.onShow(this);
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Detaches the mask and tips view so a later show can add them again.
        removeAllViews();
        if (listener != null) {
            listener.onHide(this);
        }
    }

    /**
     * 遮罩在目标处挖空，说明内容放在目标下方
     */
    private void placeAroundTarget() {
        // A width of 0 means the target has not been laid out; the mask then stays without a hole.
        if (target == null || target.getWidth() == 0) {
            return;
        }
        int[] self = new int[2];
        int[] loc = new int[2];
        getLocationInWindow(self);
        target.getLocationInWindow(loc);
        // The rect is in overlay coordinates. With the overlay at (0,0) and a 200x80 target at
        // (40,300), it is (40,300,240,380).
        Rect rect = new Rect(loc[0] - self[0], loc[1] - self[1],
                loc[0] - self[0] + target.getWidth(), loc[1] - self[1] + target.getHeight());
        if (mask != null) {
            mask.setHole(rect);
        }
        if (tips != null && tips.getView() != null) {
            View content = tips.getView();
            // Only the top padding is replaced, with rect.bottom (380 in that example), so the
            // content starts just below the target.
            content.setPadding(content.getPaddingLeft(), rect.bottom, content.getPaddingRight(), content.getPaddingBottom());
        }
    }
}
