/*
 * Stand-in for the Baidu search SDK's cycling answer (com.baidu.mapapi.search.route.BikingRouteResult);
 * the app asks for none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
