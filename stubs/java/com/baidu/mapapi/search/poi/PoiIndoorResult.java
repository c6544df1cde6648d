// Stand-in for Baidu Map search: the result type of a search the app never starts (PoiIndoorResult).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
