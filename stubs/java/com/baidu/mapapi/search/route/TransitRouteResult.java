/*
 * Stand-in for the Baidu search SDK's transit answer (com.baidu.mapapi.search.route.TransitRouteResult);
 * the app asks for none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
