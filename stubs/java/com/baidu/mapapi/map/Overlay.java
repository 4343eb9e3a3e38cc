/*
 * Stand-in for the Baidu map SDK's overlay (com.baidu.mapapi.map.Overlay), the base of Marker.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
