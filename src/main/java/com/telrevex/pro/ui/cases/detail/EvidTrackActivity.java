/*
 * Shows an evidence item's recorded location track on a Baidu map. The track is fetched by the
 * "index" extra and drawn as markers plus a line. The start and end points are reverse-geocoded so
 * their coordinates and addresses fill two info panels. The panels start hidden and each becomes
 * visible only when its geocode result arrives. endPoint is shared between drawTrack and the
 * geocode listener so that each asynchronous result can be matched to its panel.
 */
package com.telrevex.pro.ui.cases.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telrevex.pro.R;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import core.lib.math.DoubleUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

public class EvidTrackActivity extends BaseActivity {
    @BindView(R.id.map_view)
    public MapView mMapView;

    @BindView(R.id.fl_start)
    public View mFlStart;
    @BindView(R.id.tv_start_tips)
    public TextView mTvStartTips;
    @BindView(R.id.tv_start_latLng)
    public TextView mTvStartLatlng;
    @BindView(R.id.tv_start_address)
    public TextView mTvStartAddress;
    @BindView(R.id.fl_end)
    public View mFlEnd;
    @BindView(R.id.tv_end_tips)
    public TextView mTvEndTips;
    @BindView(R.id.tv_end_latLng)
    public TextView mTvEndLatlng;
    @BindView(R.id.tv_end_address)
    public TextView mTvEndAddress;

    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    /**
     * Last point of a track with two or more points; it stays null for a single point, which sends
     * every geocode result to the start panel.
     */
    private LatLng endPoint;

    private void loadTrack(String index) {
        ApiClient.create(CaseApi.class)
                .getTrack(index)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject apiResponse) {
                        // The response's mapType is read as a double and truncated to an int
                        // before it goes to LocationHelper.
                        LocationHelper.setMapType((int) ResponseObserver.getDouble(apiResponse, "mapType"));
                        ArrayList<LatLng> latLngList = new ArrayList<>();
                        JsonArray array = apiResponse.getAsJsonArray("position");
                        // The points keep the order of the "position" array, so its first and last
                        // entries become the start and end markers.
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject response = array.get(i).getAsJsonObject();
                            double lat = ResponseObserver.getDouble(response, "latitude");
                            double lng = ResponseObserver.getDouble(response, "longitude");

                            latLngList.add(new LatLng(lat, lng));
                        }
                        EvidTrackActivity.showTrackPoints(EvidTrackActivity.this, latLngList);
                    }
                });
    }

    private void moveMapTo(LatLng latLng) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void addMarker(LatLng latLng, int res) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(res);
        MarkerOptions overlayOptions = new MarkerOptions()
                .position(latLng)
                .icon(descriptor);
        baiduMap.addOverlay(overlayOptions);
    }

    /**
     * Draws nothing for zero points. One point gets a single marker labelled as a reference
     * position. Two or more get start and end markers, two reverse geocodes, and a blue polyline
     * 10 pixels wide through every point. The map is centred on the first point in both drawing
     * cases.
     */
    private void drawTrack(ArrayList<LatLng> latLngList) {
        int count = latLngList == null ? 0 : latLngList.size();
        if (count == 0) {
            return;
        }

        if (count == 1) {
            LatLng start = latLngList.get(0);
            moveMapTo(start);
            mTvStartTips.setText("参考位置");
            addMarker(start, R.mipmap.icon_gcoding);

            ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                    .location(start);
            geoCoder.reverseGeoCode(option);

        } else if (count > 1) {
            LatLng start = latLngList.get(0);
            // endPoint must be set before the reverse geocodes are requested, because the listener
            // compares each result against it.
            endPoint = latLngList.get(count - 1);
            moveMapTo(start);

            mTvStartTips.setText("参考起点");
            mTvEndTips.setText("参考终点");

            addMarker(start, R.mipmap.icon_st);
            addMarker(endPoint, R.mipmap.icon_en);

            ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                    .location(start);
            geoCoder.reverseGeoCode(option);

            ReverseGeoCodeOption endOption = new ReverseGeoCodeOption()
                    .location(endPoint);
            geoCoder.reverseGeoCode(endOption);

            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(Color.BLUE)
                    .points(latLngList);

            baiduMap.addOverlay(polylineOptions);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.evid_track_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //默认地图
        baiduMap = mMapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                BaseActivity activity = EvidTrackActivity.asActivityForQuery(EvidTrackActivity.this);
                // Skips the update when the activity is gone or finishing, so no views are changed
                // on a closing screen.
                if (activity == null || EvidTrackActivity.asActivityForMap(EvidTrackActivity.this).isFinishing()) {
                    return;
                }

                LatLng latLng = result.getLocation();
                if (latLng == null) {
                    return;
                }

                String address = result.getAddress() + "\n" +
                        result.getSematicDescription();

                double lat = latLng.latitude;
                double lng = latLng.longitude;

                if (EvidTrackActivity.getEndPoint(EvidTrackActivity.this) != null && DoubleUtils.isEqual(EvidTrackActivity.getEndPoint(EvidTrackActivity.this).latitude, lat) && DoubleUtils.isEqual(EvidTrackActivity.getEndPoint(EvidTrackActivity.this).longitude, lng)) {
                    // %f prints six decimals, joined by a full-width comma, for example
                    // "39.915000，116.404000".
                    mTvEndLatlng.setText(String.format(Locale.CHINA, "%f，%f", lat, lng));
                    mTvEndAddress.setText(address);

                    mFlEnd.setVisibility(View.VISIBLE);

                } else {
                    mTvStartLatlng.setText(String.format(Locale.CHINA, "%f，%f", lat, lng));
                    mTvStartAddress.setText(address);

                    mFlStart.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both panels stay hidden until their reverse geocode result is shown.
        mFlStart.setVisibility(View.GONE);
        mFlEnd.setVisibility(View.GONE);
        loadTrack(getIntent().getStringExtra("index"));
    }

    @Override
    public void onDestroy() {
        // The geocoder and map view are released before super.onDestroy().
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    public static void showTrackPoints(EvidTrackActivity activity, ArrayList<LatLng> latLngList) {
        activity.drawTrack(latLngList);
    }

    public static LatLng getEndPoint(EvidTrackActivity activity) {
        return activity.endPoint;
    }

    public static BaseActivity asActivityForMap(EvidTrackActivity activity) {
        return activity.getActivity();
    }

    public static BaseActivity asActivityForQuery(EvidTrackActivity activity) {
        return activity.getActivity();
    }
}
