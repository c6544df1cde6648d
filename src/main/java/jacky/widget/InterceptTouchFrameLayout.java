/*
 * A FrameLayout that, while its intercept flag is set (the default), claims every touch gesture
 * for itself so its children receive none; clearing the flag through setIsIntercept falls back to
 * the normal FrameLayout interception.
 */
package jacky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InterceptTouchFrameLayout extends FrameLayout {
    private boolean intercept = true;
    public InterceptTouchFrameLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When intercept is true the base class is never consulted; when false, the result is
        // whatever FrameLayout decides.
        return intercept || super.onInterceptTouchEvent(ev);
    }

    public InterceptTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsIntercept(boolean isIntercept) {
        this.intercept = isIntercept;
    }
}
