/*
 * Switches a frame layout between its inflated content child and a placeholder taken from a
 * pluggable provider, keyed by the ViewStatus codes. onFinishInflate records a lone inflated child
 * as the content and marks the state CONTENT. Later notifyStatus calls show or hide that child and
 * swap the placeholder. The provider must be set before a non-content status is notified, or no
 * placeholder appears for that status.
 */
package jacky.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StatusViewContainer extends FrameLayout {
    private StatusViewProvider viewProvider;

    private View statusView;
    private View contentView;
    private int mStatus = ViewStatus.NONE;

    public StatusViewContainer(Context context) {
        super(context);
    }

    public StatusViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatusViewProvider(StatusViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    /**
     * Repeating the current status returns early, so the provider is not asked again. Otherwise
     * the previous placeholder is removed first, which keeps at most one attached.
     */
    public void notifyStatus(int status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        removeView(statusView);
        statusView = null;
        if (status == ViewStatus.CONTENT) {
            if (contentView != null) {
                contentView.setVisibility(VISIBLE);
            }
        } else if (status == ViewStatus.NONE) {
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
        } else {
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
            if (viewProvider != null) {
                statusView = viewProvider.getView(status);
                if (statusView != null) {
                    addView(statusView);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 1) {
            contentView = getChildAt(0);
            mStatus = ViewStatus.CONTENT;
        }
    }

    public interface StatusViewProvider {
        View getView(int status);
    }
}
