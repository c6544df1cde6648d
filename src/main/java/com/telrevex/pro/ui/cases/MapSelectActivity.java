/*
 * Lets the user pick a location on a Baidu map for one case item and saves that location to the
 * server. Candidate places come from Baidu POI searches. These are either a keyword search in the
 * current city or a nearby search around a point, where the point comes from the device location,
 * a map tap, a tapped map POI, or the reverse-geocoded centre after each map move. Every result
 * list replaces the adapter's data. The user saves either the selected row's formatted address
 * through onRightClick or an edited address through a row's edit dialog; both go through
 * saveAddress, which posts an event and closes the screen on success. Location starts only after
 * permission request 1 is granted, and the map view's lifecycle follows the activity's.
 */
package com.telrevex.pro.ui.cases;

import com.google.gson.JsonObject;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.telrevex.pro.R;

import core.app.dialog.DialogBuilder;
import com.core.dialog.InputDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.kit.log.LogUtils;
import jacky.utils.PermissionUtils;

import helper.util.CoordinateUtils;
import common.util.ToastUtils;

import jacky.widget.SearchLayout;

import java.util.List;

public class MapSelectActivity extends BaseActivity{

    @BindView(R.id.map_view)
    public MapView mMapView;

    @BindView(R.id.layout_search)
    public SearchLayout mSearchLayout;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.etAddress)
    public TextView mAddress;

    /**
     * The case item id, taken from the "index" extra and sent along with the address update.
     */
    private String caseVarId;
    /**
     * The city of the first row in the latest result list. Keyword searches run in this city and
     * fall back to a fixed city name until a result has arrived.
     */
    private String city;
    /**
     * Set by a keyword search so that the next result recentres the map on its first row. It is
     * reset after a non-empty result, so nearby results from later map moves do not recentre the
     * map again.
     */
    private boolean searching;

    public BaiduMap baiduMap;
    public PoiAdapter poiAdapter;
    public PoiSearch poiSearch;
    private GeoCoder geoCoder;
    /**
     * Created only once location permission is granted and null otherwise, which is why onDestroy
     * checks it.
     */
    private LocationClient locationClient;

    /**
     * Lists POI results and shows a marker icon on the selected row; each row's edit button
     * carries that row's position in its tag.
     */
    public class PoiAdapter extends BaseAdapter<PoiInfo>
            implements View.OnClickListener{

        public LayoutInflater inflater = getLayoutInflater();
        /**
         * Index of the highlighted row; onRightClick saves the place at this index.
         */
        public int selectedPosition = 0;

        private PoiAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.map_poi_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder viewHolder, PoiInfo item, int position) {
            ImageView selected = viewHolder.getImageView(R.id.selected);
            TextView name = viewHolder.getTextView(R.id.etName);
            TextView address = viewHolder.getTextView(R.id.etAddress);
            String addr = formatAddress(item);
            View edit = viewHolder.getView(R.id.tvEdit);

            // Rows are recycled, so the tag is reset on every bind to the row's current position.
            edit.setOnClickListener(this);
            edit.setTag(position);

            if(position == selectedPosition){
                selected.setImageResource(R.mipmap.icon_location);
            }else{
                // Clearing the image removes the marker from a recycled row that last showed it.
                selected.setImageBitmap(null);
            }

            name.setText(item.name);
            address.setText(addr);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // Recentring without a zoom change counts as a finished map move, which starts the
            // reverse geocode and nearby search described in the result listener.
            setMapCenter(getItem(position).location, false);
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views without a tag are ignored.
            if(tag == null) return;
            final PoiInfo location = getItem((Integer) tag);
            // Opens a multi-line input dialog prefilled with the formatted address. Saving sends
            // the edited text together with the place's own coordinates.
            final InputDialog dialog = new InputDialog(getActivity(), "保全对象地址");
            dialog.setMultiLine(true).setInput(formatAddress(location), "")
                    .setPositiveButton("保存", (d,w) -> saveFromDialog(location, d, w))
                    .show();
        }

        private void saveFromDialog(PoiInfo location, DialogInterface dialog, int which){
            final String address = ((InputDialog)dialog).getInputText();
            saveAddress(location, address);
        }
    }

    /**
     * caseVarId goes in the "index" extra and the current address in "text"; groupPosition and
     * position are only echoed back in the success event.
     */
    public static void start(Activity activity, String caseVarId, int groupPosition, int position, String address) {
        Intent intent = new Intent(activity, MapSelectActivity.class);
        intent.putExtra("index", caseVarId);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("position", position);
        intent.putExtra("text", address);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_select_activity;
    }

    @Override
    public void initView(Bundle state) {
        Intent data = getIntent();
        caseVarId = data.getStringExtra("index");
        String address = data.getStringExtra("text");
        // The current-address label is shown only when an address was passed in.
        if(TextUtils.isEmpty(address)){
            mAddress.setVisibility(View.GONE);
        }else{
            mAddress.setText(address);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        poiAdapter = new PoiAdapter();
        mRecyclerView.setAdapter(poiAdapter);

        mSearchLayout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String key = v.getText().toString();
                // On an empty keyword a toast is shown and false is returned, so no search runs.
                if(TextUtils.isEmpty(key)){
                    ToastUtils.show("关键字不能为空");
                    return false;
                }
                if(TextUtils.isEmpty(city)){
                    city = "北京市";
                }
                poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(key));
                searching = true;
                return true;
            }
        });

        // The map must be fetched before initMapListeners, because that method registers listeners
        // on it.
        baiduMap = mMapView.getMap();
        initMapListeners();
        // Request code 1 is matched in onRequestPermissionsResult, and location starts only after
        // it is granted.
        PermissionUtils.request(getActivity(), 1, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRightClick(View v){
        PoiAdapter adapter = poiAdapter;
        // Before any result has loaded there may be no item here, which the null check below
        // reports.
        PoiInfo info = adapter.getItem(adapter.selectedPosition);
        if(info == null){
            ToastUtils.show("当前地址为空");
            return;
        }
        saveAddress(info, formatAddress(info));
    }

    private void saveAddress(PoiInfo info, String address){
         // Coordinates always come from the place itself, even when the address text was edited in
         // the dialog.
         final LatLng p = info.location;
         final double latitude = CoordinateUtils.round(p.latitude);
         final double longitude = CoordinateUtils.round(p.longitude);
         ApiClient.create(CaseApi.class)
                 .updateAddress(caseVarId, false, address, latitude, longitude)
                 .compose(ApiClient.applySchedulers())
                 .subscribe(new ResponseObserver<Object>(){
                     @Override
                     public void onSuccess(Object response) {
                         ToastUtils.show("地址设置成功");
                         JsonObject result = new JsonObject();
                         // groupPosition and position are read back from the launching intent,
                         // defaulting to -1 when absent, so event 21 carries which entry the
                         // screen was opened for.
                         result.addProperty("groupPosition", getIntent().getIntExtra("groupPosition", -1));
                         result.addProperty("position", getIntent().getIntExtra("position", -1));
                         EventBus.getInstance().post(21, result);
                         // The screen closes only here, after a successful update.
                         finish();
                     }
                 });
    }

    /**
     * Prefixes the city unless the address already contains it; for example, city "X" and address
     * "Road 1" give "XRoad 1". Returns null for a null place.
     */
    private String formatAddress(PoiInfo location){
        if(location == null) return null;
        String address = location.address;
        if(address.contains(location.city)) return address;
        return location.city + address;
    }
    private void initMapListeners(){
        // A single PoiSearch serves both keyword and nearby searches, so both kinds of result
        // arrive in this one listener.
        poiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
            @Override public void onGetPoiDetailResult(PoiDetailResult p1) {}
            @Override public void onGetPoiDetailResult(PoiDetailSearchResult p1) {}
            @Override public void onGetPoiIndoorResult(PoiIndoorResult p1) {}
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                LogUtils.log("poi search result:", poiResult.error);
                if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){
                    List<PoiInfo> locations = poiResult.getAllPoi();
                    // An empty result keeps the previous list and selection.
                    if(locations.isEmpty()) return;
                    // A new list starts with the place at the map centre (a tapped row recentres
                    // the map), so the selection goes back to the first row.
                    poiAdapter.selectedPosition = 0;
                    poiAdapter.setData(locations);
                    // The first row's city becomes the city used by the next keyword search.
                    city = locations.get(0).city;
                    LogUtils.debug("city :", city);
                    if(searching){
                        setMapCenter(locations.get(0).location, false);
                    }
                }else{
                    ToastUtils.show("没有获取搜索结果。" + poiResult.error);
                }
                searching = false;
            }
        };
        poiSearch.setOnGetPoiSearchResultListener(listener);
        BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tapped blank spot is reverse-geocoded, and its address becomes the keyword for
                // a nearby search.
                setMapCenter(latLng, false);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                LatLng location = mapPoi.getPosition();
                setMapCenter(location, false);
                // A tapped map POI is searched for by its own name around its position, without a
                // reverse geocode.
                searchNearbyByKeyword(location, mapPoi.getName());
            }
        };
        baiduMap.setOnMapClickListener(mapClickListener);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                LatLng location = result.getLocation();
                // A reverse geocode that returns no location triggers no search.
                if(location == null) return;
                String address = result.getAddress();
                searchNearbyByKeyword(location, address);
            }
        });

        BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override public void onMapStatusChangeStart(MapStatus p1) { }
            @Override public void onMapStatusChangeStart(MapStatus p1, int p2) { }
            @Override public void onMapStatusChange(MapStatus p1) { }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Every finished map move, whether the user dragged the map or setMapCenter moved
                // it, reverse-geocodes the new centre and so refreshes the list.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
            }
        };

        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
    }

    private void finishOnCancel(DialogInterface dialogInterface, int i){
        finish();
    }

    /**
     * Moves the map centre to location. Only selectPoi zooms to level 19, which is used for the
     * first location fix; all other callers keep the current zoom.
     */
    private void setMapCenter(LatLng location, boolean selectPoi){
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(location);
        if(selectPoi){
            builder.zoom(19);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Gets one device location fix, centres and zooms the map there, and runs a nearby search
     * using the fix's address.
     */
    public class LocationClient implements LocationHelper.LocationCallback{
        private LocationHelper locationHelper;

        private LocationClient() {}

        @Override
        public void onLocationResult(LocationHelper.LocationInfo location){
            showLocation(new LatLng(location.getLatitude(), location.getLongitude()), location.getAddress());
            // Stops after the first result so that later fixes do not move the map again.
            locationHelper.stop();
        }

        public void startLocation(){
            locationHelper = new LocationHelper();
            locationHelper.start(getActivity(), this);
        }

        public void showLocation(LatLng location, String address){
            setMapCenter(location, true);
            searchNearbyByKeyword(location, address);
        }
    }

    private void searchNearbyByKeyword(LatLng location, String keyword){
        // A missing location or an empty keyword skips the search, for example a location fix that
        // has no address.
        if(location == null || TextUtils.isEmpty(keyword)) return;
        // Returns the nearest places first, within a radius of 1000, and only the first page.
        poiSearch.searchNearby(new PoiNearbySearchOption()
            .location(location).radius(1000).keyword(keyword)
            .sortType(PoiSortType.distance_from_near_to_far).pageNum(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before initView created these objects, or
        // when location permission was never granted.
        if(poiSearch != null) poiSearch.destroy();
        if(geoCoder != null) geoCoder.destroy();
        if(locationClient != null && locationClient.locationHelper != null) locationClient.locationHelper.stop();
        if(mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, sent from initView, is handled here.
        switch(requestCode){
            case 1:
                if(PermissionUtils.isGranted(permissions, grantResults)){
                    locationClient = new LocationClient();
                    locationClient.startLocation();
                }else{
                    // Without location permission, the dialog's positive button closes the screen.
                    new DialogBuilder().setTitle("提示").setMessage("定位权限未开启")
                        .setPositiveButton(null, (d,w) -> finishOnCancel(d,w))
                        .show(getActivity());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }
}
