// Stand-in for Baidu Map SDK: a line through points to draw on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    int width = 5;
    int color = 0xFF0000FF;
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        // Any number of points is taken here; the real SDK throws for fewer than two.
        this.points.clear();
        this.points.addAll(points);
        return this;
    }
}
