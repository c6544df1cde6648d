/*
 * Links nine fields of EvidTrackActivity to views in its layout: the map view, plus the container,
 * tip label, coordinate text and address text for each of the start and end panels. Each lookup is
 * required, so a missing view ID or a wrong view type fails at bind time with a message that names
 * the field. unbind nulls every field so the activity no longer points at its views, and it throws
 * IllegalStateException when called a second time, because target has already been cleared.
 */
package com.telrevex.pro.ui.cases.detail;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.telrevex.pro.R;

public class EvidTrackActivity_ViewBinding implements Unbinder {
    private EvidTrackActivity target;

    @UiThread
    public EvidTrackActivity_ViewBinding(EvidTrackActivity target) {
        // Looks the views up under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidTrackActivity_ViewBinding(EvidTrackActivity target, View source) {
        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        // The two panel containers are bound as plain View, since only their visibility is
        // changed.
        target.mFlStart = Utils.findRequiredView(source, R.id.fl_start, "field 'mFlStart'");
        target.mTvStartTips = Utils.findRequiredViewAsType(source, R.id.tv_start_tips, "field 'mTvStartTips'", TextView.class);
        target.mTvStartLatlng = Utils.findRequiredViewAsType(source, R.id.tv_start_latLng, "field 'mTvStartLatlng'", TextView.class);
        target.mTvStartAddress = Utils.findRequiredViewAsType(source, R.id.tv_start_address, "field 'mTvStartAddress'", TextView.class);
        target.mFlEnd = Utils.findRequiredView(source, R.id.fl_end, "field 'mFlEnd'");
        target.mTvEndTips = Utils.findRequiredViewAsType(source, R.id.tv_end_tips, "field 'mTvEndTips'", TextView.class);
        target.mTvEndLatlng = Utils.findRequiredViewAsType(source, R.id.tv_end_latLng, "field 'mTvEndLatlng'", TextView.class);
        target.mTvEndAddress = Utils.findRequiredViewAsType(source, R.id.tv_end_address, "field 'mTvEndAddress'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EvidTrackActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mMapView = null;
        target.mFlStart = null;
        target.mTvStartTips = null;
        target.mTvStartLatlng = null;
        target.mTvStartAddress = null;
        target.mFlEnd = null;
        target.mTvEndTips = null;
        target.mTvEndLatlng = null;
        target.mTvEndAddress = null;
    }
}
