/*
 * Raw Comparator that casts both arguments to CityInfo and compares their getGroupName values; any
 * other type throws ClassCastException.
 */
package com.norsaro.model;

import java.util.Comparator;

public class SortByGroupName implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		CityInfo city0 = (CityInfo) arg0;
		CityInfo city1 = (CityInfo) arg1;

		// 组名字按String的字典顺序进行排序
		return city0.getGroupName().compareTo(city1.getGroupName());
	}
}
