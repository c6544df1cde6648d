/*
 * Binds MapSelectActivity's four views by id, looking them up under the given root or under the
 * window's decor view, and unbind clears them once. Each lookup throws with the quoted description
 * if the id is missing or the view has a different type. No click listeners are set here.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.telrevex.pro.R;

import jacky.widget.SearchLayout;

public class MapSelectActivity_ViewBinding implements Unbinder {
  private MapSelectActivity target;

  @UiThread
  public MapSelectActivity_ViewBinding(MapSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapSelectActivity_ViewBinding(MapSelectActivity target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchLayout'", SearchLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'mAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapSelectActivity target = this.target;
    // A second call to unbind throws here instead of clearing the fields again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Setting the fields to null lets the views be collected even while the activity object is
    // still alive.
    target.mMapView = null;
    target.mSearchLayout = null;
    target.mRecyclerView = null;
    target.mAddress = null;
  }
}
