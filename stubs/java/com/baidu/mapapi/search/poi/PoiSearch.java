// Stand-in for Baidu Map search's PoiSearch: finds the places of stubs/baidu/places.json (com.baidu.mapapi.utils.Places) near a point or in a city by keyword, ten a page. Results come on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.Places;

import java.util.List;

public class PoiSearch {
    private static final int PAGE_SIZE = 10;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.isEmpty() || option.city == null) {
            return false;
        }
        // Always the first page of ten, since this option has no page number; the real city search
        // honours pageNum and pageCapacity.
        deliver(result(Places.inCity(option.city, option.keyword), 0));
        return true;
    }

    /** The places within the radius, nearest first unless another order is asked (then in the data's order). */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        List<Places.Place> found = Places.near(option.location, option.radius, option.keyword,
                option.sortType == PoiSortType.distance_from_near_to_far);
        deliver(result(found, option.pageNum));
        return true;
    }

    private static PoiResult result(List<Places.Place> found, int page) {
        PoiResult result = new PoiResult();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            Places.Place p = found.get(i);
            PoiInfo place = new PoiInfo();
            place.name = p.name;
            place.address = p.address();
            place.city = p.city;
            place.location = p.location;
            result.pois.add(place);
        }
        result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        return result;
    }

    private void deliver(PoiResult result) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
