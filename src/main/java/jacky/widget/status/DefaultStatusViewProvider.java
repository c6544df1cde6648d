/*
 * Supplies the container's placeholder for the empty, error and loading states by reusing one
 * lazily built CommonStatusView and only changing its text. The empty-state text comes from
 * setEmptyText and stays null if that was never called. Any other status returns null, and the
 * container then attaches no placeholder.
 */
package jacky.widget.status;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DefaultStatusViewProvider implements StatusViewContainer.StatusViewProvider {
    private final Context context;
    private String emptyText;
    private CommonStatusView cacheStatusView;

    public DefaultStatusViewProvider(Context context) {
        this.context = context;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public View getView(int status) {
        if (status == ViewStatus.EMPTY) {
            CommonStatusView statusView = getDefaultStatusView();
            statusView.setDescription(emptyText);
            return statusView;
        } else if (status == ViewStatus.ERROR) {
            CommonStatusView statusView = getDefaultStatusView();
            statusView.setDescription("加载失败");
            return statusView;
        } else if (status == ViewStatus.LOADING) {
            CommonStatusView statusView = getDefaultStatusView();
            statusView.setDescription("加载中...");
            return statusView;
        }
        return null;
    }

    /**
     * Creates the shared view on the first call with full-size frame layout params, so every state
     * gets the same instance.
     */
    public CommonStatusView getDefaultStatusView() {
        if (cacheStatusView == null) {
            cacheStatusView = new CommonStatusView(context);
            cacheStatusView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return cacheStatusView;
    }
}
