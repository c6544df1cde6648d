/*
 * Redeclaring onRefresh as abstract forces every subclass to implement it, while the adapter's
 * other callbacks keep their inherited behaviour.
 */
package app.widget.refresh;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Listener of the app's pull-to-refresh lists: every list reloads on a pull; loading more pages
 * stays optional.
 */
public abstract class OnRefreshListener extends RefreshListenerAdapter {

    @Override
    public abstract void onRefresh(TwinklingRefreshLayout refreshLayout);
}
