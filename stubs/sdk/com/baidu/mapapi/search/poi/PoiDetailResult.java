// Stand-in for the Baidu Map SDK's PoiDetailResult: details of one place (the app never asks for them).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
