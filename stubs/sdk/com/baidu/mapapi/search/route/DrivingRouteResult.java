// Stand-in for the Baidu Map SDK's DrivingRouteResult: the app never plans driving routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
