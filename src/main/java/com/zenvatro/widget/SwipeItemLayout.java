/*
 * The horizontal scroll offset is the row's only open/closed state: 0 is closed and the menu width
 * is fully open, and dragging, settling and closeAllItems all work by moving it.
 * onInterceptTouchEvent takes over a gesture once it becomes a horizontal drag or a tap on an open
 * row's content. onTouchEvent then scrolls with the finger and settles on release through the
 * OverScroller, whose steps computeScroll applies frame by frame.
 */
package com.zenvatro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that reveals action buttons when swiped to the left.
 * <p>
 * The first child is the row's content and fills the layout; every further child is a menu
 * button laid out to the right of the content, outside the visible area, and is uncovered by
 * dragging the row to the left. A row snaps fully open or fully closed when released. At most
 * one row of a list stays open when the host passes its touches to {@link #closeAllItems}.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Length of the open and close animation in milliseconds, as OverScroller.startScroll takes
     * it.
     */
    private static final int SETTLE_DURATION = 250;

    private final OverScroller scroller;
    /**
     * touchSlop is how many pixels a finger must move sideways before the touch counts as a swipe;
     * the two fling limits are in pixels per second and are used by settle. All three are scaled
     * to the screen density.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first tracked event of a gesture and recycled when the gesture ends or the
     * row is detached; null between gestures.
     */
    private VelocityTracker velocityTracker;

    private boolean canSwipe = true;
    /**
     * True once the gesture has turned into a horizontal drag; from then on, moves scroll the row
     * and the up settles it.
     */
    private boolean dragging;
    /**
     * Set when the finger went down on the content of an open row; the matching up then closes the
     * row instead of clicking it.
     */
    private boolean closeOnUp;
    /**
     * downX and downY hold where the gesture started, for the slop test; lastX is the previous x,
     * so each move scrolls by the step since the one before.
     */
    private float downX;
    private float downY;
    private float lastX;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    // ------------------------------------------------------------------ public API

    /** Turns swiping on or off for this row; turning it off closes the row. */
    public void setCanSwipe(boolean canSwipe) {
        // close(false) jumps to closed at once, without animation.
        this.canSwipe = canSwipe;
        if (!canSwipe) {
            close(false);
        }
    }

    private boolean isOpen() {
        // Any non-zero offset counts, so a row caught mid-drag or mid-animation is treated as
        // open.
        return getScrollX() != 0;
    }

    private void open(boolean animate) {
        // Fully open means scrolled by the whole menu width; with no visible menu children that
        // width is 0 and nothing moves.
        smoothScrollTo(getMenuWidth(), animate);
    }

    private void close(boolean animate) {
        smoothScrollTo(0, animate);
    }

    /**
     * Closes the open rows of the list. Without an event every open row closes; with one, only a
     * finger-down outside an open row closes it, so touches on its menu buttons still work.
     */
    public static void closeAllItems(RecyclerView recyclerView, MotionEvent ev) {
        if (recyclerView == null) {
            return;
        }
        // With an event, only a finger-down acts, so the moves and the up of the same gesture
        // never close rows.
        if (ev != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        // Only the list's attached children are visited; rows detached from the list were already
        // reset to closed by onDetachedFromWindow.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            closeIn(recyclerView.getChildAt(i), ev);
        }
    }

    private static void closeIn(View view, MotionEvent ev) {
        // A row is checked but not searched further. Other view groups are searched, so rows
        // wrapped in other layouts are found, but a nested RecyclerView is not entered. Closing
        // animates only for a touch; without an event, rows jump closed.
        if (view instanceof SwipeItemLayout) {
            SwipeItemLayout item = (SwipeItemLayout) view;
            if (item.isOpen() && (ev == null || !item.containsRawPoint(ev.getRawX(), ev.getRawY()))) {
                item.close(ev != null);
            }
            return;
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                closeIn(group.getChildAt(i), ev);
            }
        }
    }

    private boolean containsRawPoint(float rawX, float rawY) {
        // Both sides are in screen coordinates, since the raw event position is relative to the
        // screen; the rectangle is the row's frame, whatever its scroll.
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        return rect.contains((int) rawX, (int) rawY);
    }

    // ------------------------------------------------------------------ measure and layout

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int getMenuWidth() {
        // Sums the measured widths and horizontal margins of the visible menu children, so the
        // result is valid only after a measure pass. Example: buttons 80 and 100 px wide with 8 px
        // margins on each side give 80 + 16 + 100 + 16 = 212.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        return width;
    }

    /**
     * The row's size comes from the content child alone, so the menu never widens the row; a row
     * without children measures like a plain ViewGroup.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        if (content == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        // resolveSize honours the parent's spec: under an exact width, the row takes that width
        // whatever the content asks for.
        int width = resolveSize(content.getMeasuredWidth() + clp.leftMargin + clp.rightMargin
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + clp.topMargin + clp.bottomMargin
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The menu buttons take the row's height and their own width.
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // Example: a row 120 px high with 10 px top and bottom padding gives a button with 4 px
        // top and bottom margins exactly 92 px of height.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childHeight = MeasureSpec.makeMeasureSpec(
                    Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            // A fixed lp.width is used exactly; match_parent and wrap_content, both negative, give
            // an unspecified width, so the button takes the width its content wants.
            int childWidth = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContentView();
        if (content == null) {
            return;
        }
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        int left = getPaddingLeft() + clp.leftMargin;
        int top = getPaddingTop() + clp.topMargin;
        // The content is placed at its measured size, inset by padding and margin, whatever the
        // menu holds.
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());

        // Menu children are laid out one after another from the inner right edge, outside the
        // visible area. With a 400 px row and no padding or margins, buttons of 80 and 100 px sit
        // at 400 to 480 and 480 to 580, reached by scrolling up to 180.
        int x = getWidth() - getPaddingRight();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = x + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x = childLeft + child.getMeasuredWidth() + lp.rightMargin;
        }
        // Keeps an open row open after a relayout, within the new menu width.
        int menuWidth = getMenuWidth();
        // Example: a row open at 212 whose menu shrank to 80 is pulled back to 80; a smaller
        // offset is kept as it is.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    /**
     * Children must carry MarginLayoutParams, since measure and layout cast their params to that
     * type; checkLayoutParams rejects any other kind, so the framework converts it through
     * generateLayoutParams(p).
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping disabled or no menu child, touches pass to the children untouched.
        if (!canSwipe || getChildCount() < 2) {
            return false;
        }
        // Velocity tracking starts here, since onTouchEvent only sees a gesture once it has been
        // intercepted or when no child took the finger-down.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each finger-down resets the gesture state, and a running open or close animation
                // stops so the row stays where the finger caught it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                closeOnUp = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A tap on the visible part of the content of an open row closes it instead of
                // clicking the content.
                if (isOpen() && ev.getX() + getScrollX() < getWidth()) {
                    // Example: width 400 at offset 212. A touch at x 150 maps to 362, on the
                    // content, so the gesture is taken; x 250 maps to 462, on a menu button, which
                    // then gets the touch.
                    closeOnUp = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the move becomes a horizontal drag, the gesture is intercepted: the child
                // that had it receives ACTION_CANCEL, and later events come to onTouchEvent.
                if (startDragIfNeeded(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ended inside a child without turning into a drag, so the tracker is
                // freed.
                releaseVelocity();
                break;
            default:
                break;
        }
        return false;
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        // A drag needs more than the slop sideways and more sideways than vertical movement, so
        // vertical swipes stay with the list.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            closeOnUp = false;
            // lastX restarts at the current point so the row does not jump by the slop distance
            // already travelled. Asking the parent not to intercept keeps the RecyclerView from
            // scrolling away with the gesture.
            lastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger-down arrives here when no child took it, or in the closeOnUp case;
                // returning true keeps the rest of the gesture coming to this view.
                downX = lastX = ev.getX();
                downY = ev.getY();
                // The row itself may be clickable (a listener on the item view).
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag that starts here first ends any pressed state the row itself had set.
                if (!dragging && startDragIfNeeded(ev)) {
                    cancelPress(ev);
                }
                if (dragging) {
                    // Moving left raises the offset: offset 50, last x 300 and x now 280 give 70.
                    // The result is kept between 0 (closed) and the menu width.
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), target)), 0);
                    lastX = ev.getX();
                    return true;
                }
                // Not dragging yet, so the view's own press and long-press handling runs.
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                boolean handled = true;
                // A drag settles open or closed, a tap on an open row's content closes it without
                // a click, and any other tap goes to the view's own click handling.
                if (dragging) {
                    settle();
                } else if (closeOnUp) {
                    cancelPress(ev);
                    close(true);
                } else {
                    handled = super.onTouchEvent(ev);
                }
                dragging = false;
                closeOnUp = false;
                releaseVelocity();
                return handled;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles too, so no row is left half open.
                if (dragging) {
                    settle();
                }
                dragging = false;
                closeOnUp = false;
                releaseVelocity();
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Ends the pressed state of a clickable row once the touch turns into a drag. */
    private void cancelPress(MotionEvent ev) {
        // A cancel copy of the event clears the press without altering the real event; the copy is
        // recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void settle() {
        // Velocity is measured in pixels per second, capped at the maximum fling speed. A fast
        // fling decides by direction, and a negative (leftward) one opens the row. Otherwise the
        // position decides: with a 212 px menu, an offset of 120 is past half (106) and opens,
        // while 100 closes.
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            velocity = velocityTracker.getXVelocity();
        }
        if (Math.abs(velocity) > minFlingVelocity) {
            if (velocity < 0) {
                open(true);
            } else {
                close(true);
            }
        } else if (getScrollX() > getMenuWidth() / 2) {
            open(true);
        } else {
            close(true);
        }
    }

    private void smoothScrollTo(int x, boolean animate) {
        // A running animation is stopped first so the new target replaces it; a target equal to
        // the current offset does nothing.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int dx = x - getScrollX();
        if (dx == 0) {
            return;
        }
        // Without a window there are no frames to animate, so the offset is set at once.
        if (animate && isAttachedToWindow()) {
            scroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_DURATION);
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing: each step applies the scroller's current offset and asks for
        // another frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycled rows come back closed.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
        releaseVelocity();
        super.onDetachedFromWindow();
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
