// Stand-in for Baidu Map SDK: builds the change applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatus newMapStatus(MapStatus status) {
        // Hands back the status itself, where the real SDK wraps it in a MapStatusUpdate.
        return status;
    }
}
