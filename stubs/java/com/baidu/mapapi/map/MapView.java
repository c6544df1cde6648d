// Stand-in for Baidu Map SDK's MapView: no tiles; draws the markers and lines of its BaiduMap around the map centre (plain projection by zoom) and turns a tap into a map click at that point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEC, 0xE4));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        destroyed = false;
    }

    /**
     * Does nothing here, while the real view pauses its map rendering.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    /** Pixels per degree at the current zoom. */
    private double scale() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2.0 + (p.longitude - map.getMapStatus().target.longitude) * scale());
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - map.getMapStatus().target.latitude) * scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed) {
            return;
        }
        for (PolylineOptions line : map.polylines) {
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            for (int i = 1; i < line.points.size(); i++) {
                LatLng a = line.points.get(i - 1);
                LatLng b = line.points.get(i);
                canvas.drawLine(x(a), y(a), x(b), y(b), paint);
            }
        }
        for (MarkerOptions marker : map.markers) {
            if (marker.position == null) {
                continue;
            }
            float cx = x(marker.position);
            float cy = y(marker.position);
            Drawable icon = marker.icon == null ? null : getContext().getDrawable(marker.icon.resourceId);
            if (icon != null && icon.getIntrinsicWidth() > 0) {
                int w = icon.getIntrinsicWidth();
                int h = icon.getIntrinsicHeight();
                icon.setBounds((int) cx - w / 2, (int) cy - h, (int) cx + w / 2, (int) cy);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(cx, cy, 12, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed and each finger lift counts as a click, even after a drag;
        // unlike the real view, gestures never pan or zoom the map.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LatLng centre = map.getMapStatus().target;
            double lat = centre.latitude - (event.getY() - getHeight() / 2.0) / scale();
            double lng = centre.longitude + (event.getX() - getWidth() / 2.0) / scale();
            map.click(new LatLng(lat, lng));
        }
        return true;
    }
}
